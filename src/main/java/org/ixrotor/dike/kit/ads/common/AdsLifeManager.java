package org.ixrotor.dike.kit.ads.common;

/**
 * Starts an ads SDK once for the app.
 */
public interface AdsLifeManager {
    void init(AdsInitParams params);
}
