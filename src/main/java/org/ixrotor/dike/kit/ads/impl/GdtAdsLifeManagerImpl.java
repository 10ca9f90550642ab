package org.ixrotor.dike.kit.ads.impl;

import com.qq.e.comm.managers.GDTAdSdk;

import org.ixrotor.dike.kit.ads.common.AdsInitParams;
import org.ixrotor.dike.kit.ads.common.AdsLifeManager;

/**
 * Starts the GDT ad SDK with the app id.
 */
public class GdtAdsLifeManagerImpl implements AdsLifeManager {

    @Override
    public void init(AdsInitParams params) {
        GDTAdSdk.init(params.context, params.appId);
    }
}
