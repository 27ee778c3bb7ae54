/*
 * Lets the user pick one or more files with the system document picker, then hands their paths and
 * sizes to a sender. onInit launches the picker with request code 1. onActivityResult turns the
 * result into parallel path and size arrays plus a total. It sends them to the device named by the
 * "userId" extra through the transfer service, or through the uploader when that extra is absent.
 * Every outcome ends in finish().
 */
package talkie.core.activities.files_others;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.common.LayoutIds;
import app.common.StringIds;

import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.filesharing.FileSendActions;
import app.media.UriPathUtils;
import app.settings.ActivityBundle;
import app.settings.ScreenState;
import app.settings.SessionActivity;
import app.share2.SessionTracker;
import app.transfer.TransferService;

public class SendingGalleryFilesActivity extends SessionActivity {
    /**
     * Boxed so that null can mean no "userId" extra was given, which selects the uploader path
     * instead of a single device.
     */
    private Long userId;
    private FileSendActions uploader;
    private TransferService transferSender;
    private DeviceRegistry contacts;
    private SessionTracker tracker;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String[] filePaths;
            long[] fileSizes;
            long totalSize;

            // A single selection arrives in getData(); a multiple selection, allowed by
            // EXTRA_ALLOW_MULTIPLE, arrives as ClipData.
            if (data.getData() != null) {
                String filePath = UriPathUtils.getFilePath(this, data.getData());
                if (filePath == null) {
                    finish();
                    return;
                }

                File file = new File(filePath);
                filePaths = new String[1];
                filePaths[0] = filePath;
                fileSizes = new long[1];
                fileSizes[0] = file.length();

                totalSize = file.length();
            }
            else if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                List<String> files = new ArrayList<>();

                // Items whose URI cannot be resolved to a path are dropped, so the arrays can be
                // shorter than the clip: three items with one unresolvable URI yield two entries.
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item.getUri();
                    String filePath = UriPathUtils.getFilePath(this, uri);
                    if (filePath != null) {
                        files.add(filePath);
                    }
                }

                filePaths = new String[files.size()];
                fileSizes = new long[files.size()];

                long total = 0;
                // Sizes come from File.length(), which is 0 for a missing file; for sizes 100 and
                // 250 the total is 350.
                for (int i = 0; i < files.size(); i++) {
                    String filePath = files.get(i);
                    File file = new File(filePath);
                    filePaths[i] = filePath;
                    fileSizes[i] = file.length();
                    total += file.length();
                }

                totalSize = total;
            }
            else {
                finish();
                return;
            }

            if (userId != null) {
                DeviceInfo device = contacts.find(userId);
                if (device != null) {
                    // The folder arrays are empty because only files are picked; if the device is
                    // not found nothing is sent, but the activity still finishes.
                    transferSender.updateTransfer(device, new String[0], filePaths, new long[0],
                            fileSizes, totalSize);
                }
            }
            else {
                uploader.sendFoldersAndFiles(new String[0], filePaths, new long[0],
                        fileSizes, totalSize);
            }

            finish();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onScreenReady(ScreenState state, ActivityBundle session) {
        uploader = state.analytics;
        transferSender = state.sessionInfo.transfers;
        contacts = state.theme.contacts;
        tracker = state.nav.connection;
    }

    @Override
    protected void onInit(ActivityBundle session, Bundle state) {
        setContentView(LayoutIds.contentLayout);

        Bundle extras = getIntent().getExtras();
        // Read before the state check so the target is still known after recreation, while the
        // picker's result is pending.
        if (extras != null && extras.containsKey("userId")) {
            userId = extras.getLong("userId");
        }

        if (state != null) return;

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String chooserTitle = getString(StringIds.fileChooserTitle);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, chooserTitle), 1);

            tracker.finish();
        }
        catch (ActivityNotFoundException ex) {
            // When no app can handle the picker, the error is recorded and the activity closes.
            FirebaseCrashlytics.getInstance().recordException(ex);
            finish();
        }
    }
}
