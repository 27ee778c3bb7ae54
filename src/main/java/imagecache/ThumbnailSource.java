/*
 * Produces profile thumbnails for ids from a ProfileStore and caches the decoded bitmaps in a
 * BitmapCache. resolve compares a cached entry's stored number with the store's getUnreadCount for
 * that id. A cache-only request returns whatever is cached, with done set to whether the numbers
 * match. A full request reads the store's status when they don't match, decodes its byte payload
 * and caches the result under the status code. load uses regular cache entries with full-size
 * decoding, while the ImageLoader from createLoader uses pinned entries with scaled, styled
 * decoding and a styled loading image.
 */
package imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.common.ColorRes;
import app.profile2.ChangeResult;
import app.profile2.ProfileStore;

public class ThumbnailSource implements BitmapSource {
    private final Context context;
    private final ProfileStore dataSource;
    private final BitmapCache cache;
    private final int targetSize;
    private Bitmap emptyBitmap;
    private Bitmap loadingBitmap;

    private BitmapResult resolve(long id,boolean solidBackground,boolean cachedOnly){
        BitmapCache.CacheEntry entry;
        if(solidBackground)
            entry = cache.getPinned(id);
        else
            entry = cache.get(id);
        // The entry's sampleSize field holds this version number, so an entry stored with code 3
        // stays current only while the store still reports 3.
        Integer version = dataSource.getUnreadCount(id);
        // A cached entry is current when its version matches the store's, or is 0 when the store has none
        boolean uptodate = entry !=null && (version==null ? (entry.sampleSize == 0) : (entry.sampleSize == version));
        if(cachedOnly){
            // With no cached entry, done is false and there is no bitmap, so a caller such as
            // ImageLoader shows its placeholder and loads in the background.
            if(entry==null)
                return new BitmapResult(false,null,null);
            else
            {
                if(solidBackground)
                    return new BitmapResult(uptodate,entry.sampleSize,entry.bitmap);
                else
                    return new BitmapResult(uptodate,entry.sampleSize,entry.bitmap);
            }
        }
        else{
            if(uptodate)
            {
                return new BitmapResult(true, entry.sampleSize, entry.bitmap);
            }
            else{
                ChangeResult profileInfo = dataSource.getStatus(id);
                // When there is no status, a null bitmap with version 0 is cached, so later calls
                // find it current while getUnreadCount returns null and don't read the store
                // again.
                if(profileInfo==null){
                    if(solidBackground)
                        cache.putPinned(id,0,null);
                    else
                        cache.put(id,0,null);
                    return new BitmapResult(true,null,null);
                }
                else{
                    Bitmap decoded;
                    // A null or empty payload decodes to null, which is cached under the status
                    // code like an image.
                    byte[] imageBytes = (byte[])profileInfo.payload;
                    if(solidBackground) {
                        decoded = decodeScaled(imageBytes);
                        // Pinned entries store the scaled, styled copy; decodeScaled recycles the
                        // intermediate bitmaps.
                        cache.putPinned(id,profileInfo.code,decoded);

                    }
                    else{
                        decoded = decodeBytes(imageBytes);
                        cache.put(id,profileInfo.code,decoded);
                    }
                    // done is true whether or not decoding produced a bitmap.
                    return new BitmapResult(true,profileInfo.code,decoded);
                }
            }
        }
    }

    private Bitmap decodeBytes(byte[] bytes) {
        if(bytes==null || bytes.length==0)
            return null;
        try{
            return BitmapFactory.decodeByteArray(bytes,0,bytes.length);
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    public ThumbnailSource(Context context, ProfileStore dataSource, int targetSize, BitmapCache cache){
        this.context = context;
        this.dataSource = dataSource;
        this.cache = cache;
        // targetSize arrives in dp and is converted to pixels, rounding up; for example, 41 at
        // density 1.5 gives 61.5, which becomes 62.
        targetSize = (int)Math.ceil(targetSize * context.getResources().getDisplayMetrics().density);
        this.targetSize = targetSize;
    }

    private Bitmap getLoadingBitmap(){
        // Rebuilt when missing or recycled; the raw resource bitmap is recycled after styling,
        // which relies on applyThumbnailStyle returning a separate bitmap.
        if(loadingBitmap==null || loadingBitmap.isRecycled()){
            Bitmap rawBitmap = BitmapFactory.decodeResource(context.getResources(), ColorRes.placeholderImage);
            loadingBitmap = BitmapUtils.applyThumbnailStyle(rawBitmap);
            rawBitmap.recycle();
        }
        return loadingBitmap;
    }

    private BitmapResult loadFromCache(long id,boolean cachedOnly){
        return resolve(id,true,cachedOnly);
    }

    private Bitmap decodeScaled(byte[] bitmapBytes){
        if(bitmapBytes==null || bitmapBytes.length==0) return null;
        Bitmap decoded = decodeBytes(bitmapBytes);
        if(decoded==null)return null;
        // Decodes, scales to targetSize, then styles, recycling each intermediate bitmap right
        // after the next step has used it.
        Bitmap back = BitmapUtils.scaleTo(decoded,targetSize);
        decoded.recycle();
        Bitmap converted = BitmapUtils.applyThumbnailStyle(back);
        back.recycle();
        return converted;
    }

    @Override
    public Bitmap peekPlaceholder() {
        // Unlike getPlaceholder, this never decodes and returns null when no usable placeholder
        // exists yet.
        if(emptyBitmap==null || emptyBitmap.isRecycled())
            return null;
        return emptyBitmap;
    }

    @Override
    public Bitmap getPlaceholder() {
        if(emptyBitmap==null || emptyBitmap.isRecycled()){
            emptyBitmap = BitmapFactory.decodeResource(context.getResources(), ColorRes.placeholderImage);
        }
        return emptyBitmap;
    }

    @Override
    public ImageLoader createLoader() {
        // This provider uses the pinned path and the styled loading image, while load and
        // getPlaceholder use regular entries and the raw resource.
        return new ImageLoader(new ImageLoader.BitmapProvider() {
            @Override
            public Bitmap getPlaceholder() {
                return getLoadingBitmap();
            }

            @Override
            public BitmapResult loadBitmap(long id, boolean cachedOnly){
                return loadFromCache(id,cachedOnly);
            }
        });
    }

    @Override
    public BitmapResult load(long id, boolean cachedOnly) {
        return resolve(id,false,cachedOnly);
    }
}
