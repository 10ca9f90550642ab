/*
 * Fragment base that adds a title bar: restoreState creates a TitleBarBinder pointing back at this
 * fragment, initView binds it to the root view, and clicks on its left or right button come back
 * through onTitleBarViewClicked.
 */
package org.ixrotor.android.kit.srs.framework.base.ui.fragments;

import android.os.Bundle;
import android.view.View;

import app.client.TitleBarHost;

import org.ixrotor.android.kit.srs.R;

import titlebar.TitleBarBinder;

public abstract class BaseTitleFragment extends BaseFragment implements TitleBarHost {

    public TitleBarBinder titleBar;

    @Override
    public final int getLayoutId() {
        return R.layout.view_base_title;
    }

    @Override
    public void initView(final View root, final Bundle savedInstanceState){
        super.initView(root,savedInstanceState);
        titleBar.bind(root, savedInstanceState);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        titleBar = new TitleBarBinder();
        titleBar.host = this;
    }

    @Override
    public final void onTitleBarViewClicked(final View clickView) {
        // Only the two title buttons are handled; any other clicked id is ignored.
        int vid = clickView.getId();
        if (R.id.id_base_title_right_btn == vid) {
            onRightClicked();
        } else if (R.id.id_base_title_left_btn == vid) {
            onBackClicked();
        }
    }

    public void onBackClicked() {

        getHostActivity().onBackPressed();
    }

    public void onRightClicked() {

    }

    @Override
    public void onDestroyView() {
        titleBar.views.clear();
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // After this, titleBar is null, so any later initView or onDestroyView call on this
        // instance would throw NullPointerException until restoreState runs again.
        titleBar.host = null;
        titleBar = null;
        super.onDestroy();
    }
}
