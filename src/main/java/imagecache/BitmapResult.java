/*
 * Result of a bitmap lookup: done tells the caller whether a further load is needed, version is
 * the stored version number or null, and bitmap may be null.
 */
package imagecache;

import android.graphics.Bitmap;

public class BitmapResult {
    public boolean done;
    public Integer version;
    public Bitmap bitmap;

    BitmapResult(boolean done,Integer version,Bitmap bitmap){
        this.done = done;
        this.version = version;
        this.bitmap = bitmap;
    }
}
