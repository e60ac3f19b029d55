/*
 * A process-wide LRU cache of decoded thumbnails. ImageLoadTask fills it from the background, and
 * loadThumbnail reads it, starting the given task on a miss. Once the entries' total size in
 * kilobytes passes the budget fixed at construction, the least recently used entries are dropped.
 */
package com.garderia.iphoneelevenwallpaper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** The app's one cache of thumbnails, keyed by asset path. */
public final class ImageLoader {
    /**
     * Created lazily under the synchronized getInstance, so every caller on any thread shares one
     * instance.
     */
    private static ImageLoader instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ImageLoader() {
        // an eighth of the heap, counted in kilobytes
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Counts entries in kilobytes to match the budget's unit: a 360x360 ARGB_8888
                // bitmap is 518400 bytes, so 506 KB.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Returns the cached thumbnail, or starts the task that loads it and returns null. */
    public BitmapDrawable loadThumbnail(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null) {
            // An AsyncTask can run only once, so each miss needs a new task; the caller gets null
            // and the picture arrives later through the task.
            task.execute();
        }
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
