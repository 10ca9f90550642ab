/*
 * Replaces the check box's default button with shapes drawn on the canvas. A thin translucent
 * white ring is always drawn, with a translucent red dot inside when unchecked and a red rounded
 * square when checked. A redraw is forced whenever the drawable state changes, so toggling the
 * checked state repaints the shape.
 */
package org.ixrotor.android.kit.srs.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;

import app.display.DensityUtil;

/**
 * Custom record check box
 */
public class RecordCheckBox extends CheckBox {

	public final Paint paint;
	public final int outlineColor;
	public final int circleInset;
	public final int fillColor;
	public final int checkedInset;
	public final int cornerRadius;
	public final int strokeWidth;

	public RecordCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlineColor = 0x99ffffff;
		circleInset = DensityUtil.dp2px(getContext(), 4f);
		fillColor = 0x99ff0000;
		checkedInset = circleInset * 2;
		cornerRadius = DensityUtil.dp2px(getContext(), 2f);
		strokeWidth = DensityUtil.dp2px(getContext(), 1f);

		// Removing the button drawable leaves only the shapes drawn in onDraw, with no default box
		// beside them.
		setButtonDrawable(null);
	}

	@Override
	public final void drawableStateChanged() {
		super.drawableStateChanged();
		this.invalidate();
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int width = this.getWidth();
		final int height = this.getHeight();
		// The ring is centred at (outerRadius, outerRadius), so on a 40 by 30 view outerRadius is
		// 15 and the ring sits against the left edge rather than in the middle.
		final int outerRadius = Math.min(width / 2, height / 2);

		// Draw outline circle
		paint.setColor(outlineColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(outerRadius, outerRadius, outerRadius - strokeWidth, paint);

		if (this.isChecked() == false) {
			// Draw filled unchecked circle
			paint.setColor(fillColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(outerRadius, outerRadius, outerRadius - circleInset, paint);

		} else {
			// Draw filled checked rounded square
			paint.setColor(fillColor);
			paint.setStyle(Paint.Style.FILL);
			// The square is inset by twice circleInset from every edge of the whole view, not from
			// the ring, so on a non-square view it is not square.
			canvas.drawRoundRect(checkedInset, checkedInset, width - checkedInset, height - checkedInset, cornerRadius, cornerRadius,
					paint);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
	}
}
