/*
 * Shows a row of video frame images with two draggable thumbs that pick a time range, and writes
 * each thumb's time above it. setVideoPath starts a background task, or defers it until onMeasure
 * gives the view a width. The task clears the view, reads the duration and extracts frames at
 * evenly spaced times, then hands each bitmap to the UI thread, where it is appended to the frame
 * list. Thumb positions are stored as canvas x values, with -1 meaning the default edge, and times
 * are derived by scaling against the content width and duration. Touch moves shift a thumb, clamp
 * it against the other thumb and the minimum gap, redraw, and notify the listener.
 */
package org.ixrotor.android.kit.srs.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.ixrotor.common.util.Logger;
import org.ixrotor.android.kit.mediaeditor.EditRequest;

/**
 * Draw all frame images of a video in one line, and also show two thumbs to user pick a part of
 * frames.
 * <p/>
 * This widget in fact can also be used as a general seek bar: Show two thumbs, it returns the gap
 * between two thumbs. This is useful when you'd like the seek bar show time as well.
 */

public class VideoSeekBar extends View {

    /**
     * Runs extraction off the UI thread: the video path is the only parameter, each bitmap is
     * published as progress, and the Integer result is always 0.
     */
    class FrameExtractTask extends AsyncTask<String, Bitmap, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return extractFrames(params);
        }

        /**
         * Writes duration before any frame is published, so drawing already scales against it. The
         * step is duration divided by frameCount, in microseconds as getFrameAtTime and formatTime
         * treat it; a 10 s video with 10 frames samples 0 s, 1 s, up to 9 s, each at the nearest
         * sync frame. Any exception ends extraction silently and keeps the frames already
         * published.
         */
        protected Integer extractFrames(String... params) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(params[0]);
                duration = EditRequest.getDurationUs(params[0]);
                // extract frames
                long step = duration / frameCount;
                long draw_time;
                for (int i = 0; i < frameCount; ++i) {
                    draw_time = step * i;
                    Bitmap bitmap = retriever.getFrameAtTime(draw_time,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    publishProgress(bitmap);
                }
                retriever.release();
            } catch (Exception ex) {
                // ignore
            }
            return 0;
        }

        /**
         * Runs on the UI thread before extraction, so frames and thumb positions from an earlier
         * path are gone before new frames arrive.
         */
        @Override
        protected void onPreExecute() {
            // clear history
            VideoSeekBar.this.reset();
        }

        @Override
        protected void onProgressUpdate(Bitmap... progress) {
            // A frame that arrives after a newer load took over is dropped.
            if (!isCancelled()) {
                onFrameLoaded(progress);
            }
        }

        /**
         * Wraps the bitmap with the view's resources so the drawable uses the display density;
         * addFrame appends and redraws, so frames appear one at a time in extraction order.
         */
        protected void onFrameLoaded(Bitmap... progress) {
            // add progress to view
            BitmapDrawable drawable = new BitmapDrawable(
                    VideoSeekBar.this.getResources(), progress[0]);
            VideoSeekBar.this.addFrame(drawable);
        }
    }

    /**
     * Receives the begin time (getDurationLeft) and end time (duration minus getDurationRight), in
     * the same units as duration.
     */
    public interface OnSeekChangeListener {
        void onSeekChanged(long beginVal, long endVal);
    }

    /** draw frame on, may multi drawables */
    private List<Drawable> frames;

    private Drawable leftThumb;
    /** left thumb position in canvas * */
    private PointF leftThumbPos;

    private Drawable rightThumb;
    /** right thumb position in canvas * */
    private PointF rightThumbPos;
    /** record last x coordinate in MotionEvent * */
    private float lastTouchX;
    /**
     * Set on ACTION_DOWN from hitsThumb; while either flag is set, ACTION_MOVE moves a thumb.
     */
    private boolean leftDragging;
    private boolean rightDragging;

    /**
     * Volatile because the background task writes it and the UI thread reads it; 0 until a load
     * reads the video.
     */
    private volatile long duration;
    /**
     * Smallest time allowed between the thumbs; drag clamping applies it only when it is not
     * negative.
     */
    private long minGap;

    private Paint textPaint;
    private Paint.FontMetrics fontMetrics;
    /**
     * Set when setVideoPath runs before the view has a width; onMeasure retries the load while
     * this is set.
     */
    private boolean pendingLoad;
    private String videoPath;
    /**
     * Until a load has started, setVideoPath accepts any path, including an empty or unchanged
     * one.
     */
    private boolean loadStarted;
    /**
     * Running, unclamped thumb x for the current drag; the thumb's clamped position is taken from
     * it, so finger travel past a limit is kept and the thumb follows again once the finger comes
     * back.
     */
    private float leftDragStartX;
    private float rightDragStartX;
    /**
     * Number of frames to extract; volatile because the background task reads it.
     */
    private volatile int frameCount;
    /**
     * Writes into formatBuilder, which formatTime empties before each use so one formatter is
     * reused for every label.
     */
    private Formatter formatter;
    private StringBuilder formatBuilder;
    private OnSeekChangeListener seekListener;
    /** The running load, cancelled when a new path replaces it. */
    private FrameExtractTask extractTask;

    public VideoSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Maps a time to a canvas x. Example: content start 20, available width 500, duration 10 s,
     * time 2 s gives 20 + 100 = 120. Before a load (duration 0) the x lies past an end, so a
     * dragged thumb stays at its edge.
     */
    private int timeToX(long time) {
        float delta = getAvailableWidth() * (float) time / duration;
        return (int) (getContentStart() + delta);
    }

    /**
     * Lays frames left to right from the content start, each scaled to the content height with its
     * aspect ratio kept; a 320x180 frame at height 90 gets width 160. Each draw is clipped at the
     * content end, but the bounds keep the full width, and the next frame starts at the previous
     * unclipped right edge.
     */
    private void drawFrames(Canvas canvas) {
        int left = getContentPadding();
        int top = (int) (getPaddingTop() + getTextHeight());
        int right;
        int bottom;
        int height = (int) (getMeasuredHeight()
                - getPaddingBottom() - getPaddingTop() - getMaxThumbHeight() - getTextHeight());
        int maxRight = getMeasuredWidth() - getContentPadding();
        for (int i = 0; i < frames.size(); ++i) {
            Drawable frame = frames.get(i);
            right = frame.getIntrinsicWidth() * height / frame.getIntrinsicHeight();
            bottom = top + height;
            right = left + right;
            frame.setBounds(left, top, right, bottom);
            // clip to right
            int clipRight = Math.min(right, maxRight);
            // draw frame
            int level = canvas.save();
            canvas.clipRect(left, top, clipRight, bottom);
            frame.draw(canvas);
            canvas.restoreToCount(level);
            left = right;
        }
    }

    /**
     * Tests against the bounds set by the last drawThumbs call. Each side is pushed out by a fifth
     * of the size: a 40 px wide thumb gains 8 px left and right, so it becomes 56 px wide.
     */
    private boolean hitsThumb(Drawable thumb, float x, float y) {
        if (thumb == null) {
            return false;
        }
        Rect bounds = thumb.copyBounds();
        // expand a copy of the bounds so that it is easier to touch
        bounds.left -= bounds.width() * 2 / 10;
        bounds.right += bounds.width() * 2 / 10;
        bounds.top -= bounds.height() * 2 / 10;
        bounds.bottom += bounds.height() * 2 / 10;
        return bounds.contains((int) x, (int) y);
    }

    /**
     * Takes microseconds; 65,000,000 gives 01:05 and 3,725,000,000 (3725 s) gives 1:02:05. Because
     * the formatter is shared, each result is turned into a String before the next call overwrites
     * the builder.
     */
    private String formatTime(long time) {
        long totalSeconds = time / 1000000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
                .toString() : formatter.format("%02d:%02d", minutes, seconds).toString();

    }

    /**
     * Each thumb sits at the bottom of the padded area, centred on its x. Its time label is
     * centred above it on the top text row, with the baseline at paddingTop plus the ascent. The
     * left label is the begin time and the right label the end time.
     */
    private void drawThumbs(Canvas canvas) {
        if (leftThumb != null) {
            int top = getMeasuredHeight() - getPaddingBottom() - leftThumb.getIntrinsicHeight();
            int bottom = top + leftThumb.getIntrinsicHeight();
            int left = (int) (getLeftThumbCenterX() - getLeftThumbWidth() / 2);
            int right = left + getLeftThumbWidth();
            leftThumb.setBounds(left, top, right, bottom);
            leftThumb.draw(canvas);

            // progress text
            long progress = getDurationLeft();
            String text = formatTime(progress);
            float width = textPaint.measureText(text);
            canvas.drawText(text, getLeftThumbCenterX() - width / 2,
                    Math.abs(textPaint.getFontMetrics().ascent) + getPaddingTop(), textPaint);
        }

        if (rightThumb != null) {
            int top = getMeasuredHeight() - getPaddingBottom() - rightThumb.getIntrinsicHeight();
            int bottom = top + rightThumb.getIntrinsicHeight();
            int left = (int) (getRightThumbCenterX() - getRightThumbWidth() / 2);
            int right = left + getRightThumbWidth();
            rightThumb.setBounds(left, top, right, bottom);
            rightThumb.draw(canvas);
            // progress text
            long progress = duration - getDurationRight();
            String text = formatTime(progress);
            float width = textPaint.measureText(text);
            canvas.drawText(text, getRightThumbCenterX() - width / 2,
                    Math.abs(textPaint.getFontMetrics().ascent) + getPaddingTop(), textPaint);
        }
        Logger.log("ExtendSeekBar", " right progress =" + getDurationRight());
    }

    /**
     * Thumb x of -1 means unset, so the center getters fall back to the content start and end
     * until a drag sets a real position.
     */
    private void init() {
        frames = new LinkedList<Drawable>();

        leftThumbPos = new PointF();
        leftThumbPos.x = -1;

        rightThumbPos = new PointF();
        rightThumbPos.x = -1;

        rightDragging = false;
        leftDragging = false;
        duration = 0;

        // 1s
        minGap = 1000L * 1000;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20);
        // Captured once, after the text size is set to 20; getTextHeight reads this snapshot.
        fontMetrics = textPaint.getFontMetrics();
        pendingLoad = false;
        loadStarted = false;

        rightDragStartX = 0;
        leftDragStartX = 0;

        frameCount = 10;

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    private int getContentStart() {
        return getContentPadding();
    }

    private int getContentEnd() {
        return getMeasuredWidth() - getContentPadding();
    }

    private int getAvailableWidth() {
        return getMeasuredWidth() - 2 * getContentPadding();
    }

    private int getContentHeight() {
        return (int) (getMeasuredHeight()
                - getPaddingBottom() - getPaddingTop() - getMaxThumbHeight() - getTextHeight());
    }

    /**
     * Half of the larger of (thumb width + side padding), used on both sides so a thumb centred on
     * either content edge fits. Example: left 40 + 10 gives 25 and right 30 + 0 gives 15, so the
     * padding is 25.
     */
    private int getContentPadding() {
        int leftThumbWidth = getLeftThumbWidth() + getPaddingLeft();
        int rightThumbWidth = getRightThumbWidth() + getPaddingRight();
        if (leftThumbWidth > rightThumbWidth) {
            return leftThumbWidth / 2;
        }
        return rightThumbWidth / 2;
    }

    private int getContentTop() {
        return (int) (getPaddingTop() + getTextHeight());
    }

    private float getLeftThumbCenterX() {
        // initially the left thumb sits at the content start.
        if (leftThumbPos.x < 0) {
            return getContentStart();
        }
        return leftThumbPos.x;
    }

    private int getLeftThumbWidth() {
        if (leftThumb == null) {
            return 0;
        }
        return leftThumb.getIntrinsicWidth();
    }

    private int getMaxThumbHeight() {
        int maxHeight = 0;
        if (leftThumb != null) {
            maxHeight = leftThumb.getIntrinsicHeight();
        }
        if (rightThumb != null) {
            maxHeight = Math.max(maxHeight, rightThumb.getIntrinsicHeight());
        }
        return maxHeight;
    }

    /**
     * Unset (-1) means the thumb sits at the content end.
     */
    private float getRightThumbCenterX() {
        if (rightThumbPos.x < 0) {
            return getContentEnd();
        }
        return rightThumbPos.x;
    }

    private int getRightThumbWidth() {
        if (rightThumb == null) {
            return 0;
        }
        return rightThumb.getIntrinsicWidth();
    }

    /**
     * Full line height from the font's top to its bottom; it reserves the label row above the
     * frame strip.
     */
    private float getTextHeight() {
        return fontMetrics.bottom - fontMetrics.top;
    }

    /**
     * Returns both thumbs to the content edges and clears duration and frames; it runs at the
     * start of every load.
     */
    public void reset() {
        leftThumbPos.x = -1;
        rightThumbPos.x = -1;
        rightDragging = false;
        leftDragging = false;
        duration = 0;
        clearFrames();
    }

    public void addFrame(Drawable frame) {
        frames.add(frame);
        invalidate();
    }

    /**
     * Loads when the path is non-empty and differs, ignoring case, from the current one, or when
     * no load has started yet. A deferred call leaves loadStarted false, so the retry from
     * onMeasure always passes. A running task is cancelled, and its later frames are dropped in
     * onProgressUpdate.
     */
    public void setVideoPath(String path) {
        if ((!TextUtils.isEmpty(path)
                && !path.equalsIgnoreCase(videoPath)) || !loadStarted) {
            videoPath = path;
            if (getMeasuredWidth() > 0) {
                if (extractTask != null) {
                    extractTask.cancel(true);
                }
                extractTask = new FrameExtractTask();
                extractTask.execute(path);
                loadStarted = true;
                pendingLoad = false;
            } else {
                // delay load
                pendingLoad = true;
            }
        }
    }

    public void clearFrames() {
        frames.clear();
        invalidate();
    }

    /**
     * Length of the selected range: duration 10 s, left 2 s and right 3 s give 5 s.
     */
    public long getDurationGap() {
        return duration - getDurationRight() - getDurationLeft();
    }

    /**
     * Example: content start 20, width 500, thumb at 120 and duration 10 s give 100 * 10 s / 500 =
     * 2 s.
     */
    public long getDurationLeft() {
        // left gap
        float leftGap = getLeftThumbCenterX() - getContentStart();
        // scale to time
        return (long) (leftGap * duration / getAvailableWidth());
    }

    /**
     * Time cut off at the end, measured from the content end back to the right thumb; the
     * selection ends at duration minus this value.
     */
    public long getDurationRight() {
        // right gap
        float rightGap = getContentEnd() - getRightThumbCenterX();
        // scale to time
        return (long) (rightGap * duration / getAvailableWidth());
    }

    /**
     * Frames are drawn first, then the thumbs, then a translucent black (alpha 136) over the frame
     * strip outside the selection: from the content start to the left thumb center, and from the
     * right thumb center to the content end.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrames(canvas);
        drawThumbs(canvas);

        // clip left gap
        int top = getContentTop();
        int bottom = top + getContentHeight();
        int level = canvas.save();
        canvas.clipRect(new RectF(getContentPadding(), top, getLeftThumbCenterX(), bottom));
        canvas.drawColor(Color.argb(136, 0, 0, 0));
        canvas.restoreToCount(level);

        // clip right gap
        float right = getContentEnd();
        level = canvas.save();
        canvas.clipRect(new RectF(getRightThumbCenterX(), top, right, bottom));
        canvas.drawColor(Color.argb(136, 0, 0, 0));
        canvas.restoreToCount(level);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adds the text row and the tallest thumb to the height from the spec, so the frame strip
        // (getContentHeight) is the spec height minus vertical padding.
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                ((int) (getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec) + getTextHeight())) + getMaxThumbHeight()
        );

        // The measured width is set by now, so a deferred load can pass the width check in
        // setVideoPath.
        if (pendingLoad) {
            setVideoPath(videoPath);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the view keeps getting the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                leftDragging = false;
                rightDragging = false;
                break;
            // Hit tests both thumbs and snapshots their centres; each later move adds only the
            // finger's change since the previous event.
            case MotionEvent.ACTION_DOWN:
                leftDragging = hitsThumb(leftThumb, event.getX(), event.getY());
                rightDragging = hitsThumb(rightThumb, event.getX(), event.getY());
                lastTouchX = event.getX();
                leftDragStartX = getLeftThumbCenterX();
                rightDragStartX = getRightThumbCenterX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (leftDragging || rightDragging) {
                    // If both thumbs were hit, only the left one moves.
                    if (leftDragging) {
                        leftDragStartX += event.getX() - lastTouchX;
                        leftThumbPos.x = leftDragStartX;
                        // constrain on right draging point
                        if (minGap >= 0) {
                            // Left stays between the content start and the x of (end time -
                            // minGap); duration 10 s, end at 8 s and minGap 1 s let it reach 7 s.
                            leftThumbPos.x = Math.max(getContentStart(),
                                    Math.min(timeToX(duration - getDurationRight() - minGap),
                                            leftThumbPos.x)
                            );
                        }
                    } else {
                        rightDragStartX += event.getX() - lastTouchX;
                        rightThumbPos.x = rightDragStartX;
                        // constrain on left draging point
                        if (minGap >= 0) {
                            // Right stays between the x of (begin time + minGap) and the content
                            // end.
                            rightThumbPos.x = Math.min(getContentEnd(),
                                    Math.max(timeToX(getDurationLeft() + minGap),
                                            rightThumbPos.x)
                            );
                        }
                    }
                    invalidate();
                    lastTouchX = event.getX();
                    if (seekListener != null) {
                        seekListener.onSeekChanged(getDurationLeft(),
                                duration - getDurationRight());
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Appends to the same list as extracted frames, so the reset at the start of a later load
     * removes it.
     */
    public void setBaseDrawable(Drawable baseFrame) {
        this.frames.add(baseFrame);
        this.invalidate();
    }

    /**
     * Read by the background task while it extracts, so it must be set before the load it should
     * affect.
     */
    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setLeftThumb(Drawable leftThumb) {
        this.leftThumb = leftThumb;
        this.invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener){
        this.seekListener=listener;
    }

    public void setRightThumb(Drawable rightThumb) {
        this.rightThumb = rightThumb;
        this.invalidate();
    }
}
