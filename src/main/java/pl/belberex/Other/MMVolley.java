package pl.belberex.Other;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds a shared Volley request queue and image loader for this application.
 */
public class MMVolley {

    private static ImageLoader mImageLoader;
    private static RequestQueue mRequestQueue;

    /**
     * Private constructor.
     */
    private MMVolley(){}

    /**
     * Init a new ImageLoader.
     *
     * @param context a context of caller activity/service/...
     */
    public static void initImageLoader(Context context) {

        // Gets the application memory class of this device.
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = 1024 * 1024 * memClass / 8;

        mImageLoader = new ImageLoader(getRequestQueue(context), new BitmapLruCache(cacheSize));
    }

    /**
     * Initializes a Volley queue.
     *
     * @param context a context of caller activity/service/...
     */
    private static void initQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Gets a request queue or create new one, if not already exist
     *
     * @param context a context of caller activity/service/...
     * @return Volley's request queue
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            initQueue(context);
            return mRequestQueue;
        }
    }

    /**
     * Gets a image loader or create new one, if not already exist
     *
     * @param context a context of caller activity/service/...
     * @return Volley's ImageLoader
     */
    public static ImageLoader getImageLoader(Context context) {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            initImageLoader(context);
            return mImageLoader;
        }
    }
}
