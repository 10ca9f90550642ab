package org.ixrotor.dike.kit.ads.common;

/**
 * Where a splash ad is shown: first its background, then the ad once it is ready.
 */
public interface SplashStage {
    void showBackground(SplashBackground background, long timeout);

    void onAdsReady(BaseAds ads);

    void dismiss();
}
