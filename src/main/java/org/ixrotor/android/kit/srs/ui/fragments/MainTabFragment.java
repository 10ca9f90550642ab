/*
 * Hosts the main tabbed screen: a ViewPagerExt whose pages come from LazyFragmentPagerAdapter
 * records, and a TabLayout with custom icon-and-title tabs. initView builds the page records and
 * adds one tab per title. A tab selection moves the pager, and page changes go to a
 * TabPageListener built with this fragment. The start position comes from the "defIndex" argument.
 */
package org.ixrotor.android.kit.srs.ui.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import tabs.TabPageListener;

import java.util.LinkedList;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.ui.fragments.BaseFragment;
import org.ixrotor.android.kit.srs.ui.views.ViewPagerExt;

import app.fragment.ui.FragmentRecord;
import app.fragment.ui.LazyFragmentPagerAdapter;

import app.base.App2;

public class MainTabFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

  /**
   * The index shown first. Every initView run resets it from the arguments, falling back to 0.
   */
  public int selectedIndex = 0;

  public ViewPagerExt viewPager;
  public LazyFragmentPagerAdapter pagerAdapter;
  public TabLayout tabLayout;
  public TabPageListener pageListener;
  /**
   * Titles and icons are paired by index. Tab i uses tabIcons[i], so the icon array must be at
   * least as long as the title array or the loop in initView throws.
   */
  public final String[] tabTitles;
  public final int[] tabIcons;

  public MainTabFragment() {
    tabTitles = App2.instance.getResources().getStringArray(R.array.arr_main_tabs);
    tabIcons = new int[]{R.drawable.selector_main_tab_homepage, R.drawable.ic_video_2, R.drawable.selector_main_tab_settings};
  }

  @Override
  public final int getLayoutId() {
    return R.layout.fragment_main_tab;
  }

  @Override
  public final void restoreState(Bundle savedInstanceState) {

  }

  @Override
  public final void initView(View rootView, Bundle savedInstanceState) {

    Bundle args = getArguments();
    if (args != null) {
      selectedIndex = args.getInt("defIndex", 0);
    }

    viewPager = rootView.findViewById(R.id.id_main_tab_vp);
    pagerAdapter = new LazyFragmentPagerAdapter(getContext(), getChildFragmentManager());
    // Records are added in page order, so the recorder screen is page 0 and the video manager is
    // page 1, which matches the tab positions onTabSelected passes to the pager.
    FragmentRecord recorderRecord = new FragmentRecord();
    recorderRecord.fragmentClass = ScreenRecorderFragment_v2.class;
    if (pagerAdapter.dataList == null) {
      pagerAdapter.dataList = new LinkedList<>();
    }
    pagerAdapter.dataList.add(recorderRecord);
    FragmentRecord videoRecord = new FragmentRecord();
    videoRecord.fragmentClass = VideoManagerFragment.class;
    if (pagerAdapter.dataList == null) {
      pagerAdapter.dataList = new LinkedList<>();
    }
    pagerAdapter.dataList.add(videoRecord);
    viewPager.setAdapter(pagerAdapter);
    if (pageListener == null) {
      pageListener = new TabPageListener(this);
    }
    viewPager.addOnPageChangeListener(pageListener);

    tabLayout = rootView.findViewById(R.id.id_main_tab_ti);
    tabLayout.setSelectedTabIndicatorHeight(0);
    for (int i = 0; i < tabTitles.length; i++) {
      Drawable drawable = getResources().getDrawable(tabIcons[i]);
      TabLayout.Tab tab = tabLayout
          .newTab()
          .setCustomView(createCustomView(tabTitles[i], drawable));
      tabLayout.addTab(tab);
    }
    tabLayout.addOnTabSelectedListener(this);
    // The listener is added before the start tab is selected, so selecting it normally moves the
    // pager through onTabSelected. For index 0, though, the first tab added is already selected,
    // so only onTabReselected fires; the explicit setCurrentItem keeps the pager in step.
    tabLayout.selectTab(tabLayout.getTabAt(selectedIndex), true);
    viewPager.setCurrentItem(selectedIndex);
  }

  @Override
  public final void onTabSelected(TabLayout.Tab tab) {
    viewPager.setCurrentItem(tab.getPosition());
  }

  @Override
  public final void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override
  public final void onTabReselected(TabLayout.Tab tab) {

  }

  /**
   * Inflates one tab view with a null parent, so the layout root's own layout params are not
   * applied. The title colour is parsed as a ColorStateList from an XML colour resource. Any
   * exception there is swallowed and the default text colour stays. A null icon leaves the icon
   * view at its layout visibility.
   */
  private View createCustomView(String title, Drawable icon) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View tabView = inflater.inflate(R.layout.tab_indicator_hompage, null, false);
    TextView titleTv = tabView.findViewById(R.id.title);
    ImageView iconImg = tabView.findViewById(R.id.icon);
    titleTv.setText(title);
    try {
      XmlResourceParser xrp = getResources().getXml(R.color.selector_color_lightblack_main);
      ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
      titleTv.setTextColor(csl);
      xrp.close();
    } catch (Exception e) {
    }
    if (icon != null) {
      iconImg.setImageDrawable(icon);
      iconImg.setVisibility(View.VISIBLE);
    }
    return tabView;
  }
}
