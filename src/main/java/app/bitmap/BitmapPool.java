package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.LinkedList;

/**
 * Bitmaps no longer shown (dropped from the memory cache), kept for decoding into again
 * (BitmapFactory.Options.inBitmap).
 */
public final class BitmapPool {
    private static final int MAX_SIZE = 8;
    private final LinkedList<Bitmap> bitmaps = new LinkedList<>();

    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        bitmaps.addFirst(bitmap);
        if (bitmaps.size() > MAX_SIZE) {
            bitmaps.removeLast();
        }
    }

    /**
     * A pooled bitmap large enough for the decode the options describe (after a bounds decode and
     * prepareOptions), taken out of the pool; null when none fits.
     */
    public synchronized Bitmap getReusable(BitmapFactory.Options options) {
        int sample = Math.max(1, options.inSampleSize);
        int width = (options.outWidth + sample - 1) / sample;
        int height = (options.outHeight + sample - 1) / sample;
        Bitmap.Config config = options.inPreferredConfig == null ? Bitmap.Config.ARGB_8888 : options.inPreferredConfig;
        int bytesPerPixel = config == Bitmap.Config.RGB_565 ? 2 : 4;
        long needed = (long) width * height * bytesPerPixel;
        for (java.util.Iterator<Bitmap> it = bitmaps.iterator(); it.hasNext(); ) {
            Bitmap bitmap = it.next();
            if (bitmap.getAllocationByteCount() >= needed) {
                it.remove();
                return bitmap;
            }
        }
        return null;
    }
}
