// Stand-in for the Tencent GDT ad SDK (com.qq.e, not on Maven Central): splash ad callbacks.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    /** Older SDK listeners (the 7-argument SplashAD) do not implement it. */
    default void onADLoaded(long expireTimestamp) {
    }
}
