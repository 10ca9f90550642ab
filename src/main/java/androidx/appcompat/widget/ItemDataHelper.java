package androidx.appcompat.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melsabex.assistant.dadapter.common.BaseViewHolder;
import com.melsabex.assistant.dadapter.common.DataItem;
import com.melsabex.assistant.dadapter.common.ItemEventCallback;
import com.melsabex.assistant.dadapter.common.ItemMarker;

import java.util.List;

import ui.adapter.ItemViewHolder;

/**
 * The data helper behind the app's list adapters (RecyclerView and ListView): holds the items, the
 * view holder class of each view type, the host and the event callback, and builds the holders.
 */
public final class ItemDataHelper {
    public final Context context;
    /** The object handed to every holder as its host. */
    public Object host;
    /** When set, handed to every new holder as its tag. */
    public Object target;
    /** The items (a List of DataItem). */
    public Object items;
    public final SparseArray<Class> holderClasses;
    public final ItemEventCallback callback;

    public ItemDataHelper(Context context, Object host, List items, SparseArray<Class> holderClasses, ItemEventCallback callback) {
        this.context = context;
        this.host = host;
        this.items = items;
        this.holderClasses = holderClasses;
        this.callback = callback;
    }

    /** The item at a position. */
    public DataItem getItem(int position) {
        return (DataItem) ((List) items).get(position);
    }

    /** The number of items. */
    public int getCount() {
        return items == null ? 0 : ((List) items).size();
    }

    /** The view type of the item at a position. */
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    /**
     * A RecyclerView holder (holderType {@link BaseViewHolder#TYPE_RECYCLEVIEW_HOLDER}) for the
     * view type, or null when no holder class is registered for it.
     */
    public ItemMarker createViewHolder(ViewGroup parent, int holderType, int viewType) {
        BaseViewHolder binder = newHolder(parent, viewType);
        if (binder == null || holderType != BaseViewHolder.TYPE_RECYCLEVIEW_HOLDER) {
            return null;
        }
        ItemViewHolder holder = new ItemViewHolder(binder.getView(LayoutInflater.from(context), parent));
        holder.binder = binder;
        return holder;
    }

    /**
     * A new holder of the class registered for the view type, bound to the context, host and
     * callback, with its view built; null when no class is registered.
     */
    public BaseViewHolder newHolder(ViewGroup parent, int viewType) {
        Class holderClass = holderClasses == null ? null : holderClasses.get(viewType);
        if (holderClass == null) {
            return null;
        }
        BaseViewHolder binder;
        try {
            binder = (BaseViewHolder) holderClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the view holder " + holderClass, e);
        }
        binder.setContext(parent != null ? parent.getContext() : context);
        binder.setHost(host);
        binder.setEventCallBack(callback);
        if (target != null) {
            binder.setTag(target);
        }
        binder.getView(LayoutInflater.from(binder.getContext()), parent);
        return binder;
    }
}
