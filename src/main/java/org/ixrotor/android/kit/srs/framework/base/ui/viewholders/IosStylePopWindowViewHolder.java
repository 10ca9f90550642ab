/*
 * Binds a PopItem to one row of a popup list, setting its label, background, optional left and
 * right icons and text color. initView must run first to look up the four views from this.view.
 * refresh then reads the item and takes the row background from the item's own resource or,
 * failing that, from the row's position in the list. The value -1 in any resource field means "not
 * set".
 */
package org.ixrotor.android.kit.srs.framework.base.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsabex.assistant.dadapter.common.BaseViewHolder;
import com.melsabex.assistant.dadapter.common.DataItem;

import popup.PopItem;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.assistant.IKeep;

import app.base.App2;

public class IosStylePopWindowViewHolder extends BaseViewHolder implements IKeep {

    ImageView leftIv;
    ImageView rightIv;
    TextView  labelTv;
    LinearLayout rootLayout;

    @Override
    public void refresh(DataItem dataItem, int position, int total, Object... extra) {
        super.refresh(dataItem, position, total);
        if (dataItem != null && dataItem instanceof PopItem) {
            PopItem item = (PopItem) dataItem;
            // The label is only overwritten when the text has at least one non-whitespace
            // character; for null, empty or blank text such as "  " the TextView keeps whatever it
            // showed before.
            boolean all_spaces = true;
            if (item.text == null || item.text.length() == 0) {
                all_spaces = true;
            } else {
                for (int i = 0; i < item.text.length(); ++i) {
                    if (!Character.isWhitespace(item.text.charAt(i))) {
                        all_spaces = false;
                        break;
                    }
                }
            }
            //text
            if (!all_spaces)
                labelTv.setText(item.text);
            //bg
            if (-1 != item.bgRes) {
                rootLayout.setBackgroundResource(item.bgRes);
            } else {
                // With no explicit background the shape follows the position: a lone row gets the
                // single selector, and with total 3 the positions 0, 1 and 2 get the top, middle
                // and bottom selectors.
                if (total == 1)
                    rootLayout.setBackgroundResource(R.drawable.popwindow_ios_style_item_single_selector);
                else {
                    if (0 == position) {//top
                        rootLayout.setBackgroundResource(R.drawable.popwindow_item_top_selector);
                    }
                    else if (total - 1 == position) {
                        rootLayout.setBackgroundResource(R.drawable.popwindow_item_bottom_selector);
                    }
                    else {
                        rootLayout.setBackgroundResource(R.drawable.popwindow_item_midle_selector);
                    }
                }
            }
            //icons
            if (-1 != item.leftIconRes) {
                leftIv.setImageResource(item.leftIconRes);
                leftIv.setVisibility(View.VISIBLE);
            } else
                leftIv.setVisibility(View.GONE);
            // The color resource is resolved through the application's Resources; with -1 the
            // current text color is left as it is.
            if (-1 != item.textColorRes)
                labelTv.setTextColor(App2.instance.getResources().getColor(item.textColorRes));
            if (-1 != item.rightIconRes) {
                rightIv.setImageResource(item.rightIconRes);
                rightIv.setVisibility(View.VISIBLE);
            } else
                rightIv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getResId() {
        return R.layout.popwindow_common_bottom_up_items;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void initView(View view) {
        // The views are looked up on this.view, the holder's own view field, not on the view
        // argument.
        leftIv = this.view.findViewById(R.id.pop_iv_left);
        rightIv = this.view.findViewById(R.id.pop_iv_right);
        labelTv = this.view.findViewById(R.id.pop_tv);
        rootLayout = this.view.findViewById(R.id.pop_window_item_bg);
    }

}
