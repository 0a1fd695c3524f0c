/*
 * Keeps BitmapDrawables in a size-bounded LRU cache and recycles a bitmap when its entry leaves
 * the cache, unless some caller still holds that key. Callers pair acquire and release to count
 * holders in refCounts, and the cache's entryRemoved callback reads that map to decide. The counts
 * live apart from the entries, so a key can be counted while not cached, and release never
 * recycles anything itself.
 */
package com.belvinix.bitmapcache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.belvinix.SizedLruCache;

import java.util.HashMap;

public class RefCountedBitmapCacheImpl implements RefCountedBitmapCache {
    private final SizedLruCache lruCache;
    /**
     * Holder count per key; a key is absent rather than stored with 0 once its last holder
     * releases.
     */
    private final HashMap<String, Integer> refCounts = new HashMap<>();

    public RefCountedBitmapCacheImpl(int maxSize) {
        lruCache = new SizedLruCache(maxSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Each entry weighs its bitmap's byte count, so a 100x100 ARGB_8888 bitmap counts
                // 40,000 against maxSize.
                return value.getBitmap().getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                Integer refCount = refCounts.get(key);
                // No count, or a count of 0, means no holder, so the old bitmap may be recycled.
                if (refCount == null || refCount == 0) {
                    Bitmap bitmap = oldValue.getBitmap();
                    // Skips an already recycled bitmap, and one the replacing value still wraps,
                    // so a put of a drawable around the same bitmap leaves it usable.
                    if (!bitmap.isRecycled() && (newValue == null || newValue.getBitmap() != bitmap)) {
                        bitmap.recycle();
                    }
                }
            }
        };
    }

    @Override
    public BitmapDrawable get(String key) {
        return lruCache.get(key);
    }

    @Override
    public void put(String key, BitmapDrawable value) {
        lruCache.put(key, value);
    }

    @Override
    public void acquire(String key) {
        // Starts an unseen key at 1, otherwise adds one; each call should be matched by a release.
        Integer refCount = refCounts.get(key);
        if (refCount == null) {
            refCounts.put(key, 1);
        } else {
            refCounts.put(key, refCount + 1);
        }
    }

    @Override
    public void release(String key) {
        Integer refCount = refCounts.get(key);
        // Releasing a key with no count does nothing, so extra releases never push a count below
        // zero.
        if (refCount == null) {
            return;
        }
        // The last holder's release drops the key; the cached entry stays and is only recycled
        // when later removed.
        if (refCount == 1) {
            refCounts.remove(key);
        } else {
            refCounts.put(key, refCount - 1);
        }
    }

    @Override
    public void remove(String key) {
        // Counts are left to acquire and release, so the callback still sees any holder and
        // leaves an acquired bitmap alive.
        lruCache.remove(key);
    }
}
