/*
 * An ImageView that flags the drawables it shows as they come and go: each setImageDrawable call
 * passes true to setRecycled for the new drawable and false for the one it replaces. When the view
 * leaves its window it clears its drawable, so the last drawable also receives false.
 */
package com.melsabex.assistant.imageloader.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import android.util.Log;

@SuppressWarnings("unused")
public class RecycledImageView extends ImageView {

    private static final String LOG_TAG = "ImageLoader_disco";

    private boolean detached;

    public RecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Recurses into every layer, so RecyclableDrawables nested in layer drawables at any depth are
     * reached; null and other drawable types are ignored.
     */
    private static void setRecycled(Drawable drawable, boolean recycled) {
        if (drawable instanceof RecyclableDrawable) {
            ((RecyclableDrawable) drawable).setRecycled(recycled);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) drawable;
            int num = ld.getNumberOfLayers();
            for (int i = 0; i < num; i++) {
                setRecycled(ld.getDrawable(i), recycled);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        /** 设置离屏标志 */
        detached = true;
        /** 执行回收图片 */
        /** 设置ImageDrawable为空可以释放内存 */
        setImageDrawable(null);

        Log.d(LOG_TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        /** 旧Drawable回收 */
        Drawable oldDrawable = getDrawable();
        // The old drawable was read on the line above; after this call getDrawable returns the new
        // one.
        super.setImageDrawable(drawable);
        /** 新drawable标记回收模拟 */
        setRecycled(drawable, true);
        /** 旧drawable标记回收模拟 */
        setRecycled(oldDrawable, false);
    }
}
