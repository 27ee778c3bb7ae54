package talkie.core.activities.others;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import talkie.core.activities.ShareIntentFactory;
import talkie.core.base.ActivityDependencies;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;
import talkie.core.modules.messaging.ShareTarget;
import talkie.core.modules.transfer.GalleryFileSender;
import talkie.core.utils.FileUris;

/**
 * Has no screen of its own: it forwards shared text or files and then always finishes.
 */
public class ShareActivity extends BaseActivity {
    private ActivityDependencies session;

    @Override
    protected void onPrepare(ActivityDependencies session, ContentHost host) {
        this.session = session;
    }

    @Override
    protected void onCreateContent(ContentHost host, Bundle savedInstanceState) {
        // finish runs whether or not anything was sent, including after every early return in
        // shareIntent.
        shareIntent(getIntent(), session.intentFactory, session.managers.fileSender);
        finish();
    }

    /**
     * Any unreadable or refused entry aborts the whole share, so a multi-file share is never sent
     * in part.
     */
    private void shareIntent(Intent intent, ShareIntentFactory shareIntentFactory, GalleryFileSender sender) {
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
                String filePath = FileUris.getPath(this, fileUri);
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
                String fileUri = FileUris.getPath(this, fileUris.get(i));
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
            startActivity(shareIntentFactory.createIntent(textToSend, ShareTarget.TEXT, args));
        } else {
            // Otherwise send the stored files
            sender.sendFiles(this, new String[0], filesToSend, new long[0],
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
