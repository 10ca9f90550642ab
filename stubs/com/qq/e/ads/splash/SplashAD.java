// Stand-in for the Tencent GDT ad SDK (com.qq.e, not on Maven Central): plain, no ad server, so
// every fetch answers "no ad" (onNoAD, on the main thread) and there is never an ad to show.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    /** The SDK's "no ad to fill" code. */
    public static final int NO_AD = 5004;

    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    /** Older form: fetches and shows in container at once. */
    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this(activity, posId, listener, fetchDelay);
        fetchAdOnly();
    }

    public void fetchAdOnly() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(NO_AD, "no ad")));
    }

    public void showAd(ViewGroup container) {
        // nothing was loaded, so nothing is added to the container
    }
}
