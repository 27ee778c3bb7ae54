/*
 * Keeps one avatar image per account as avatar.png in an account-named subfolder of app storage.
 * Writes always go to internal storage. Reads prefer internal storage and otherwise fall back to
 * external app storage, moving a file found only there into internal storage. Read and write
 * errors are reported to Crashlytics rather than thrown.
 */
package app.profile;

import android.content.Context;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AvatarFile {
    private final Context context;
    private final String fileName;

    public AvatarFile(Context context, String accountId) {
        this.context = context;
        // With a null or empty account id the file sits directly in the storage root, for example
        // files/avatar.png instead of files/42/avatar.png.
        if (accountId != null && !accountId.isEmpty())
            fileName = accountId + File.separator + "avatar.png";
        else
            fileName = "avatar.png";
    }

    private String externalDir() {
        File dir;
        // External storage is used only when it is mounted; a null path makes resolve return null
        // instead of a file.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            dir = context.getExternalFilesDir(null);
        else
            dir = null;
        if (dir != null) {
            return dir.getAbsolutePath();
        }
        return null;
    }

    private String internalDir() {
        File dir = context.getFilesDir();
        if (dir != null) {
            return dir.getAbsolutePath();
        }
        return null;
    }

    private File resolve(boolean external) {
        String dirPath;
        if (external)
            dirPath = externalDir();
        else
            dirPath = internalDir();
        if (dirPath == null)
            return null;
        return new File(dirPath + File.separator + fileName);
    }

    // Reads the avatar, moving it from external to internal storage if it is only found there.
    public byte[] read() {
        boolean shouldTransfer;
        File source;
        File dest = resolve(false);
        if (dest == null || !dest.exists()) {
            shouldTransfer = true;
            source = resolve(true);
            if (source == null || !source.exists())
                return new byte[0];
            // With no internal directory there is nowhere to move the file, so it is read in place
            // from external storage.
            if (dest == null)
                shouldTransfer = false;
        } else {
            shouldTransfer = false;
            source = dest;
        }

        byte[] data;
        try (FileInputStream in = new FileInputStream(source)) {
            // The buffer is sized from the file length; on a read error the empty result also
            // cancels the move below.
            data = new byte[(int) source.length()];
            in.read(data);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            data = new byte[0];
        }
        if (shouldTransfer && data.length > 0) {
            try {
                dest.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(dest)) {
                    out.write(data);
                }
                // The external copy is deleted only after the internal write completes; if that
                // write throws, the file stays external and the move is tried again on the next
                // read.
                source.delete();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return data;
    }

    public void write(byte[] data) {
        File dest = resolve(false);
        if (dest == null)
            return;

        // An empty array removes the stored avatar rather than writing a zero-length file.
        if (data.length > 0) {
            try {
                dest.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(dest)) {
                    out.write(data);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (dest.exists())
            dest.delete();
    }
}
