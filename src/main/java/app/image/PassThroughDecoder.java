/*
 * A Glide decoder that hands back an already-decoded source instead of decoding it: type 0 wraps a
 * Bitmap, type 1 passes a Drawable to Glide's UnitDrawableDecoder, and any other type wraps a
 * File. handles returns true unless the cast for the configured type throws, and decode takes the
 * same branch, so the constructor's type decides both.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.resource.drawable.UnitDrawableDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public final class PassThroughDecoder implements ResourceDecoder {
    public final int type;

    @Override
    public final boolean handles(Object source, Options options) {
        // the casts reject sources of the wrong type
        switch (type) {
            case 0:{
                Bitmap bitmap = (Bitmap) source;
                return true;
            }
            case 1:{
                Drawable drawable = (Drawable) source;
                return true;
            }
        }

        File file = (File) source;
        return true;
    }

    @Override
    public final Resource decode(Object source, int width, int height, Options options) {
        switch (type) {
            case 0:{
                Bitmap bitmap = (Bitmap) source;
                return new BitmapBytesResource(bitmap, 0);
            }
            case 1:{
                Drawable drawable = (Drawable) source;
                // A null drawable yields a null resource rather than a wrapper.
                return drawable != null ? new UnitDrawableDecoder().decode(drawable, width, height, options) : null;
            }
        }

        // Default for any type other than 0 or 1; the File constructor throws NullPointerException
        // on a null file.
        File file = (File) source;
        return new BitmapBytesResource(file);
    }

    public PassThroughDecoder(int type) {
        this.type = type;
    }
}
