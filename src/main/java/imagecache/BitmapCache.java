/*
 * Size-bounded in-memory cache of bitmaps keyed by long id, with two separate namespaces: regular
 * entries and pinned ones. Each map entry holds a bitmap with an int sampleSize, while entryInfo,
 * keyed by the bitmap object, tracks its byte count, kind, id and last access time; size and the
 * two counts change together with entryInfo. Inserting a non-null bitmap adds its allocation size
 * and then evicts until size fits maxSize, and reads refresh the access time and drop recycled
 * bitmaps. Every public method is synchronized, so the private helpers run under the instance
 * lock.
 */
package imagecache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class BitmapCache {
    /**
     * Value returned by get; bitmap may be null, which records an id with no image under whatever
     * sampleSize the caller stored.
     */
    public static class CacheEntry{
        public final int sampleSize;
        public final Bitmap bitmap;
        public CacheEntry(int sampleSize, Bitmap bitmap){
            this.sampleSize = sampleSize;
            this.bitmap = bitmap;
        }
    }

    /**
     * Per-bitmap bookkeeping: pinned tells eviction which map and count the bitmap belongs to, and
     * lastAccess starts at creation time.
     */
    private class EntryInfo{
        final long key;
        final boolean pinned;
        final long byteCount;
        DateTime lastAccess;

        public EntryInfo(long key,boolean isPrimary,long byteCount){
            this.key = key;
            this.pinned = isPrimary;
            this.byteCount = byteCount;
            lastAccess = new DateTime();
        }
    }

    private final long maxSize;
    private int size;
    private final Map secondaryEntries = new HashMap();
    private final Map primaryEntries = new HashMap();
    private final Map entryInfo = new HashMap();
    /**
     * Only non-null bitmaps are counted, so entries stored with a null bitmap never count toward
     * the eviction thresholds.
     */
    private int secondaryCount = 0;
    private int primaryCount = 0;

    private void putEntry(long id,int sampleSize,Bitmap bitmap,boolean primary){
        Map entryMap = primary ? primaryEntries : secondaryEntries;
        // Replacing an id first releases the old bitmap's size and count; storing the same bitmap
        // object again removes it and re-adds it with a fresh access time.
        CacheEntry existing = (CacheEntry)entryMap.get(id);
        if(existing!=null && existing.bitmap!=null){
            removeEntry(existing.bitmap,primary);
        }

        // A null bitmap is still stored as an entry that getEntry can return, but it adds no size
        // and triggers no trim.
        if(bitmap!=null)
            addEntryInfo(bitmap,primary,id);
        entryMap.put(id,new CacheEntry(sampleSize,bitmap));

        if(bitmap!=null)
            trimToSize();
    }

    // Evicts regular entries first, then pinned ones beyond twenty, finally the least recently used of all
    private void trimToSize(){
        while(size > maxSize){
            // Example: over budget with 3 regular and 25 pinned bitmaps, regular ones go down to
            // 2, pinned ones down to 20, regular ones down to 1, and after that evictSecondary
            // removes the oldest bitmap of either kind.
            if(secondaryCount > 2){
                evictOldest(false);
            }
            else if(primaryCount > 20){
                evictOldest(true);
            }
            else if(secondaryCount > 1){
                evictOldest(false);
            }
            else{
                evictSecondary();
            }
        }
    }

    private void removeEntry(Bitmap bitmap,boolean primary){
        // Expects the bitmap to be tracked in entryInfo; an untracked one makes info null and the
        // call throws.
        EntryInfo info = (EntryInfo)entryInfo.get(bitmap);
        size -= info.byteCount;
        entryInfo.remove(bitmap);
        if(primary){
            primaryCount--;
        }
        else{
            secondaryCount--;
        }
    }

    /**
     * Scans every tracked bitmap regardless of kind and removes the least recently accessed one
     * from entryInfo and from the map its pinned flag names; returns false when nothing is
     * tracked.
     */
    private boolean evictSecondary(){
        Bitmap best = null;
        EntryInfo bestInfo = null;
        DateTime oldestAccess = null;
        for(Map.Entry<Bitmap,EntryInfo> entry : (Set<Map.Entry<Bitmap,EntryInfo>>)entryInfo.entrySet()){
            Bitmap bitmap = entry.getKey();
            if(bitmap==null)continue;
            DateTime accessTime = entry.getValue().lastAccess;
            if(oldestAccess==null || accessTime.isBefore(oldestAccess)){
                best = bitmap;
                bestInfo = entry.getValue();
                oldestAccess = accessTime;
            }
        }
        if(best==null)
            return false;

        removeEntry(best,bestInfo.pinned);
        if(bestInfo.pinned){
            primaryEntries.remove(bestInfo.key);
        }
        else{
            secondaryEntries.remove(bestInfo.key);
        }
        return true;
    }

    /**
     * Finds the least recently accessed non-null bitmap within one map, reading its time from
     * entryInfo, then removes it from both; false means the map holds no bitmaps.
     */
    private boolean evictOldest(boolean primary){
        Map entryMap = primary ? primaryEntries : secondaryEntries;
        Bitmap best = null;
        long bestKey = 0;
        DateTime oldestAccess = null;
        for(Map.Entry<Long,CacheEntry> entry : (Set<Map.Entry<Long,CacheEntry>>)entryMap.entrySet()){
            Bitmap bitmap = entry.getValue().bitmap;
            if(bitmap==null)continue;
            DateTime accessTime = ((EntryInfo)entryInfo.get(bitmap)).lastAccess;
            if(oldestAccess==null || accessTime.isBefore(oldestAccess)){
                bestKey = entry.getKey();
                best = bitmap;
                oldestAccess = accessTime;
            }
        }
        if(best==null)
            return false;
        removeEntry(best,primary);
        entryMap.remove(bestKey);
        return true;
    }

    private CacheEntry getEntry(long id,boolean primary){
        Map entryMap = primary ? primaryEntries : secondaryEntries;
        CacheEntry entry = (CacheEntry)entryMap.get(id);
        // A bitmap recycled elsewhere can't be drawn, so its entry is dropped, its size is
        // released and the caller gets null, as if nothing had been cached.
        if(entry!=null && entry.bitmap!=null && entry.bitmap.isRecycled()){
            entryMap.remove(id);
            removeEntry(entry.bitmap,primary);
            entry = null;
        }

        // Reads refresh lastAccess, which is the value both eviction scans compare.
        if(entry!=null && entry.bitmap!=null){
            EntryInfo info = (EntryInfo)entryInfo.get(entry.bitmap);
            if(info!=null){
                info.lastAccess = new DateTime();
            }
        }
        return entry;
    }

    private void addEntryInfo(Bitmap bitmap,boolean primary,long id){
        // getAllocationByteCount counts the whole memory backing the bitmap, which can exceed its
        // pixel data when that memory is reused.
        long byteCount = bitmap.getAllocationByteCount();
        size+=byteCount;
        EntryInfo info = new EntryInfo(id,primary,byteCount);
        entryInfo.put(bitmap,info);
        if(primary){
            primaryCount++;
        }
        else{
            secondaryCount++;
        }
    }

    public BitmapCache(long maxSize){
        this.maxSize = maxSize;
    }

    /**
     * A put with an id that is already stored replaces the old entry in the regular map only;
     * pinned entries with the same id are untouched.
     */
    public synchronized void put(long id,int sampleSize,Bitmap bitmap){
        putEntry(id, sampleSize, bitmap, false);
    }

    public synchronized void putPinned(long id,int sampleSize,Bitmap bitmap){
        putEntry(id,sampleSize,bitmap,true);
    }

    public synchronized CacheEntry get(long id){
        return getEntry(id,false);
    }

    public synchronized CacheEntry getPinned(long id){
        return getEntry(id,true);
    }
}
