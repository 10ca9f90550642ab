package org.ixrotor.android.kit.srs.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.melsabex.assistant.dadapter.recyclerview.TRecyclerView;

import ui.adapter.IndexedListAdapter;

import java.util.LinkedList;

import popup.BasePopupDialog;

/**
 * Fields are set by the host. The adapter is built over items, so refill that list rather than
 * replacing it.
 */
public final class ItemSelectPopup extends BasePopupDialog {

    public TextView titleView;
    public TRecyclerView recyclerView;
    public LinkedList<SelectItem> items;
    public IndexedListAdapter adapter;
    public String title;
    public SelectItem selectedItem;
    public SelectListener listener;

    public ItemSelectPopup(Context context, int resId) {
        super(context, resId);
    }

}
