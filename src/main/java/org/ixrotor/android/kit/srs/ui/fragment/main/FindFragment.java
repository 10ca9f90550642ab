/*
 * Shows a paged, two-column grid of online media headed by an ad item, with pull-to-refresh and
 * loading driven by scrolling. initData creates the list, footer, ad item and adapter, and
 * setupRecyclerView uses them, so initData must have run before bindViews. initViews asks both for
 * ads and for media; responses come back through dispatchTask, which sends page data to
 * appendItems and ads to showAds. Requests here carry no sort order, and every page response is
 * handled.
 */
package org.ixrotor.android.kit.srs.ui.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.melsabex.assistant.dadapter.base.AdapterItem;
import com.melsabex.assistant.dadapter.base.BaseHolder;
import com.melsabex.assistant.dadapter.base.LoadMoreItem;
import com.melsabex.assistant.dadapter.base.PageState;
import com.melsabex.assistant.dadapter.recyclerview.TRecyclerAdapter;
import com.melsabex.assistant.dadapter.recyclerview.TRecyclerView;
import com.melsabex.assistant.mvcs.aidl.Task;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.domain.entity.AResponse;
import org.ixrotor.android.kit.srs.domain.entity.TOnlineMedia;
import org.ixrotor.android.kit.srs.domain.entity.bmob.Ads;
import org.ixrotor.android.kit.srs.domain.item.AdsItem;
import org.ixrotor.android.kit.srs.ui.fragment.BaseFragment;
import org.ixrotor.android.kit.srs.ui.holder.AdsBannerHolder;
import org.ixrotor.android.kit.srs.ui.holder.LoadMoreHolder;
import org.ixrotor.android.kit.srs.ui.holder.MediaItemHolder;
import org.ixrotor.android.kit.srs.ui.view.EmptyStateView;
import org.ixrotor.android.kit.srs.util.ToastUtil;
import org.ixrotor.kit.ui.pulltorefreshview.PullToRefreshView;

/**
 * 发现界面
 *
 * @see com.melsabex.assistant.dadapter.recyclerview.TRecyclerAdapter
 * @see com.melsabex.assistant.dadapter.base.AdapterItem
 * @see com.melsabex.assistant.dadapter.base.PageState
 * @see com.melsabex.assistant.dadapter.base.BaseHolder
 * @see com.melsabex.assistant.dadapter.base.BaseHolder.OnItemClickListener
 *
 */
public class FindFragment extends BaseFragment {
	private List<AdapterItem> items;
	private TRecyclerAdapter adapter;
	private TRecyclerView recyclerView;
	private PullToRefreshView refreshView;
	private LoadMoreItem loadMoreItem;
	private EmptyStateView placeholderView;

	private AdsItem adsItem;

	/**
	 * Sent with each request and replaced by the values in every successful response.
	 */
	private int pageSize = 24;
	private int pageNo = 1;
	/**
	 * True while the last page came back full; more pages are only requested while it holds.
	 */
	private boolean hasMore = true;

