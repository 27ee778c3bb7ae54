/*
 * Rebuilds a MediaParcel from a safeparcel stream. It reads tagged fields until the object's end
 * position, keeps the values for ids 1 to 3, skips the others, and then passes the collected
 * values to the MediaParcel constructor.
 */
package ads.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class MediaParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel source) {
    // Validates the object header and returns the position where this object's fields end, which
    // bounds the loop below.
    int end = ParcelReader.validateObjectHeader(source);
    IBinder binder = null;
    IBinder videoController = null;
    boolean enabled = false;

    // Fields can arrive in any order. A missing field keeps its default of false or null, and an
    // unknown id is skipped instead of failing the read.
    while (source.dataPosition() < end) {
      int header = ParcelReader.readHeader(source);
      switch (ParcelReader.getFieldId(header)) {
        case 1:
          enabled = ParcelReader.readBoolean(source, header);
          break;
        case 2:
          videoController = ParcelReader.readBinder(source, header);
          break;
        case 3:
          binder = ParcelReader.readBinder(source, header);
          break;
        default:
          ParcelReader.skipField(source, header);
      }
    }

    // Checks that reading stopped exactly at the object's end position before the parcel is built.
    ParcelReader.ensureAtEnd(source, end);
    return new MediaParcel(enabled, videoController, binder);
  }

  @Override
  public final Object[] newArray(int size) {
    return new MediaParcel[size];
  }
}
