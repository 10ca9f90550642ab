/*
 * Supplies a base Fragment that subclasses fill in with a layout id, view setup and state restore.
 * The base wraps the inflated layout in a clickable FrameLayout and carries the hidden flag across
 * recreation. While the fragment has a view, it is listed in a shared registry under its class
 * name. The call order is: onCreate reapplies visibility and then calls restoreState, onCreateView
 * inflates and calls initView, onViewCreated registers the fragment and sets running, and
 * onDestroyView clears running and unregisters.
 */
package app.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import app.event.InputEvent;
import app.registry.FragmentRegistry;

public abstract class BaseFragment2 extends Fragment implements EventHandler {

    /**
     * Set true in onViewCreated and false in onDestroyView, so it tracks whether the view
     * currently exists.
     */
    public boolean running;

    @Override
    public boolean handleEvent(InputEvent inputEvent) {
        // Declines every event by default; subclasses override to consume one.
        return false;
    }

    @Override
    public final void release() {

    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore the visibility saved in onSaveInstanceState
            boolean isHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (isHidden) {
                transaction.hide(this);
            } else {
                transaction.show(this);
            }
            transaction.commit();
        }
        // Called on first creation too, with a null bundle, so implementations must accept null.
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        // A clickable wrapper consumes touches, so taps on empty areas do not reach views stacked
        // beneath this fragment.
        frameLayout.setClickable(true);
        frameLayout.removeAllViews();
        // Passing attachToRoot false lets the container supply layout params without adding the
        // view to it; the wrapper adds it instead.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        // The inflated view's params move to the wrapper, and the content then fills the wrapper.
        // initView runs first and still sees the original params.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            frameLayout.setLayoutParams(layoutParams);
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(view);
        return frameLayout;
    }

    @Override
    public void onDestroyView() {
        running = false;
        // Removal is by class name, so if two instances of one class are alive, destroying either
        // one drops the shared entry.
        FragmentRegistry.getInstance(ProxyHelper.getInstance()).fragments.remove(getRegistryKey());
        super.onDestroyView();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the hidden flag is written; onCreate reads it back under the same key. The method
        // is final, so subclasses cannot add their own entries here.
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        running = true;
        // A weak reference, so the registry entry alone does not keep the fragment reachable; a
        // later instance of the same class replaces the entry.
        FragmentRegistry.getInstance(ProxyHelper.getInstance()).fragments.put(getRegistryKey(), new WeakReference<>(this));
    }

    @NonNull
    public final String getRegistryKey() {
        // The fully qualified class name, so all instances of one subclass share one key.
        return getClass().getName();
    }

    // True if any attached child fragment of this type reports true
    public boolean hasRunningChild() {
        List childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null && childFragments.size() > 0) {
            Iterator iterator = childFragments.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Fragment fragment = (Fragment) iterator.next();
                // Detached children and children that are not this base type are skipped.
                if (fragment != null && !fragment.isDetached() && fragment instanceof BaseFragment2) {
                    if (((BaseFragment2) fragment).hasRunningChild()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Layout resource inflated by onCreateView.
     */
    protected abstract int getLayoutId();

    /**
     * Receives the inflated view before it is moved into the wrapper, while it still has the
     * params from the container.
     */
    protected abstract void initView(View view, Bundle bundle);

    protected abstract void restoreState(Bundle bundle);
}
