/*
 * Plays an alert ringtone and, when enabled, a repeating vibration; start begins both and stop
 * ends what start began.
 */
package app.media;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class AlertPlayer {
  private final boolean vibrateEnabled;
  private Vibrator vibrator = null;
  private final Context context;
  private Ringtone ringtone;
  private final Uri ringtoneUri;

  public AlertPlayer(Context context, String ringtoneUriString, boolean vibrateEnabled) {
    Uri uri = null;
    this.context = context;
    // A null, empty or relative string leaves ringtoneUri null, so hasRingtone reports false and
    // start plays no sound.
    if (ringtoneUriString != null && ringtoneUriString.length() > 0) {
      Uri parsedUri = Uri.parse(ringtoneUriString);
      if (parsedUri.isAbsolute()) {
        uri = parsedUri;
      }
    }
    this.ringtoneUri = uri;
    this.vibrateEnabled = vibrateEnabled;
  }

  private void playRingtone() {
    Uri uri = this.ringtoneUri;
    if (uri != null) {
      // A new Ringtone is looked up on every start and kept so stopRingtone can stop it.
      this.ringtone = RingtoneManager.getRingtone(this.context, uri);
      if (this.ringtone != null) {
        this.ringtone.play();
      }
    }
  }

  private void startVibration(Context context) {
    // The pattern has no delay, 200 ms on and 500 ms off; repeat index 0 loops it until cancel.
    long[] pattern = new long[]{0, 200, 500};
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    Vibrator vibrator = this.vibrator;
    if (vibrator != null) {
      vibrator.vibrate(pattern, 0);
    }
  }

  private void stopRingtone() {
    Ringtone ringtone = this.ringtone;
    if (ringtone != null) {
      ringtone.stop();
      this.ringtone = null;
    }
  }

  private void stopVibration() {
    // The Vibrator is only obtained by startVibration, so a stop before any start cancels nothing.
    Vibrator vibrator = this.vibrator;
    if (vibrator != null) {
      vibrator.cancel();
    }
  }

  public boolean hasRingtone() {
    return this.ringtoneUri != null;
  }

  public void start() {
    playRingtone();
    if (this.vibrateEnabled) {
      startVibration(this.context);
    }
  }

  public void stop() {
    stopRingtone();
    if (this.vibrateEnabled) {
      stopVibration();
    }
  }
}
