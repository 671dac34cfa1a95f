/*
 * Stores bitmaps for Volley in an LRU map keyed by URL. getBitmap and putBitmap just forward to
 * the LRU get and put, and eviction follows byte size because of sizeOf.
 */
package pl.belberex.Other;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache, holding bitmaps up to the given number of bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Example: a 100 by 100 ARGB_8888 bitmap takes four bytes per pixel, so it counts 40000
        // toward maxSize.
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
