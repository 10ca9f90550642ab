/*
 * Activity base that binds a shared title bar to the activity and forwards its left and right
 * button clicks to the abstract onTitleLeftClick and onTitleRightClick. initHelper creates the
 * TitleBarBinder before setContentView asks getLayoutId, so the view_base_title layout is chosen;
 * onDestroy unlinks the binder before the base teardown.
 */
package app.base;

import android.content.Context;
import android.view.View;

import com.melsabex.view.widget.ClickImageView;

import titlebar.TitleBarBinder;

import app.client.TitleBarHost;

import org.ixrotor.android.kit.srs.R;

/**
 * 基础界面,加载通用标题View
 *
 */
public abstract class BaseTitleActivity extends BaseDialogActivity implements TitleBarHost {

    //标题绑定助手
    public TitleBarBinder titleBarHolder;

    /**
     * Does nothing until initHelper has created the binder; otherwise it sets the right button's
     * text and then its visibility.
     */
    public final void setRightButtonVisibility(int visibility) {
        if (this.titleBarHolder != null) {

            this.titleBarHolder.findView(R.id.id_base_title_right_btn, ClickImageView.class).setText("\u4fdd\u5b58");

            this.titleBarHolder.findView(R.id.id_base_title_right_btn, ClickImageView.class).setVisibility(visibility);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    public abstract void onTitleLeftClick();

    public abstract void onTitleRightClick();

    @Override
    public void onDestroy() {
        // Clearing the binder's view map and host drops its references to this activity and its
        // views before destroyBase.
        if (null != titleBarHolder) {
            this.titleBarHolder.views.clear();
            this.titleBarHolder.host = null;
            this.titleBarHolder = null;
        }
        destroyBase();
    }

    @Override
    public void onTitleBarViewClicked(View view) {
        int viewId = view.getId();

        if (R.id.id_base_title_right_btn == viewId) {
            onTitleRightClick();
        } else if (R.id.id_base_title_left_btn == viewId) {
            onTitleLeftClick();
        }
    }

    @Override
    public final void setTitle(int id) {
        if (null != this.titleBarHolder)
            this.titleBarHolder.setTitle(getString(id));

    }

    @Override
    public void initViews() {
    }

    @Override
    public final int getLayoutId() {
        // The null case only arises before initHelper or after onDestroy, when getTitleBarId() is
        // returned instead.
        if (null == this.titleBarHolder)
            return getTitleBarId();
        else
            return R.layout.view_base_title;
    }


    @Override
    public final void initHelper() {
        this.titleBarHolder = new TitleBarBinder();

        this.titleBarHolder.host = this;
    }
}
