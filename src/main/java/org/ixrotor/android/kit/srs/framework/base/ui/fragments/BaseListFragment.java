/*
 * Base for list screens built on a TRecyclerView with a shared load-state view. restoreState
 * creates the empty/loading/error holder, the backing LinkedList and the IndexedListAdapter.
 * initView then attaches a vertical LinearLayoutManager, spacing decoration and that adapter, and
 * places the holder's view beside the list. onViewCreated finally asks the subclass to fill a
 * LoadResult. Subclasses supply the view types and load settings and may override the item
 * callbacks, which do nothing here.
 */
package org.ixrotor.android.kit.srs.framework.base.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.IndexedListAdapter;
import adapter.SpacingDecoration;
import adapter.SpanSizeLookupAdapter;

import com.melsabex.assistant.dadapter.common.DataItem;
import com.melsabex.assistant.dadapter.common.EmptyViewHelper;
import com.melsabex.assistant.dadapter.recyclerview.TRecyclerView;

import app.result.LoadResult;

import loadstate.LoadStateHolder;

import java.util.LinkedList;

import org.ixrotor.android.kit.srs.R;

import app.update.ApkUpdateTarget;

public abstract class BaseListFragment<VI extends DataItem> extends BaseFragment {

    public IndexedListAdapter adapter;

    /**
     * This is the list object passed to the adapter in restoreState; assigning a new list to the
     * field would not reach the adapter.
     */
    public LinkedList dataList;
    public LoadStateHolder emptyView;

    public abstract void applyLoadConfig(final LoadResult out);

    /**
     * Called once per restoreState, and the result is handed to the adapter constructor.
     */
    public abstract SparseArray createViewTypes();

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_base_list_common;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The result starts with start set to -1 before the subclass fills it; this method does
        // not read it afterwards.
        final LoadResult out = new LoadResult();
        out.start = -1;
        applyLoadConfig(out);

    }

    /**
     * initView reads adapter and emptyView, so restoreState must already have run; otherwise
     * emptyView.state throws NullPointerException.
     */
    @Override
    public void initView(final View root, final Bundle savedInstanceState) {
        super.initView(root,savedInstanceState);

        final TRecyclerView rv = root.findViewById(R.id.id_fragment_base_rv);

        rv.setFastScrollEnabled(false);
        rv.setHasFixedSize(true);

        final RecyclerView.LayoutManager lm;
        // Rows are laid out in a single vertical column.
        lm = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) lm).setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(lm);

        rv.addItemDecoration(new SpacingDecoration());

        /* 配置spanSize */
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new SpanSizeLookupAdapter(adapter));
        }

        rv.setAdapter(adapter);

        // Puts the holder in state 1, the same default loadStateHolderFactory applies, calling
        // applyState only when the state actually changes.
        if (1 != emptyView.state) {
            emptyView.state = 1;
            emptyView.applyState(1);
        }

        /* 空view */
        EmptyViewHelper helper = emptyView;
        ViewParent parent = rv.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) parent;
            View stateView = helper.view;
            if (stateView != null) {
                // A View can have only one parent, so the state view is removed from any earlier
                // container before addView; without this, addView throws IllegalStateException,
                // for example on a second initView with the same holder.
                ViewParent oldParent = stateView.getParent();
                if (oldParent != null && oldParent instanceof ViewGroup) {
                    ((ViewGroup) oldParent).removeView(helper.view);
                }
                helper.view.setVisibility(View.GONE);
                // Added to the RecyclerView's own parent with the RecyclerView's layout params, so
                // it takes the same place in that container.
                container.addView(helper.view, rv.getLayoutParams());
                rv.setEmptyView(helper.view);
            }
        }

        /* 子类拿到有效rv再去设置配置 */
        onRecyclerReady(rv);

    }

    /**
     * Called at the end of initView, after the adapter and empty view are attached, so overrides
     * get a fully wired list.
     */
    public void onRecyclerReady(TRecyclerView rv){

    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        //构建空view
        emptyView = loadStateHolderFactory(getContext());

        dataList = new LinkedList<>();
        SparseArray sa = createViewTypes();

        ApkUpdateTarget uiConfig = new ApkUpdateTarget(this);
        // The fragment is passed to the adapter as its callback target and also set as the
        // delegate's host; ApkUpdateTarget wraps this fragment as well.
        adapter = new IndexedListAdapter(getContext(), this, dataList, sa, uiConfig);
        adapter.delegate.host = this;

    }

    /**
     * Builds the state view in code: a vertical, centred LinearLayout holding an image and a text
     * line, with ids, colour and small text size from resources; the loading and empty texts come
     * from string resources while the error text is fixed.
     */
    private static LoadStateHolder loadStateHolderFactory(final Context context){
        LoadStateHolder s = new LoadStateHolder();

        final String loadTxt = context.getString(R.string.ev_load_text);
        final String emptyTxt = context.getString(R.string.ev_load_text_no_data);
        final String errTxt = "获取数据失败，点击重试~";

        s.loadingText = loadTxt;
        s.emptyText = emptyTxt;
        s.errorText = errTxt;

        {
            s.rootView = new LinearLayout(context);
            s.rootView.setId(R.id.id_dev_root_view);
            s.rootView.setOrientation(LinearLayout.VERTICAL);
            s.rootView.setGravity(Gravity.CENTER);
            {
                s.imageView = new ImageView(context);
                s.imageView.setId(R.id.id_dev_image_view);
                s.rootView.addView(s.imageView);
            }
            {
                s.textView = new TextView(context);
                s.textView.setId(R.id.id_dev_text_view);
                s.textView.setGravity(Gravity.CENTER);
                s.textView.setTextColor(context.getResources().getColor(R.color.gc_light_black));
                float textSize = context.getResources().getDimension(R.dimen.main_text_size_small);
                s.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
                s.rootView.addView(s.textView);
            }

            View emptyView = s.rootView;
            s.view = emptyView;

            if (emptyView != null) {
                // The holder itself is the click listener, so taps on the state view go to
                // LoadStateHolder's own handler.
                emptyView.setOnClickListener(s);
            }
        }

        final int defState = 1;
        if (defState != s.state) {
            s.state = defState;
            s.applyState(defState);
        }
        return s;
    }

    public void onBindItem(View view, DataItem current) {

    }

    /**
     * @param item item
     */
    public void onItemClick(final DataItem item) {

    }

    /**
     * @param item item
     */
    public void onItemLongClick(final DataItem item) {

    }

    /**
     * A click on a child view of an item.
     */
    public void onItemChildClick(final View view, final DataItem item) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
