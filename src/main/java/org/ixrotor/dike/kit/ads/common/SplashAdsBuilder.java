/*
 * Collects a splash ad's settings for the SDK impl: the activity it attaches to, an optional
 * container, the observer for its events, the placeholder layout, the fetch timeout and the
 * dismissal flags. Each setter only stores its value and returns this builder, so nothing is
 * checked here. Ints that are never set stay 0, and flags stay false.
 */
package org.ixrotor.dike.kit.ads.common;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Settings of a splash ad. Without a showContainer the impl shows it in a full-screen dialog with
 * the placeholder layout as background.
 */
public abstract class SplashAdsBuilder extends AdsBuilder<SplashAdsBuilder> {
    public Activity mAttachActivity;
    public ViewGroup showContainer;
    public SplashAdsObserver adsObserver;
    public int splashPlaceHolderLayoutId;
    public int fetchTimeout;
    public boolean isDismissAuto;
    public boolean isOnlyShowPlaceHolder;

    public SplashAdsBuilder(BaseAds ads) {
        super(ads);
    }

    public SplashAdsBuilder attach(Activity activity) {
        this.mAttachActivity = activity;
        return this;
    }

    public SplashAdsBuilder adsObserver(SplashAdsObserver adsObserver) {
        this.adsObserver = adsObserver;
        return this;
    }

    public SplashAdsBuilder splashPlaceHolderLayoutId(int layoutId) {
        this.splashPlaceHolderLayoutId = layoutId;
        return this;
    }

    public SplashAdsBuilder isOnlyShowPlaceHolder(boolean onlyPlaceHolder) {
        this.isOnlyShowPlaceHolder = onlyPlaceHolder;
        return this;
    }

    public SplashAdsBuilder fetchTimeout(int fetchTimeout) {
        this.fetchTimeout = fetchTimeout;
        return this;
    }

    public SplashAdsBuilder dismissAuto(boolean dismissAuto) {
        this.isDismissAuto = dismissAuto;
        return this;
    }
}
