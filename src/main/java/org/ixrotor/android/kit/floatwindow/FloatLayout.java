/*
 * Frame that lives in the WindowManager as a floating window and is dragged by touch. Short
 * touches reach the children, but once the finger moves more than 5 px from where it went down,
 * onInterceptTouchEvent takes over the gesture and onTouchEvent moves the window by rewriting the
 * LayoutParams and calling updateViewLayout. setParams must be given the params the view was added
 * with before any drag, since updatePosition writes into them.
 */
package org.ixrotor.android.kit.floatwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.display.DensityUtil;
import org.ixrotor.common.util.Logger;

public class FloatLayout extends FrameLayout {

    /**
     * Raw screen coordinates at the last down, used for the 5 px drag threshold.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Touch point inside the view at the down, subtracted from raw coordinates so the same spot
     * stays under the finger.
     */
    private float touchX;
    private float touchY;
    private boolean locked = false;
    @SuppressWarnings("unused")
	private boolean isShowing = false;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    public FloatLayout(Context context) {
        super(context);
        initWindowManager();
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindowManager();
    }

    public FloatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWindowManager();
    }

    private void initWindowManager() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Keeps the window off the left edge and below DensityUtil's topInset; for example, y -20 with
     * a topInset of 50 becomes 50.
     */
    private void updatePosition(int x, int y) {
        layoutParams.x = x < 0 ? 0 : x;
        layoutParams.y = y < DensityUtil.getInstance(getContext()).topInset ? DensityUtil.getInstance(getContext()).topInset : y;
        Logger.log("FloatWindowManager", "x  " + layoutParams.x + "   y  " + layoutParams.y);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean onTouch = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                // Recorded here because once the gesture is taken over, onTouchEvent never sees
                // this down, only the moves after it.
                touchX = ev.getX();
                touchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - downRawX) > 5 || Math.abs(ev.getRawY() - downRawY) > 5) {
                    onTouch = true;
                }
                break;
            default:
                break;
        }
        return onTouch ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches are consumed but the window does not move.
        if (locked) {
            return true;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw position minus the in-view offset gives the new x and y; for example, a
                // finger at raw (400, 600) that grabbed the view at (30, 20) gives (370, 580).
                int updateX = (int) (event.getRawX() - touchX);
                int updateY = (int) (event.getRawY() - touchY);
                updatePosition(updateX, updateY);
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Selected stays on while dragging and is cleared on the up event.
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                setSelected(false);
                break;
        }
        return true;
    }

    public void setIsShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
    
}
