/*
 * Turns a share intent into a transfer. SEND with text/plain opens the device picker with the
 * text. SEND with any other type, or SEND_MULTIPLE, resolves each stream URI to a file path and
 * rejects paths inside the app's own data directory. It then starts file sharing with the paths,
 * the size of each file and the total size. handleShare is static so it can run from onReceive or
 * be called directly with a context and intent. A missing extra, an unresolved URI or a rejected
 * path ends the method with nothing shared.
 */
package com.evmedor.talkie.ui.module.files;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evmedor.talkie.core.CoreStrings;
import com.evmedor.talkie.core.core.services.RadioService;
import com.evmedor.talkie.core.ui.Navigator;
import com.evmedor.talkie.core.util.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SharingBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		handleShare(context, intent);
	}
	
	public static void handleShare(Context context, Intent intent) {
		String type = intent.getType();
		String action = intent.getAction();
        String textToShare = null;
        long filesSize = 0;
        String[] mPathsToSend = null;
        long[] mFilesToSizes = null;

		// Both actions require a non-null type. Only exactly "text/plain" counts as text, and
		// every other type is treated as a file stream.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
                String text_sharedText =
					intent.getStringExtra(Intent.EXTRA_TEXT);
                // Missing or empty text ends the share silently.
                if (text_sharedText == null || 
                        text_sharedText.length() == 0) return;

                textToShare = text_sharedText;
			} else {
                Uri fileUri =
					(Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (fileUri == null)
                    return;
				String path = UriUtils.getPath(context, fileUri);
				// A null path or a path inside the app's data directory ends the share.
				if (path == null || isInAppDataDir(context, path))
					return;
                
                File file = new File(path);
                mPathsToSend = new String[] { path };
                // For a single file, the size array holds one entry and the total equals that
                // entry.
                mFilesToSizes = new long[] { file.length() };
                filesSize = file.length();
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
				&& type != null) {
			ArrayList<Uri> files = intent
					.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (files == null)
				return;
            mPathsToSend = new String[files.size()];
            mFilesToSizes = new long[files.size()];
            long filesLongest = 0;
            // Three URIs of sizes 10, 20 and 30 give sizes [10, 20, 30] and a filesSize of 60. If
            // the second one resolves to null or lies in the data directory, the return drops the
            // whole share, not just that file.
            for (int i = 0; i < files.size(); i++) {
				String nextFilePath =
						UriUtils.getPath(context,
						(Uri) files.get(i));
				if (nextFilePath == null || isInAppDataDir(context, nextFilePath))
					return;
				File sendFile = new File(nextFilePath);
				// This branch stores absolute paths, while the single-file branch keeps the
				// resolved path as it is.
				mPathsToSend[i] = sendFile.getAbsolutePath();
                mFilesToSizes[i] = sendFile.length();
				filesSize += mFilesToSizes[i];
				if (sendFile.length() > filesLongest)
					filesLongest = sendFile.length();
			}
		}

        if (textToShare != null) {
            Bundle text_additionalData = new Bundle();
            // The text goes into the extras under the key "text", together with
            // RadioService.ACTION_SHARE_TEXT as the action to run.
            text_additionalData.putString("text", textToShare);
            String text_action = RadioService.ACTION_SHARE_TEXT;

            Navigator.showDevicePicker(context,
                    2,
                    context.getText(CoreStrings.messages_title_devicePickerWhileSharing).toString(),
                    textToShare,
                    context.getText(CoreStrings.messages_action_sharingConfirmButton).toString(),
                    text_action, text_additionalData);
        } else {
            // Empty arrays fill the first and third slots. The resolved paths and their sizes fill
            // the second and fourth.
            Navigator.startFileSharing(context,
                    new String[0],
                    mPathsToSend,
                    new long[0],
                    mFilesToSizes,
                    filesSize);
        }
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links resolve before the check. With
	 * data directory "/data/app1", "/data/app1/files/a" matches, but "/data/app10/a" does not,
	 * because a separator is appended. An IOException counts as inside, so the share is refused.
	 */
	private static boolean isInAppDataDir(Context context, String path) {
		try {
			String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
}
