/*
 * Shared state for one dialog: its content, layout and resource ids, the button table, the
 * callback and the handler, and the views found once the window is built. installButtons turns the
 * button table into a row of equally wide buttons inside the window's button panel, or hides the
 * panel when there are none.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.ixrotor.android.kit.srs.R;

import listener.ButtonListener;

public final class DialogController {
	public Context context;
	public CharSequence title;
	public CharSequence message;
	public int iconRes, layoutRes;
	public boolean cancelable;
	public List inputFields;
	public HashMap results;
	public ButtonListener clickListener;
	/**
	 * Maps a button index to {label, Message or null}, as filled by CustomDialog.setButtons.
	 */
	public SparseArray buttons;
	public DialogCallback callback;
	public DialogHandler handler;
	public View customView;
	public int width, height;
	public int gravity;

	public TextView titleView, messageView;
	public ImageView iconView;
	public Window window;

	public final void installButtons() {
		final LinearLayout buttonVG = window.findViewById(R.id.buttonPanel);
		final SparseArray btnArr = buttons;
		// The buttons table must be non-null, since size() is called before the panel check.
		if (btnArr.size() > 0 && buttonVG != null) {
			final int numCount = btnArr.size();
			buttonVG.removeAllViews();
			// A zero width with weight 1 splits the row evenly; the same params object is reused
			// for every button.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1.0f;
			for (int i = 0; i < numCount; i++) {
				Button cusBtn;
				// keyAt walks the keys in ascending order, so buttons appear in index order.
				final Object[] btnParams = (Object[]) btnArr.get(btnArr.keyAt(i));
				cusBtn = new Button(context);
				cusBtn.setText((String) btnParams[0]);
				cusBtn.setSingleLine(true);
				cusBtn.setOnClickListener(clickListener);
				// The tag carries the button's Message, or null, for the click listener.
				cusBtn.setTag(btnParams[1]);
				final Resources resources = context.getResources();
				cusBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.ed_button_text_size));
				cusBtn.setEllipsize(TextUtils.TruncateAt.END);
				cusBtn.setTextColor(0xFF007CFF);
				cusBtn.setGravity(Gravity.CENTER);
				// With one button it gets the single background. With two, left then right. With
				// three, left, middle, right: the middle background applies only to buttons
				// strictly between first and last.
				if (i == 0 && 1 == btnArr.size()) {
					cusBtn.setBackgroundResource(R.drawable.ed_single_btn_selector);
				} else if (i == 0) {
					cusBtn.setBackgroundResource(R.drawable.ed_left_btn_selector);
				} else if (i > 0 && btnArr.size() > 2 && i < btnArr.size() - 1) {
					cusBtn.setBackgroundResource(R.drawable.ed_middle_btn_selector);
				} else if (btnArr.size() - 1 == i) {
					cusBtn.setBackgroundResource(R.drawable.ed_right_btn_selector);
				}
				// This padding is in raw pixels, not dp.
				cusBtn.setPadding(10, 10, 10, 10);
				buttonVG.addView(cusBtn, params);

				// 添加分隔线
				final View lineView = new View(context);
				lineView.setBackgroundColor(Color.parseColor("#b2b2b2"));
				// A 1px separator is added only after each button except the last, so n buttons
				// get n − 1 lines.
				if (i < btnArr.size() - 1 && btnArr.size() > 1) {
					final LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
					buttonVG.addView(lineView, lineParams);
				}
			}
			buttonVG.setVisibility(View.VISIBLE);
		} else if (buttonVG != null) {
			// With no buttons, the separator line above the panel is hidden together with the
			// panel.
			final View lineView = window.findViewById(R.id.line);
			if (lineView != null)
				lineView.setVisibility(View.GONE);

			buttonVG.setVisibility(View.GONE);
		}
	}
}
