/*
 * Pairs an avatar request (new or stored, file path and rotation, fixed once built) with its
 * decoded bitmap and a reference count. A recycle() while references are held only marks the
 * bitmap; the release() that brings the count to zero recycles it. The pending flag stays true
 * until a load delivers.
 */
package app.profile3;

import android.graphics.Bitmap;

class RefCountedBitmap {
    final boolean newAvatar;
    final String path;
    final int rotation;
    Bitmap bitmap;
    boolean pending = true;
    boolean evicted = false;

    private int refCount = 0;
    private boolean recyclePending = false;

    public RefCountedBitmap(boolean newAvatar, String path, int rotation, Bitmap bitmap) {
        this.newAvatar = newAvatar;
        this.path = path;
        this.rotation = rotation;
        this.bitmap = bitmap;
    }

    public synchronized Bitmap acquire() {
        ++refCount;
        return bitmap;
    }

    public void recycle() {
        Bitmap bitmapToRecycle;
        synchronized (this) {
            if (refCount > 0) {
                recyclePending = true;
                return;
            }
            bitmapToRecycle = bitmap; // grab a ref while synchronized
            if (bitmapToRecycle == null) {
                return; // no duplicate recycle
            }
            bitmap = null;
        } //synchronized
        bitmapToRecycle.recycle();
    }

    /**
     * Example: an entry that is both shown and being saved has a count of 2. setCurrent releases
     * it to 1 and recycle() defers. The save task's release() then reaches 0 and frees the bitmap.
     */
    public void release() {
        Bitmap bitmapToRecycle;
        synchronized (this) {
            --refCount;
            if (!recyclePending || refCount > 0) {
                return;
            }
            bitmapToRecycle = bitmap; // grab a ref while synchronized
            if (bitmapToRecycle == null) {
                return; // no duplicate recycle
            }
            bitmap = null;
            evicted = false;
        } //synchronized
        bitmapToRecycle.recycle();
    }
}
