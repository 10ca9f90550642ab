/*
 * EditText that shows a clear icon on its right edge, can shake itself, and can cap its text
 * length. Focus changes and text changes both go through setClearIconVisible, which shows the icon
 * only when the field is focused, holds text and clearing is enabled. Releasing a tap inside the
 * icon's horizontal band empties the field unless the ClearCallback returns false. When
 * maxCharCount is positive, onTextChanged trims over-long input back to the cap, keeps the last
 * text that fit in lastText, and reports the remaining count to the TextChangeCallback.
 */
package org.dorlerio.android.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import org.ixrotor.android.kit.srs.R;

public class ExpandEditText extends EditText
        implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Right compound drawable from the layout, or the built-in selector when none is set; it is
     * shown and hidden by swapping it in and out of the right slot.
     */
    private Drawable clearIcon;

    private boolean clearable;

    private boolean showEmptyAnimation;

    private ClearCallback clearCallback;

    private boolean hasFocus;

    /**
     * Positive values cap the text length; zero or negative values, including the default of -1,
     * turn the cap off.
     */
    private int maxCharCount;

    /**
     * Last text seen within the cap, used to restore the field when an edit pushes it past the
     * cap.
     */
    private String lastText;

    private TextChangeCallback textChangeCallback;

    public ExpandEditText(Context context) {
        this(context, null);
    }

    public ExpandEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ExpandEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * CycleInterpolator turns the 0 to 10 px move into counts sine cycles over 1000 ms, so the
     * view swings between -10 and +10 px and ends back at 0.
     */
    private static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Index 2 is the right drawable, in left, top, right, bottom order.
        clearIcon = getCompoundDrawables()[2];
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandEditText);

        clearable = typedArray.getBoolean(
                R.styleable.ExpandEditText_isShowClearButton, true);
        showEmptyAnimation = typedArray.getBoolean(
                R.styleable.ExpandEditText_isShowEmptyAnimation, true);
        maxCharCount = typedArray.getInt(
                R.styleable.ExpandEditText_maxCharCount, -1);

        // All attributes are read before recycle, because the TypedArray must not be used after
        // it.
        typedArray.recycle();

        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(
                    R.drawable.ed_delete_selector);
        }
        // setCompoundDrawables uses the drawable's own bounds, so without this the icon would have
        // no size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);
        // onTextChanged overrides TextView's own, which runs on every edit, so this is not also
        // added as a text watcher (that would run it twice).
        setOnFocusChangeListener(this);
    }

    /**
     * Only the right slot changes and the other three drawables are passed back as they are;
     * clearable is checked here, so turning it off hides the icon even when isVisible is true.
     */
    private void setClearIconVisible(boolean isVisible) {
        Drawable rightIcon = (isVisible && clearable) ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], rightIcon,
                getCompoundDrawables()[3]);
    }

    public void playEmptyAnimation() {
        if (showEmptyAnimation) {
            startAnimation(createShakeAnimation(5));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored so onTextChanged knows whether to show the icon, because edits made while
        // unfocused must not reveal it.
        this.hasFocus = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    /**
     * Runs for every change, including the setText calls below, so a trim re-enters this method
     * with text exactly at the cap, which updates lastText and reports 0 left.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
        if (maxCharCount > 0) {
            int leftCount = maxCharCount - s.length();
            if (leftCount < 0) {
                // Over the limit: fall back to the last text that fit
                if (lastText != null && lastText.length() == maxCharCount) {
                    setText(lastText);
                    // Puts the cursor after the last kept char.
                    setSelection(maxCharCount);
                    return;
                }
                String truncated = s.subSequence(0, maxCharCount).toString();
                lastText = truncated;
                setText(truncated);
                setSelection(maxCharCount);
            } else {
                lastText = s.toString();
                if (textChangeCallback != null) {
                    textChangeCallback.onChanged(maxCharCount, leftCount);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clearing happens on release, and only while the icon is shown, that is, while the right
        // drawable slot is filled.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The icon sits in the strip between the total right padding (drawable plus
                // padding) and the plain right padding; for example, width 300, total padding 60
                // and padding 10 give a hit band of x between 240 and 290, and y is not checked.
                boolean isInnerWidth = (event.getX() > (getWidth()
                        - getTotalPaddingRight()))
                        && (event.getX() < (getWidth() - getPaddingRight()));

                if (isInnerWidth) {
                    // With no callback the text is always cleared; otherwise the callback's return
                    // value decides.
                    if (clearCallback == null
                            || clearCallback.onClear(ExpandEditText.this)) {
                        setText("");
                    }
                }
            }
        }
        // The event still reaches EditText, so its cursor and focus handling also run after a
        // clear.
        return super.onTouchEvent(event);
    }

    public void setClearCallBack(ClearCallback clearCallBack) {
        clearCallback = clearCallBack;
    }

    /**
     * The icon is not refreshed here; the new value takes effect on the next focus or text change.
     */
    public void setClearableEnable(boolean enabled) {
        clearable = enabled;
    }

    /**
     * Existing text is not trimmed until the next edit.
     */
    public void setMaxCharCount(int maxCharCount) {
        this.maxCharCount = maxCharCount;
    }

    public void setTextChangeCallBack(TextChangeCallback callback) {
        textChangeCallback = callback;
    }

    /**
     * A null label is ignored, and the cursor is clamped to the cap because setText may already
     * have trimmed the text in onTextChanged; for example, a cap of 5 and label "abcdefgh" leave
     * "abcde" with the cursor at 5.
     */
    public void setTextString(String label) {
        if (label == null) {
            return;
        }
        int pos = label.length();
        if (maxCharCount > 0) {
            pos = Math.min(maxCharCount, Math.max(0, pos));
        }
        setText(label);
        setSelection(pos);
    }

    /**
     * Return true to let the clear go ahead, false to keep the text.
     */
    public interface ClearCallback {
        boolean onClear(ExpandEditText editText);
    }

    /**
     * Receives the cap and how many chars are still free; it is called only while the cap is
     * positive and not exceeded.
     */
    public interface TextChangeCallback {
        void onChanged(int maxCharCount, int leftCount);
    }
}
