/*
 * Wraps the SDK's rewarded video ad behind BaseAds. The builder creates the RewardVideoAD with
 * this object as its listener. onLoad clears the loaded flag and requests an ad, and onADLoad sets
 * the flag and calls showIn(null) at once, so a successful load goes straight to display. onShowIn
 * shows the ad only when it is loaded, not yet shown and still valid. Every other case, and
 * onError too, goes to onNoAds with a message for the user.
 */
package org.ixrotor.dike.kit.ads.impl;

import android.view.ViewGroup;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import org.ixrotor.dike.kit.ads.common.BaseAds;
import org.ixrotor.dike.kit.ads.common.RewardVideoAdsBuilder;
import org.ixrotor.dike.kit.ads.common.RewardVideoAdsObserver;

public class GdtRewardVideoADImpl extends BaseAds implements RewardVideoADListener {

    private RewardVideoAD mReadVideoAd;
    private RewardVideoAdsObserver observer;
    private boolean isAdLoaded = false;

    @Override
    public GdtRewardVideoADBuilderImpl onCreateBuilder() {
        return new GdtRewardVideoADBuilderImpl(this);
    }

    @Override
    public void onLoad() {
        // Reset before each request, so a show call made while a reload is pending cannot show the
        // previous ad.
        isAdLoaded = false;
        mReadVideoAd.loadAD();
    }

    @Override
    public void onShowIn(ViewGroup attachView) {
        // The ad must pass all four checks. For example, if hasShown() is true after an earlier
        // show, the code falls through to onNoAds.
        if (isAdLoaded
                && mReadVideoAd != null && !mReadVideoAd.hasShown()
                && mReadVideoAd.isValid()) {
            mReadVideoAd.showAD();
            return;
        }
        onNoAds("看视频的人太多了，再试一下～");
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onADLoad() {
        isAdLoaded = true;
        // A null view is enough here, because onShowIn never uses attachView.
        showIn(null);
    }

    @Override
    public void onVideoCached() {
    }

    @Override
    public void onADShow() {
    }

    @Override
    public void onADExpose() {
    }

    @Override
    public void onReward(Map<String, Object> map) {
    }

    @Override
    public void onADClick() {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onADClose() {
    }

    @Override
    public void onError(AdError adError) {
        onNoAds("看视频的人太多了，再试一下～");
    }

    private void onNoAds(String msg) {
    }

    public static class GdtRewardVideoADBuilderImpl extends RewardVideoAdsBuilder {

        public GdtRewardVideoADBuilderImpl(GdtRewardVideoADImpl ads) {
            super(ads);
        }

        @Override
        public GdtRewardVideoADImpl onBuildAds() {
            GdtRewardVideoADImpl ads = (GdtRewardVideoADImpl) getAds();
            // The SDK's sound flag is the inverse of isMute, so isMute true passes false.
            ads.mReadVideoAd = new RewardVideoAD(context, posId, ads, !isMute);
            ads.observer = null;
            return ads;
        }
    }
}
