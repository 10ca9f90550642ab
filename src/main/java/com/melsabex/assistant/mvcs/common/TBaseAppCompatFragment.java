/*
 * A fragment base that wraps its content in a FrameLayout it creates itself. onCreateView builds
 * that root and lets onPrepareRoot adjust it. Unless shouldSkipAttach says otherwise, it fills the
 * root with getCustomView or an inflated getLayoutResId layout, after bindViews has run on that
 * view. Hidden state is saved in onSaveInstanceState and reapplied in onCreate with a hide or show
 * transaction before initData. dispatchTask passes a task depth-first through child
 * TBaseAppCompatFragments until one accepts it.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsabex.assistant.mvcs.aidl.Task;

import java.util.List;

public abstract class TBaseAppCompatFragment extends Fragment {

    private ViewGroup container;
    private LayoutInflater layoutInflater;
    private ViewGroup rootLayout;
    private Bundle savedState;

    public TBaseAppCompatFragment() {

    }

    /**
     * Old children of the root are removed first. bindViews runs before the view is added, so it
     * sees the view detached. The content's own layout params move to the root, and the content is
     * then stretched to MATCH_PARENT inside it, so the root takes the size the layout asked for.
     */
    private void attachContent(ViewGroup rootLayout,
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootLayout.removeAllViews();
        View customView = getCustomView();
        if (customView != null) {
            View view = customView;
            bindViews(savedInstanceState, view);
            /** 布局父容器控制，子布局不再进行约束 */
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                rootLayout.setLayoutParams(layoutParams);
            }
            view.setLayoutParams(
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.addView(view);
        } else {
            // attachToRoot is false, so the container only supplies layout params; the view goes
            // into the root frame instead.
            View view = inflater.inflate(getLayoutResId(), container, false);
            bindViews(savedInstanceState, view);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                rootLayout.setLayoutParams(layoutParams);
            }
            view.setLayoutParams(
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            rootLayout.addView(view);
        }
    }

    private ViewGroup createRootLayout() {
        FrameLayout layout = new FrameLayout(getContext());
        onPrepareRoot(layout);
        return layout;
    }

    protected abstract int getLayoutResId();

    /**
     * Looks the view up only when cached is null, with an unchecked cast.
     */
    public <T> T findView(T cached, View view, int id) {
        if (cached == null) {
            return (T) view.findViewById(id);
        }
        return cached;
    }

    public abstract void bindViews(Bundle savedInstanceState, View view);

    protected void onPrepareRoot(FrameLayout rootLayout){

    }

    protected boolean shouldSkipAttach(Bundle savedInstanceState){
        return false;
    }

    /**
     * Returns false when the fragment is not added. In this class a fragment accepts a task only
     * if some child does, so without an override somewhere down the tree every task is declined.
     */
    public boolean dispatchTask(Task task) {
        if (!isAdded()) {
            return false;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null && !fragment.isDetached() && fragment instanceof TBaseAppCompatFragment) {
                    if (((TBaseAppCompatFragment) fragment).dispatchTask(task)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected View getCustomView() {
        return null;
    }

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on recreation. STATE_SAVE_IS_HIDDEN is the key written by onSaveInstanceState,
        // and a missing key reads as false, so the fragment is shown.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if(isHidden){
                transaction.hide(this);
            }else {
                transaction.show(this);
            }
            transaction.commit();
        }
        initData(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The root is returned even when shouldSkipAttach is true, in which case it stays empty.
        ViewGroup rootLayout = createRootLayout();
        if(!shouldSkipAttach(savedInstanceState)){
            attachContent(rootLayout, inflater, container, savedInstanceState);
        }
        this.layoutInflater = inflater;
        this.savedState = savedInstanceState;
        this.container = container;
        this.rootLayout = rootLayout;
        return this.rootLayout;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("STATE_SAVE_IS_HIDDEN",isHidden());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
