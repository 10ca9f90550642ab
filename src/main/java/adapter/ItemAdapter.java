/*
 * Feeds a ListView from an ItemDataHelper: counts, items and view types pass through to the
 * helper, and getView maps each row view to its holder in cache so recycled rows are refreshed,
 * not rebuilt. Both public fields must be set before rows are asked for.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.ItemDataHelper;

import com.melsabex.assistant.dadapter.common.BaseViewHolder;

import java.util.Map;

/**
 * A ListView adapter over an ItemDataHelper: one view holder per row view, refreshed with the
 * item, its position and the item count.
 */
public class ItemAdapter extends BaseAdapter {
    public Map cache;
    public ItemDataHelper delegate;

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, so no registered holder classes still gives 1.
        return Math.max(1, delegate.holderClasses.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = convertView == null ? null : (BaseViewHolder) cache.get(convertView);
        if (holder == null) {
            holder = delegate.newHolder(parent, getItemViewType(position));
            convertView = holder.getView(null, parent);
            cache.put(convertView, holder);
        }
        // Runs for new and reused rows alike, so a recycled row shows the current position's item.
        holder.refresh(delegate.getItem(position), position, getCount());
        return convertView;
    }
}
