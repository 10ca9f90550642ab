/*
 * FrameLayout that caps its measured height. The cap is the maxHeight attribute clipped to the
 * display height, or, when no positive maxHeight is given, heightRatio times the display height.
 * The constructor works out the cap once; onMeasure then lowers any incoming height above it.
 */
package org.dorlerio.android.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.dialog.AttrIds;

/**
 * 高度受限的 FrameLayout
 */

public class LimitFrameLayout extends FrameLayout {

    /**
     * Fraction of the display height, used only when maxHeight is not positive; a ratio of 0 gives
     * a cap of 0, which means no cap.
     */
    public float heightRatio = 0.0f;
    public int maxHeight = 0;


    public LimitFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.dialogAttrs);
        int cnt = a.getIndexCount();
        for (int i = 0; i < cnt; ++i) {
            int attr = a.getIndex(i);
            // The index values are positions within AttrIds.dialogAttrs, not resource ids.
            if (attr == 1) {// 高度占屏幕的比例
                heightRatio = a.getFloat(attr, 0.0f);
            } else if (attr == 0) {// 最大高度
                maxHeight = a.getDimensionPixelSize(attr, 0);
            }
        }
        a.recycle();
        // Example: no maxHeight and a ratio of 0.6 on a 2000 px display give a cap of 1200; a
        // maxHeight of 2500 on the same display is clipped to 2000.
        if (maxHeight <= 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            maxHeight = (int) (display.getHeight() * heightRatio);
        } else {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            maxHeight = Math.min(maxHeight, display.getHeight());
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A cap of 0 leaves the spec untouched; otherwise the size is clamped in every mode and
        // the mode is kept, so EXACTLY 1500 with a cap of 1200 becomes EXACTLY 1200.
        if (maxHeight > 0) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (heightMode == MeasureSpec.EXACTLY) {
                heightSize = heightSize > maxHeight ? maxHeight : heightSize;
            }
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightSize = heightSize > maxHeight ? maxHeight : heightSize;
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                heightSize = heightSize > maxHeight ? maxHeight : heightSize;
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
