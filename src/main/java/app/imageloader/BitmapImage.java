package app.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A decoded image, shown as a drawable, with the path it was decoded from.
 */
public final class BitmapImage extends BitmapDrawable implements CachedImage {
    public final String path;

    public BitmapImage(Resources resources, Bitmap bitmap, String path) {
        super(resources, bitmap);
        this.path = path;
    }

    @Override
    public int getByteCount() {
        return getBitmap().getByteCount();
    }
}
