package talkie.core.activities.others.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import talkie.core._activities.people.DevicePickerActivity;

import app.filesharing.FileSendActions;
import app.media.UriPathUtils;
import app.settings.ActivityBundle;
import app.settings.ScreenState;
import app.settings.SessionActivity;
import app.share2.ShareTextReceiver;

/**
 * Has no screen of its own: it forwards shared text or files and then always finishes.
 */
public class ShareActivity extends SessionActivity {
    private FileSendActions sender;

    @Override
    protected void onScreenReady(ScreenState screenState, ActivityBundle options) {
        this.sender = screenState.analytics;
    }

    @Override
    protected void onInit(ActivityBundle options, Bundle savedInstanceState) {
        // finish runs whether or not anything was sent, including after every early return in
        // shareIntent.
        shareIntent(getIntent(), sender);
        finish();
    }

    /**
     * Any unreadable or refused entry aborts the whole share, so a multi-file share is never sent
     * in part.
     */
    private void shareIntent(Intent intent, FileSendActions sender) {
        String action = intent.getAction();
        String type = intent.getType();
        String[] filesToSend = null;
        long[] fileSizesToSend = null;
        long totalFilesSize = 0;
        String textToSend = null;

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Send plain text data
            if ("text/plain".equals(type)) {
                textToSend = intent.getStringExtra(Intent.EXTRA_TEXT);

                // Missing or empty text sends nothing.
                if (textToSend == null || textToSend.length() == 0) {
                    return;
                }
            } else {
                // Store the file for later bundling
                Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (fileUri == null) {
                    return;
                }
                String filePath = UriPathUtils.getPath(this, fileUri);
                if (filePath == null) {
                    return;
                }

                File file = new File(filePath);
                // Files inside the app's own data directory are refused.
                if (isInAppDataDir(file)) {
                    return;
                }
                filesToSend = new String[]{filePath};
                fileSizesToSend = new long[]{file.length()};
                totalFilesSize = file.length();
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // Store the set of file uris for later bundling
            ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            if (fileUris == null) {
                return;
            }

            // An empty list gives zero-length arrays and a total size of 0.
            filesToSend = new String[fileUris.size()];
            fileSizesToSend = new long[fileUris.size()];
            totalFilesSize = 0;
            long maxFileSize = 0;

            for (int i = 0; i < fileUris.size(); i++) {
                String fileUri = UriPathUtils.getPath(this, fileUris.get(i));
                if (fileUri == null) {
                    return;
                }

                File file = new File(fileUri);
                if (isInAppDataDir(file)) {
                    return;
                }
                filesToSend[i] = file.getAbsolutePath();
                fileSizesToSend[i] = file.length();
                // Example: files of 100 and 250 bytes give a total of 350.
                totalFilesSize += fileSizesToSend[i];

                if (file.length() > maxFileSize) {
                    maxFileSize = file.length();
                }
            }
        }

        // Text takes priority; otherwise only the path and size arrays are filled, and the other
        // two lists go out empty.
        if (textToSend != null) {
            Bundle args = new Bundle();
            args.putString("text", textToSend);
            // The device picker (type 4: a message) broadcasts the chosen ids with this action to
            // ShareTextReceiver.
            Intent pickIntent = new Intent(this, DevicePickerActivity.class);
            pickIntent.putExtra("type", 4);
            pickIntent.putExtra("action", ShareTextReceiver.SHARE_TEXT_ACTION);
            pickIntent.putExtra("extraData", args);
            pickIntent.putExtra("messageText", textToSend);
            startActivity(pickIntent);
        } else {
            // Otherwise send the stored files
            sender.sendFoldersAndFiles(new String[0], filesToSend, new long[0],
                    fileSizesToSend, totalFilesSize);
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator suffix keeps a
     * sibling such as dataDir + "x" from matching. If a path cannot be resolved, the file is
     * treated as inside.
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }
}
