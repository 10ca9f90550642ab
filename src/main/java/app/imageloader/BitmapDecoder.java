package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import app.bitmap.BitmapPool;
import app.media.util.MediaUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes image files at a requested size (reusing pooled bitmaps) and manages the download cache
 * folder.
 */
public final class BitmapDecoder {
    public final BitmapPool bitmapPool;

    private BitmapDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    public static BitmapDecoder create(MemoryCache cache) {
        return new BitmapDecoder(cache.pool);
    }

    /** The file decoded to at least width x height (sample size at least sampling), or null. */
    public Bitmap decodeFile(String path, int width, int height, int sampling) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        MediaUtil.prepareOptions(options, width, height, sampling, Bitmap.Config.RGB_565);
        // bitmap reuse is skipped on API 23, as in the other decodes
        if (bitmapPool != null && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            options.inMutable = true;
            Bitmap reusable = bitmapPool.getReusable(options);
            if (reusable != null) {
                options.inBitmap = reusable;
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** Deletes the files in the cache folder. */
    public static void clearCache(String dir) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /** Reads the stream into the file and returns the bytes, or null when nothing was read. */
    public static byte[] writeToFile(InputStream stream, File file) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
        } finally {
            stream.close();
        }
        byte[] bytes = buffer.toByteArray();
        if (bytes.length == 0) {
            return null;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return bytes;
    }
}
