/*
 * Adds a title bar to BaseFragment by handing the layout, view binding and title and icon setters
 * to a TitleBarController. Clicks on the bar's left and right buttons become the onLeftButtonClick
 * and onRightButtonClick hooks. The controller is created in initData, so it must exist before
 * getLayoutResId, bindViews or any setter is called. onDestroyView releases it, and onDestroy
 * detaches the listener and drops it.
 */
package org.ixrotor.android.kit.srs.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.melsabex.assistant.mvcs.common.TitleBarHost;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.title.TitleBarController;

public abstract class BaseTitleFragment extends BaseFragment implements TitleBarHost.Listener{

    private TitleBarController titleBar;

    /**
     * Final, so the layout always comes from the title bar controller and subclasses cannot
     * replace it.
     */
    @Override
    public final int getLayoutResId() {
        return titleBar.getLayoutResId();
    }

    public void setTitleRes(int resId) {
        titleBar.setTitleRes(resId);
    }

    @Override
    public void bindViews(Bundle savedInstanceState, View root) {
        titleBar.bindViews(savedInstanceState, root);
    }

    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    public void setLeftIcon(int resId) {
        titleBar.setLeftIcon(resId);
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        titleBar = new TitleBarController();
        // This fragment receives the bar's clicks through onTitleBarViewClicked.
        titleBar.setListener(this);
    }

    public void setRightIcon(int resId) {
        titleBar.setRightIcon(resId);
    }

    protected void onLeftButtonClick() {};

    protected void onRightButtonClick() {};

    @Override
    public void onDestroy() {
        // The cast selects the setListener overload that takes a TitleBarHost.Listener.
        titleBar.setListener((TitleBarHost.Listener) null);
        titleBar = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        titleBar.release();
        super.onDestroyView();
    }

    @Override
    public void onTitleBarViewClicked(View view) {
        // Views other than the two title buttons are ignored.
        int id = view.getId();
        if(R.id.id_base_title_right_btn == id) {
            onRightButtonClick();
        } else if(R.id.id_base_title_left_btn == id) {
            onLeftButtonClick();
        }
    }

}
