/*
 * Binds a GDT UnifiedBannerView to the banner contract. The builder's onBuildAds creates the view
 * with the activity, the position id and this object as its listener. showIn only records the
 * container and load asks for an ad. The view enters the container when an ad arrives and leaves
 * it on no ad, on close or on destroy. loadAndShowIn records the container before loading, so the
 * first ad received can be shown.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import org.ixrotor.dike.kit.ads.common.AdCallback;
import org.ixrotor.dike.kit.ads.common.AdsBanner;
import org.ixrotor.dike.kit.ads.common.AdsBannerBuilder;

/**
 * 广点通横幅广告: the banner view joins its container only once an ad is received.
 */
public class GdtBannerAdsImpl extends AdsBanner implements UnifiedBannerADListener {

    private UnifiedBannerView mRealBannerView;
    private ViewGroup mContainer;
    private AdCallback observer;

    @Override
    public GdtBannerAdsBuilderImpl onCreateBuilder() {
        return new GdtBannerAdsBuilderImpl(this);
    }

    @Override
    public void onLoad() {
        // Before build there is no banner view, so loading does nothing.
        if (mRealBannerView != null) {
            mRealBannerView.loadAD();
        }
    }

    @Override
    public void onShowIn(ViewGroup attachView) {
        mContainer = attachView;
    }

    @Override
    public void onDestroy() {
        removeFromContainer();
        if (mRealBannerView != null) {
            mRealBannerView.destroy();
        }
    }

    private void removeFromContainer() {
        if (mContainer != null && mRealBannerView != null) {
            mContainer.removeView(mRealBannerView);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        removeFromContainer();
    }

    @Override
    public void onADReceive() {
        // The parent check keeps a repeated receive from adding the view twice, which would throw.
        // With no container yet, the ad is not shown.
        if (mContainer != null && mRealBannerView.getParent() == null) {
            mContainer.addView(mRealBannerView);
        }
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClosed() {
        removeFromContainer();
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADLeftApplication() {
    }

    public static class GdtBannerAdsBuilderImpl extends AdsBannerBuilder {

        public GdtBannerAdsBuilderImpl(GdtBannerAdsImpl ads) {
            super(ads);
        }

        @Override
        public GdtBannerAdsImpl onBuildAds() {
            // The builder fills the instance it was created with instead of making a new one.
            GdtBannerAdsImpl ads = (GdtBannerAdsImpl) getAds();
            ads.mRealBannerView = new UnifiedBannerView(mActivity, posId, ads);
            ads.mRealBannerView.setRefresh(refreshInterval);
            ads.observer = observer;
            ads.context = context;
            return ads;
        }
    }
}
