/*
 * Container that swaps fragments in step with a material TabLayout. Each added tab gets a TabSpec
 * (tag, fragment class, args) kept in tabs, and selecting a tab calls showTab, which hides the
 * previous fragment and adds or shows the new one by tag. setup must run first. Fragment
 * transactions happen only while the view is attached. onAttachedToWindow reclaims the fragments
 * the manager already holds, hides all but the selected one and commits synchronously. The
 * selected tag survives instance state, and every tab callback is also forwarded to
 * tabSelectedListener.
 */
package com.melsabex.view.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.fragment.ui.FragmentTabHostSavedState;
import app.fragment.ui.TabSpec;

public class FragmentTabLayout extends FrameLayout implements TabLayout.OnTabSelectedListener {
    public FragmentManager fragmentManager;
    /**
     * Entries are appended in addTab order, which matches the order in which tabs were added to
     * the TabLayout.
     */
    public final ArrayList<TabSpec> tabs = new ArrayList<>();

    public TabLayout tabLayout;

    public TabSpec currentTab;

    /**
     * Set true in onAttachedToWindow and false on detach; while it is false, tab selection only
     * reaches the forwarded listener.
     */
    public boolean attached;

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public FragmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the TabLayout whose selection switches the fragments, and the manager that holds them.
     */
    public void setup(TabLayout tabLayout, FragmentManager fragmentManager) {
        this.tabLayout = tabLayout;
        this.fragmentManager = fragmentManager;
        // Must run before addTab or any tag lookup, because getTabLayoutInner throws until
        // tabLayout is set.
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * 通过自动转成Tag添加Tab
     */
    public final void addTab(TabLayout.Tab tab, Class fragmentClass,Bundle args) {
        String tag = tabTag(tab);
        TabSpec tabSpec=new TabSpec(tag,fragmentClass,args);

        if (this.attached) {// 当FragmentTabHost被Attached到window后，可能已存在相应的fragment被添加，为了防止出现重叠，需将其检出
            tabSpec.fragment = fragmentManager.findFragmentByTag(tag);
            if (tabSpec.fragment != null && !tabSpec.fragment.isDetached()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.detach(tabSpec.fragment);
                ft.commit();
            }
        }
        // The spec is stored before the tab joins the TabLayout, because adding the first tab
        // selects it and onTabSelected must already find its tag.
        tabs.add(tabSpec);
        getTabLayoutInner().addTab(tab);
    }

    public static String tabTag(TabLayout.Tab tab) {
        if (tab == null) return null;
        // A tab without a tag is keyed by its own toString, and a null tab gives null.
        Object tag = tab.getTag() != null ? tab.getTag() : tab;
        return tag.toString();
    }

    /**
     * 获取当前展示的Fragment
     *
     * @return 返回当前展示的Fragment，没有则为null
     */
    public Fragment getCurrentFragment() {
        String currentTag = getCurrentTabTag();
        for (int i = 0; i < tabs.size(); i++) {
            TabSpec spec = tabs.get(i);
            // With nothing selected the current tag is null, so equals never matches and the
            // method returns null.
            if (spec.tag.equals(currentTag)) {
                return spec.fragment;
            }
        }
        return null;
    }

    public String getCurrentTabTag() {
        return tabTag(getTabLayoutInner().getTabAt(getTabLayoutInner().getSelectedTabPosition()));
    }

    private TabLayout getTabLayoutInner() {
        if (tabLayout == null) {
            throw new IllegalArgumentException("Your FragmentTabLayout must call setup(TabLayout,FragmentManager) first to bind a valid TabLayout[which could't be null]");
        }
        return tabLayout;
    }

    public final TabLayout.Tab findTab(String currTabTag) {
        if (currTabTag == null) {
            return null;
        }
        // Scans in TabLayout order, and the first tab whose tag string matches wins.
        int tabsCount = getTabLayoutInner().getTabCount();
        if (tabsCount > 0) {
            for (int index = 0; index < tabsCount; index++) {
                TabLayout.Tab tab = getTabLayoutInner().getTabAt(index);
                String tabTag = tabTag(tab);
                if (currTabTag.equals(tabTag)) {
                    return tab;
                }
            }
        }
        return null;
    }

    /**
     * 设置当前展示的TabTag
     *
     * @param tag 当前标签
     */
    public void setCurrentTabByTag(String tag) {
        TabLayout.Tab tab = findTab(tag);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        String tabTag = getCurrentTabTag();
        FragmentTransaction ft = null;

        for (int i = 0; i < tabs.size(); i++) {
            TabSpec tab = tabs.get(i);
            // Fragments the manager already holds under a tab's tag are reconnected to that tab's
            // spec.
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(tabTag)) {
                    currentTab = tab;
                } else {/* 非当前标签的fragment交由事务处理 */
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.hide(tab.fragment);
                }
            }
        }

