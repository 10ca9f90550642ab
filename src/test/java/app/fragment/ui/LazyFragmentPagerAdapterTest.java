/*
 * Covers three pieces: LazyFragmentPagerAdapter inside a ViewPager, FragmentTabLayout driven by a
 * TabLayout, and the two saved-state classes sent through one Parcel. Each UI test builds a real
 * FragmentActivity, attaches the widgets and then idles the main looper, so pending fragment
 * transactions are committed before anything is asserted. The page fragments count their own
 * onResume calls, which is how the tab test tells a hidden fragment from one that was resumed
 * again.
 */
package app.fragment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melsabex.view.widget.FragmentTabLayout;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main tabs' pager adapter builds each page's fragment from its record, shows it in the pager
 * and switches pages (the page left is hidden, not destroyed). The editor's tab host switches its
 * fragments the same way, and the tab host's and fragment layout's saved states keep their tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LazyFragmentPagerAdapterTest {

    /**
     * resumes counts onResume calls on this instance, so a test can read it before and after a
     * switch.
     */
    public static class PageA extends Fragment {
        int resumes;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A bare TextView is enough to give the fragment a view whose parent can be checked.
            return new TextView(inflater.getContext());
        }

        @Override
        public void onResume() {
            super.onResume();
            resumes++;
        }
    }

    /**
     * PageB extends PageA so both carry the resume counter, which is why the first page's type
     * check has to exclude PageB.
     */
    public static class PageB extends PageA {
    }

    @Test
    public void buildsBothPagesAndSwitches() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // Fragment transactions place page views into a container found by its id, so the pager
        // needs one before the adapter adds pages.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        LazyFragmentPagerAdapter adapter = new LazyFragmentPagerAdapter(activity, activity.getSupportFragmentManager());
        // The adapter builds each page from dataList; each FragmentRecord only names the fragment
        // class to create.
        adapter.dataList = new LinkedList<>();
        for (Class<?> page : new Class<?>[]{PageA.class, PageB.class}) {
            FragmentRecord record = new FragmentRecord();
            record.fragmentClass = page;
            adapter.dataList.add(record);
        }
        pager.setAdapter(adapter);
        // An exact 480x800 measure and layout lets the pager populate its pages, since it has no
        // window to lay it out otherwise.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        // getItem must hand back the same instances that were added to the pager, as the
        // assertSame on the view parent checks.
        Fragment first = adapter.getItem(0);
        Fragment second = adapter.getItem(1);
        assertTrue(first instanceof PageA && !(first instanceof PageB));
        assertTrue(second instanceof PageB);
        // The default offscreen page limit of one keeps the neighbouring page added, so both
        // fragments are added while page 0 is current.
        assertTrue(first.isAdded() && second.isAdded());
        assertSame(pager, first.getView().getParent());
        assertSame(first, adapter.currentFragment);

        // false switches without a smooth scroll, so after one idle the switch is complete.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertSame(second, adapter.currentFragment);
        assertSame(pager, second.getView().getParent());
        // The page switched to must be shown, not left hidden.
        assertFalse(second.isHidden());
    }

    @Test
    public void tabHostSwitchHidesTheTabLeftWithoutResumingIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // TabLayout needs an AppCompat-based theme, so one is set before the tabs are created.
        activity.setTheme(org.ixrotor.android.kit.srs.R.style.Theme_AppCompat_Light_NoActionBar);
        TabLayout tabs = new TabLayout(activity);
        FragmentTabLayout host = new FragmentTabLayout(activity, null);
        host.setId(View.generateViewId());
        // setup ties the host to the tabs and the fragment manager; addTab is only called after
        // it.
        host.setup(tabs, activity.getSupportFragmentManager());
        host.addTab(tabs.newTab().setTag("a"), PageA.class, null);
        host.addTab(tabs.newTab().setTag("b"), PageB.class, null);
        LinearLayout root = new LinearLayout(activity);
        root.addView(tabs);
        root.addView(host);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        PageA first = (PageA) host.getCurrentFragment();
        // The resume count is noted before the switch so the check below can show it did not
        // change.
        int resumes = first.resumes;

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getCurrentFragment() instanceof PageB);
        // The tab left is hidden, and since its resume count is unchanged it was not resumed
        // again.
        assertTrue(first.isHidden());
        assertEquals(resumes, first.resumes);
    }

    @Test
    public void savedStatesKeepTheirTagThroughAParcel() {
        // EMPTY_STATE serves as the parent state, so only each class's own field is tested.
        FragmentTabHostSavedState tabState = new FragmentTabHostSavedState(View.BaseSavedState.EMPTY_STATE);
        tabState.currentTab = "gif";
        FragmentLayoutSavedState layoutState = new FragmentLayoutSavedState(View.BaseSavedState.EMPTY_STATE);
        layoutState.fragmentTag = "crop";
        Parcel parcel = Parcel.obtain();
        // Both states go into one parcel in turn and are read back in the same order after
        // rewinding to 0; each CREATOR must read exactly what its writeToParcel wrote, or the
        // second read would start at the wrong place.
        tabState.writeToParcel(parcel, 0);
        layoutState.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("gif", FragmentTabHostSavedState.CREATOR.createFromParcel(parcel).currentTab);
        assertEquals("crop", FragmentLayoutSavedState.CREATOR.createFromParcel(parcel).fragmentTag);
        parcel.recycle();
    }
}
