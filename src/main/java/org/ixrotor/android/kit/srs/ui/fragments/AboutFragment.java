/*
 * Shows an about screen beneath a title bar. After calling super, initView restyles the bar the
 * base class provides: the heading is left-aligned, the left button shows a back icon and the
 * title comes from a string resource. Back taps and hasRunningChild both leave the screen through
 * Navigator.back.
 */
package org.ixrotor.android.kit.srs.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melsabex.view.widget.ClickImageView;

import navigation.Navigator;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.ui.fragments.BaseTitleFragment;

public class AboutFragment extends BaseTitleFragment {
    @Override
    public final int getTitleBarId() {
        return R.layout.fragment_about;
    }

    /**
     * Navigates back itself and returns true on every call.
     */
    @Override
    public final boolean hasRunningChild() {
        Navigator.back();
        return true;
    }

    @Override
    public final void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        TextView labelTv = titleBar.findView(R.id.id_base_title_label_tv, TextView.class);
        labelTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ClickImageView leftBtn = titleBar.findView(R.id.id_base_title_left_btn, ClickImageView.class);
        leftBtn.setImageResource(R.drawable.ic_back);

        String myTitle = getString(R.string.settings_about_us);
        titleBar.setTitle(myTitle);
    }

    @Override
    public final void onBackClicked() {
        Navigator.back();
    }
}
