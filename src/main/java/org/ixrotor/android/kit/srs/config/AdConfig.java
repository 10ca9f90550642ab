package org.ixrotor.android.kit.srs.config;

import com.bumptech.glide.d_2;

import app.base.App2;

/**
 * The old screens' ad settings, read from the program's remote config (same keys as MainActivity).
 */
public final class AdConfig {

    private AdConfig() {
    }

    public static boolean isSplashAdEnabled() {
        return App2.instance.getBooleanConfig("splash_ads_config");
    }

    public static String getAppId() {
        return d_2.getGdtAppId();
    }

    public static String getSplashPosId() {
        return (String) d_2.getConfigValue("ads_splash_id", "YOUR_SPLASH_POS_ID", String.class);
    }
}