	public FindFragment(){}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_find;
	}

	@Override
	public void bindViews(Bundle savedInstanceState, View rootView) {
		recyclerView = findView(recyclerView, rootView, R.id.id_fragment_find_rv);
		refreshView = findView(refreshView, rootView, R.id.id_fragment_find_root_prv);
		setupRecyclerView();
		setupRefresh();
	}

	@Override
	public boolean dispatchTask(Task task) {
		if ("action_http_data_source".equals(task.getKey())){
			if(305 == task.getIndex()){
				// Ended for every page response, whether it succeeded or failed.
				refreshView.setRefreshComplete(11);

				if (1 == task.getPosition()) {
					AResponse respData = (AResponse)task.payload;
					pageNo = respData.getPageNo();
					pageSize = respData.getPageSize();
					// A full page suggests more remain: 24 of 24 keeps the footer visible, while
					// fewer hides it and stops further loading.
					hasMore = respData.getRealSize()==respData.getPageSize();
					if(hasMore) {
						loadMoreItem.setVisible(true);
					} else {
						loadMoreItem.setVisible(false);
					}
					// Page 1 rebuilds the list around the ad item and footer, and later pages
					// append. A false return means no notify happened, so the footer is refreshed
					// on its own.
					if (!appendItems((List) respData.getListData(), pageNo == 1 ? false : true)) {
						adapter.refreshItem(loadMoreItem);
					}
					// Leaving state 1 reopens scroll loading.
					loadMoreItem.setState(2);
				} else if (2 == task.getPosition()) {
					// With no rows the whole view shows the error state; otherwise only the footer
					// shows state 3 and a toast appears.
					if(items.size() == 0) {
						placeholderView.showError();
					} else {
						loadMoreItem.setState(3);
						// the failed page is asked for again on the next scroll
						pageNo = Math.max(1, pageNo - 1);
						ToastUtil.show("\u670d\u52a1\u5668\u7d2f\u8db4\u4e0b\u4e86\uff0c\u4f11\u606f\u4e00\u4e0b\u518d\u8bd5~");
					}
				}
			}
		} else if("action_ads".equals(task.getKey())){
			if(321 == task.getIndex()){
				if(1 == task.getPosition()){
					List<Ads> data = (List<Ads>)task.payload;
					showAds(data);
				}
			}
		}
		return super.dispatchTask(task);
	}

	/**
	 * After any first page the ad item sits at position 0, so notifying position 0 redraws it with
	 * the new ads; a null or empty list keeps the old ones.
	 */
	private void showAds(List<Ads> adses){
		if(adses!=null && adses.size()>0){
			adsItem.clear();
			for(Ads item : adses){
				adsItem.addAd(item.getImg(), item.getTitle(), item.getUrl());
			}
			adapter.notifyItemChanged(0);
		}
	}

	/**
	 * First page of 24: the list becomes ad item plus footer, index and start are 1, rows fill
	 * 1..24 and the footer moves to 25, and start 1 redraws all. Page 2: size 26, start 25, rows
	 * fill 25..48, and an insert of 24 at 25 is notified.
	 */
	private boolean appendItems(List<TOnlineMedia> data, boolean isNext){
		if(items == null){
			return false;
		}
		boolean res = false;
		if(data!=null && data.size()>0){
			if(!isNext) {
				items.clear();
				items.add(adsItem); // add a adsItem
				items.add(loadMoreItem);
			}

			// Rows always go between the ad item and the trailing footer.
			int index = Math.max(0, items.size()-1);
			int start = index;
			for(int i=0; i<data.size(); i++){
				items.add(index, data.get(i));
				index++;
			}
			// Start is 1 right after a reset, when the ad item is the only row ahead of the
			// footer.
			if(1 == start){
				adapter.notifyDataSetChanged();
			} else {
				adapter.notifyItemRangeInserted(start, index - start);
				adapter.notifyItemRangeChanged(start, items.size() - index + start);
			}

			res = true;
		}

		// An empty list after an answer with no rows shows the empty state.
		if(items.size() == 0) {
			placeholderView.showEmpty();
			res = true;
		}
		return res;
	}

	private void setupRecyclerView(){
		recyclerView.setFastScrollEnabled(false);
		recyclerView.setHasFixedSize(true);

		// Two columns; the ad item and footer span both.
		GridLayoutManager manager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(manager);

		adapter.bindRecyclerView(recyclerView);

		placeholderView.attachTo(recyclerView);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// GridLayoutManager extends LinearLayoutManager, so this cast holds.
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int currLastItemPos = manager.findLastVisibleItemPosition();
				int totalCount = manager.getItemCount();
				// Only downward scrolls count; with 50 items loading starts once position 46 is
				// visible.
				boolean isSlidingUpwards = dy > 0;
				if (isSlidingUpwards) {
					// start loading the next page a few items before the end
					if(currLastItemPos >= totalCount-4) {
						// Blocks a second request while one is pending, since state 1 is set right
						// after sending.
						if(loadMoreItem.getState() == 1) {
							return;
						}

						if(hasMore) {
							loadNextPage();
							loadMoreItem.setState(1);
						}
					}
				}
			}
		});
	}

	private void setupRefresh(){
		refreshView.setPullRefreshType(12);
		refreshView.attachViews(null, recyclerView);
		refreshView.setmScrollInterface(new PullToRefreshView.ScrollInterface(){
			@Override
			public void onPullAction(PullToRefreshView pullToRefreshView, int type) {
				/* PullRefresh */
				if(14==type) {
					// Only pull type 14 reloads, and it restarts at page 1.
					refreshData();
				}
			}

			@Override
			public void onPullStateChanged(PullToRefreshView pullToRefreshView, int i) {

			}
		});
	}

	private void refreshData(){
		pageNo = 1;
		onDataReady(null);
	}

	/**
	 * Advanced before sending; a failure steps it back so the same page is retried on the next
	 * scroll.
	 */
	private void loadNextPage(){
		pageNo += 1;
		onDataReady(null);
	}

	@Override
	protected void initData(@Nullable Bundle bundle) {
		placeholderView = new EmptyStateView(getContext());
		placeholderView.setOnStateClickListener(new PageState.OnStateClickListener() {
			@Override
			public void onStateClick(int i) {
				// Only the error state retries, resending the current page and showing loading.
				if(PageState.STATE_ERROR == i){
					onDataReady(null);
					placeholderView.showLoading();
				}
			}
		});

		items = new ArrayList<>();
		loadMoreItem = new LoadMoreItem();
		loadMoreItem.setItemOccupiedCellNumber(2);
		// Hidden until a full page arrives.
		loadMoreItem.setVisible(false);

		// Test data
		adsItem = new AdsItem();
		adsItem.setItemOccupiedCellNumber(2);
		// Shown until showAds replaces it with received ads.
		adsItem.addAd("http://images.example/banner/banner_funny.png", "test1", "");

		// 添加布局
		SparseArray layoutClasses = new SparseArray<>();
		// Maps view-type keys to holders: 100 for the ad banner, 0 for media rows, and the
		// remaining key for the footer.
		layoutClasses.put(100, AdsBannerHolder.class);
		layoutClasses.put(0, MediaItemHolder.class);
		layoutClasses.put(28768452, LoadMoreHolder.class);
		adapter = new TRecyclerAdapter(getContext(), items, layoutClasses, new BaseHolder.OnItemClickListener<TOnlineMedia>() {
			@Override
			public boolean onItemClick(View v, TOnlineMedia tOnlineMedia, int position) {
				return true;
			}
		});
	}

	@Override
	protected void onDataReady(Object o) {
		// Unlike the per-order pages, no sort order is sent.
		sendMessage("action_http_data_source", 305, Integer.valueOf(pageNo), Integer.valueOf(pageSize));
	}

	@Override
	protected void initViews() {
		deliverData(null);
		// Ads are requested once here; a pull-to-refresh only reloads media.
		sendMessage("action_ads", 321);
	}

}
