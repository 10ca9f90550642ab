/*
 * Shows a titled vertical list of SelectItem rows in a popup dialog. Callers fill the public
 * fields (adapter, title, items) before the first show, and onCreate then builds the content view
 * and attaches that adapter. onCreate runs only once per dialog, so later title changes have to be
 * written to titleView directly.
 */
package org.ixrotor.android.kit.srs.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melsabex.assistant.dadapter.recyclerview.TRecyclerView;

import ui.adapter.IndexedListAdapter;

import java.util.LinkedList;

import org.ixrotor.android.kit.srs.R;

import popup.BasePopupDialog;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_item_select);
        titleView = findViewById(R.id.id_popup_item_select_title_tv);
        // A null title shows as empty text.
        titleView.setText(title == null ? "" : title);
        recyclerView = findViewById(R.id.id_popup_item_select_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

}
