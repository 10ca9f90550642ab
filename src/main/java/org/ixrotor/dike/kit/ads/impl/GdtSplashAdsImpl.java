/*
 * Shows a splash ad inside a stage that hosts it: either a container view the caller supplies, or
 * a full-screen dialog the builder creates. onLoad fetches the ad without showing it, unless only
 * the placeholder is wanted, and shows the placeholder background on the stage. When the SDK
 * reports a load, the stage is told through onAdsReady, and onShowIn hands the target view to the
 * SDK. The dismiss and no-ad callbacks close the stage only when isDismissAuto is set, and they
 * always notify the SplashAdsObserver if one is present. The builder must run first, since it
 * assigns the SDK object, stage, background and flags.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import compat.CutoutCompat;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.dike.kit.ads.common.SplashBackground;
import org.ixrotor.dike.kit.ads.common.AbstractSplashStage;
import org.ixrotor.dike.kit.ads.common.DialogSplashStage;
import org.ixrotor.dike.kit.ads.common.ViewSplashStage;
import org.ixrotor.dike.kit.ads.common.BaseAds;
import org.ixrotor.dike.kit.ads.common.SplashAdsObserver;
import org.ixrotor.dike.kit.ads.common.SplashAdsBuilder;
import org.ixrotor.dike.kit.ads.common.SplashStage;
import org.ixrotor.dike.kit.ads.common.SplashDialog;

public class GdtSplashAdsImpl extends BaseAds implements SplashADListener {
    private static final String TAG = "GdtSplashAdsImpl";

    private SplashAD mRealSplashAD;
    private boolean isDismissAuto;
    private SplashStage mAdsStage;
    private SplashBackground mAdsBackground;
    private SplashAdsObserver adsObserver;
    /**
     * When true, onLoad skips the fetch and passes 0 instead of 2000 to showBackground.
     */
    private boolean isOnlyShowPlaceHolder;

    @Override
    public void onDestroyWithDelay(long delay) {
        // This cast depends on the stage being an AbstractSplashStage, the same cast the builder
        // performs on both stage kinds.
        if (mAdsStage != null) {
            ((AbstractSplashStage) mAdsStage).dismissDelay(delay);
        }
    }

    @Override
    public void onFetchAdsManual() {
        if (mRealSplashAD != null) {
            // Fetches again without showing, and the stage is still dismissed after a delay of
            // 2000.
            mRealSplashAD.fetchAdOnly();
        }
        if (mAdsStage != null) {
            ((AbstractSplashStage) mAdsStage).dismissDelay(2000);
        }
    }

    @Override
    public SplashAdsBuilder onCreateBuilder() {
        return new SplashAdsBuilderIml(this);
    }

    @Override
    public void onADDismissed() {
        // When auto-dismiss is off, the stage stays open and the caller has to close it through
        // onDestroy or onDestroyWithDelay.
        if (mAdsStage != null && isDismissAuto) {
            mAdsStage.dismiss();
        }
        if (adsObserver != null) {
            adsObserver.onSplashAdsDismissed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        if (mAdsStage != null && isDismissAuto) {
            mAdsStage.dismiss();
        }
        if (adsObserver != null) {
            // Passes the SDK's error code and message through unchanged.
            adsObserver.onSplashAdsError(adError.getErrorCode(), adError.getErrorMsg());
        }
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADTick(long l) {
    }

    @Override
    public void onADLoaded(long l) {
        if (mAdsStage != null) {
            // Passes this object so that the stage can decide when to call back into showIn.
            mAdsStage.onAdsReady(this);
        }
    }

    @Override
    public void onADPresent() {
        if (adsObserver != null) {
            adsObserver.onSplashAdsPresent();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdsStage != null) {
            mAdsStage.dismiss();
        }
    }

    @Override
    public void onLoad() {
        if (mRealSplashAD != null && !isOnlyShowPlaceHolder) {
            mRealSplashAD.fetchAdOnly();
        }
        if (mAdsStage != null) {
            // The delay is 0 when only the placeholder is shown, and 2000 while a real ad is being
            // fetched.
            mAdsStage.showBackground(mAdsBackground, isOnlyShowPlaceHolder ? 0 : 2000);
        }
    }

    @Override
    public void onShowIn(ViewGroup attachView) {
        if (mRealSplashAD != null) {
            mRealSplashAD.showAd(attachView);
        }
    }

    @Override
    public void onStageTimeout() {
        if (adsObserver != null) {
            adsObserver.onSplashAdsStageTimeout();
        }
    }

    public static class SplashAdsBuilderIml extends SplashAdsBuilder {

        public SplashAdsBuilderIml(GdtSplashAdsImpl ad) {
            super(ad);
        }

        @Override
        public GdtSplashAdsImpl onBuildAds() {
            GdtSplashAdsImpl ads = (GdtSplashAdsImpl) getAds();
            // fetchTimeout goes to the SDK as is, bounding how long the fetch may take.
            ads.mRealSplashAD = new SplashAD(mAttachActivity, posId, ads, fetchTimeout);

            // A supplied container gets a view stage. Without one, a full-screen dialog stage and
            // a placeholder background are built.
            if (showContainer != null) {
                ads.mAdsStage = new ViewSplashStage(showContainer);
            } else {
                Activity attachActivity = mAttachActivity;
                DialogSplashStage dialogStage = new DialogSplashStage();

                // Create a dialog.
                SplashDialog dialog = new SplashDialog(attachActivity, R.style.SplashDialog);
                Window window = dialog.getWindow();
                int sdkVersion = Build.VERSION.SDK_INT;

                WindowManager windowManager = (WindowManager) attachActivity.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                // getRealMetrics includes the system bar areas, so on a 1080x2400 display the
                // window attributes get 1080 by 2400.
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                int width, height;
                width = dm.widthPixels;
                height = dm.heightPixels;
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = width;
                attributes.height = height;
                // Display cutout settings exist only from API 28 (P), so older devices skip this
                // step.
                if (sdkVersion >= Build.VERSION_CODES.P) {
                    CutoutCompat.applyDisplayCutout(attributes);
                }

                window.setAttributes(attributes);
                // Runs after setAttributes and sets width and height back to MATCH_PARENT.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // 设置为全屏布局。
                int uiOptions = window.getDecorView().getSystemUiVisibility();
                int newUiOptions = uiOptions;
                // Taken together, these four lines clear the light-status-bar flag and leave
                // LAYOUT_STABLE and LAYOUT_FULLSCREEN set, so content is laid out behind the
                // status bar.
                newUiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                newUiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                window.getDecorView().setSystemUiVisibility(newUiOptions);
                // 设置允许绘制背景。
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The translucent-status flag must be cleared for the window's own status bar
                // color to take effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                window.setStatusBarColor(Color.TRANSPARENT);
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

                dialogStage.dialog = dialog;
                Application app = attachActivity.getApplication();
                // The container is created with the application context and a white background,
                // and it is what the dialog stage hosts.
                dialogStage.container = new FrameLayout(app);
                dialogStage.container.setBackgroundColor(Color.WHITE);
                dialogStage.dismissAuto = isDismissAuto;
                ads.mAdsStage = dialogStage;
                // The placeholder layout comes from the builder. Only the dialog branch sets this
                // field, so with a supplied container it stays null when it reaches
                // showBackground.
                ads.mAdsBackground = new SplashBackground(attachActivity.getApplication()) {
                    @Override
                    public int getContentLayoutId() {
                        return splashPlaceHolderLayoutId;
                    }
                };
            }

            ((AbstractSplashStage) ads.mAdsStage).owner = ads;
            // The builder's settings are copied onto the ads instance after the stage exists, so
            // the callbacks read these values.
            ads.adsObserver = adsObserver;
            ads.isDismissAuto = isDismissAuto;
            ads.isOnlyShowPlaceHolder = isOnlyShowPlaceHolder;
            ads.context = context;

            return ads;
        }

    }

}
