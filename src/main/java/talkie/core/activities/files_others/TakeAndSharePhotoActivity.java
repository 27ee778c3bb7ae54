/*
 * Takes a photo with a camera app and sends it to one device. onInit chooses a path for the image,
 * passes it to the camera as the output URI and waits for request code 1. onActivityResult then
 * sends the written file to the device found from the "userId" extra. The path is kept in the
 * saved state because the result can arrive in a recreated activity.
 */
package talkie.core.activities.files_others;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import org.joda.time.DateTime;

import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.settings.ActivityBundle;
import app.settings.ScreenState;
import app.settings.SessionActivity;
import app.transfer.TransferService;

import app.files.FileNameUtils;

public class TakeAndSharePhotoActivity extends SessionActivity {
    private String photoPath;
    private TransferService transferSender;
    private DeviceRegistry contacts;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                long userId = getIntent().getLongExtra("userId", 0);
                DeviceInfo deviceInfo = contacts.find(userId);

                // The size is read after the camera has written the file; the transfer has no
                // folders and one file, whose size is also the total.
                long photoSize = new File(photoPath).length();
                transferSender.updateTransfer(deviceInfo, new String[0], new String[] { photoPath },
                        new long[0], new long[] { photoSize }, photoSize);
            }

            // A cancelled capture also reaches this point and closes the activity without sending
            // anything.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    protected void onScreenReady(ScreenState state, ActivityBundle session) {
        contacts = state.theme.contacts;
        transferSender = state.sessionInfo.transfers;
    }

    @Override
    protected void onInit(ActivityBundle session, Bundle state) {
        if (state != null) {
            photoPath = state.getString("photoPath");
            return;
        }

        // Cleared so the two null checks below can tell whether any location was found.
        photoPath = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalDirectory = Environment.getExternalStorageDirectory();
            if (externalDirectory != null) {
                File directory = new File(externalDirectory.getAbsolutePath() + File.separator
                        + "OdOnboard" + File.separator + "Camera" + File.separator);

                // The file is named by the capture time, as IMG_yyyyMMdd_HHmmss.jpg, in a Camera
                // folder under a fixed directory on external storage; if that folder can't be
                // created, the fallback below is used.
                if (directory.exists() || directory.mkdirs()) {
                    DateTime dateTime = DateTime.now();
                    photoPath = directory.getAbsolutePath() + File.separator + "IMG_" + dateTime
                            .toString("yyyyMMdd_HHmmss") + ".jpg";

                }
            }
        }

        if (photoPath == null) {
            photoPath = FileNameUtils.getFilePath(this, "camera.jpg");
        }

        // Without a usable path the camera has nowhere to write, so the activity just closes.
        if (photoPath == null) {
            finish();
            return;
        }

        Intent target = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Through the app's FileProvider: a file:// URI throws FileUriExposedException from API 24.
        target.putExtra("output", FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(photoPath)));

        try {
            startActivityForResult(target, 1);
        }
        catch (ActivityNotFoundException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            finish();
        }
    }
}
