/*
 * A process-wide in-memory cache of downloaded bitmaps keyed by URL, shared through one instance.
 */
package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The widget thumbnails in memory, by URL.
 */
public final class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();

    /**
     * sizeOf is not overridden, so the limit counts entries, not bytes: it holds 32 bitmaps and
     * evicts the least recently used beyond that.
     */
    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(32);

    private BitmapCache() {}

    public static BitmapCache getInstance() {
        return instance;
    }

    public Bitmap get(String url) {
        return bitmaps.get(url);
    }

    /** A null bitmap (a failed download) is not kept, so the next drawing tries again. */
    public void put(String url, Bitmap bitmap) {
        if (bitmap != null) {
            bitmaps.put(url, bitmap);
        }
    }
}
