/*
 * Hosts four paged media lists, one per sort order, under a text tab strip and an ad banner.
 * bindViews builds a pager with four TFindContentFragment pages, each given its own "orderby"
 * argument, and links it both ways to the tab indicator: a tab tap moves the pager, and a swipe
 * slides the bar and focuses the tab. initViews requests ads, and dispatchTask fills the lazily
 * created adsItem and shows the banner, which stays hidden until then. Banner clicks read the URL
 * and title from that same adsItem by position.
 */
package org.ixrotor.android.kit.srs.ui.fragment.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.view.widget.FragmentPagerAdapter_v2;
import com.melsabex.view.widget.TextIndicator;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

import org.ixrotor.base.util.DisplayUtil;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.app.App;
import org.ixrotor.android.kit.srs.domain.loader.GifLoader;
import org.ixrotor.android.kit.srs.domain.entity.bmob.Ads;
import org.ixrotor.android.kit.srs.domain.item.AdsItem;
import org.ixrotor.android.kit.srs.ui.activity.WebActivity;
import org.ixrotor.android.kit.srs.ui.fragment.BaseFragment;
import org.ixrotor.android.kit.srs.ui.fragment.find.TFindContentFragment;

/**
 * 发现界面(最新发布/最多播放/最多评论/最多收藏)
 */
public class FindFragmentNew extends BaseFragment implements TextIndicator.Observer{

	/**
	 * 创建查询标签
	 */
	private TextIndicator.Tab[] createIndicatorTabs() {
		// Four tabs built the same way that differ only in text; their order must match the pages
		// added in bindViews, since tab index and page index are used as one.
		TextIndicator.Tab[] indicatorTabs = new TextIndicator.Tab[4];

		TextIndicator.Tab latestIndicatorTab = new TextIndicator.Tab();
		// Background is white in both states, so selection shows only through text color and the
		// slide bar.
		latestIndicatorTab.selectedBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
		latestIndicatorTab.normalBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
		latestIndicatorTab.text = "最新发布";
		latestIndicatorTab.selectedText = latestIndicatorTab.text;
		latestIndicatorTab.textSize = getResources().getDimensionPixelSize(R.dimen.main_text_size_xsmall);
		latestIndicatorTab.normalTextColor = getResources().getColor(R.color.gc_white_clicked);
		latestIndicatorTab.selectedTextColor = getResources().getColor(R.color.gc_main);
		latestIndicatorTab.slideBarMode = 1;
		latestIndicatorTab.slideBarColor = getResources().getColor(R.color.gc_main);
		indicatorTabs[0] = latestIndicatorTab;

		TextIndicator.Tab mostPlayIndicatorTab = new TextIndicator.Tab();
		mostPlayIndicatorTab.selectedBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
		mostPlayIndicatorTab.normalBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
		mostPlayIndicatorTab.text = "最多播放";
		mostPlayIndicatorTab.selectedText = mostPlayIndicatorTab.text;
		mostPlayIndicatorTab.textSize = getResources().getDimensionPixelSize(R.dimen.main_text_size_xsmall);
		mostPlayIndicatorTab.normalTextColor = getResources().getColor(R.color.gc_white_clicked);
		mostPlayIndicatorTab.selectedTextColor = getResources().getColor(R.color.gc_main);
		mostPlayIndicatorTab.slideBarMode = 1;
		mostPlayIndicatorTab.slideBarColor = getResources().getColor(R.color.gc_main);
		indicatorTabs[1] = mostPlayIndicatorTab;

		TextIndicator.Tab mostCommentIndicatorTab = new TextIndicator.Tab();
		mostCommentIndicatorTab.selectedBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
		mostCommentIndicatorTab.normalBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
		mostCommentIndicatorTab.text = "最多评论";
		mostCommentIndicatorTab.selectedText = mostCommentIndicatorTab.text;
		mostCommentIndicatorTab.textSize = getResources().getDimensionPixelSize(R.dimen.main_text_size_xsmall);
		mostCommentIndicatorTab.normalTextColor = getResources().getColor(R.color.gc_white_clicked);
		mostCommentIndicatorTab.selectedTextColor = getResources().getColor(R.color.gc_main);
		mostCommentIndicatorTab.slideBarMode = 1;
		mostCommentIndicatorTab.slideBarColor = getResources().getColor(R.color.gc_main);
		indicatorTabs[2] = mostCommentIndicatorTab;

		TextIndicator.Tab mostFavourIndicatorTab = new TextIndicator.Tab();
		mostFavourIndicatorTab.selectedBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
		mostFavourIndicatorTab.normalBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
		mostFavourIndicatorTab.text = "最多收藏";
		mostFavourIndicatorTab.selectedText = mostFavourIndicatorTab.text;
		mostFavourIndicatorTab.textSize = getResources().getDimensionPixelSize(R.dimen.main_text_size_xsmall);
		mostFavourIndicatorTab.normalTextColor = getResources().getColor(R.color.gc_white_clicked);
		mostFavourIndicatorTab.selectedTextColor = getResources().getColor(R.color.gc_main);
		mostFavourIndicatorTab.slideBarMode = 1;
		mostFavourIndicatorTab.slideBarColor = getResources().getColor(R.color.gc_main);
		indicatorTabs[3] = mostFavourIndicatorTab;

		return indicatorTabs;
	}

