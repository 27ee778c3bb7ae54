/*
 * Fills ImageViews from a BitmapProvider in two steps. loadImage shows whatever the provider has
 * cached, or its placeholder, at once, and when that result isn't done it starts a LoadTask on the
 * thread pool that asks for a full load. The task holds the view weakly and remembers the drawable
 * it saw, so it writes its result back only if the view still shows that drawable.
 */
package imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoader {
    private class LoadTask extends AsyncTask<Void,Void,BitmapResult>{
        /**
         * Held weakly so a pending load doesn't keep a discarded view alive; showResult returns if
         * the view has been collected.
         */
        private final WeakReference viewRef;
        private final long imageId;
        private Drawable currentDrawable;

        public LoadTask(ImageView img, long imageId){
            viewRef = new WeakReference(img);
            this.imageId = imageId;
            currentDrawable = img.getDrawable();
        }

        protected BitmapResult doLoad(Void... values){
            // Runs off the main thread and requests a full load rather than a cache-only one.
            return cache.loadBitmap(imageId,false);
        }

        protected void showResult(BitmapResult result){
            ImageView img = (ImageView)viewRef.get();
            if(img==null)return;
            // Skip if the view has been given another image meanwhile
            if(img.getDrawable()!=currentDrawable)return;
            // A null bitmap from the full load falls back to the placeholder.
            Bitmap bitmap = result.bitmap!=null ? result.bitmap : cache.getPlaceholder();
            img.setImageDrawable(currentDrawable = new BitmapDrawable(bitmap));
        }

        @Override
        protected BitmapResult doInBackground(Void[] params) {
            return doLoad(params);
        }

        @Override
        protected void onPostExecute(BitmapResult current) {
            showResult(current);
        }
    }

    public interface BitmapProvider{
        Bitmap getPlaceholder();
        BitmapResult loadBitmap(long id, boolean cachedOnly);
    }

    private final BitmapProvider cache;

    public ImageLoader(BitmapProvider cache){
        this.cache = cache;
    }

    public void loadImage(ImageView target,long id){
        // Show the cached image at once and reload in the background when it is stale
        BitmapResult result = cache.loadBitmap(id,true);
        Bitmap bitmap = result.bitmap!=null ? result.bitmap : cache.getPlaceholder();
        target.setImageDrawable(new BitmapDrawable(bitmap));
        // Each call starts its own task; an earlier task for the same view then sees a different
        // drawable and discards its result.
        if(!result.done)
            new LoadTask(target,id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
