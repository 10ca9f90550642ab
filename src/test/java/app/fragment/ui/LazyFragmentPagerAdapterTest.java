package app.fragment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main tabs' pager adapter builds each page's fragment from its record, shows it in the pager
 * and switches pages (the page left is hidden, not destroyed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LazyFragmentPagerAdapterTest {

    public static class PageA extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new TextView(inflater.getContext());
        }
    }

    public static class PageB extends PageA {
    }

    @Test
    public void buildsBothPagesAndSwitches() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        LazyFragmentPagerAdapter adapter = new LazyFragmentPagerAdapter(activity, activity.getSupportFragmentManager());
        adapter.dataList = new LinkedList<>();
        for (Class<?> page : new Class<?>[]{PageA.class, PageB.class}) {
            FragmentRecord record = new FragmentRecord();
            record.fragmentClass = page;
            adapter.dataList.add(record);
        }
        pager.setAdapter(adapter);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment first = adapter.getItem(0);
        Fragment second = adapter.getItem(1);
        assertTrue(first instanceof PageA && !(first instanceof PageB));
        assertTrue(second instanceof PageB);
        assertTrue(first.isAdded() && second.isAdded());
        assertSame(pager, first.getView().getParent());
        assertSame(first, adapter.currentFragment);

        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertSame(second, adapter.currentFragment);
        assertSame(pager, second.getView().getParent());
        assertFalse(second.isHidden());
    }
}
