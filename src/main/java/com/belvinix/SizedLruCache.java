/*
 * Without a sizeOf override here, LruCache counts every entry as 1, so maxSize caps the number of
 * drawables.
 */
package com.belvinix;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * An LRU of drawables by key whose size is counted by sizeOf, up to maxSize.
 */
public class SizedLruCache extends LruCache<String, BitmapDrawable> {

    public SizedLruCache(int maxSize) {
        super(maxSize);
    }
}
