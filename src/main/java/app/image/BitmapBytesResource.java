/*
 * Wraps one of four kinds of image payload as a Glide Resource, tagged by an int code: 0 bitmap, 1
 * byte array, 2 animated drawable, 3 file. getResourceClass, getSize, get and recycle each switch
 * on that code and cast value to match, so the code must agree with the runtime class of value or
 * a ClassCastException follows.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Util;

import java.io.File;

public final class BitmapBytesResource implements Resource {
    public final Object value;

    // 0: bitmap, 1: byte array, 2: animated drawable, 3: file
    public final int type;

    @Override
    public final Class getResourceClass() {
        switch (type) {
            case 0:{
                return Bitmap.class;
            }
            case 1:{
                return byte[].class;
            }
            case 2:{
                return Drawable.class;
            }
        }

        // Type 3, or any other code, reports the runtime class of value, e.g. File for the File
        // constructor; a null value throws here.
        return value.getClass();
    }

    @Override
    public final int getSize() {
        switch (type) {
            case 0:{
                return Util.getBitmapByteSize((Bitmap) value);
            }
            case 1:{
                return ((byte[]) value).length;
            }
            case 2:{
                final AnimatedImageDrawable drawable = (AnimatedImageDrawable) value;

                // Counts an animated image as two ARGB_8888 frames: a 100x50 drawable gives
                // 100*50*4*2 = 40000 bytes.
                return drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * Util.getBytesPerPixel(Bitmap.Config.ARGB_8888) * 2;
            }
        }

        // Files and unknown codes count as size 1, so they weigh almost nothing in Glide's
        // size-bounded accounting.
        return 1;
    }

    /**
     * Does no null check and takes the caller's type code as given; the typed constructors below
     * set the code themselves.
     */
    public BitmapBytesResource(Object value, int type) {
        this.type = type;
        this.value = value;
    }

    public BitmapBytesResource(byte[] value) {
        type = 1;
        if (value == null) {
            throw new NullPointerException("Argument must not be null");
        } else {
            this.value = value;
        }
    }

    public BitmapBytesResource(File value) {
        type = 3;
        if (value == null) {
            throw new NullPointerException("Argument must not be null");
        } else {
            this.value = value;
        }
    }

    @Override
    public final void recycle() {
        // Only type 2 holds anything to release: the animation is stopped and its callbacks
        // dropped.
        if (type == 2) {
            final AnimatedImageDrawable drawable = (AnimatedImageDrawable) value;

            drawable.stop();
            drawable.clearAnimationCallbacks();
        }
    }

    @Override
    public final Object get() {
        switch (type) {
            case 0:
                return (Bitmap) value;
            case 1:
                return (byte[]) value;
            case 2:
                return (AnimatedImageDrawable) value;
        }

        return value;
    }
}