        // From here on, tab callbacks and addTab act on fragments.
        this.attached = true;
        // showTab may reuse the hide transaction; if the selected tab's fragment was found above,
        // it is already currentTab, so showTab only resumes it.
        FragmentTransaction result = showTab(ft, tabTag);
        if (result != null) {
            // commitNow applies the hide and show before returning, and executePendingTransactions
            // then flushes anything else queued on the manager.
            result.commitNow();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    public final FragmentTransaction showTab(FragmentTransaction ft, String tag) {
        TabSpec newTab = null;
        // The loop has no break, so if two specs share a tag the last one is used.
        for (int i = 0; i < tabs.size(); i++) {
            TabSpec tab = tabs.get(i);
            if (tab.tag.equals(tag)) {
                newTab = tab;
            }
        }
        if (newTab == null) {
            // An unknown tag throws, and so does null when no tab is selected.
            throw new IllegalStateException("No tab known for tag " + tag);
        }

        if (currentTab != newTab) {
            if (ft == null) {
                ft = fragmentManager.beginTransaction();
            }
            if (currentTab != null) {
                if (currentTab.fragment != null) {
                    // The fragments' onPause and onResume are called directly, alongside hide and
                    // show in the transaction.
                    currentTab.fragment.onPause();
                    ft.hide(currentTab.fragment);
                }
            }

            if (newTab.fragment == null) {
                // On the first visit the fragment is created from its class and args and added
                // into this container's id under the tab tag, so later findFragmentByTag calls
                // find it.
                newTab.fragment = Fragment.instantiate(getContext(), newTab.clazz.getName(), newTab.args);
                ft.add(getId(), newTab.fragment, newTab.tag);
            } else {
                newTab.fragment.onResume();
                ft.show(newTab.fragment);
            }

            currentTab = newTab;
        } else {
            // Reselecting the current tab only calls onResume and returns ft unchanged, which is
            // null when called from a tab callback.
            currentTab.fragment.onResume();
        }
        return ft;
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        FragmentTabHostSavedState ss = new FragmentTabHostSavedState(superState);
        // Only the selected tab's tag is saved.
        ss.currentTab = tabTag(getTabLayoutInner().getTabAt(getTabLayoutInner().getSelectedTabPosition()));
        return ss;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState above.
        FragmentTabHostSavedState ss = (FragmentTabHostSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Selecting the saved tab fires onTabSelected, which switches fragments only once
        // attached.
        TabLayout.Tab tab = findTab(ss.currentTab);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        if (attached) {
            String tag = tabTag(tab);
            // Passing null lets showTab open a transaction only when the tab actually changes.
            FragmentTransaction ft = showTab(null, tag);
            if (ft != null) {
                ft.commitAllowingStateLoss();//异步执行fragment跳转
            }
        }
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(tab);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        // The tab left is paused and hidden by showTab when the new tab is selected.
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabUnselected(tab);
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        if (attached) {
            String tag = tabTag(tab);
            // For the tab that is already current, showTab only resumes it and returns null, so
            // nothing is committed.
            FragmentTransaction ft = showTab(null, tag);
            if (ft != null) {
                ft.commitAllowingStateLoss();//异步执行fragment跳转
            }
        }
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabReselected(tab);
        }
    }

    public TabLayout.OnTabSelectedListener tabSelectedListener;

    public void setTabSelectedListener(TabLayout.OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }
}
