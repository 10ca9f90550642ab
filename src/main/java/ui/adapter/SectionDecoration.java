/*
 * Draws section headers over a vertical RecyclerView, using header text from SectionHeaderProvider
 * cached by adapter position. getItemOffsets attaches the data observer to the current adapter and
 * leaves a bar-height gap above each section's first item. onDrawOver then paints headers into
 * those gaps through the renderer and pins the topmost one. headerCache, callback, renderer and
 * headerProvider are never created here, so they must all be set before the list lays out.
 */
package ui.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import section.SectionHeaderProvider;

/**
 * Section headers over a vertical list: a header above the first item of each section, and the
 * current section's header pinned at the top (pushed up by the next one).
 */
public final class SectionDecoration extends RecyclerView.ItemDecoration {
    /** Header text by adapter position; cleared by callback when the data changes. */
    public HashMap<Integer, String> headerCache;
    public DecorationCallback callback;
    public DecorationRenderer renderer;
    public SectionHeaderProvider headerProvider;
    public RecyclerView.Adapter observedAdapter;

    public String getHeader(int position) {
        String header = headerCache.get(position);
        // Null answers are not cached, so a position without a header asks the provider again on
        // each call.
        if (header == null) {
            header = headerProvider.getHeader(position);
            if (header != null) {
                headerCache.put(position, header);
            }
        }
        return header;
    }

    public boolean isFirstInSection(int position) {
        String header = getHeader(position);
        // For example, headers A, A, B make positions 0 and 2 section starts; a position with a
        // null header never starts one.
        return header != null && (position == 0 || !header.equals(getHeader(position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        observe(parent);
        renderer.measure(parent);
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offset.
        if (position != RecyclerView.NO_POSITION && isFirstInSection(position)) {
            // The gap equals the bar height, so a header drawn with its bottom at the child's top
            // fits exactly.
            outRect.top = renderer.height;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String header = getHeader(position);
            if (header == null) {
                continue;
            }
            if (i == 0) {
                // The top header stays pinned until the next section's header pushes it up.
                int bottom = Math.max(renderer.height, child.getTop());
                int next = position + 1;
                // If the next item starts a new section and the first child's bottom is within two
                // bar heights of the top, the bar's bottom follows that bottom. For example, with
                // height 28, child top -30 and bottom 20, the bottom becomes min(28, 20) = 20 and
                // the bar is drawn from -8 to 20.
                if (next < parent.getAdapter().getItemCount() && isFirstInSection(next) && child.getBottom() < renderer.height * 2) {
                    bottom = Math.min(bottom, child.getBottom());
                }
                renderer.draw(canvas, parent, header, bottom);
            } else if (isFirstInSection(position)) {
                // Later children draw only at section starts, into the gap that getItemOffsets
                // left above them.
                renderer.draw(canvas, parent, header, child.getTop());
            }
        }
    }

    private void observe(RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // The comparison is by identity, so a new adapter moves the observer over and drops
        // headers computed from the old data.
        if (adapter != observedAdapter) {
            if (observedAdapter != null) {
                observedAdapter.unregisterAdapterDataObserver(callback);
            }
            if (adapter != null) {
                adapter.registerAdapterDataObserver(callback);
            }
            observedAdapter = adapter;
            headerCache.clear();
        }
    }
}
