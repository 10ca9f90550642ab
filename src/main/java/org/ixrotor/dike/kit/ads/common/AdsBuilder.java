/*
 * Setters store the context, app id and position id and return the builder typed as T, so a chain
 * keeps the subclass's own setters. The ad being configured is fixed when the builder is
 * constructed.
 */
package org.ixrotor.dike.kit.ads.common;

import android.content.Context;

/**
 * Fluent settings of one ad; buildAds hands them to the impl's onBuildAds.
 */
@SuppressWarnings("unchecked")
public abstract class AdsBuilder<T extends AdsBuilder<T>> {
    /**
     * The instance that onBuildAds fills and returns; GdtBannerAdsImpl's builder casts it back to
     * its own type.
     */
    private final BaseAds ads;

    public Context context;
    public String appId;
    public String posId;

    public AdsBuilder(BaseAds ads) {
        this.ads = ads;
    }

    public BaseAds getAds() {
        return ads;
    }

    public T appId(String appId) {
        this.appId = appId;
        return (T) this;
    }

    public T posId(String posId) {
        this.posId = posId;
        return (T) this;
    }

    public T context(Context context) {
        this.context = context;
        return (T) this;
    }

    public BaseAds buildAds() {
        return onBuildAds();
    }

    public abstract BaseAds onBuildAds();
}
