/*
 * Handles every adapter change the same way: each range callback funnels into onChanged. That
 * method either toggles a TRecyclerView against its empty view or empties a SectionDecoration's
 * header cache, depending on the kind fixed at construction.
 */
package ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsabex.assistant.dadapter.recyclerview.TRecyclerView;

/**
 * Watches a list adapter's data. Kind 0 (for a SectionDecoration) drops the cached section headers;
 * kind 1 (for a TRecyclerView) shows the empty view instead of the list while it has no items.
 */
public final class DecorationCallback extends RecyclerView.AdapterDataObserver {
    public final Object target;
    public final int kind;

    public DecorationCallback(SectionDecoration decoration) {
        this(decoration, 0);
    }

    public DecorationCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged() {
        // The target must match its kind, because any kind other than 1 is cast to
        // SectionDecoration and a wrong pairing throws ClassCastException.
        if (kind == 1) {
            TRecyclerView recyclerView = (TRecyclerView) target;
            View emptyView = recyclerView.emptyView;
            // Without an empty view, the list's visibility is left alone.
            if (emptyView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // A missing adapter counts as empty. For example, 0 items shows the empty view and
                // hides the list, while 3 items does the reverse.
                boolean empty = adapter == null || adapter.getItemCount() == 0;
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
            }
        } else {
            SectionDecoration decoration = (SectionDecoration) target;
            if (decoration.headerCache != null) {
                // The cache is keyed by position, so the whole cache goes, not just the changed
                // entries.
                decoration.headerCache.clear();
            }
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        // The range is ignored because an insert, remove or move shifts the headers of every later
        // position, so a partial clear would leave stale entries.
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }
}
