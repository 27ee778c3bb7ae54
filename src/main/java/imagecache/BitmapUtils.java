package imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap steps of ThumbnailSource. Each returns a new bitmap, as the caller recycles the one it
 * passed in.
 */
abstract class BitmapUtils {

    /** Center square crop of the source, scaled to size x size. */
    static Bitmap scaleTo(Bitmap source, int size) {
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
        if (square != source && square != scaled) square.recycle();
        return scaled == source ? source.copy(source.getConfig(), false) : scaled;
    }

    /** The avatar thumbnail: the bitmap cut to the circle inside its bounds. */
    static Bitmap applyThumbnailStyle(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return result;
    }
}
