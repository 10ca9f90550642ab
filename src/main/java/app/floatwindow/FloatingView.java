/*
 * Draggable overlay container. Child views still get taps, but once the finger travels more than 5
 * pixels the view takes over the gesture and moves its own window so the touched point stays under
 * the finger. onInterceptTouchEvent and onTouchEvent share the down-point and offset fields.
 * Dragging needs layoutParams and windowManager set first, as
 * FloatingWindowManager.getFloatingView and show do.
 */
package app.floatwindow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.display.DensityUtil;

public final class FloatingView extends FrameLayout {
    public float touchOffsetX;
    public float touchOffsetY;
    /**
     * Last x computed during a drag, kept before it is clamped to zero.
     */
    public int windowX;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public float touchEventX;
    public float touchEventY;

    public FloatingView(Context context) {
        super(context);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        int eventActionId = motionEvent.getAction();
        if (eventActionId == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are screen-based, while getX and getY are relative to this view; the
            // latter become the grab offset used while dragging.
            this.touchEventX = motionEvent.getRawX();
            this.touchEventY = motionEvent.getRawY();
            this.touchOffsetX = motionEvent.getX();
            this.touchOffsetY = motionEvent.getY();
        } else if (eventActionId == MotionEvent.ACTION_MOVE && (Math.abs(motionEvent.getRawX() - this.touchEventX) > 5.0F || Math.abs(motionEvent.getRawY() - touchEventY) > 5.0F)) {
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Example: raw (300, 40), offset (20, 30) and topInset 60 give x 280 and y 10,
                // which is raised to 60, keeping the window below the top inset and off the left
                // edge. Positions count from the top left because overlayParams sets START|TOP
                // gravity.
                this.windowX = (int) (motionEvent.getRawX() - this.touchOffsetX);
                int windowY = (int) (motionEvent.getRawY() - this.touchOffsetY);
                this.layoutParams.x = this.windowX >= 0 ? this.windowX : 0;
                this.layoutParams.y = windowY < DensityUtil.getInstance(getContext()).topInset ? DensityUtil.getInstance(getContext()).topInset : windowY;
                this.windowManager.updateViewLayout(this, this.layoutParams);
                this.touchEventX = motionEvent.getRawX();
                this.touchEventY = motionEvent.getRawY();
                this.setSelected(true);
                break;
            // Reached when no child took the down event, so the offsets must be recorded here as
            // well.
            case MotionEvent.ACTION_DOWN:
                this.touchEventX = motionEvent.getRawX();
                this.touchEventY = motionEvent.getRawY();
                this.touchOffsetX = motionEvent.getX();
                this.touchOffsetY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                this.setSelected(false);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    public void setPositionChangeListener(PositionChangeListener listener) {
    }

    public void setIsShowing(boolean showing) {
    }
}
