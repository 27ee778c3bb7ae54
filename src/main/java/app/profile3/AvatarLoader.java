/*
 * Tracks the avatar the view shows (current) and the one most recently requested (pending), and
 * decodes each request on a background thread. load() records the request under the loader's lock,
 * clears the view and calls startLoad(). The task gives up if a newer request has replaced it.
 * deliver() on the main thread shows the result only while it is still pending, and recycles it
 * otherwise. Each visible change fires the RefreshListener so the owner can recompute whether
 * saving is allowed.
 */
package app.profile3;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Process;

import config.Config;
import imagecache.BitmapSource;

public class AvatarLoader {

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Entry whose bitmap is on screen. showCached acquires it, and setCurrent releases and
     * recycles it when another entry takes its place.
     */
    private RefCountedBitmap current;
    private RefCountedBitmap pending;
    private final ProfilePresenter.ProfileView view;
    private final BitmapSource cache;
    private final Config source;
    private RefreshListener refreshListener;

    public AvatarLoader(ProfilePresenter.ProfileView view, BitmapSource cacheToUse, Config source) {
        super();
        this.view = view;
        this.cache = cacheToUse;
        this.source = source;
        // pending must never be null. It doesn't need to be synchronized in the constructor because no one has a reference to it yet.
        pending = new RefCountedBitmap(false, null, 0, null);
    }

    private void notifyListener() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Runs from onPostExecute on the main thread. The entry stores its bitmap and clears its
     * pending flag in every case, even when it is then abandoned.
     */
    private void deliver(final RefCountedBitmap incoming, final boolean cancelled, Bitmap bitmap, Bitmap placeholder) {
        boolean abandoned = false;
        synchronized (this) {
            incoming.bitmap = bitmap;
            incoming.pending = false;
            if (!cancelled) {
                incoming.evicted = true;
            }
            // Example: load(A), then load(B) before A's decode ends. Pending is now B, so A is
            // abandoned and recycle() frees its bitmap.
            if (cancelled || incoming != pending) {
                abandoned = true;
            }
        }
        if (abandoned) {
            incoming.recycle();
            return;
        }
        if (bitmap == null) {
            showBitmap(placeholder);
        } else {
            showCached(incoming);
        }
        notifyListener();
    }

    /**
     * release() drops the reference that showCached took. recycle() then frees the bitmap at once,
     * or later if a save task also acquired it and has not yet called release().
     */
    private void setCurrent(RefCountedBitmap incoming) {
        if (current != null) {
            current.release();
            current.recycle();
        }
        current = incoming;
    }

    private void clearAvatar() {
        view.showAvatarPlaceholder();
        setCurrent(null);
    }

    private void showCached(RefCountedBitmap incoming) {
        Bitmap bitmap = incoming.acquire();
        view.showAvatar(bitmap);
        setCurrent(incoming);
    }

    private void showBitmap(Bitmap bitmap) {
        view.showAvatar(bitmap);
        setCurrent(null);
    }

    private void startLoad(final RefCountedBitmap incoming) {
        new AsyncTask<Void, Void, Void>() {
            private boolean cancelled = false;
            private Bitmap bitmap;
            private Bitmap placeholder;

            @Override
            protected Void doInBackground(Void... params) {
                // A positive Android priority value runs the decode below the default priority of
                // 0.
                Process.setThreadPriority(5);
                synchronized (AvatarLoader.this) {
                    // Cancelled when a later load() or replacePending() has swapped pending, or
                    // when the entry is no longer flagged pending. deliver() then only recycles
                    // it.
                    if (incoming != pending || !incoming.pending) {
                        cancelled = true;
                        return null;
                    }
                }
                bitmap = BitmapUtils.loadBitmap(source, incoming.newAvatar, incoming.path, incoming.rotation);
                if (bitmap == null) {
                    placeholder = cache.getPlaceholder();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                deliver(incoming, cancelled, bitmap, placeholder);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public synchronized RefCountedBitmap getPending() {
        return pending;
    }

    public void reset() {
        setCurrent(null);
    }

    /**
     * Acts only if the saved entry is still pending, so a load started during the save keeps
     * precedence. The copy carries over the bitmap and the pending flag. It also replaces current
     * when both were the same entry.
     */
    public void replacePending(final RefCountedBitmap replacement) {
        // After a save, the saved avatar becomes the unchanged baseline that keeps the same bitmap.
        boolean changed = false;
        synchronized (AvatarLoader.this) {
            if (replacement == pending) {
                RefCountedBitmap replaced = new RefCountedBitmap(false, null, 0, pending.bitmap);
                replaced.pending = pending.pending;
                if (current == pending) {
                    current = replaced;
                }
                pending = replaced;
                changed = true;
            }
        }
        if (changed) {
            notifyListener();
        }
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void load(final RefCountedBitmap incoming) {
        synchronized (this) {
            pending = incoming;
        }
        // A removed avatar (new but without a path) shows the cached placeholder at once when one
        // is available. Otherwise it goes through the background load, where loadBitmap returns
        // null and deliver shows cache.getPlaceholder().
        if (incoming.newAvatar && incoming.path == null) {
            Bitmap placeholder = cache.peekPlaceholder();
            if (placeholder != null) {
                showBitmap(placeholder);
                pending.pending = false;
                pending.evicted = true;
                notifyListener();
                return;
            }
        }
        // Notifying before the load starts lets the owner disable saving while pending.pending is
        // true.
        notifyListener();
        clearAvatar();
        startLoad(incoming);
    }
}
