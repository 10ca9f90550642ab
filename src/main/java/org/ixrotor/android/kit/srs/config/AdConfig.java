package org.ixrotor.android.kit.srs.config;

import com.bumptech.glide.AppUtils;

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
        return AppUtils.getGdtAppId();
    }

    public static String getSplashPosId() {
        return (String) AppUtils.getConfigValue("ads_splash_id", "YOUR_SPLASH_POS_ID", String.class);
    }
}
