/*
 * Holds a banner's activity, observer and refresh interval next to the shared ad settings, and
 * build hands them to the impl through buildAds.
 */
package org.ixrotor.dike.kit.ads.common;

import android.app.Activity;

/**
 * Settings of a banner ad.
 */
public abstract class AdsBannerBuilder extends AdsBuilder<AdsBannerBuilder> {
    public Activity mActivity;
    public AdCallback observer;
    /**
     * Seconds between refreshes; the GDT impl passes it to setRefresh.
     */
    public int refreshInterval;

    public AdsBannerBuilder(BaseAds ads) {
        super(ads);
    }

    public AdsBannerBuilder refreshInterval(int seconds) {
        this.refreshInterval = seconds;
        return this;
    }

    public AdsBannerBuilder activity(Activity activity) {
        this.mActivity = activity;
        return this;
    }

    public AdsBannerBuilder observer(AdCallback observer) {
        this.observer = observer;
        return this;
    }

    /**
     * The impl's onBuildAds must return an AdsBanner, or this cast throws ClassCastException.
     */
    public AdsBanner build() {
        return (AdsBanner) buildAds();
    }
}
