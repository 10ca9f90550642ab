/*
 * Holds an item view together with the binder that the adapter refreshes and notifies of attach
 * and detach.
 */
package ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsabex.assistant.dadapter.common.BaseViewHolder;
import com.melsabex.assistant.dadapter.common.ItemMarker;

public final class ItemViewHolder extends RecyclerView.ViewHolder implements ItemMarker {

    public BaseViewHolder binder;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
