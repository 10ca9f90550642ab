/*
 * Shows the fragment described by a FragmentParams in one transaction and applies it before
 * returning. It takes the fragment from the given instance, then from a lookup by tag, then from
 * instantiating the target class. If the fragment is not yet added, it replaces the container's
 * contents, optionally adding the change to the back stack under the tag. The fragment is then
 * re-attached or shown as needed. The commit allows state loss and pending transactions are
 * executed at once.
 */
package app.client;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Stack;

public abstract class FragmentNavigator {
    public static final int TRANSIT_NONE = 0;

    static {
        new Stack<>();
    }

    public static void commitFragment(FragmentParams params) {
        FragmentManager fragmentManager = params.fragmentManager;
        // Without a fragment manager nothing happens and no error is raised.
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(params.enterAnim, params.exitAnim, params.popEnterAnim, params.popExitAnim);
        Fragment f = (Fragment) params.target.fragment;
        String tag = params.tag;
        // Resolution order: the given instance, then a fragment already registered under the tag,
        // then a new one built from the class with the target's arguments; if all fail, the call
        // returns without committing.
        if (f == null && !TextUtils.isEmpty(tag)) {
            f = params.fragmentManager.findFragmentByTag(tag);
        }
        if (f == null) {
            Class<?> cls = (Class) params.target.fragmentClass;
            if (cls != null) {
                f = Fragment.instantiate(params.context, cls.getName(), (Bundle) params.target.arguments);
            }
        }
        if (f == null) {
            return;
        }
        // An already added fragment is neither replaced nor put on the back stack, so it needs no
        // container id; only a new one requires a non-zero id.
        if (!f.isAdded()) {
            int containerId = params.containerId;
            if (containerId == 0) {
                throw new IllegalArgumentException("Must use non-zero containerViewId");
            }
            transaction.replace(containerId, f, tag);
            transaction.setReorderingAllowed(true);
            if (params.addToBackStack) {
                if (!transaction.isAddToBackStackAllowed()) {
                    throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
                }
                transaction.addToBackStack(tag);
            }
        }
        if (f.isDetached()) {
            transaction.attach(f);
        }
        if (f.isHidden()) {
            transaction.show(f);
        }
        // Allowing state loss keeps the commit from throwing after the activity saved its state;
        // executePendingTransactions then applies it synchronously.
        transaction.commitAllowingStateLoss();
        fragmentManager = params.fragmentManager;
        fragmentManager.executePendingTransactions();
    }
}
