package org.ixrotor.dike.kit.ads.common;

/**
 * What the host of a splash ad hears about it.
 */
public interface SplashAdsObserver {
    void onSplashAdsDismissed();

    void onSplashAdsError(int code, String msg);

    void onSplashAdsPresent();

    void onSplashAdsStageTimeout();
}
