/*
 * Snapshots the cache locations on each get call, turning the directories into absolute paths.
 * Every call builds a new instance, so the storage state is read fresh each time.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where downloads are cached: the app's external cache folder when shared storage is mounted,
 * else its internal cache folder.
 */
public final class CacheConfig {
    public final Context context;
    public final boolean externalEnabled;
    public final String externalDir;
    public final String internalDir;

    private CacheConfig(Context context) {
        // The application context is kept so that no activity is held; the passed context is the
        // fallback.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File external = this.context.getExternalCacheDir();
        this.externalEnabled = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // A null directory leaves its path null.
        this.externalDir = external == null ? null : external.getAbsolutePath();
        File internal = this.context.getCacheDir();
        this.internalDir = internal == null ? null : internal.getAbsolutePath();
    }

    public static CacheConfig get(Context context) {
        return new CacheConfig(context);
    }
}
