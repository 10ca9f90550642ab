/*
 * Shows a LoadingDrawable built from a renderer and runs its animation only while attached and
 * visible. The renderer comes from the styled attribute when inflated with attributes, or from
 * setLoadingRenderer in code; start and stop do nothing until one is set.
 */
package org.ixrotor.android.kit.srs.ui.view.loading;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import org.ixrotor.android.kit.srs.R;

/**
 * LoadingView.
 *
 */

public class LoadingView extends AppCompatImageView {

    private LoadingDrawable loadingDrawable;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * The first styleable entry is read as a renderer index, default 0; any failure is printed and
     * leaves the view without a drawable.
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {
        try {
            TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.LoadingView);
            int rendererIndex = array.getInt(0, 0);
            LoadingRenderer renderer = RendererPicker.createRenderer(context, rendererIndex);
            setLoadingRenderer(renderer);
            array.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (loadingDrawable != null) {
            loadingDrawable.start();
        }
    }

    public void stop() {
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The changed view's visibility and this view's own must both be VISIBLE for the animation
        // to run.
        boolean visible = visibility == VISIBLE && getVisibility() == VISIBLE;
        if (visible) {
            start();
        } else {
            stop();
        }
    }

    /**
     * Each call builds a new drawable and replaces the current one; this method does not call
     * start itself.
     */
    public void setLoadingRenderer(LoadingRenderer loadingRenderer) {
        loadingDrawable = new LoadingDrawable(loadingRenderer);
        setImageDrawable(loadingDrawable);
    }
}
