/*
 * Adapts a list of items to a RecyclerView with an A–Z plus # fast-scroll index. View creation,
 * view types, counts and item lookup are delegated to an ItemDataHelper. bindItem collapses
 * disabled items to zero height and, when they are enabled again, restores their stored height
 * before handing the item to the holder's binder. Section lookups match each item's key string
 * against the fixed labels. Every holder must be an ItemViewHolder, since binding and attach
 * events cast to it.
 */
package ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.appcompat.widget.ItemDataHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.melsabex.assistant.dadapter.common.BaseViewHolder;
import com.melsabex.assistant.dadapter.common.CacheKey;
import com.melsabex.assistant.dadapter.common.DataItem;
import com.melsabex.assistant.dadapter.common.ItemEventCallback;
import com.melsabex.assistant.dadapter.common.ItemMarker;

import contract.AdapterContract;
import app.recorder.pipeline.MediaUtils;

import java.util.HashMap;
import java.util.List;

public final class IndexedListAdapter extends RecyclerView.Adapter implements AdapterContract, SectionIndexer {

    /**
     * Owns the data list and view-holder map; every count, type and item query goes through it.
     */
    public final ItemDataHelper delegate;

    /**
     * Always 2 from the constructor, which makes new item views fill the parent's width and wrap
     * their height.
     */
    public final int layoutType;

    /**
     * 27 labels: the letters A to Z, then # as the last section.
     */
    public static final String[] sectionLabels = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    public final Object[] sections;

    public IndexedListAdapter(Context context, Object dataSource, List data, SparseArray viewHolders, ItemEventCallback eventCallback) {
        sections = sectionLabels;
        delegate = new ItemDataHelper(context, dataSource, data, viewHolders, eventCallback);
        layoutType = 2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The helper builds the holder for the view type; null means no holder was registered for
        // that type.
        ItemMarker holderObj = delegate.createViewHolder(parent, 2, viewType);
        if (holderObj == null) {
            throw new IllegalArgumentException("The viewType[" + viewType + "] not found," + "Please make sure you put the viewType[" + viewType + "] into adapter ViewHolder map");
        }
        if ((holderObj instanceof ItemViewHolder) == false) {
            throw new IllegalArgumentException("holder should instance of TRecyclerViewHolder but it's " + holderObj.getClass());
        }
        ItemViewHolder holder = (ItemViewHolder) holderObj;
        View holderView = holder.itemView;
        // Layout params are supplied only when the inflated view has none, so params from a layout
        // file are kept.
        if (holderView.getLayoutParams() == null) {
            final RecyclerView.LayoutParams layoutManagerParam;
            if (2 == layoutType) {
                layoutManagerParam = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutManagerParam = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            holderView.setLayoutParams(layoutManagerParam);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position, null);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItem((ItemViewHolder) holder, position, payloads);
    }

    @Override
    public final int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public final int getItemCount() {
        return delegate.getCount();
    }

    @Override
    public final long getItemId(int position) {
        // Positions inside the data use the item's stableId; an out-of-range position falls back
        // to the position itself as its id.
        if (position >= 0 && delegate.getCount() > position) {
            return ((DataItem) ((List) delegate.items).get(position)).stableId;
        }
        return position;
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ((ItemViewHolder) holder).binder.onViewAttachedToWindow();
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ((ItemViewHolder) holder).binder.onViewDetachedFromWindow();
    }

    @Override
    public final Object[] getSections() {
        return sections;
    }

    @Override
    public final int getPositionForSection(int section) {
        int position = 0;
        // Returns the first item whose key equals the section label, or 0 when the section index
        // is past the labels or no item matches.
        if (sections != null && section < sections.length) {
            int count = delegate.getCount();
            for (int i = 0; i < count; i++) {
                DataItem item = delegate.getItem(i);
                if (item.key != null && sections[section].equals(item.key.key)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public final int getSectionForPosition(int position) {
        int section = 0;
        DataItem item = delegate.getItem(position);
        CacheKey key = item.key;
        // Items without a key, or whose key is not a label, map to section 0; the match is
        // case-sensitive, so an item keyed "b" lands in section A.
        if (sections != null && key != null) {
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].equals(key.key)) {
                    section = i;
                    break;
                }
            }
        }
        return section;
    }

    public final void bindItem(ItemViewHolder holder, int position, List payloads) {
        DataItem item = delegate.getItem(position);
        final HashMap configMap = item.extras;
        if (item.enabled == false) {
            // Hidden items collapse to zero height; the original height is kept for later. A view
            // already collapsed keeps the height stored before.
            if (0 != holder.itemView.getLayoutParams().height) {
                configMap.put("ori_height", holder.itemView.getLayoutParams().height);
            }
            // Disabled items stop here and are not refreshed by the binder at all.
            holder.itemView.getLayoutParams().height = 0;
        } else {
            final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // The stored height may be a String or a Number; a String is parsed with the current
            // height as fallback, and with nothing stored the current height stays.
            final Object oriHeight = configMap.get("ori_height");
            int oriHeightValue = holder.itemView.getLayoutParams().height;
            if (oriHeight != null) {
                if (oriHeight instanceof String) {
                    oriHeightValue = MediaUtils.parseAsNumberType(oriHeight.toString(), oriHeightValue).intValue();
                } else if (oriHeight instanceof Number) {
                    oriHeightValue = ((Number) oriHeight).intValue();
                }
            }
            layoutParams.height = oriHeightValue;
            item = delegate.getItem(position);
            final int itemCount = delegate.getCount();
            BaseViewHolder binder = holder.binder;
            // The binder gets the payload list wrapped in a one-element array; the list is null
            // for a full bind.
            binder.refresh(item, position, itemCount, new Object[]{payloads});
        }
    }
}
