/*
 * Rebuilds a FlagsValue from a safe-parcel stream by reading field headers until the object's
 * recorded end position. Field ids 1 through 6 map to the constructor arguments in that same
 * order.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FlagsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    boolean firstFlag = false;
    boolean secondFlag = false;
    String firstString = null;
    int intValue = 0;
    byte[] bytes = null;
    String secondString = null;
    // Fields absent from the parcel keep their defaults of 0, false or null, and if an id appears
    // twice the later value wins.
    while(parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      switch(SafeParcelReader.getFieldId(header)) {
        case 1: {
          intValue = SafeParcelReader.readInt(parcel, header);
          continue;
        }
        case 2: {
          firstFlag = SafeParcelReader.readBoolean(parcel, header);
          continue;
        }
        case 3: {
          firstString = SafeParcelReader.createString(parcel, header);
          continue;
        }
        case 4: {
          secondString = SafeParcelReader.createString(parcel, header);
          continue;
        }
        case 5: {
          bytes = SafeParcelReader.createByteArray(parcel, header);
          continue;
        }
        case 6: {
          secondFlag = SafeParcelReader.readBoolean(parcel, header);
          continue;
        }
        default: {
          // Unknown ids are skipped, so parcels written with extra fields can still be read.
          SafeParcelReader.skipUnknownField(parcel, header);
          continue;
        }
      }
    }

    // Checks that reading stopped exactly at the end offset recorded in the object header.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new FlagsValue(intValue, firstFlag, firstString, secondString, bytes, secondFlag);
  }

  @Override
  public final Object[] newArray(int size) {
    return new FlagsValue[size];
  }
}
