/*
 * Draws a trimming bar for a video: a strip of frame drawables scaled to one height and laid side
 * by side, two draggable thumbs below it with their times printed above, and dark overlays outside
 * the selected range. Thumb pixel positions map to microsecond times through duration and the
 * track width between the two content edges. Dragging moves the thumbs and writes the live range
 * into the fragment behind the listener. Lifting the finger posts the end and start times in
 * milliseconds on the event bus. Frame loading runs through SaveVideoTask once the view has a
 * measured width, and onMeasure retries a deferred load.
 */
package org.ixrotor.android.kit.srs.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Formatter;
import java.util.LinkedList;
import java.util.Locale;

import seek.SeekChangeListener;

import event.EventBus;

import event.EventMessage;

import org.ixrotor.android.kit.srs.ui.fragments.edit.AEditFragment;

import ui.MultiModeHandler;

import app.video.SaveVideoTask;

/**
 * 
 * 视频时间修剪拖动条对象,它包括两个可拖动的修剪时间游标
 * 
 * 
 */
public class VideoSeekBar extends View {

	public final LinkedList<Drawable> baseDrawables = new LinkedList<Drawable>();
	public Drawable leftThumb, rightThumb;
	/**
	 * A negative x means the thumb has not been moved yet; the centre getters then place it at the
	 * left or right content edge.
	 */
	public final PointF leftThumbCenter = new PointF();
	public final PointF rightThumbCenter = new PointF();
	public boolean rightPressed = false, leftPressed = false;
	public float touchOffsetX;

	public volatile long duration = 0;// video duration in microseconds
	public volatile int frameCount = 10;

	/**
	 * This is 1,000,000 µs, so dragging keeps the thumbs at least one second of video apart.
	 */
	public final long minGap = 1000000;// 最小时间间隔

	public final Paint textPaint;
	public final Paint.FontMetrics fontMetrics;

	/**
	 * 时间改变监听器对象
	 */
	public SeekChangeListener seekListener;

	public String videoPath;
	/**
	 * pendingLoad marks a load requested before the view had a width, and loadStarted stops
	 * repeated loads of the same path.
	 */
	public boolean pendingLoad, loadStarted;

