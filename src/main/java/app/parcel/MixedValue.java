/*
 * An immutable record of five strings, a nested FlagsValue and a Bundle, written as one
 * safe-parcel object with field ids 1 to 7. The nested FlagsValue is written inside this object's
 * header and carries a header of its own, so the reader must match both sets of ids. As in
 * FlagsValue, CREATOR is the reading side that Android looks up by name.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A safe parcelable of strings, a FlagsValue and a Bundle, written with the field ids that
 * MixedValueCreator reads.
 */
public final class MixedValue extends AbstractSafeParcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<MixedValue> CREATOR = new MixedValueCreator();

    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    public final FlagsValue flags;
    public final String fifth;
    public final Bundle bundle;

    public MixedValue(String first, String second, String third, String fourth, FlagsValue flags,
                      String fifth, Bundle bundle) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.flags = flags;
        this.fifth = fifth;
        this.bundle = bundle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Every write below passes false, so a null string, nested value or bundle is left out
        // rather than written.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, first, false);
        SafeParcelWriter.writeString(parcel, 2, second, false);
        SafeParcelWriter.writeString(parcel, 3, third, false);
        SafeParcelWriter.writeString(parcel, 4, fourth, false);
        // this.flags is needed because the parameter named flags, the parcel write flags, hides
        // the field here; those write flags are handed on to the nested value.
        SafeParcelWriter.writeParcelable(parcel, 5, this.flags, flags, false);
        SafeParcelWriter.writeString(parcel, 6, fifth, false);
        SafeParcelWriter.writeBundle(parcel, 7, bundle, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
