/*
 * Draws a battery-style charge indicator: a rounded body with a smaller terminal nub on the right
 * or left, filled with fillColor and outlined with strokeColor, plus a colored level bar inside
 * whose length follows a percentage. setValue and setDirection store state and call invalidate, so
 * onDraw runs again. onDraw recomputes all geometry from the current view size, draws the body
 * fill and then its outline from one path, and then builds a second path for the level that grows
 * from the side opposite the nub.
 */
package org.ixrotor.dike.lib.bobo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import org.ixrotor.media.android.bbcore.view.PowerIconView.Direction;

public class PowerIconView extends View {

    /**
     * Recomputed from getWidth and getHeight at the start of every onDraw, so values written here
     * from outside are overwritten on the next draw.
     */
    public float viewWidth;
    public float viewHeight;

    /**
     * cornerRadius is a fifth of the height and rounds the body corners, and the level path uses
     * half of it. sideInset is a seventh of the width and is how far the nub sticks out past the
     * body.
     */
    public float cornerRadius;
    public float sideInset;

    /**
     * The level uses lowColor when value is 50 or below and highColor above that.
     */
    public final int strokeColor = 0xFFC0C0C0;
    public final int fillColor = 0xFFDEDEDE;
    public final int highColor = 0xFF12B657;
    public final int lowColor = 0xFFE04D4D;

    /**
     * Charge level in percent. At or below 0 no level is drawn, at or above 100 the full inset
     * shape is drawn, and values in between scale the bar length.
     */
    public float value = 0.0f;

    /**
     * Side on which the terminal nub sits; the level grows from the opposite side toward it.
     */
    public Direction direction = Direction.RIGHT;

    /**
     * Outline thickness; the level path is inset by this amount from every edge so it sits inside
     * the outline.
     */
    public final float strokeWidth = 2.0f;

    public PowerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Calls invalidate so onDraw redraws with the mirrored geometry.
     */
    public void setDirection(Direction direction) {
        this.direction = direction;
        invalidate();
    }

    /**
     * No clamping here; onDraw handles values below 0 and above 100 itself.
     */
    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Geometry comes from the current size on each draw, so a resize needs no extra
        // bookkeeping.
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Example: a 70 by 40 view gives sideInset 10 and cornerRadius 8, so the body ends at x 60
        // and the nub spans x 60 to 70 and y 10 to 30.
        sideInset = viewWidth / 7;
        cornerRadius = viewHeight / 5;

