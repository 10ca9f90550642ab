package app.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import org.ixrotor.android.kit.srs.R;

/**
 * Edit text with a clear icon in the right drawable slot and an optional character cap.
 */
public final class ClearableEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
	public Drawable clearIcon;
	public boolean focused;
	public boolean clearable;
	public int maxLength;
	public String lastText;

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A layout's attributes can be read only while the view is built, so they are read here.
		final TypedArray attrArray = context.obtainStyledAttributes(attrs, AttrIds.editTextAttrs);
		clearable = attrArray.getBoolean(0, true);
		maxLength = attrArray.getInt(2, -1);
		attrArray.recycle();
	}

	private void setClearIconVisible(boolean visible) {
		final Drawable icon;
		if (visible && clearable) // 真打开清空按钮标开关，且存在输入内容才显示清空按钮
			icon = clearIcon;
		else
			icon = null;

		// Only the right drawable changes; the other three are kept as they are.
		this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], icon, getCompoundDrawables()[3]);
	}

	public final void initAttributes(Context context) {
		clearIcon = getCompoundDrawables()[2];
		final TypedArray attrArray = context.obtainStyledAttributes(null, AttrIds.editTextAttrs);
		// Indexes follow the order of AttrIds.editTextAttrs; if an attribute is missing, clearable
		// and the cap keep what the layout gave (else true and -1, meaning none).
		clearable = attrArray.getBoolean(0, clearable);
		final boolean hideInBlur = attrArray.getBoolean(1, true);
		maxLength = attrArray.getInt(2, maxLength);
		attrArray.recycle();

		// 获取 EditText 的 DrawableRight , 假如没有设置我们就使用默认的图片
		if (clearIcon == null)
			clearIcon = getResources().getDrawable(R.drawable.ed_delete_selector);

		// setCompoundDrawables needs explicit bounds, so the icon is given its intrinsic size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		// The icon starts hidden until the field has focus and text.
		setClearIconVisible(false);
		// onTextChanged overrides TextView's own, which runs on every edit, so this is not also
		// added as a text watcher (that would run it twice).
		setOnFocusChangeListener(this);
	}

	/**
	 * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	/**
	 * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 当我们按下的位置 在 EditText的宽度 -
	 * 图标到控件右边的间隔 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间隔之间我们就算点击了图标，
	 * 竖直方向就没有考虑
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			final boolean mustClear = event.getX() > getWidth() - getTotalPaddingRight() && event.getX() < getWidth() - getPaddingRight();
			if (mustClear)
				setText("");
		}
		// The event is still passed on, so normal editing and focus handling go on after a clear.
		return super.onTouchEvent(event);
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
		if (focused)
			setClearIconVisible(charSequence.length() > 0); // 真打开清空按钮标开关，且存在输入内容才显示清空按钮

		// A maxLength of 0 or less means no cap.
		if (maxLength > 0) {
			final int canInputCount = maxLength - charSequence.length();
			if (canInputCount < 0) {
				// Overflow restores the last accepted text, or the first maxLength chars if that
				// text is not exactly maxLength long. E.g. cap 5, "abc" pasted to "abcdefg" gives
				// "abcde"; setText calls this method again, and the shorter text ends the
				// recursion.
				if (null == lastText || lastText.length() != maxLength)
					lastText = charSequence.subSequence(0, maxLength).toString();

				setText(lastText);
				setSelection(maxLength);
			} else {
				// Text within the cap becomes the fallback for the next overflow.
				lastText = charSequence.toString();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void setClearableEnable(boolean enable) {
		clearable = enable;
	}

	public void setMaxCharCount(int maxCharCount) {
		maxLength = maxCharCount;
	}

	public void setTextString(String text) {
		if (null == text)
			return;

		final int editTextLen = text.length();
		int selectIndex;
		if (maxLength > 0) {
			// With a cap the cursor index is at most maxLength, e.g. cap 5 and 8 chars give 5, the
			// length left after onTextChanged trims the text.
			selectIndex = Math.min(maxLength, Math.max(0, editTextLen));
		} else {
			selectIndex = editTextLen;
		}
		setText(text);
		setSelection(selectIndex); // 设置光标
	}
}
