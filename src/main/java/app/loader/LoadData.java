/*
 * Holds a source key, its alternate keys and the fetcher for one load. The source key is required,
 * and this constructor always sets an empty alternate list.
 */
package app.loader;

import java.util.Collections;
import java.util.List;

public final class LoadData {
    public final com.bumptech.glide.load.Key sourceKey;
    public final List<com.bumptech.glide.load.Key> alternateKeys;
    public final com.bumptech.glide.load.data.DataFetcher fetcher;

    public LoadData(com.bumptech.glide.load.Key sourceKey, com.bumptech.glide.load.data.DataFetcher dataFetcher) {
        List<com.bumptech.glide.load.Key> alternateKeys = Collections.emptyList();
        if (sourceKey == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.sourceKey = sourceKey;
        if (alternateKeys == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.alternateKeys = alternateKeys;
        // The fetcher is not checked and may be null.
        this.fetcher = dataFetcher;
    }
}
