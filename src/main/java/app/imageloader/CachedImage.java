package app.imageloader;

/**
 * A loaded image held by the memory cache, weighed by its size in bytes.
 */
public interface CachedImage {
    int getByteCount();
}