	public VideoSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		leftThumbCenter.x = -1;
		rightThumbCenter.x = -1;

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xff000000);
		textPaint.setTextSize(20.0f);
		fontMetrics = textPaint.getFontMetrics();

		pendingLoad = false;
		loadStarted = false;
	}

	// Hit area is a copy of the thumb bounds enlarged by a fifth of its size on every side
	public static boolean hitTest(Drawable thumb, float touchX, float touchY) {
		if (thumb != null) {
			final Rect bounds = thumb.copyBounds();
			bounds.left -= bounds.width() * 2 / 10;
			// Each side uses the width as already changed: for a 50 px wide thumb the left edge
			// grows by 10, and then, with the width now 60, the right edge grows by 12.
			bounds.right += bounds.width() * 2 / 10;
			bounds.top -= bounds.height() * 2 / 10;
			bounds.bottom += bounds.height() * 2 / 10;
			return bounds.contains((int) touchX, (int) touchY);
		}
		return false;
	}

	private float getLeftThumbCenterX() {
		return leftThumbCenter.x < 0 ? getContentPadding() : (leftThumbCenter.x);
	}

	private float getRightThumbCenterX() {
		return rightThumbCenter.x < 0 ? getMeasuredWidth() - getContentPadding() : (rightThumbCenter.x);
	}

	public void setOnSeekChangeListener(SeekChangeListener listener) {
		this.seekListener = listener;
	}

	public final StringBuilder formatBuilder = new StringBuilder();
	public final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

	/**
	 * For example, 3,725,000,000 µs is 3725 s and prints 1:02:05, while 65,000,000 µs has no hours
	 * and prints 01:05. The formatter writes into the shared formatBuilder, so it is cleared first
	 * to keep earlier text out of the result.
	 */
	public final String formatTime(long timeUs) {
		long durationInSec = timeUs / 1000000;
		long separatedSeconds = durationInSec % 60;
		long separatedMinutes = durationInSec / 60 % 60;
		long separatedHours = durationInSec / 3600;

		formatBuilder.setLength(0);
		return separatedHours > 0 ? formatter.format("%d:%02d:%02d", separatedHours, separatedMinutes, separatedSeconds).toString() : formatter
				.format("%02d:%02d", separatedMinutes, separatedSeconds).toString();
	}

	public final void loadFrames(String videoPath) {
		// The condition groups as (a non-empty path that differs from the current one, ignoring
		// case) or (no load started yet). The first call therefore enters even with an empty path,
		// and later calls enter only for a new path.
		if (!TextUtils.isEmpty(videoPath) && !videoPath.equalsIgnoreCase(this.videoPath) || !loadStarted) {
			this.videoPath = videoPath;

			// With no width yet, the load is deferred; onMeasure calls back here after it has set
			// the measured size.
			if (getMeasuredWidth() > 0) {
				new SaveVideoTask(this, 1).execute(videoPath);
				loadStarted = true;
				pendingLoad = false;
			} else {
				pendingLoad = true;
			}
		}
	}

	/**
	 * The selected span is the total duration minus the time cut from each end.
	 */
	public long getDurationGap() {
		return duration - getDurationRight() - getDurationLeft();
	}

	public long getDurationLeft() {
		// For example, a width of 1000 and a content padding of 50 give 900 px of track, so a left
		// thumb at x 275 maps to 225/900, a quarter of duration. getDurationRight measures the
		// same way from the right content edge, so it is the time cut off the end.
		return (long) ((getLeftThumbCenterX() - getContentPadding()) * duration / getAvailableWidth());
	}

	public long getDurationRight() {
		return (long) ((getMeasuredWidth() - getContentPadding() - getRightThumbCenterX()) * duration / getAvailableWidth());
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int xOffset = getContentPadding();
		int yOffset = (int) (getPaddingTop() + getTextHeight());
		int baseHeight = (int) (getMeasuredHeight() - getPaddingBottom() - getPaddingTop() - getMaxThumbHeight() - getTextHeight());
		int maxRight = getMeasuredWidth() - getContentPadding();

		for (int i = 0; i < baseDrawables.size(); i++) {
			final Drawable d = baseDrawables.get(i);
			// Each frame is scaled to baseHeight while keeping its aspect ratio; a 160 by 90 frame
			// at height 60 becomes 106 px wide, and the next frame starts at its right edge.
			final int right = xOffset + baseHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight();

			d.setBounds(xOffset, yOffset, right, yOffset + baseHeight);

			// Clipping at the right content edge keeps the last frame from running under the right
			// padding.
			final int clipRight = Math.min(right, maxRight);

			final int saveCount = canvas.save();
			canvas.clipRect(xOffset, yOffset, clipRight, yOffset + baseHeight);
			d.draw(canvas);
			canvas.restoreToCount(saveCount);

			xOffset = right;
		}

		// Draw left seek thumb and text
		if (leftThumb != null) {
			// Thumbs sit on the bottom padding line and are centred horizontally on their centre
			// x.
			final int top = this.getMeasuredHeight() - this.getPaddingBottom() - this.leftThumb.getIntrinsicHeight();
			final int bottom = top + this.leftThumb.getIntrinsicHeight();
			final int left = (int) (this.getLeftThumbCenterX() - this.getLeftThumbWidth() / 2);
			final int right = left + this.getLeftThumbWidth();

			this.leftThumb.setBounds(left, top, right, bottom);
			this.leftThumb.draw(canvas);

			final String text = formatTime(getDurationLeft());
			final float textWidth = textPaint.measureText(text);
			// The label goes at the top, centred over the thumb, with its baseline one ascent
			// below the top padding.
			canvas.drawText(text, getLeftThumbCenterX() - textWidth / 2, getPaddingTop() + Math.abs(textPaint.getFontMetrics().ascent),
					textPaint);
		}

		// Draw right seek thumb and text
		if (rightThumb != null) {
			final int top = this.getMeasuredHeight() - this.getPaddingBottom() - this.rightThumb.getIntrinsicHeight();
			final int bottom = top + this.rightThumb.getIntrinsicHeight();
			final int left = (int) (getRightThumbCenterX() - getRightThumbWidth() / 2);
			final int right = left + getRightThumbWidth();

			this.rightThumb.setBounds(left, top, right, bottom);
			this.rightThumb.draw(canvas);

			// The right label shows the end time, not the amount cut from the end.
			final String text = formatTime(duration - getDurationRight());
			final float textWidth = textPaint.measureText(text);
			canvas.drawText(text, getRightThumbCenterX() - textWidth / 2, getPaddingTop() + Math.abs(textPaint.getFontMetrics().ascent),
					textPaint);
		}

		// Darken the content outside both thumbs
		getDurationRight();
		final int top = getContentTop();
		final int bottom = top + getContentHeight();
		{
			final int saveCount = canvas.save();
			// Each overlay is clipped between a content edge and a thumb centre, so the dimmed
			// area reaches the middle of the thumb.
			canvas.clipRect(new RectF(getContentPadding(), top, getLeftThumbCenterX(), bottom));
			canvas.drawColor(0x88000000);
			canvas.restoreToCount(saveCount);
		}
		{
			final float w = getMeasuredWidth() - getContentPadding();
			final int saveCount = canvas.save();
			canvas.clipRect(new RectF(getRightThumbCenterX(), top, w, bottom));
			canvas.drawColor(0x88000000);
			canvas.restoreToCount(saveCount);
		}

	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// If the touch hits both thumbs, both flags are set, but MOVE checks leftPressed
			// first, so only the left thumb moves.
			leftPressed = hitTest(this.leftThumb, ev.getX(), ev.getY());
			rightPressed = hitTest(this.rightThumb, ev.getX(), ev.getY());

			touchOffsetX = ev.getX();
			leftDragStart = getLeftThumbCenterX();
			rightDragStart = getRightThumbCenterX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (leftPressed || rightPressed) {
				if (leftPressed) {
					// leftDragStart collects the raw finger motion while the centre is clamped, so
					// a thumb stopped at a limit moves again only after the finger comes back past
					// that limit.
					leftDragStart += ev.getX() - touchOffsetX;
					leftThumbCenter.x = leftDragStart;

					if (minGap >= 0) {
						float max = getContentPadding();
						// keep at least minGap before the right thumb
						long d = duration - getDurationRight() - minGap;
						// For example, a 10 s duration with the end at 8 s and a minGap of 1 s
						// gives d = 7 s. With 900 px of track and a padding of 50, the left thumb
						// can go no further than 630 + 50 = 680 px.
						long w = d * getAvailableWidth() / duration + getContentPadding();
						leftThumbCenter.x = Math.max(max, Math.min((int) w, leftThumbCenter.x));
					}
				} else {
					rightDragStart += ev.getX() - touchOffsetX;
					rightThumbCenter.x = rightDragStart;
					if (minGap >= 0) {
						float min = getMeasuredWidth() - getContentPadding();
						long d = getDurationLeft() + minGap;
						// The right thumb is held at least minGap after the start time and no
						// further than the right content edge.
						long w = d * getAvailableWidth() / duration + getContentPadding();
						rightThumbCenter.x = Math.min(min, Math.max((int) w, rightThumbCenter.x));
					}
				}
				invalidate();

				// Resetting the reference x makes each MOVE apply only the motion since the
				// previous event.
				touchOffsetX = ev.getX();

				if (this.seekListener != null) {
					long durationLeft = getDurationLeft();
					long durationEnd = duration - getDurationRight();
					// Requires the listener to be a MultiModeHandler whose value is an
					// AEditFragment. The range updates live here, while events are sent only on
					// release.
					AEditFragment fragment = (AEditFragment) ((MultiModeHandler) seekListener).value;
					fragment.seekStart = durationLeft;
					fragment.seekEnd = durationEnd;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (this.seekListener != null) {
				long durationLeft = getDurationLeft();
				long durationEnd = duration - getDurationRight();

				// Post the end time in milliseconds
				EventBus.getInstance();
				// Both messages are posted asynchronously, and the end time goes out before the
				// start time.
				EventMessage endMessage = EventMessage.obtain();
				endMessage.type = "message";
				endMessage.what = 4129;
				endMessage.args = new Object[] { durationEnd / 1000 };
				endMessage.sync = false;
				EventBus.post(endMessage);

				// Post the start time in milliseconds
				EventBus.getInstance();
				EventMessage startMessage = EventMessage.obtain();
				startMessage.type = "message";
				startMessage.what = 4113;
				startMessage.args = new Object[] { durationLeft / 1000 };
				startMessage.sync = false;
				EventBus.post(startMessage);
			}
			// Clearing the flags means a later MOVE without a new DOWN on a thumb moves nothing.
			leftPressed = false;
			rightPressed = false;
			break;
		}
		// Returning true for every action keeps the rest of the gesture's MOVE and UP events
		// coming to this view.
		return true;
	}

	private int getContentPadding() {
		final int left = getLeftThumbWidth() + getPaddingLeft();
		final int right = getRightThumbWidth() + getPaddingRight();
		// The padding is half of the wider side, where each side is thumb width plus padding, so a
		// thumb centred on a content edge stays inside the view; for example, 40 + 10 and 40 + 6
		// give 25.
		return left > right ? left / 2 : right / 2;
	}

	private int getLeftThumbWidth() {
		return leftThumb == null ? 0 : leftThumb.getIntrinsicWidth();
	}

	private int getRightThumbWidth() {
		return rightThumb == null ? 0 : rightThumb.getIntrinsicWidth();
	}

	private float getTextHeight() {
		return fontMetrics.bottom - fontMetrics.top;
	}

	/**
	 * This is the track width between the two content edges; each time mapping divides by it.
	 */
	private int getAvailableWidth() {
		return getMeasuredWidth() - getContentPadding() * 2;
	}

	// 计算中间部分的高度，即要显示视频序列部分的高度
	private int getContentHeight() {
		return (int) (getMeasuredHeight() - getPaddingBottom() - getPaddingTop() - getMaxThumbHeight() - getTextHeight());
	}

	private int getContentTop() {
		return (int) (getPaddingTop() + getTextHeight());
	}

	private int getMaxThumbHeight() {
		int h = 0;
		if (leftThumb != null) {
			h = leftThumb.getIntrinsicHeight();
		}
		if (rightThumb != null) {
			h = Math.max(h, rightThumb.getIntrinsicHeight());
		}
		return h;
	}

	// 获取最合适的长度与高度，然后将文字页进行加上
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The height adds the label text and the tallest thumb to the default size, so the frame
		// strip gets the default height minus the vertical padding.
		int height = (int) (getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec) + getTextHeight());

		setMeasuredDimension(width, height + getMaxThumbHeight());

		// The size is set first so that loadFrames sees a non-zero width.
		if (pendingLoad) {
			loadFrames(videoPath);
		}
	}

	public float leftDragStart = 0;
	public float rightDragStart = 0;

	// ---------------------
	// Public API
	// ---------------------

	public void setBaseDrawable(Drawable drawable) {
		// Frames are appended, so repeated calls extend the strip instead of replacing it.
		this.baseDrawables.add(drawable);
		invalidate();
	}

	public void setFrameCount(int count) {
		frameCount = count;
	}

	public void setRightThumb(Drawable drawable) {
		this.rightThumb = drawable;
		invalidate();
	}

	public void setLeftThumb(Drawable drawable) {
		this.leftThumb = drawable;
		invalidate();
	}
}