        // This Paint serves first for the fill and then, after restyling, for the outline; both
        // use the same path.
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);

        Path path = new Path();

        // Traced clockwise from the top-left corner: top edge, the body's top-right corner, a step
        // out to the nub between a quarter and three quarters of the height with nub corners
        // rounded at half radius, back to the body, then the bottom and left edges.
        if (Direction.RIGHT == direction) {
            path.moveTo(0, cornerRadius);
            path.quadTo(0, 0, cornerRadius, 0);

            path.lineTo(viewWidth - sideInset - cornerRadius, 0);
            path.quadTo(viewWidth - sideInset, 0, viewWidth - sideInset, cornerRadius);
            path.lineTo(viewWidth - sideInset, viewHeight / 4);
            path.lineTo(viewWidth - (cornerRadius / 2), viewHeight / 4);
            path.quadTo(viewWidth, viewHeight / 4, viewWidth, viewHeight / 4 + cornerRadius / 2);
            path.lineTo(viewWidth, viewHeight / 4 * 3 - cornerRadius / 2);
            path.quadTo(viewWidth, viewHeight / 4 * 3, viewWidth - cornerRadius / 2, viewHeight / 4 * 3);
            path.lineTo(viewWidth - sideInset, viewHeight / 4 * 3);
            path.lineTo(viewWidth - sideInset, viewHeight - cornerRadius);
            path.quadTo(viewWidth - sideInset, viewHeight, viewWidth - sideInset - cornerRadius, viewHeight);
            path.lineTo(cornerRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - cornerRadius);
            path.lineTo(0, cornerRadius);
        } else if (Direction.LEFT == direction) {
            // Mirror of the RIGHT outline: each x becomes viewWidth minus the RIGHT x, so the nub
            // lies between x 0 and sideInset.
            path.moveTo(viewWidth, cornerRadius);
            path.quadTo(viewWidth, 0, viewWidth - cornerRadius, 0);

            path.lineTo(sideInset + cornerRadius, 0);
            path.quadTo(sideInset, 0, sideInset, cornerRadius);
            path.lineTo(sideInset, viewHeight / 4);
            path.lineTo(cornerRadius / 2, viewHeight / 4);
            path.quadTo(0, viewHeight / 4, 0, viewHeight / 4 + cornerRadius / 2);
            path.lineTo(0, viewHeight / 4 * 3 - cornerRadius / 2);
            path.quadTo(0, viewHeight / 4 * 3, cornerRadius / 2, viewHeight / 4 * 3);
            path.lineTo(sideInset, viewHeight / 4 * 3);
            path.lineTo(sideInset, viewHeight - cornerRadius);
            path.quadTo(sideInset, viewHeight, sideInset + cornerRadius, viewHeight);
            path.lineTo(viewWidth - cornerRadius, viewHeight);
            path.quadTo(viewWidth, viewHeight, viewWidth, viewHeight - cornerRadius);
            path.lineTo(viewWidth, cornerRadius);
        }
        // For a direction other than RIGHT or LEFT the path stays empty, and both draws below
        // produce nothing.
        path.close();
        canvas.drawPath(path, paint);


        // The outline is drawn after the fill so it stays on top of it.
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);


        // Zero or negative values leave the icon empty.
        if (value > 0) {
            Paint levelPaint = new Paint();
            levelPaint.setStrokeWidth(1);
            levelPaint.setAntiAlias(true);
            // Example: 50 picks lowColor and 50.5 picks highColor.
            levelPaint.setColor(value <= 50 ? lowColor : highColor);
            levelPaint.setStyle(Paint.Style.FILL);

            Path levelPath = new Path();

            if (Direction.RIGHT == direction) {
                // Width of the filled part, proportional to value in percent
                float levelWidth = (viewWidth - strokeWidth * 2) * (value / 100);

                // Starts on the left edge, inset by strokeWidth, with the top-left corner at half
                // radius; every branch below continues from this point.
                levelPath.moveTo(strokeWidth, cornerRadius / 2 + strokeWidth);
                levelPath.quadTo(strokeWidth, strokeWidth, cornerRadius / 2 + strokeWidth, strokeWidth);


                // Full or over full: the whole body and nub, inset by strokeWidth, with only the
                // body's outer corners rounded, closed explicitly.
                if (value >= 100) {
                    levelPath.lineTo(viewWidth - sideInset - strokeWidth - cornerRadius / 2, strokeWidth);
                    levelPath.quadTo(viewWidth - sideInset - strokeWidth, strokeWidth, viewWidth - sideInset - strokeWidth, strokeWidth + cornerRadius / 2);
                    levelPath.lineTo(viewWidth - sideInset - strokeWidth, strokeWidth + viewHeight / 4);
                    levelPath.lineTo(viewWidth - strokeWidth, strokeWidth + viewHeight / 4);
                    levelPath.lineTo(viewWidth - strokeWidth, viewHeight / 4 * 3 - strokeWidth);
                    levelPath.lineTo(viewWidth - sideInset - strokeWidth, viewHeight / 4 * 3 - strokeWidth);
                    levelPath.lineTo(viewWidth - sideInset - strokeWidth, viewHeight - strokeWidth - cornerRadius / 2);
                    levelPath.quadTo(viewWidth - sideInset - strokeWidth, viewHeight - strokeWidth, viewWidth - sideInset - strokeWidth - cornerRadius / 2, viewHeight - strokeWidth);
                    levelPath.lineTo(cornerRadius / 2 + strokeWidth, viewHeight - strokeWidth);
                    levelPath.quadTo(strokeWidth, viewHeight - strokeWidth, strokeWidth, viewHeight - strokeWidth - cornerRadius / 2);
                    levelPath.lineTo(strokeWidth, cornerRadius / 2 + strokeWidth);
                    levelPath.close();
                } else if (levelWidth < cornerRadius / 2) {
                    levelPath.lineTo(strokeWidth + cornerRadius / 2, viewHeight - strokeWidth);
                    levelPath.quadTo(strokeWidth, viewHeight - strokeWidth, strokeWidth, viewHeight - strokeWidth - cornerRadius / 2);
                    levelPath.lineTo(strokeWidth, cornerRadius / 2 + strokeWidth);
                } else {
                    // The fill reaches into the terminal nub
                    if (viewWidth - sideInset < strokeWidth + cornerRadius / 2 + levelWidth) {
                        levelPath.lineTo(viewWidth - sideInset - strokeWidth - cornerRadius / 2, strokeWidth);
                        levelPath.quadTo(viewWidth - sideInset - strokeWidth, strokeWidth, viewWidth - sideInset - strokeWidth, strokeWidth + cornerRadius / 2);
                        levelPath.lineTo(viewWidth - sideInset - strokeWidth, strokeWidth + viewHeight / 4);
                        levelPath.lineTo(strokeWidth + levelWidth, strokeWidth + viewHeight / 4);
                        levelPath.lineTo(strokeWidth + levelWidth, viewHeight / 4 * 3 - strokeWidth);
                        levelPath.lineTo(viewWidth - sideInset - strokeWidth, viewHeight / 4 * 3 - strokeWidth);
                        levelPath.lineTo(viewWidth - sideInset - strokeWidth, viewHeight - strokeWidth - cornerRadius / 2);
                        levelPath.quadTo(viewWidth - sideInset - strokeWidth, viewHeight - strokeWidth, viewWidth - sideInset - strokeWidth - cornerRadius / 2, viewHeight - strokeWidth);
                    } else {
                        // The level ends inside the body with a straight vertical edge at
                        // strokeWidth + levelWidth, x 35 for value 50 in the example.
                        levelPath.lineTo(strokeWidth + levelWidth, strokeWidth);
                        levelPath.lineTo(strokeWidth + levelWidth, viewHeight - strokeWidth);
                    }
                    // Shared by both partial cases: the bottom edge back to the left, the rounded
                    // bottom-left corner, and up to the start point.
                    levelPath.lineTo(strokeWidth + cornerRadius / 2, viewHeight - strokeWidth);
                    levelPath.quadTo(strokeWidth, viewHeight - strokeWidth, strokeWidth, viewHeight - strokeWidth - cornerRadius / 2);

                    levelPath.lineTo(strokeWidth, cornerRadius / 2 + strokeWidth);
                }
            } else if (Direction.LEFT == direction) {
                // Same length as in the RIGHT case; the path below mirrors it by writing each x as
                // viewWidth minus the RIGHT x.
                float levelWidth = (viewWidth - strokeWidth * 2) * (value / 100);

                // Starts at the right edge, opposite the nub, so the level grows leftward.
                levelPath.moveTo(viewWidth - strokeWidth, cornerRadius / 2 + strokeWidth);
                levelPath.quadTo(viewWidth - strokeWidth, strokeWidth, viewWidth - (cornerRadius / 2 + strokeWidth), strokeWidth);


                // Full shape mirrored, closed explicitly like the RIGHT case.
                if (value >= 100) {
                    levelPath.lineTo(viewWidth - (viewWidth - sideInset - strokeWidth - cornerRadius / 2), strokeWidth);
                    levelPath.quadTo(viewWidth - (viewWidth - sideInset - strokeWidth), strokeWidth, viewWidth - (viewWidth - sideInset - strokeWidth), strokeWidth + cornerRadius / 2);
                    levelPath.lineTo(viewWidth - (viewWidth - sideInset - strokeWidth), strokeWidth + viewHeight / 4);
                    levelPath.lineTo(viewWidth - (viewWidth - strokeWidth), strokeWidth + viewHeight / 4);
                    levelPath.lineTo(viewWidth - (viewWidth - strokeWidth), viewHeight / 4 * 3 - strokeWidth);
                    levelPath.lineTo(viewWidth - (viewWidth - sideInset - strokeWidth), viewHeight / 4 * 3 - strokeWidth);
                    levelPath.lineTo(viewWidth - (viewWidth - sideInset - strokeWidth), viewHeight - strokeWidth - cornerRadius / 2);
                    levelPath.quadTo(viewWidth - (viewWidth - sideInset - strokeWidth), viewHeight - strokeWidth, viewWidth - (viewWidth - sideInset - strokeWidth - cornerRadius / 2), viewHeight - strokeWidth);
                    levelPath.lineTo(viewWidth - (cornerRadius / 2 + strokeWidth), viewHeight - strokeWidth);
                    levelPath.quadTo(viewWidth - strokeWidth, viewHeight - strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth - cornerRadius / 2);
                    levelPath.lineTo(viewWidth - strokeWidth, cornerRadius / 2 + strokeWidth);
                    levelPath.close();
                } else if (levelWidth < cornerRadius / 2) {
                    levelPath.lineTo(viewWidth - (cornerRadius / 2 + strokeWidth), viewHeight - strokeWidth);
                    levelPath.quadTo(viewWidth - strokeWidth, viewHeight - strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth - cornerRadius / 2);
                    levelPath.lineTo(viewWidth - strokeWidth, cornerRadius / 2 + strokeWidth);
                } else {
                    // The fill reaches into the terminal nub
                    if (viewWidth - sideInset < strokeWidth + cornerRadius / 2 + levelWidth) {
                        levelPath.lineTo(viewWidth - (viewWidth - sideInset - strokeWidth - cornerRadius / 2), strokeWidth);
                        levelPath.quadTo(viewWidth - (viewWidth - sideInset - strokeWidth), strokeWidth, viewWidth - (viewWidth - sideInset - strokeWidth), strokeWidth + cornerRadius / 2);
                        levelPath.lineTo(viewWidth - (viewWidth - sideInset - strokeWidth), strokeWidth + viewHeight / 4);
                        levelPath.lineTo(viewWidth - (strokeWidth + levelWidth), strokeWidth + viewHeight / 4);
                        levelPath.lineTo(viewWidth - (levelWidth + strokeWidth), viewHeight / 4 * 3 - strokeWidth);
                        levelPath.lineTo(viewWidth - (viewWidth - sideInset - strokeWidth), viewHeight / 4 * 3 - strokeWidth);
                        levelPath.lineTo(viewWidth - (viewWidth - sideInset - strokeWidth), viewHeight - strokeWidth - cornerRadius / 2);
                        levelPath.quadTo(viewWidth - (viewWidth - sideInset - strokeWidth), viewHeight - strokeWidth, viewWidth - (viewWidth - sideInset - strokeWidth - cornerRadius / 2), viewHeight - strokeWidth);
                    } else {
                        // Straight vertical edge levelWidth in from the right side's stroke.
                        levelPath.lineTo(viewWidth - (strokeWidth + levelWidth), strokeWidth);
                        levelPath.lineTo(viewWidth - (strokeWidth + levelWidth), viewHeight - strokeWidth);
                    }
                    levelPath.lineTo(viewWidth - (cornerRadius / 2 + strokeWidth), viewHeight - strokeWidth);
                    levelPath.quadTo(viewWidth - strokeWidth, viewHeight - strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth - cornerRadius / 2);

                    levelPath.lineTo(viewWidth - strokeWidth, cornerRadius / 2 + strokeWidth);
                }
            }
            // Drawn after the outline; each level point is inset by strokeWidth, so the bar lies
            // inside it.
            canvas.drawPath(levelPath, levelPaint);
        }
    }
}
