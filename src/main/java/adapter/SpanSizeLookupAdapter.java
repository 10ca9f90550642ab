package adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Span sizes for a grid list: every item of the adapter takes one span.
 */
public final class SpanSizeLookupAdapter extends GridLayoutManager.SpanSizeLookup {
    public final RecyclerView.Adapter adapter;

    public SpanSizeLookupAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
