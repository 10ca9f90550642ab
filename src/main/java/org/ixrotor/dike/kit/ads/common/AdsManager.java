package org.ixrotor.dike.kit.ads.common;

/**
 * One ad slot as its host sees it: configure through the builder, then load, fetch or end it.
 */
public interface AdsManager {
    AdsBuilder getBuilder();

    void load();

    void fetchAdsManual();

    void destroyWithDelay(long delay);
}
