/*
 * Builds the one loading renderer: a 270-degree white arc whose start angle turns a full circle
 * each second. Builder turns a 3 dp stroke into pixels. ArcRenderer keeps only the start angle as
 * state; computeRender sets it and draw reads it.
 */
package org.ixrotor.android.kit.srs.ui.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/** Builds the loading renderer: a white arc turning once a second. */
public final class RendererFactory {

    private RendererFactory() {
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingRenderer build() {
            // density converts dp to pixels; for example, at density 2 the stroke is 6 px.
            float density = context.getResources().getDisplayMetrics().density;
            return new ArcRenderer(3 * density);
        }
    }

    private static final class ArcRenderer extends LoadingRenderer {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF arcBounds = new RectF();
        private float startAngle;

        ArcRenderer(float strokeWidth) {
            // One animator cycle is 1000 ms, which is one full turn.
            super(1000);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void draw(Canvas canvas, Rect bounds) {
            // Taking the stroke width off the smaller side keeps half the stroke inside each edge.
            // For example, bounds of 100 by 80 with a 6 px stroke give a 74 px square.
            float size = Math.min(bounds.width(), bounds.height()) - paint.getStrokeWidth();
            arcBounds.set(bounds.centerX() - size / 2, bounds.centerY() - size / 2,
                    bounds.centerX() + size / 2, bounds.centerY() + size / 2);
            // The arc sweeps 270 degrees from startAngle without joining the centre, so a quarter
            // of the circle stays open.
            canvas.drawArc(arcBounds, startAngle, 270, false, paint);
        }

        @Override
        protected void computeRender(float progress) {
            // A progress of 0.25 gives 90 degrees, and 1.0 gives 360, the same as 0.
            startAngle = 360 * progress;
        }

        @Override
        protected void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        protected void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }
    }
}
