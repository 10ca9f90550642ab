/*
 * Hosts three video list pages (local, publishing and published) in a ViewPager beneath a
 * TextIndicator tab strip, and keeps the two in step. Tapping a tab moves the pager through
 * onTabSelected. Dragging the pager moves the indicator's slide bar, and settling on a page
 * focuses its tab and calls deliverData(null) on that page's fragment. Page order in bindViews and
 * tab order in createTabs must match, because both sides exchange plain indexes.
 */
package org.ixrotor.android.kit.srs.ui.fragment.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melsabex.view.widget.FragmentPagerAdapter_v2;
import com.melsabex.view.widget.TextIndicator;

import org.ixrotor.common.util.DisplayUtil;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.app.App;
import org.ixrotor.android.kit.srs.ui.fragment.BaseFragment;
import org.ixrotor.android.kit.srs.ui.fragment.video_manager.LocalVideoFragment;
import org.ixrotor.android.kit.srs.ui.fragment.video_manager.PublishedVideoFragment;
import org.ixrotor.android.kit.srs.ui.fragment.video_manager.PublishingVideoFragment;

/**
 * 视频管理(本地，发布中，已发布视频）
 */

public class VideoManagerFragment extends BaseFragment implements TextIndicator.Observer {
  private ViewPager viewPager;
  private TextIndicator indicator;
  private PageChangeListener pageChangeListener;
  private FragmentPagerAdapter_v2 pagerAdapter;

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_video_manager;
  }

  @Override
  protected void initViews() {

  }

  @Override
  protected void initData(@Nullable Bundle savedInstanceState) {

  }

  @Override
  public void bindViews(Bundle savedInstanceState, View contentView) {
    viewPager = findView(viewPager, contentView, R.id.id_fragment_video_manager_vp);
    // Pages are added before setAdapter so the pager sees all three at once; index 0 here and in
    // setTabs starts both sides on the local list.
    pagerAdapter = new FragmentPagerAdapter_v2(getContext(), getChildFragmentManager());
    pagerAdapter.addPage(FragmentPagerAdapter_v2.PageItem.create().setFragmentClass(LocalVideoFragment.class));
    pagerAdapter.addPage(FragmentPagerAdapter_v2.PageItem.create().setFragmentClass(PublishingVideoFragment.class));
    pagerAdapter.addPage(FragmentPagerAdapter_v2.PageItem.create().setFragmentClass(PublishedVideoFragment.class));
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(getPageChangeListener());
    viewPager.setCurrentItem(0);

    indicator = findView(indicator, contentView, R.id.id_fragment_video_manager_ti);
    indicator.setHeight(getResources().getDimensionPixelSize(R.dimen.gd_height_title));
    // The tab strip spans the full display width taken from the display metrics.
    indicator.setWidth(DisplayUtil.getMetrics(App.getApp()).width);
    indicator.setSlideBarPadding(0);
    indicator.setSlideBarHeight(DisplayUtil.dpToPx(App.getApp(), 1.0F));
    indicator.setTabs(createTabs(), 0);
    indicator.setObserver(this);
  }

  private TextIndicator.Tab[] createTabs() {
    // Each tab gets its own Tab object with the same white backgrounds, colors, text size and
    // slide bar; only the label differs. Array index i labels pager page i.
    TextIndicator.Tab[] tabItems = new TextIndicator.Tab[3];
    TextIndicator.Tab tabItem = new TextIndicator.Tab();
    tabItem.focusedBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
    tabItem.background = new ColorDrawable(getResources().getColor(R.color.gc_white));
    tabItem.text = "本地";
    tabItem.focusedText = tabItem.text;
    tabItem.textSize = getResources().getDimensionPixelSize(R.dimen.main_text_size_small);
    tabItem.textColor = getResources().getColor(R.color.gc_white_clicked);
    tabItem.focusedTextColor = getResources().getColor(R.color.gc_main);
    tabItem.slideBarMode = 1;
    tabItem.slideBarColor = getResources().getColor(R.color.gc_main);
    tabItems[0] = tabItem;

    tabItem = new TextIndicator.Tab();
    tabItem.focusedBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
    tabItem.background = new ColorDrawable(getResources().getColor(R.color.gc_white));
    tabItem.text = "发布中";
    tabItem.focusedText = tabItem.text;
    tabItem.textSize = getResources().getDimensionPixelSize(R.dimen.main_text_size_small);
    tabItem.textColor = getResources().getColor(R.color.gc_white_clicked);
    tabItem.focusedTextColor = getResources().getColor(R.color.gc_main);
    tabItem.slideBarMode = 1;
    tabItem.slideBarColor = getResources().getColor(R.color.gc_main);
    tabItems[1] = tabItem;

    tabItem = new TextIndicator.Tab();
    tabItem.focusedBackground = new ColorDrawable(getResources().getColor(R.color.gc_white));
    tabItem.background = new ColorDrawable(getResources().getColor(R.color.gc_white));
    tabItem.text = "已发布";
    tabItem.focusedText = tabItem.text;
    tabItem.textSize = getResources().getDimensionPixelSize(R.dimen.main_text_size_small);
    tabItem.textColor = getResources().getColor(R.color.gc_white_clicked);
    tabItem.focusedTextColor = getResources().getColor(R.color.gc_main);
    tabItem.slideBarMode = 1;
    tabItem.slideBarColor = getResources().getColor(R.color.gc_main);
    tabItems[2] = tabItem;
    return tabItems;
  }

  @Override
  public void onTabSelected(int newIndex, int oldIndex) {
    // Re-tapping the already focused tab skips a redundant setCurrentItem.
    if (newIndex != oldIndex) {
      viewPager.setCurrentItem(newIndex);
    }
  }

  private PageChangeListener getPageChangeListener() {
    // Created once and reused, so the pager holds a single listener instance.
    if (null == pageChangeListener) {
      pageChangeListener = new PageChangeListener();
    }
    return pageChangeListener;
  }

  class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
      // positionOffset runs from 0 to 1 across a swipe, so with a slide bar 360 px wide and an
      // offset of 0.5 the bar sits 180 px past the tab at position.
      int translateX = (int) (positionOffset * indicator.getSlideBarWidth());
      indicator.moveSlideBar(position, translateX);
    }

    @Override
    public void onPageSelected(int position) {
      indicator.setFocusedIndex(position);
      Class<BaseFragment> itemClass = BaseFragment.class;
      Fragment fragment = pagerAdapter.getFragment(position);
      // isInstance is false for null, so a page whose fragment the adapter has not created yet, or
      // one that is not a BaseFragment, is skipped.
      if (itemClass.isInstance(fragment)) {
        ((BaseFragment) fragment).deliverData(null);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      // do nothing
    }
  }
}
