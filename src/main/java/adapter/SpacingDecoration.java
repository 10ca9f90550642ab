/*
 * Gives each child a bottom offset of one density unit in pixels, except the adapter's last item.
 */
package adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a 1 dp gap below every list item but the last.
 */
public final class SpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A view with no adapter position yet (NO_POSITION) gets no gap; with 5 items only
        // positions 0 to 3 do.
        if (adapter != null && position != RecyclerView.NO_POSITION && position < adapter.getItemCount() - 1) {
            outRect.bottom = (int) view.getResources().getDisplayMetrics().density;
        }
    }
}