	/**
	 * Lets the banner load each image through GifLoader; the path must be a String, as the image
	 * list set in dispatchTask provides.
	 */
	public class BannerImageLoader extends ImageLoader{

		public void displayBanner(Context context, Object path, ImageView imageView) {
			GifLoader.getInstance(context).loadImage(context, (String)path, imageView);
		}

		@Override
		public ImageView createImageView(Context context) {
			return super.createImageView(context);
		}

		@Override
		public void displayImage(Context context, Object path, View imageView) {
			// The view is cast to ImageView, which holds for the views createImageView supplies.
			displayBanner(context, path, (ImageView) imageView);
		}
	}

	private void initBanner(View rootView){
		banner = findView(banner, rootView, R.id.id_fragment_find_head_banner);
		// Height is two thirds of the screen width, multiplied before dividing: a 1080-pixel-wide
		// screen gives 720.
		banner.getLayoutParams().height = DisplayUtil.getScreenSize(getContext().getApplicationContext()).width * 2/3;
		banner.setImageLoader(new BannerImageLoader());
		banner.setBannerStyle(1);
		banner.setBannerAnimation(Transformer.DepthPage);
		banner.isAutoPlay(true);
		banner.setDelayTime(3000);
		banner.setIndicatorGravity(6);
		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				// adsItem stays null until the first ad response, so earlier clicks do nothing,
				// and entries with an empty URL open nothing either.
				if(adsItem!=null){
					String url = adsItem.getUrl(position);
					if(!TextUtils.isEmpty(url)) {
						WebActivity.startUrl(false, url, adsItem.getTitle(position));
					}
				}
			}
		});

		// Hidden until dispatchTask receives a non-empty ad list.
		banner.setVisibility(View.GONE);
	}

	private ViewPager viewPager;
	private TextIndicator indicator;
	private Banner banner;
	private FragmentPagerAdapter_v2 pagerAdapter;
	private PageChangeListener pageChangeListener;
	/**
	 * Created on the first non-empty ad response, then cleared and refilled on later ones.
	 */
	private AdsItem adsItem;

	/**
	 * 页面切换监听
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * 页面滑动的时候，调整指标条
		 * @param positionOffset 从0-1 滑动切换页面的偏移比例
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// At positionOffset 0.5 with a 270-pixel bar, the bar sits 135 pixels past the current
			// tab.
			int offsetX = (int) (positionOffset * indicator.getSlideBarWidth());
			indicator.moveSlideBar(position, offsetX);
		}

		/**
		 * 切换到对应的页面后，同步调整文本视图样式和执行刷新任务
		 */
		@Override
		public void onPageSelected(int position) {
			// The newly selected page's fragment receives deliverData(null); isInstance filters
			// out anything that is not a BaseFragment, null included.
			indicator.setFocusedIndex(position);
			// deliver the data to the fragment
			Class<BaseFragment> clazz = BaseFragment.class;
			Fragment fragment = pagerAdapter.getFragment(position);
			if(clazz.isInstance(fragment)){
				((BaseFragment)fragment).deliverData(null);
			}
		}
	}

	/**
	 * One listener instance is kept and reused.
	 */
	private PageChangeListener getPageChangeListener(){
		if(pageChangeListener == null){
			pageChangeListener = new PageChangeListener();
		}

		return pageChangeListener;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_find_new;
	}

	@Override
	public void onTabSelected(int newIndex, int oldIndex) {
		// Equal indices would not move anything, so the pager is driven only on a real change;
		// that change then reaches onPageSelected, which focuses the tab.
		if(newIndex!=oldIndex) {
			viewPager.setCurrentItem(newIndex);
		}
	}

	@Override
	public void bindViews(Bundle savedInstanceState, View rootView) {
		viewPager = findView(viewPager, rootView, R.id.id_fragment_find_content_vp);
		pagerAdapter = new FragmentPagerAdapter_v2(getContext(), getChildFragmentManager());
		// The pages share one fragment class and differ only by the orderby argument read in
		// TFindContentFragment.initData; their order matches the tabs.
		pagerAdapter.addPage(
				FragmentPagerAdapter_v2.PageItem.create().setFragmentClass(TFindContentFragment.class)
						.putArgument("orderby", "published"));
		pagerAdapter.addPage(
				FragmentPagerAdapter_v2.PageItem.create().setFragmentClass(TFindContentFragment.class)
						.putArgument("orderby", "view-count"));
		pagerAdapter.addPage(
				FragmentPagerAdapter_v2.PageItem.create().setFragmentClass(TFindContentFragment.class)
						.putArgument("orderby", "comment-count"));
		pagerAdapter.addPage(
				FragmentPagerAdapter_v2.PageItem.create().setFragmentClass(TFindContentFragment.class)
						.putArgument("orderby", "favorite-count"));
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(getPageChangeListener());
		viewPager.setCurrentItem(0);

		indicator = findView(indicator, rootView, R.id.id_fragment_find_content_vp_header);
		// The indicator spans the full screen width at 40 dp high, with a 1 dp slide bar.
		indicator.setHeight(DisplayUtil.dipToPx(App.getAppContext(), 40.0F));
		indicator.setWidth(DisplayUtil.getScreenSize(App.getAppContext()).width);
		indicator.setSlideBarPadding(0);
		indicator.setSlideBarHeight(DisplayUtil.dipToPx(App.getAppContext(), 1.0F));

		indicator.setTabs(createIndicatorTabs(), 0);
		// Tab taps arrive in onTabSelected.
		indicator.setObserver(this);

		initBanner(rootView);
	}

	@Override
	public boolean dispatchTask(Task task) {
		if("action_ads".equals(task.getKey())){
			if(321 == task.getIndex()){
				if(1 == task.getPosition()){
					List<Ads> adses = (List<Ads>)task.payload;

					// A null or empty list leaves the banner as it was, which is hidden on first
					// load.
					if(adses!=null && adses.size()>0){
						if(adsItem == null){
							adsItem = new AdsItem();
						} else {
							adsItem.clear();
						}

						for(Ads item : adses){
							adsItem.addAd(item.getImg(), item.getTitle(), item.getUrl());
						}

						// Both lists come from adsItem, which the click listener also reads by
						// position.
						List<String> imgs = adsItem.getImageList();
						List<String> titles = adsItem.getTitleList();
						banner.setImages(imgs);
						banner.setBannerTitles(titles);
						banner.setVisibility(View.VISIBLE);
						// Playback starts only once images are set, with the auto-play and 3000 ms
						// delay configured in initBanner.
						banner.start();
					}
				}
			}
		}
		return super.dispatchTask(task);
	}

	@Override
	protected void initData(@Nullable Bundle bundle) {
	}

	@Override
	protected void initViews() {
		// Only ads are requested here; each page sends its own media requests.
		sendMessage("action_ads", 321);
	}

}
