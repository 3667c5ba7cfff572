/*
 * Rebuilds a MixedValue from a safe-parcel stream, reading field headers up to the object's
 * recorded end and passing fields 1 through 7 to the constructor in id order. Field 5 is a nested
 * FlagsValue, decoded through its own CREATOR.
 */
package app.parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class MixedValueCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    String first = null;
    String second = null;
    String third = null;
    String fourth = null;
    FlagsValue flags = null;
    String fifth = null;
    Bundle bundle = null;
    // Missing fields stay null, and a repeated id overwrites the earlier value.
    while(parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch(SafeParcelReader.getFieldId(header)) {
        case 1: {
          first = SafeParcelReader.createString(parcel, header);
          continue;
        }
        case 2: {
          second = SafeParcelReader.createString(parcel, header);
          continue;
        }
        case 3: {
          third = SafeParcelReader.createString(parcel, header);
          continue;
        }
        case 4: {
          fourth = SafeParcelReader.createString(parcel, header);
          continue;
        }
        case 5: {
          flags = SafeParcelReader.createParcelable(parcel, header, FlagsValue.CREATOR);
          continue;
        }
        case 6: {
          fifth = SafeParcelReader.createString(parcel, header);
          continue;
        }
        case 7: {
          bundle = SafeParcelReader.createBundle(parcel, header);
          continue;
        }
        default: {
          // Unknown field ids are stepped over using the size carried in their header, which keeps
          // the loop aligned on the next header.
          SafeParcelReader.skipUnknownField(parcel, header);
          continue;
        }
      }
    }

    // Checks that reading stopped exactly at the end offset recorded in the object header.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new MixedValue(first, second, third, fourth, flags, fifth, bundle);
  }

  @Override
  public final Object[] newArray(int size) {
    // Returns an array of the requested size with every slot null, as Parcelable.Creator expects.
    return new MixedValue[size];
  }
}
