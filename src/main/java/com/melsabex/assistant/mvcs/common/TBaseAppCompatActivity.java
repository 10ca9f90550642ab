/*
 * An activity base that splits creation into hooks. interceptCreate can skip everything after
 * super.onCreate, and interceptInit can stop once the activity is stacked. LaunchOptions choose
 * between building content now from a view or layout id and handing a layout id to
 * setupDeferredContent. Because the parent's onCreate also pushes onto the ActivityStack store, a
 * normal create pushes this activity twice, and onDestroy removes it twice, once here and once in
 * the parent.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;

import com.melsabex.assistant.mvcs.aidl.Task;

import java.util.List;
import java.util.Stack;

import app.client.ActivityStack;

public abstract class TBaseAppCompatActivity extends BaseFragmentActivity {

    protected Bundle savedState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        savedState = savedInstanceState;
        // Returning true runs super.onCreate alone and skips all content setup.
        if (interceptCreate(savedInstanceState)) {
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        ((Stack) ActivityStack.getInstance().store).push(this);
        if (interceptInit(savedInstanceState)) {
            return;
        }
        LaunchOptions options = getLaunchOptions();
        if (options.immediate) {

            // Runs before setupContent, so no content view exists yet when it is called.
            onContentReady();
            setupContent(savedInstanceState);
        } else {
            // Deferred mode sets no content here; the subclass must do it from setupDeferredContent.
            setupDeferredContent(options.layoutId);
        }
    }

    protected boolean interceptCreate(Bundle savedInstanceState) {
        return false;
    }

    protected boolean interceptInit(Bundle savedInstanceState) {
        return false;
    }

    protected void setupDeferredContent(int layoutId) {

    }

    /**
     * A non-null getContentView wins; getLayoutId is used only when it returns null. initViews
     * then runs on the content just set.
     */
    protected void setupContent(@Nullable Bundle savedInstanceState) {
        View contentView = getContentView();
        if (contentView != null) {
            setContentView(contentView);
        } else {
            setContentView(getLayoutId());
        }
        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ((Stack) ActivityStack.getInstance().store).remove(this);
        super.onDestroy();
    }

    protected LaunchOptions getLaunchOptions() {
        /** 默认同步布局 */
        return new LaunchOptions(true, 0);
    }

    protected void onContentReady() {

    }

    protected abstract View getContentView();

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * Walks fragments from last to first; the first TBaseAppCompatFragment whose dispatchTask
     * returns true ends the walk with true. The parent's handleTask is still called, but its
     * result is ignored. With no taker, the parent's false is returned.
     */
    @Override
    public boolean handleTask(Task task) {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment != null && !fragment.isDetached()
                        && fragment instanceof TBaseAppCompatFragment) {
                    if (((TBaseAppCompatFragment) fragment).dispatchTask(task)) {
                        super.handleTask(task);
                        return true;
                    }
                }
            }
        }
        return super.handleTask(task);
    }

    /**
     * The fields are private but read by the enclosing activity in onCreate; layoutId matters only
     * when immediate is false.
     */
    public static class LaunchOptions {

        private boolean immediate;
        private int layoutId;

        public LaunchOptions(boolean immediate, int layoutId) {
            this.immediate = immediate;
            this.layoutId = layoutId;
        }
    }
}
