/*
 * Carries a flag, a video controller and an extra binder across a Parcel in safeparcel form. The
 * constructor receives raw binders, which MediaParcelCreator reads as fields 1 to 3, and wraps the
 * controller binder as an interface. writeToParcel turns the controller back into a binder, so a
 * write followed by a read gives the same three values.
 */
package ads.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.gy;
import com.google.android.gms.internal.ads.hy;

import adclient.VideoControllerInterface;
import adclient.VideoControllerStub;

import safeparcel.ParcelWriter;
import safeparcel.SafeParcelBase;

/**
 * Parcelable wrapper for a <code>boolean</code>, a video controller and an <code>IBinder</code>.
 */
public final class MediaParcel extends SafeParcelBase {
  public static final Parcelable.Creator<MediaParcel> CREATOR = new MediaParcelCreator();
  private final boolean enabled;
  private final VideoControllerInterface videoController;
  private final IBinder binder;

  MediaParcel(boolean enabled, IBinder videoController, IBinder binder) {
    this.enabled = enabled;
    // A null controller binder stays null rather than being wrapped, so getVideoController can
    // return null.
    this.videoController = videoController != null ? VideoControllerStub.asInterface(videoController) : null;
    this.binder = binder;
  }

  public final boolean getEnabled() {
    return this.enabled;
  }

  public final VideoControllerInterface getVideoController() {
    return this.videoController;
  }

  public final hy getAdInterface() {
    if (this.binder == null) {
      return null;
    } else {
      return gy.C5(this.binder);
    }
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    int headerStart = ParcelWriter.beginObject(dest);
    ParcelWriter.writeBoolean(dest, 1, this.getEnabled());
    // asBinder turns the interface back into the raw binder that MediaParcelCreator passes to this
    // constructor as field 2; null is written when no controller was given.
    ParcelWriter.writeBinder(dest, 2, this.videoController == null ? null : this.videoController.asBinder(), false);
    ParcelWriter.writeBinder(dest, 3, this.binder, false);
    int headerPosition = headerStart;
    ParcelWriter.finishObject(dest, headerPosition);
  }
}
