/*
 * Produces avatar bitmaps by one of two routes. A user-chosen image file becomes a centered square
 * no wider than 512 pixels; otherwise the stored avatar bytes from Config are decoded. Either
 * result is then rotated by the given degrees. Decode failures are recorded with Crashlytics and
 * become a null result.
 */
package app.profile3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import config.Config;

abstract class BitmapUtils {

    /**
     * Doubles the sample size while halving once more still leaves both dimensions at or above the
     * request. Example: 4000x3000 against 512x512 goes from 1 to 2 (1500 and 2000 pass), then to 4
     * (750 and 1000 pass). It stops there because 375 is below 512, giving a 1000x750 decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        while ((height / inSampleSize) / 2 >= reqHeight && (width / inSampleSize) / 2 >= reqWidth) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    static Bitmap loadBitmap(Config profile, boolean useNewAvatar, String newAvatarPath, int rotationDegrees) {
        Bitmap bitmap = null;
        // A new avatar without a path means removal, so null is returned and the stored bytes are
        // not read.
        if (useNewAvatar) {
            if (newAvatarPath != null) {
                bitmap = decodeThumbnail(newAvatarPath);
            }
        } else {
            byte[] data = profile.getAvatar();
            if (data != null && data.length > 0) {
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        // Rotation builds a new bitmap and recycles the unrotated one, so callers only ever hold
        // the rotated copy.
        if (bitmap != null && rotationDegrees != 0) {
            Bitmap rotated = rotate(bitmap, rotationDegrees);
            bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }

    // Decodes a downsampled image, crops it to a centered square and caps it at 512x512.
    private static Bitmap decodeThumbnail(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions, without allocating pixels, so the
            // sample size can be chosen.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, 512, 512);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap.getHeight() != bitmap.getWidth()) {
                int size = Math.min(bitmap.getHeight(), bitmap.getWidth());
                // Example: for 1000x750, size is 750 and the crop starts at x 125, y 0.
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
                bitmap.recycle();
                bitmap = square;
            }
            if (bitmap.getWidth() > 512) {
                Bitmap small = Bitmap.createScaledBitmap(bitmap, 512, 512, true);
                bitmap.recycle();
                bitmap = small;
            }
            return bitmap;
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            return null;
        }
    }

    private static Bitmap rotate(Bitmap src, int degrees) {

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        return rotatedBitmap;
    }
}
