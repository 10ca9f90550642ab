package ui.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws one section header bar (kind 0: a light grey bar with dark text) whose bottom edge is at
 * the given y.
 */
public final class DecorationRenderer {
    public final SectionDecoration decoration;
    public final int kind;
    public int height;
    public final Paint background = new Paint();
    public final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DecorationRenderer(SectionDecoration decoration, int kind) {
        this.decoration = decoration;
        this.kind = kind;
        background.setColor(Color.parseColor("#EEEEEE"));
        text.setColor(Color.parseColor("#333333"));
    }

    /** Sizes the bar (28 dp, 13 sp text) for the parent's display, once. */
    public void measure(View parent) {
        if (height == 0) {
            float density = parent.getResources().getDisplayMetrics().density;
            height = (int) (28 * density);
            text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, parent.getResources().getDisplayMetrics()));
        }
    }

    public void draw(Canvas canvas, View parent, String header, int bottom) {
        measure(parent);
        int top = bottom - height;
        canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom, background);
        float baseline = top + (height - text.descent() - text.ascent()) / 2;
        canvas.drawText(header, parent.getPaddingLeft() + height / 2f, baseline, text);
    }
}
