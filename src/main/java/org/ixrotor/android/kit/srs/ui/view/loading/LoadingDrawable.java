/*
 * Adapts a LoadingRenderer to a Drawable. Drawing, alpha, color filter and start/stop are all
 * forwarded to the renderer. Each animation tick triggers a redraw.
 */
package org.ixrotor.android.kit.srs.ui.view.loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/** A drawable that shows a LoadingRenderer's frames while it runs. */
public class LoadingDrawable extends Drawable implements Animatable {

    private final LoadingRenderer renderer;

    public LoadingDrawable(LoadingRenderer renderer) {
        this.renderer = renderer;
        // The renderer runs this after every animation update, so each tick invalidates this
        // drawable and draw is called again.
        renderer.invalidate = new Runnable() {
            @Override
            public void run() {
                invalidateSelf();
            }
        };
    }

    @Override
    public void draw(Canvas canvas) {
        // The renderer paints into this drawable's current bounds, which the host view sets.
        renderer.draw(canvas, getBounds());
    }

    @Override
    public void setAlpha(int alpha) {
        renderer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        renderer.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the drawn arc leaves the rest of the bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        renderer.start();
    }

    @Override
    public void stop() {
        renderer.stop();
    }

    @Override
    public boolean isRunning() {
        return renderer.isRunning();
    }
}
