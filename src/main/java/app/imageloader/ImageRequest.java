package app.imageloader;

import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One image to load into one view: the url (file path, file://, video://, assets://, http(s)://)
 * and fallbacks, the wanted size, and the result.
 */
public final class ImageRequest {
    public final ReentrantLock lock = new ReentrantLock();
    public final Object tag;
    public final WeakReference<ImageView> view;
    public volatile boolean cancelled;
    public String url;
    public LinkedList<String> alternateUrls;
    public String path;
    public int width;
    public int height;
    public int sampling = 1;
    public CachedImage result;
    public String cacheDir;
    public String fileName;

    public ImageRequest(Object tag, String url, ImageView view, int width, int height) {
        this.tag = tag;
        this.url = url;
        this.view = new WeakReference<>(view);
        this.width = width;
        this.height = height;
    }

    /** The memory cache key: the url at the wanted size. */
    public String key() {
        return url + "@" + width + "x" + height;
    }

    /** Ends the request: its view no longer waits for it. */
    public void finish() {
        ImageView imageView = view.get();
        if (imageView != null && imageView.getTag(ImageLoader.REQUEST_TAG_ID) == this) {
            imageView.setTag(ImageLoader.REQUEST_TAG_ID, null);
        }
    }
}
