/*
 * Adds per-key acquire and release to the keyed store of BitmapDrawables.
 */
package com.belvinix.bitmapcache;

import android.graphics.drawable.BitmapDrawable;

public interface RefCountedBitmapCache extends Cache<BitmapDrawable> {
    void acquire(String key);

    void release(String key);
}
