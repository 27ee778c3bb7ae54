/*
 * Shares an installed app's APK through the system share sheet. resolveApkSource locates the
 * installed APK file and checks it, reporting each failure to the listener. shareApk then copies
 * the file on a pool thread into an apk folder under the directory from
 * FileNameUtils.getStorageDir, skipping the copy when the MD5 digests already match. Back on the
 * main thread it sends the resulting file through a FileProvider URI. If the copy cannot be made,
 * the installed file itself is shared.
 */
package app.media;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.common.StringIds;

import app.files.FileNameUtils;

import app.session.ApkShareListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public abstract class ApkShareHelper {

    /**
     * Holds the resolved APK file, which exists and is readable, and passes it from
     * resolveApkSource to the share task.
     */
    private static class ApkSource {
        File file;
    }

    /**
     * Reads the whole file in 1024-byte chunks through a DigestInputStream, which feeds every byte
     * read into the MD5 digest, then returns the 16-byte hash.
     */
    public static byte[] md5Of(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream fileInputStream = null;
        DigestInputStream digestInputStream = null;
        byte[] buffer = new byte[1024];
        try {
            fileInputStream = new FileInputStream(file);
            digestInputStream = new DigestInputStream(fileInputStream, digest);
            while (digestInputStream.read(buffer) != -1) {
            }
            return digest.digest();
        } finally {
            if (digestInputStream != null) {
                digestInputStream.close();
            }
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    /**
     * Copies source to dest with one channel transfer of the source's size; opening the output
     * stream first truncates any existing dest.
     */
    public static void copyFile(File source, File dest) throws IOException {
        FileChannel sourceChannel = null;
        FileChannel destChannel = null;
        try {
            sourceChannel = new FileInputStream(source).getChannel();
            destChannel = new FileOutputStream(dest).getChannel();
            destChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
        } finally {
            if (sourceChannel != null) {
                sourceChannel.close();
            }
            if (destChannel != null) {
                destChannel.close();
            }
        }
    }

    /**
     * Returns null on every failure. A missing package returns silently, other lookup errors are
     * recorded to Crashlytics, and each failed path check also notifies the listener.
     */
    private static ApkSource resolveApkSource(Context context, ApkShareListener apkShareListener) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // Looks up the installed package by a fixed package name; publicSourceDir below is the
            // path of its APK.
            applicationInfo = packageManager.getApplicationInfo("com.evmedor.android.wifitalkie_lite", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            return null;
        }
        if (applicationInfo.publicSourceDir == null) {
            apkShareListener.onNoSourcePath();
            return null;
        }
        File file = new File(applicationInfo.publicSourceDir);
        if (!file.exists()) {
            apkShareListener.onFileMissing();
            return null;
        }
        if (!file.canRead()) {
            apkShareListener.onFileUnreadable();
            return null;
        }
        ApkSource apkSource = new ApkSource();
        apkSource.file = file;
        return apkSource;
    }

    /**
     * Returns the same fixed file name for any source.
     */
    private static String apkFileName(ApkSource apkSource) {
        return "Talkie.apk";
    }

    /**
     * Runs the same checks as sharing, so the listener may get a failure callback from this query
     * as well.
     */
    public static boolean isApkAvailable(Context context, ApkShareListener apkShareListener) {
        return resolveApkSource(context, apkShareListener) != null;
    }

    /**
     * Leaves destination untouched when both MD5 digests match; otherwise, or when hashing fails,
     * it deletes destination and copies anew. A missing destination gets its parent folders and an
     * empty file before the copy.
     */
    public static void copyIfChanged(File source, File destination) throws IOException {
        boolean needCopy = true;
        if (destination.exists()) {
            try {
                byte[] destMd5 = md5Of(destination);
                byte[] sourceMd5 = md5Of(source);
                if (Arrays.equals(destMd5, sourceMd5)) {
                    needCopy = false;
                } else {
                    destination.delete();
                }
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                destination.delete();
            }
        } else {
            destination.getParentFile().mkdirs();
            destination.createNewFile();
        }
        if (needCopy) {
            copyFile(source, destination);
        }
    }

    public static void shareApk(Context context, ApkShareListener apkShareListener) {
        ApkSource apkSource = resolveApkSource(context, apkShareListener);
        if (apkSource == null) {
            // The listener may already have received a more specific callback from
            // resolveApkSource before this one.
            apkShareListener.onUnavailable();
            return;
        }
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                // File hashing and copying run here on the thread pool, not on the main thread.
                File externalCacheDir = FileNameUtils.getStorageDir(context);
                if (externalCacheDir != null) {
                    String absolutePath = externalCacheDir.getAbsolutePath();
                    File destFile = new File(absolutePath + File.separator + "apk" + File.separator + apkFileName(apkSource));
                    try {
                        copyIfChanged(apkSource.file, destFile);
                        return destFile;
                    } catch (IOException ioException) {
                        FirebaseCrashlytics.getInstance().recordException(ioException);
                    }
                }
                // Reached when there is no storage directory or the copy failed; the installed APK
                // is then shared directly.
                return apkSource.file;
            }

            protected void shareFile(File file) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/zip");
                // The URI authority is the app package name plus ".provider". It must match a
                // FileProvider declared by the app, or getUriForFile fails.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
                Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(StringIds.shareApkChooserTitle));
                // NEW_TASK lets the chooser start from a context that is not an Activity.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(chooserIntent);
                    // onShared means only that the chooser opened, not that a target received the
                    // file.
                    apkShareListener.onShared();
                } catch (ActivityNotFoundException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    apkShareListener.onShareFailed();
                }
            }

            @Override
            protected void onPostExecute(File file) {
                // onPostExecute runs on the main thread, where the chooser is launched.
                shareFile(file);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
