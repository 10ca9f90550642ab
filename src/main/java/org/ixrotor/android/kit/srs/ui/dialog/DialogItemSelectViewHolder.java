/*
 * Binds one SelectItem row of a selection list. initView looks up the label and status views once
 * and makes the whole row clickable through this holder; refresh then writes each item's label and
 * selected flag into those views.
 */
package org.ixrotor.android.kit.srs.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsabex.assistant.dadapter.common.BaseViewHolder;
import com.melsabex.assistant.dadapter.common.DataItem;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.assistant.IKeep;

public class DialogItemSelectViewHolder extends BaseViewHolder implements IKeep {

    TextView mLabelTv;
    ImageView mSelectedStatuesIv;

    /**
     * The item is cast to SelectItem, so any other DataItem type throws. initView must already
     * have set the view fields.
     */
    public void refresh(DataItem item, int position, int itemCount, Object... data) {
        super.refresh(item, position, itemCount, data);
        SelectItem it = (SelectItem) item;
        mLabelTv.setText(it.label);
        mSelectedStatuesIv.setSelected(it.selected);
    }

    @Override
    public int getResId() {
        return R.layout.viewholder_item_select;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void initView(View rootView) {
        mLabelTv = rootView.findViewById(R.id.id_viewholder_item_select_label_tv);
        mSelectedStatuesIv = rootView.findViewById(R.id.id_viewholder_item_select_statue_iv);
        rootView.setOnClickListener(this);
    }
}
