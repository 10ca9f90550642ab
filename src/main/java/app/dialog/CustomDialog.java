/*
 * A dialog whose content and behaviour come from a DialogController that must be assigned before
 * use. Setters store values on the controller, and onCreate builds the window from them in order:
 * title and icon, input fields, message, custom view, then buttons. Each button carries a Message
 * from the controller's handler. On a press, that handler collects the input texts and calls the
 * callback with the button index.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import org.ixrotor.android.kit.srs.R;

public final class CustomDialog extends Dialog {
	public static final int DEFAULT_STATE = 0;
	public int state;
	public DialogController controller;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Stored on the handler and passed to the callback as its first argument on every button
	 * press.
	 */
	public void setExtra(String arg) {
		controller.handler.data = arg;
	}

	public void setButtons(String[] btns) {
		final DialogController controller = this.controller;
		final int numCount = btns.length;
		for (int i = 0; i < numCount; i++) {
			// Each label is paired with a Message whose what is its index and whose obj is the
			// callback, or with null if no callback is set. Entries are keyed by index, so a later
			// call overwrites the same indexes.
			controller.buttons.put(i, new Object[]{btns[i], controller.callback != null ? controller.handler.obtainMessage(i, controller.callback) : null});
		}
		controller.installButtons();
	}

	public void setDialogWidth(int width) {
		controller.width = width;
		// Setting a width always resets the height to wrap content.
		controller.height= ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final DialogController controller = this.controller;
		final Window window = controller.window;
		// A window feature can only be requested before content is set, so this comes before
		// setContentView.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setContentView(controller.layoutRes);
		window.setLayout(controller.width, controller.height);
		final WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = controller.gravity;
		window.setAttributes(params);

		controller.titleView = window.findViewById(R.id.titleTextView);
		boolean hasTitle = false;
		boolean hasIcon = false;
		if (controller.titleView != null) {
			// The icon view is only looked up when the layout has a title view.
			controller.iconView = window.findViewById(R.id.iconImageView);
			// Set to the default, check whether to show the Title box
			if (controller.title != null) {
				controller.titleView.setText(controller.title);
				hasTitle = true;
			} else if (controller.titleView != null) {
				controller.titleView.setVisibility(View.GONE);
			}

			// Resource ids are positive, so 0 or less means no icon.
			if (controller.iconRes > 0 && controller.iconView != null) {
				controller.iconView.setImageResource(controller.iconRes);
				hasIcon = true;
			} else if (controller.iconView != null)
				controller.iconView.setVisibility(View.GONE);
		}

		// The top panel stays only when it shows a title or an icon
		if (!hasTitle && !hasIcon) {
			final View titleVG = window.findViewById(R.id.topPanel);
			if (titleVG != null)
				titleVG.setVisibility(View.GONE);
		}

		final Context context = controller.context;
		// Input fields replace everything the content panel held. Each becomes a
		// ClearableEditText, 40dp tall and matching the panel's width, with 5dp side margins.
		if (controller.inputFields != null && controller.inputFields.size() > 0) {
			final LinearLayout viewGroup = window.findViewById(R.id.contentPanel);
			if (viewGroup != null) {
				if (controller.inputFields.size() > 0) {
					LinearLayout.LayoutParams inputParams;
					InputField inputField;
					ClearableEditText editView;
					final int size = controller.inputFields.size();
					viewGroup.removeAllViews();

					for (int i = 0; i < size; i++) {
						inputField = (InputField) controller.inputFields.get(i);
						inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						inputParams.gravity = Gravity.CENTER_HORIZONTAL;

						inputParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
						inputParams.height = com.bumptech.glide.Utils.dp2px(context, 40);
						int edMargin = com.bumptech.glide.Utils.dp2px(context, 5);
						inputParams.leftMargin = edMargin;
						inputParams.rightMargin = edMargin;

						editView = new ClearableEditText(context, null, android.R.attr.editTextStyle);
						// This is called after construction, so the clear icon is read from
						// drawables the view already has, or the default is used.
						editView.initAttributes(context);
						editView.setBackgroundResource(R.drawable.ed_dialog_edittext_bg);
						final Resources resources = context.getResources();
						editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.ed_widget_text_height));
						editView.setHintTextColor(0xFFA0A0A0);
						editView.setGravity(Gravity.TOP | Gravity.LEFT);
						editView.setTextColor(0xFF646464);
						editView.setImeOptions(EditorInfo.IME_ACTION_NEXT);

						edMargin = com.bumptech.glide.Utils.dp2px(context, 5);
						int edMarginTop = com.bumptech.glide.Utils.dp2px(context, 10);
						editView.setPadding(edMargin, edMarginTop, edMargin, edMarginTop);
						editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						if (!TextUtils.isEmpty(inputField.hint))
							editView.setHint(inputField.hint);
						// The single-line calls come after setInputType and so take effect after
						// it.
						editView.setLines(1);
						editView.setSingleLine(true);
						if (!TextUtils.isEmpty(inputField.text)) {
							editView.setText(inputField.text);
							// The cursor is placed after the starting text.
							editView.setSelection(inputField.text.length());
						}

						editView.setLayoutParams(inputParams);
						if (inputField.focused)
							editView.requestFocus();

						// The edit view is kept on the field so DialogHandler can read its text
						// when a button is pressed.
						inputField.editView = editView;
						viewGroup.addView(editView);
					}

					viewGroup.setVisibility(View.VISIBLE);
				} else {
					viewGroup.setVisibility(View.GONE);
				}
			}
		}

		if (controller.message != null) {
			controller.messageView = window.findViewById(R.id.messageTextView);
			controller.messageView.setVisibility(View.VISIBLE);
			controller.messageView.setGravity(Gravity.CENTER);
			controller.messageView.setText(controller.message);

			// 计算弹出是否超出手机屏幕大小进行大小压缩
			final LinearLayout contentVG = window.findViewById(R.id.contentPanel);
			// 获取contentPanel高度
			contentVG.measure(0, 0);
			// Measuring with 0, 0 asks for the panel's natural height without limits.
			final int mContentHeight = contentVG.getMeasuredHeight();
			// 获取手机屏幕分辨率
			int[] widths = new int[2];
			DisplayMetrics displaysMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
			widths[0] = displaysMetrics.widthPixels;
			widths[1] = displaysMetrics.heightPixels;
			int mScreenHeight = widths[1];
			// 获取状态栏高度
			int mStatusBarHeight = 0;
			try {
				// The status bar height is read by reflection; any failure leaves it at 0.
				Class<?> dimenClz = Class.forName("com.android.internal.R$dimen");
				Object dimenObj = dimenClz.newInstance();
				int statusBarHeightId = Integer.parseInt(dimenClz.getField("status_bar_height").get(dimenObj).toString());
				mStatusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 得到最下面的按钮panel高度
			final int mButtonHeight = com.bumptech.glide.Utils.dp2px(context, 108.67F);

			// The space left for content is the screen height minus the status bar and the fixed
			// button panel. For example, 2000 − 60 − 326 = 1614, so a 1800px panel is capped at
			// 1614.
			int maxContentHeight = mScreenHeight - mStatusBarHeight - mButtonHeight;
			// 当弹出信息高度大于屏幕高度时，取出最大高度设置
			if (mContentHeight > maxContentHeight) {
				final ViewGroup.LayoutParams contentParams = contentVG.getLayoutParams();
				// The existing params object is changed in place.
				contentParams.height = maxContentHeight;
			}
		}

		if (controller.customView != null) {
			// A view can have only one parent, so it is detached from any earlier parent before
			// being added.
			ViewGroup viewGroup = (ViewGroup) controller.customView.getParent();
			if (viewGroup != null)
				viewGroup.removeView(controller.customView);

			viewGroup = window.findViewById(R.id.contentPanel);
			// The custom view replaces input fields or message views added above, because it runs
			// after them.
			viewGroup.removeAllViews();
			if (controller.customView.getLayoutParams() != null)
				viewGroup.addView(controller.customView);
			else
				viewGroup.addView(controller.customView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		// Buttons are installed last, once the window content exists.
		controller.installButtons();
	}

	/**
	 * The title is stored for onCreate and also applied right away if the view is already built.
	 */
	@Override public void setTitle(CharSequence title) {
		controller.title = title;
		if (controller.titleView != null)
			controller.titleView.setText(title);
	}
}
