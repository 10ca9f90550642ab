/*
 * Draws a battery-shaped icon with a terminal nub on one side and a coloured level fill
 * proportional to a value out of 100. Each onDraw pass reads the current view size into the
 * geometry fields, which drawBody and then drawValue both read, so those helpers only give correct
 * shapes after onDraw has set them. drawBody paints the grey casing; drawValue then paints the
 * level inside it, offset by inset so the border stroke stays visible. The setters store the new
 * state and call invalidate to schedule a redraw.
 */
package org.ixrotor.media.android.bbcore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class PowerIconView extends View {
	public enum Direction {
		LEFT,RIGHT	
	}
	
	/**
	 * Which side the terminal nub sits on; drawValue mirrors its fill along the same side, so the
	 * level grows from the end opposite the nub.
	 */
	private Direction direction;
	/**
	 * Treated as a percentage: 0 or below draws no fill, 100 or more fills the whole shape
	 * including the nub.
	 */
	private float value;
	
	/**
	 * ARGB colour constants: border and fill for the casing, and high and low colours for the
	 * level.
	 */
	private int borderColor=0xFFC0C0C0;
	private int fillColor=0xFFDEDEDE;
	private int highColor=0xFF12B657;
	private int lowColor=0xFFE04D4D;
	
	/**
	 * Geometry cached by onDraw on every pass rather than set once, so a resize is picked up on
	 * the next draw.
	 */
	private float width;
	private float height;
	
	private float notchWidth;
	private float tipSize;
	private float inset;
	
	public PowerIconView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		this.direction=Direction.RIGHT;
		// inset is both the border stroke width and the gap between the casing outline and the
		// level fill.
		inset=2;
	}
	
	/**
	 * Traces the outline with rounded corners of radius tipSize and a nub spanning roughly the
	 * middle half of the height and notchWidth deep, then fills it and strokes the same path for
	 * the border.
	 */
	private void drawBody(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStrokeWidth(1.0f);
		paint.setAntiAlias(true);
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		
		Path path = new Path();
		if(Direction.RIGHT == direction) {
			path.moveTo(0,tipSize);
			path.quadTo(0,0,tipSize,0);
			path.lineTo(width-notchWidth-tipSize,0);
			path.quadTo(width-notchWidth,0,width-notchWidth,tipSize);
			path.lineTo(width-notchWidth,height/4);
			path.lineTo(width-tipSize/2,height/4);
			path.quadTo(width,height/4,width,height/4+tipSize/2);
			path.lineTo(width, height/4*2-tipSize/2);
			path.quadTo(width,height/4*3,width-tipSize/2,height/4*3);
			path.lineTo(width-notchWidth,height/4*3);
			path.lineTo(width-notchWidth,height-tipSize);
			path.quadTo(width-notchWidth,height,width-notchWidth-tipSize,height);
			path.lineTo(tipSize, height);
			path.quadTo(0, height, 0, height-tipSize);
			path.lineTo(0, tipSize);
		} else if(Direction.LEFT == direction) {
			path.moveTo(width,tipSize);
			path.quadTo(width,0,width-tipSize,0);
			path.lineTo(notchWidth+tipSize,0);
			path.quadTo(notchWidth,0,notchWidth,tipSize);
			path.lineTo(notchWidth,height/4);
			path.lineTo(tipSize/2,height/4);
			path.quadTo(0,height/4,0,height/4+tipSize/2);
			path.lineTo(0, height/4*2-tipSize/2);
			path.quadTo(0, height/4*3,tipSize/2, height/4*3);
			path.lineTo(notchWidth, height/4*3);
			path.lineTo(notchWidth, height-tipSize);
			path.quadTo(notchWidth,height,notchWidth+tipSize,height);
			path.lineTo(width-tipSize, height);
			path.quadTo(width, height, width, height-tipSize);
			path.lineTo(width, tipSize);
		}
		path.close();
		canvas.drawPath(path, paint);
		paint.setColor(borderColor);
		paint.setStrokeWidth(inset);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Picks one of three outline shapes by how far the level reaches, measured from the end
	 * opposite the nub.
	 */
	private void drawValue(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStrokeWidth(1.0f);
		paint.setAntiAlias(true);
		// Exactly 50 still counts as low.
		paint.setColor(value <=50 ? lowColor : highColor);
		paint.setStyle(Paint.Style.FILL);
		
		Path path = new Path();
		if(Direction.RIGHT == direction) {
			path.moveTo(inset, tipSize/2+inset);
			path.quadTo(inset, inset, tipSize/2+inset, inset);
			// Level length in pixels across the inner width. For width 70, inset 2 and value 50 it
			// gives 0.5*66 = 33.
			float scalePower = (value/100f)*(width-2*inset);
			if(value >= 100) {
				path.lineTo(width-notchWidth-inset-tipSize/2, inset);
				path.quadTo(width-notchWidth-inset, inset, width-notchWidth-inset, tipSize/2+inset);
				path.lineTo(width-notchWidth-inset, height/4+inset); 
				path.lineTo(width-inset, height/4+inset);
				path.lineTo(width-inset, height/4*3-inset);
				path.lineTo(width-notchWidth-inset, height/4*3-inset);
				path.lineTo(width-notchWidth-inset, height-inset-tipSize/2);
				path.quadTo(width-notchWidth-inset, height-inset, width-notchWidth-inset-tipSize/2, height-inset);
				path.lineTo(inset+tipSize/2, height-inset);
				path.quadTo(inset, height-inset, inset, height-inset-tipSize/2);
				path.lineTo(inset, inset+tipSize/2);
				path.close();
			} else {
				// Below half a corner radius, only the rounded corner edges are traced, leaving a
				// sliver. With height 50 (tipSize 10) this applies while scalePower is under 5.
				if(scalePower < tipSize/2) {
					// Once the level passes the casing body it follows the top and bottom edges
					// into the nub. With width 70 (notchWidth 10) and value 90, scalePower 59.4
					// gives 5+2+59.4 > 60, so the fill's straight edge lands at x 61.4 inside the
					// nub.
					path.lineTo(inset+tipSize/2, height-inset);
				} else if(tipSize/2 + inset + scalePower > width-notchWidth){
					// the fill reaches into the terminal notch
					path.lineTo(width-notchWidth-inset-tipSize/2, inset);
					path.quadTo(width-notchWidth-inset, inset, width-notchWidth-inset, tipSize/2+inset);
					path.lineTo(width-notchWidth-inset, height/4+inset);
					path.lineTo(scalePower+inset, height/4+inset);
					path.lineTo(inset+scalePower, height/4*3-inset);
					path.lineTo(width-notchWidth-inset, height/4*3-inset);
					path.lineTo(width-notchWidth-inset, height-inset-tipSize/2);
					path.quadTo(width-notchWidth-inset, height-inset, width-notchWidth-inset-tipSize/2, height-inset);
					path.lineTo(inset+tipSize/2, height-inset);
				} else {
					// A straight vertical edge at the level. In the value 50 example it sits at x
					// 35.
					path.lineTo(inset+scalePower, inset);
					path.lineTo(inset+scalePower, height-inset);
					path.lineTo(inset+tipSize/2, height-inset);
				}
				path.quadTo(inset, height-inset, inset, height-inset-tipSize/2);
				path.lineTo(inset, inset+tipSize/2);
			}
		} else if(Direction.LEFT == direction) {
			// Same three cases as RIGHT, mirrored by subtracting each x from width.
			path.moveTo(width-inset, inset+tipSize/2);
			path.quadTo(width-inset, inset, width-(tipSize/2+inset), inset);
			float scalePower = (value/100f)*(width-2*inset);
			if(value >= 100) {
				path.lineTo(width-(width-notchWidth-inset-tipSize/2), inset);
				path.quadTo(width-(width-notchWidth-inset), inset, width-(width-notchWidth-inset), tipSize/2+inset);
				path.lineTo(width-(width-notchWidth-inset), height/4+inset);
				path.lineTo(width-(width-inset), height/4+inset);
				path.lineTo(width-(width-inset), height/4*3-inset);
				path.lineTo(width-(width-notchWidth-inset), height/4*3-inset);
				path.lineTo(width-(width-notchWidth-inset), height-inset-tipSize/2);
				path.quadTo(width-(width-notchWidth-inset), height-inset, width-(width-notchWidth-inset-tipSize/2), height-inset);
				path.lineTo(width-(tipSize/2+inset), height-inset);
				path.quadTo(width-inset, height-inset, width-inset, height-inset-tipSize/2);
				path.lineTo(width-inset, inset+tipSize/2);
				path.close();
			} else {
				if(scalePower < tipSize/2) {
					path.lineTo(width-(tipSize/2+inset), height-inset);
				} else if(tipSize/2 + inset + scalePower > width-notchWidth){
					// the fill reaches into the terminal notch
					path.lineTo(width-(width-notchWidth-inset-tipSize/2), inset);
					path.quadTo(width-(width-notchWidth-inset), inset, width-(width-notchWidth-inset), tipSize/2+inset);
					path.lineTo(width-(width-notchWidth-inset), height/4+inset);
					path.lineTo(width-(inset+scalePower), height/4+inset);
					path.lineTo(width-(inset+scalePower), height/4*3-inset);
					path.lineTo(width-(width-notchWidth-inset), height/4*3-inset);
					path.lineTo(width-(width-notchWidth-inset), height-inset-tipSize/2);
					path.quadTo(width-(width-notchWidth-inset), height-inset, width-(width-notchWidth-inset-tipSize/2), height-inset);
					path.lineTo(width-(inset+tipSize/2), height-inset);
				} else {
					path.lineTo(width-(scalePower+inset), inset);
					path.lineTo(width-(scalePower+inset), height-inset);
					path.lineTo(width-(tipSize/2+inset), height-inset);
				}
				path.quadTo(width-inset, height-inset, width-inset, height-inset-tipSize/2);
				path.lineTo(width-inset, inset+tipSize/2);
			}
		}
		canvas.drawPath(path, paint);

	}

	@Override
	public void onDraw(Canvas canvas) {
		// Proportions come from the current size: nub depth a seventh of the width, corner radius
		// a fifth of the height.
		width = getWidth();
		height = getHeight();
		notchWidth = width/7f;
		tipSize = height/5f;
		drawBody(canvas);
		// A zero or negative value skips the fill, so only the empty casing is drawn.
		if(this.value>0) {
			drawValue(canvas);
		}
	}

	/**
	 * invalidate makes the new direction appear on the next draw.
	 */
	public void setDirection(Direction direction) {
		this.direction = direction;
		invalidate();
	}
	
	/**
	 * No clamping here. Out-of-range values are handled only by the checks in onDraw and
	 * drawValue.
	 */
	public void setValue(float value) {
		this.value = value;
		invalidate();
	}
}
