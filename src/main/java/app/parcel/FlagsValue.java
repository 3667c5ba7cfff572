/*
 * An immutable value of an int, two flags, two strings and a byte array that writes itself as one
 * safe-parcel object. writeToParcel frames the fields in an object header and tags each with a
 * fixed id from 1 to 6, so the reading side must expect the same ids and types. The static CREATOR
 * is the reading side, and Android finds it by that exact field name.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A safe parcelable of flags and values, written with the field ids that FlagsCreator reads.
 */
public final class FlagsValue extends AbstractSafeParcelable {
    /**
     * The suppression covers the creator's generic assignment; renaming or removing this field
     * stops the value from being read back out of a parcel.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<FlagsValue> CREATOR = new FlagsCreator();

    public final int intValue;
    public final boolean firstFlag;
    public final String firstString;
    public final String secondString;
    public final byte[] bytes;
    public final boolean secondFlag;

    public FlagsValue(int intValue, boolean firstFlag, String firstString, String secondString,
                      byte[] bytes, boolean secondFlag) {
        this.intValue = intValue;
        this.firstFlag = firstFlag;
        this.firstString = firstString;
        this.secondString = secondString;
        this.bytes = bytes;
        this.secondFlag = secondFlag;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader returns where the header starts, and finishObjectHeader uses it to
        // fill in the object's length, so every field write must fall between the two calls.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, intValue);
        SafeParcelWriter.writeBoolean(parcel, 2, firstFlag);
        // Passing false means a null string is left out of the parcel entirely instead of being
        // written as a null entry; the reader then sees that id as absent.
        SafeParcelWriter.writeString(parcel, 3, firstString, false);
        SafeParcelWriter.writeString(parcel, 4, secondString, false);
        SafeParcelWriter.writeByteArray(parcel, 5, bytes, false);
        SafeParcelWriter.writeBoolean(parcel, 6, secondFlag);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
