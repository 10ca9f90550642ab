/*
 * ImageView that tints its drawable with a color filter chosen from its state (disabled, selected
 * or activated, pressed, or normal) and can draw a text label under the image. Colors, text, text
 * size and spacing come from XML attributes or setters. Each color setter calls
 * refreshDrawableState, which leads to drawableStateChanged, where the filter and the text color
 * are worked out again. When there is both a drawable and text, onDraw shifts the image up with a
 * negative top padding and then paints the text centered.
 */
package com.melsabex.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.attrs.AttrIds;

/**
 * 按下效果彩色滤镜相应的ImageView
 */
public class ClickImageView extends AppCompatImageView {
    public int normalColor=0;
    public int clickedColor;
    public int selectedColor;
    public int disabledColor=0;
    public int state=-1;
    public TextPaint textPaint;
    public Rect textBounds;
    public CharSequence text;
    public int textSize;
    public ColorStateList textColorStateList;
    public int currentColor;
    public int drawablePadding;// 图片和字体间的padding

    /*一些构造方法*/
    public ClickImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttributes(context, attrs);
    }

    /**
     * 初始化属性
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        if (null != attrs) {
            // The indexes below are positions in AttrIds.themeAttrs, so reordering that array
            // changes which attribute each read picks up.
            TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.themeAttrs);
            clickedColor = ta.getColor(0, 0);
            selectedColor = ta.getColor(4, 0);
            disabledColor = ta.getColor(1, 0);
            normalColor = ta.getColor(3, 0);
            ColorStateList colors = ta.getColorStateList(6);

            // Defaults to 50 pixels when the attribute is unset; with no attrs at all, textSize
            // stays 0 and the paint uses that size.
            textSize = ta.getDimensionPixelSize(7, 50);
            text = ta.getText(5);
            drawablePadding = ta.getDimensionPixelSize(2, 0);

            //释放TypedArray
            ta.recycle();

            // Without a text color attribute the label falls back to red, and setTextColor then
            // resolves currentColor from it.
            if (null == colors) {
                colors = ColorStateList.valueOf(Color.RED);
            }
            setTextColor(colors);
        }

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();
    }

    /**
     * 此方法是在状态改变时，StageListDrawable会调用该方法设置相应的StateListColor，我们在这里监听该事件
     * */
    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();

        // 刷新字体的颜色
        if (null != textColorStateList) {
            // The text color is updated before the early return below, so it follows the state
            // even when no tint colors are set.
            int textColor = textColorStateList.getColorForState(getDrawableState(), 0);
            if (textColor != currentColor) {
                currentColor = textColor;
                invalidate();
            }
        }

        int[] states = getDrawableState();
        int state = -1;
        // Keeps the last state in the array other than state_accelerated, and an empty array
        // leaves -1; for example, [state_enabled, state_pressed] gives state_pressed.
        for (int i = 0; i < states.length; i++) {
            if (android.R.attr.state_accelerated == states[i]) continue;
            state = states[i];
        }

        // 当前没有传色值，不给iamgeview设置相应的colorfilter
        if (selectedColor == 0 && clickedColor == 0 && normalColor == 0) {
            return;
        }

        // A forced state from setState replaces a detected state that is only enabled, window
        // focused or none, so setState decides the tint when nothing more specific is active.
        if (-1 != this.state && (android.R.attr.state_enabled == state
                || android.R.attr.state_window_focused == state
                || -1 == state)) {// 过滤无关状态
            state = this.state;
        }

        // The order of the branches sets the priority: disabled, then selected or activated, then
        // focused, then pressed, and normal otherwise.
        if (!isEnabled()) {
            // 未设置disabledColor时，不处理
            if (disabledColor == 0) {
                // With no disabledColor, a disabled view keeps whatever filter it already had.
                return;
            }

            setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
        } else if (selectedColor != 0 && (android.R.attr.state_selected == state || android.R.attr.state_activated == state)) {// 选中
            // The drawable's own filter is cleared before the view-level filter is applied; the
            // pressed and normal branches do the same.
            Drawable drawable = getDrawable();
            if (null != drawable) {
                drawable.clearColorFilter();
                invalidate();
            }
            setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        } else if (android.R.attr.state_focused == state) {
            // 获取焦点时不处理
            return;
        } else if (clickedColor != 0 && android.R.attr.state_pressed == state) {
            Drawable drawable = getDrawable();
            if (null != drawable) {
                drawable.clearColorFilter();
                invalidate();
            }
            setColorFilter(clickedColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            Drawable drawable = getDrawable();
            if (null != drawable) {
                drawable.clearColorFilter();
                invalidate();
            }

            if (normalColor != 0) {
                setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void setText(int resid) {
        text = getResources().getString(resid);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        if (null == text) {
            return "";
        }
        return text.toString();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        boolean hasTxt = false;
        // Text that is only whitespace counts as no text.
        if (null != text && text.toString().trim().length() > 0) {
            hasTxt = true;
        }

        Drawable drawable = getDrawable();
        getScrollY();
        int drawH = 0;
        if (null != drawable && hasTxt) {
            // 整个padding，包含间距
            int padding = 0;
            drawH = drawable.getBounds().height();
            // Example: a drawable 40 px tall with drawablePadding 10 gives padding 45, so the top
            // padding becomes -45 and the image moves up to make room for the text.
            padding = drawH + (drawablePadding / 2);
            setPadding(0, -padding, 0, 0);
        }

        super.onDraw(canvas);

        if (hasTxt) {// 绘制文字
            canvas.save();
            // currentColor stays 0, which is fully transparent, until a text color list has been
            // set.
            textPaint.setColor(currentColor);
            textPaint.getTextBounds(text.toString(), 0, text.length(), textBounds);
            int h = textBounds.height();

            // Without a drawable the text height is halved. Example: with a view height of 100,
            // text height 20 and drawablePadding 10, the baseline is 50+20+5=75 when there is a
            // drawable and 50+10+5=65 when there is not.
            if (0 == drawH) {
                h = h / 2;
            }

            canvas.drawText(text.toString(), getWidth() / 2 - textBounds.width() / 2,
                    getHeight() / 2 + h + drawablePadding / 2, textPaint);
            canvas.restore();
        }
    }

    /** desc:刷新按下状态颜色效果 */
    @Override
    public final void refreshDrawableState() {
        super.refreshDrawableState();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        this.refreshDrawableState();
    }

    public void setClickedColor(int clickedColor) {
        this.clickedColor = clickedColor;
        this.refreshDrawableState();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        this.refreshDrawableState();
    }

    /**
     * Applies only the selected tint; passing false leaves the current filter as it is.
     */
    public void setSelectedState(boolean isSelected) {
        // 根据颜色初始化颜色
        if (isSelected) {
            setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
        this.refreshDrawableState();
    }

    public void setState(int state) {
        // No refresh follows, so the forced state takes effect at the next drawableStateChanged.
        this.state = state;
    }

    public void setTextColor(ColorStateList textColorStateList) {
        this.textColorStateList = textColorStateList;

        // 刷新字体的颜色
        if (null != textColorStateList) {
            // Resolved against the current drawable state right away, so a new list shows without
            // waiting for a state change.
            int textColor = textColorStateList.getColorForState(getDrawableState(), 0);
            if (textColor != currentColor) {
                currentColor = textColor;
                invalidate();
            }
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        if (null != textPaint) {
            textPaint.setTextSize(textSize);
        }
    }

    public void setDrawablePadding(int drawablePadding) {
        this.drawablePadding = drawablePadding;
    }
}
