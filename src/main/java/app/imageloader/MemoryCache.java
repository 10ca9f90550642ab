package app.imageloader;

import android.util.LruCache;

import app.bitmap.BitmapPool;

/**
 * Loaded images by request key, up to an eighth of the heap; images it drops go to the pool.
 */
public final class MemoryCache {
    public final BitmapPool pool = new BitmapPool();
    private final LruCache<String, CachedImage> images;

    public MemoryCache() {
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        images = new LruCache<String, CachedImage>(maxBytes) {
            @Override
            protected int sizeOf(String key, CachedImage value) {
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, CachedImage oldValue, CachedImage newValue) {
                if (evicted && oldValue instanceof BitmapImage) {
                    pool.put(((BitmapImage) oldValue).getBitmap());
                }
            }
        };
    }

    public CachedImage get(String key) {
        return key == null ? null : images.get(key);
    }

    /** A null image (a failed load) is not cached. */
    public void put(String key, CachedImage image) {
        if (key != null && image != null) {
            images.put(key, image);
        }
    }
}
