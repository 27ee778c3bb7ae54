/*
 * Contract for a source of id-keyed bitmaps that also supplies a placeholder and an ImageLoader
 * factory.
 */
package imagecache;

import android.graphics.Bitmap;

public interface BitmapSource {
    Bitmap peekPlaceholder();

    Bitmap getPlaceholder();

    ImageLoader createLoader();

    BitmapResult load(long id, boolean cachedOnly);
}
