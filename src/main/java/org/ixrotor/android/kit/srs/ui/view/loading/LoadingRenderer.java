/*
 * Base for loading animations. A linear ValueAnimator loops 0 to 1 forever, and each update calls
 * computeRender and then the invalidate hook. The owning LoadingDrawable sets that hook, and its
 * draw calls draw.
 */
package org.ixrotor.android.kit.srs.ui.view.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.view.animation.LinearInterpolator;

/**
 * One loading animation: a repeating 0..1 progress drives computeRender, and draw paints the
 * current frame into the drawable's bounds.
 */
public abstract class LoadingRenderer {

    private final ValueAnimator animator;
    /**
     * Set by LoadingDrawable; until then, updates compute state without triggering a redraw.
     */
    Runnable invalidate;

    protected LoadingRenderer(long durationMs) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        // With INFINITE and RESTART the value jumps from 1 back to 0 on each cycle.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                computeRender((Float) animation.getAnimatedValue());
                if (invalidate != null) {
                    invalidate.run();
                }
            }
        });
    }

    protected abstract void draw(Canvas canvas, Rect bounds);

    protected abstract void computeRender(float progress);

    protected abstract void setAlpha(int alpha);

    protected abstract void setColorFilter(ColorFilter colorFilter);

    void start() {
        animator.start();
    }

    void stop() {
        // cancel stops the animation at its current value; a later start begins again from 0.
        animator.cancel();
    }

    boolean isRunning() {
        return animator.isRunning();
    }
}
