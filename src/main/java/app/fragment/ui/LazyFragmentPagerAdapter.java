package app.fragment.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.a_2;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * Pager adapter that builds each page's fragment on first request from a FragmentRecord in
 * dataList.
 */
public final class LazyFragmentPagerAdapter extends a_2 {

    public LinkedList dataList;

    public final FragmentManager fragmentManager;
    public final int transactionMode = 2;
    /**
     * The application context is kept so the adapter holds no reference to an Activity context.
     */
    public final Context appContext;
    public androidx.fragment.app.a_2 transaction = null;
    public Fragment currentFragment = null;

    public LazyFragmentPagerAdapter(Context context, FragmentManager sfm) {
        appContext = context.getApplicationContext();
        fragmentManager = sfm;
    }

    @Override
    public final void a(Fragment fragment) {
        // One transaction object is created on the first call and reused while the field stays
        // non-null.
        if (transaction == null) {
            transaction = new androidx.fragment.app.a_2(fragmentManager);
        }

        if (2 == transactionMode) {
            transaction.j(fragment);
        } else {
            transaction.f(fragment);
        }
    }

    @Override
    public final int b() {
        // dataList must be set before the pager asks for the count.
        if (dataList == null) {
            throw new NullPointerException("data source should be set");
        }
        return dataList.size();
    }

    @Override
    public final void d(ViewGroup container) {
        // The container must have an id, so a ViewPager without one fails here.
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
        // An out-of-range position returns null rather than throwing.
        if (position >= 0 && position < dataList.size()) {
            FragmentRecord fr = (FragmentRecord) dataList.get(position);
            WeakReference fragmentRef = fr.fragmentRef;
            if (fragmentRef != null) {
                fragment = (Fragment) (fragmentRef.get());
            }

            // The record holds only a weak reference, so a collected fragment is rebuilt from its
            // class with no arguments and the reference is replaced.
            if (fragment == null) {
                fragment = Fragment.instantiate(
                        appContext,
                        fr.fragmentClass.getName(),
                        null);
                fr.fragmentRef = new WeakReference(fragment);
            }
        }
        return fragment;
    }

}
