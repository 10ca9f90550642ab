/*
 * Mirrors the pager's selected page into MainTabFragment by storing the index and selecting the
 * matching tab.
 */
package tabs;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.ixrotor.android.kit.srs.ui.fragments.MainTabFragment;

/**
 * Keeps MainTabFragment's tab bar on the page the pager shows.
 */
public final class TabPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final MainTabFragment fragment;

    public TabPageListener(MainTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        fragment.selectedIndex = position;
        // Without a tab layout, or without a tab at that index, only selectedIndex changes.
        TabLayout.Tab tab = fragment.tabLayout == null ? null : fragment.tabLayout.getTabAt(position);
        // A tab that is already selected is not selected again, because TabLayout would report
        // that as a reselection.
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
    }
}
