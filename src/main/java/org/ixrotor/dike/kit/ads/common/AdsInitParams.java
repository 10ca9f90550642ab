package org.ixrotor.dike.kit.ads.common;

import android.content.Context;

/**
 * What an ads SDK needs at start: the app context, the SDK's app id, whether splash ads are on.
 */
public final class AdsInitParams {
    public final Context context;
    public final String appId;
    public final boolean splashAdsEnabled;

    public AdsInitParams(Context context, String appId, boolean splashAdsEnabled) {
        this.context = context;
        this.appId = appId;
        this.splashAdsEnabled = splashAdsEnabled;
    }
}
