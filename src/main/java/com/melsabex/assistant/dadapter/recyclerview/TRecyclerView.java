/*
 * RecyclerView subclass that keeps emptyObserver registered on whichever adapter is set, and fires
 * its onChanged whenever the adapter or emptyView changes.
 */
package com.melsabex.assistant.dadapter.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.DecorationCallback;

import u5.BaseRecyclerView;

public class TRecyclerView extends BaseRecyclerView {

    public View emptyView;
    public final DecorationCallback emptyObserver = new DecorationCallback(this,1);

    public TRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onAttachedToWindow() {
        try {
            // If the parent's attach logic throws, the exception is swallowed and fast scroll is
            // turned off instead.
            super.onAttachedToWindow();
        } catch(Exception e) {
            this.setFastScrollEnabled(false);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Read before super.setAdapter replaces it, so the observer is removed from the outgoing
        // adapter and not left attached to it.
        RecyclerView.Adapter oldAdapter = getAdapter();
        // 解除之前注册的 observer
        if (null != oldAdapter && emptyObserver != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }

        super.setAdapter(adapter);
        // 注册 observer
        if (null != adapter) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }

        // Runs even when the new adapter is null, so onChanged sees every adapter swap.
        emptyObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        emptyObserver.onChanged();
    }
}
