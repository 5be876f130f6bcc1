/*
 * Keeps decoded bitmaps in memory for Volley's ImageLoader, keyed by the string the loader passes
 * in. Once the summed byte size of the entries passes the cap, the least recently used entries are
 * evicted.
 */
package com.galravia.decoratehouse.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;

public class MemoryImageCache implements ImageLoader.ImageCache {

    /**
     * Capacity is 10 * 1024 * 1024 = 10,485,760 bytes, because sizeOf reports bytes.
     */
    private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
        // A 100 by 50 bitmap with 400 bytes per row counts as 400 * 50 = 20,000 bytes. An entry
        // larger than the whole capacity is evicted as soon as it is put.
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {

//             The cache size will be measured in bytes rather than number
//             of items.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    @Override public Bitmap getBitmap(String url) {
        Log.i("memory cache", "url:" + url + ",cache:" + mCache.get(url));
        return mCache.get(url);
    }

    @Override public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
