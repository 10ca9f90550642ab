/*
 * ViewPager adapter that builds each page's fragment from a FragmentRecord only when the page is
 * first needed, and hides pages that leave the screen instead of removing them. During one update,
 * instantiateItem and destroyItem add work to a single shared transaction, setPrimaryItem moves
 * menu visibility, and finishUpdate commits the transaction. A hidden fragment stays in the
 * manager under a tag made from the container id and the position, so it is shown again rather
 * than rebuilt. dataList must be set before the pager asks for a count or a page.
 */
package app.fragment.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public final class LazyFragmentPagerAdapter extends PagerAdapter {

    /**
     * Holds FragmentRecord objects, one per page in page order.
     */
    public LinkedList dataList;

    public final FragmentManager fragmentManager;
    public final int transactionMode = 2;
    public final Context appContext;
    /**
     * Opened on first use by instantiateItem or destroyItem, then committed and cleared in
     * finishUpdate so the next update starts a fresh one.
     */
    public FragmentTransaction transaction = null;
    /**
     * The only page whose menu is visible.
     */
    public Fragment currentFragment = null;

    public LazyFragmentPagerAdapter(Context context, FragmentManager sfm) {
        appContext = context.getApplicationContext();
        fragmentManager = sfm;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // Because transactionMode is 2, the page is hidden, which keeps the fragment and its view
        // in the manager.
        if (2 == transactionMode) {
            transaction.hide(fragment);
        } else {
            transaction.detach(fragment);
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // A page built before (kept by the fragment manager under its tag) is shown again.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            if (2 == transactionMode) {
                transaction.show(fragment);
            } else {
                transaction.attach(fragment);
            }
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        // Non-primary pages keep their menus hidden until setPrimaryItem picks one.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Menu visibility moves from the old primary page to the new one, so at most one page
        // shows menu items.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            currentFragment = fragment;
        }
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committing at once means the pages' views exist when the pager matches them in
            // isViewFromObject. Allowing state loss avoids the exception thrown after the host has
            // saved its state.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // A page belongs to the fragment whose root view is that page view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public final int getCount() {
        if (dataList == null) {
            throw new NullPointerException("data source should be set");
        }
        return dataList.size();
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    public final Fragment getItem(int position) {
        if (dataList == null) {
            throw new NullPointerException("data source should be set");
        }

        Fragment fragment = null;
        // An out-of-range position returns null.
        if (position >= 0 && position < dataList.size()) {
            FragmentRecord record = (FragmentRecord) dataList.get(position);
            WeakReference fragmentRef = record.fragmentRef;
            // An instance that is still reachable is reused.
            if (fragmentRef != null) {
                fragment = (Fragment) (fragmentRef.get());
            }

            if (fragment == null) {
                // The fragment is built through its no-argument constructor with no arguments. It
                // is kept only weakly, so the record does not hold it alive.
                fragment = Fragment.instantiate(
                        appContext,
                        record.fragmentClass.getName(),
                        null);
                record.fragmentRef = new WeakReference(fragment);
            }
        }
        return fragment;
    }

}
