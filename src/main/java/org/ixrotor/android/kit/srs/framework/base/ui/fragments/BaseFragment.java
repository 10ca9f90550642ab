/*
 * Base class for the app's fragments that wires focus handling, a one-shot hook on the host
 * activity's creation, dialogs and a banner advert for the screen-recorder page. onAttach
 * registers the fragment as an observer of the host activity's lifecycle. onActivityCreated then
 * runs onLazyInit, marks the view ready and unregisters itself. For ScreenRecorderFragment_v2
 * only, onStart posts a delayed "message" event with what 49, and handleEvent answers that same
 * pair by creating a banner on first use or reloading the existing one.
 */
package org.ixrotor.android.kit.srs.framework.base.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import ads.AdsFactory;

import app.base.App2;

import app.base.BaseDialogActivity;

import event.EventBus;
import event.EventMessage;

import app.client.ActivityStack;
import app.client.BaseFragment2;

import com.bumptech.glide.AppUtils;

import app.dialog.CustomDialog;
import app.dialog.DialogCallback;

import app.display.DensityUtil;

import app.event.InputEvent;

import ui.MultiModeHandler;

import java.util.HashMap;

import app.media.util.MediaUtil;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.fragments.ScreenRecorderFragment_v2;

import org.ixrotor.dike.kit.ads.common.AdsBanner;
import org.ixrotor.dike.kit.ads.common.AdsBannerBuilder;

public abstract class BaseFragment extends BaseFragment2 implements DialogCallback, LifecycleObserver {

    public Object extra;

    /**
     * Stays null until the first qualifying event builds a banner; later events call load on it
     * instead of building a new one.
     */
    public AdsBanner adsBanner;

    /**
     * 是否触发过懒加载
     */
    public boolean initialized;

    /**
     * 懒加载检测结束,等待初始化
     */
    public boolean pendingInit = false;

    /**
     * 视图创建结束
     */
    public boolean viewReady = false;

    /* 超时配置 */
    public final long timeoutMillis = 15 * 1000;

    /**
     * 视图初始化
     *
     * @param view view
     */
    @Override
    public void initView(final View view, final Bundle savedInstanceState) {
    }

    /**
     * A view tagged "first_view" gets focus and the soft keyboard when the view is created, but
     * only if it is an EditText; the instanceof test also rules out null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View firstView = view.findViewWithTag("first_view");
        if (firstView != null && firstView instanceof EditText) {
            firstView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(firstView, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ComponentActivity activity = getActivity();
        // Adding an observer to a lifecycle already past ON_CREATE still delivers ON_CREATE to it,
        // so onActivityCreated runs even when the fragment attaches late.
        if (activity != null) {
            // 监听宿主的 ON_CREATE
            activity.getLifecycle().addObserver(this);
        }
    }

    public boolean isScreenRecorder() {
       return this instanceof ScreenRecorderFragment_v2;
    }

    public void onLazyInit() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onActivityCreated() {
        onLazyInit();
        viewReady = true;

        // A pending request is settled only here, and only when no init has happened yet;
        // initialized then stays true.
        if (pendingInit && !initialized) {
            initialized = true;
            pendingInit = false;
        }
        getActivity().getLifecycle().removeObserver(this);
    }

    /**
     * 业务事件监听
     */
    @Override
    public boolean handleEvent(final InputEvent event){
        // Ignores everything except type "message" with what 49, and acts only on the
        // screen-recorder fragment with a live view, a banner container inside it and the
        // "banner_ads_config" switch on.
        if ("message".equals(event.type)){
            if (49 == event.what){
                if (isScreenRecorder()){
                    View root = getView();
                    if (root != null) {
                        ViewGroup bannerContainer = root.findViewById(R.id.id_ads_bannerContainer);
                        if (bannerContainer != null) {
                            if(App2.instance.isSwitchOn("banner_ads_config")) {
                                if (adsBanner == null) {
                                    AdsFactory adsFactory = AdsFactory.getInstance();
                                    BaseDialogActivity hostActivity = getHostActivity();
                                    MultiModeHandler observer = new MultiModeHandler(this, 16);
                                    // The implementation is created from a class name; if the
                                    // factory returns null, adsBanner is set to null and the next
                                    // qualifying event tries to create it again.
                                    AdsBanner banner = (AdsBanner) adsFactory.create("org.ixrotor.dike.kit.ads.impl.GdtBannerAdsImpl");
                                    if(banner != null) {
                                        String appId = AppUtils.getGdtAppId();
                                        // When no "ads_banner_id" config value exists, the given
                                        // placeholder text is used as the position id.
                                        String posId = (String) AppUtils.getConfigValue("ads_banner_id", "YOUR_BANNER_POS_ID", String.class);
                                        int bannerRefreshInterval = 30;
                                        ((AdsBannerBuilder) banner.getBuilder())
                                                .refreshInterval(bannerRefreshInterval)
                                                .activity(hostActivity)
                                                .observer(observer)
                                                .appId(appId)
                                                .posId(posId)
                                                .context(App2.instance)
                                                .build();
                                        banner.loadAndShowIn(bannerContainer);
                                    }
                                    adsBanner = banner;
                                } else {
                                    adsBanner.load();
                                }
                            }
                        }
                    }
                }
            }
        }
        // The answer is false on every path, including after a banner was shown.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only the screen-recorder fragment posts; the event is delayed by timeoutMillis, 15 *
        // 1000 = 15000 ms, and tagged with this fragment's registry key.
        if (isScreenRecorder()){
            EventBus eventBus = EventBus.getInstance();
            EventMessage message = EventMessage.obtain();
            message.type = "message";
            message.what = 49;
            message.delay = timeoutMillis;
            message.tag = getRegistryKey();
            message.arg = -1;
            message.sticky = false;
            eventBus.post(message);
        }
    }

    @Override
    public void onResult(final Object resp, final HashMap params, final int code) {

    }

    public final BaseDialogActivity getHostActivity(){
        Activity act = getActivity();
        // When detached, falls back to the activity on top of ActivityStack; the cast throws
        // ClassCastException if that activity is not a BaseDialogActivity.
        return (BaseDialogActivity)(act == null ? ActivityStack.getInstance().peekActivity() : act);
    }

    public final CustomDialog showDialog(final String title, final String tips, final String[] opts) {
        final BaseDialogActivity hostActivity = getHostActivity();
        CustomDialog dialog = MediaUtil.showButtonDialog(hostActivity, title, tips, opts, this, "delete");
        // Dialog width is the screen width from DensityUtil less 100; for example, 1080 gives 980.
        int width = DensityUtil.getInstance(getContext().getApplicationContext()).screenWidth - 100;
        dialog.setDialogWidth(width);
        dialog.controller.cancelable = true;
        dialog.show();
        return dialog;
    }

    @Override
    public final boolean isRunning(){
        // Tied only to attachment, so a fragment whose view has been destroyed but which is still
        // attached still counts as running.
        return !isDetached();
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }

}
