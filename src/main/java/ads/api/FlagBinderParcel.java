/*
 * Carries a flag and an optional binder across a Parcel in safeparcel form. writeToParcel tags the
 * flag as field 1 and the binder as field 2, and CREATOR is the entry point for reading them back.
 * getAdInterface turns the stored binder into a typed interface on demand.
 */
package ads.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.gy;
import com.google.android.gms.internal.ads.hy;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelBase;

/**
 * Parcelable wrapper for a <code>boolean</code> and an <code>IBinder</code>.
 */
public final class FlagBinderParcel extends SafeParcelBase {
  public static final Parcelable.Creator<FlagBinderParcel> CREATOR =
      new FlagBinderParcelCreator();
  private final IBinder binder;
  private final boolean enabled;

  FlagBinderParcel(boolean enabled, IBinder binder) {
    this.enabled = enabled;
    this.binder = binder;
  }

  public boolean getEnabled() {
    return this.enabled;
  }

  /**
   * Returns null when the parcel had no binder; otherwise it returns whatever gy.C5 yields for the
   * binder.
   */
  public final hy getAdInterface() {
    if (this.binder == null) {
      return null;
    } else {
      return gy.C5(this.binder);
    }
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // beginObject returns the header position, and finishObject must receive it after all fields
    // are written; field ids 1 and 2 must match what the reader expects.
    int headerStart = ParcelWriter.beginObject(dest);
    ParcelWriter.writeBoolean(dest, 1, this.getEnabled());
    ParcelWriter.writeBinder(dest, 2, this.binder, false);
    int id = headerStart;
    ParcelWriter.finishObject(dest, id);
  }
}
