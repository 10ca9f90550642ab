/*
 * Schedules a splash stage's timeout and delayed dismissal on the main thread. startTimeout arms a
 * timeout that calls the owner ad's onStageTimeout unless onAdsReady cancels it first, and dismiss
 * drops every pending task.
 */
package org.ixrotor.dike.kit.ads.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Stage bound to its ad. A timeout given to showBackground tells the ad it was not ready in time.
 */
public abstract class AbstractSplashStage implements SplashStage {
    public BaseAds owner;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Kept as fields so that removeCallbacks gets the same Runnable instance that was posted.
     */
    private final Runnable dismissTask = this::dismiss;

    private final Runnable timeoutTask = this::onTimeout;

    public void dismissDelay(long delay) {
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, delay);
    }

    public void startTimeout(long timeout) {
        // Arming again replaces the earlier timeout, and a timeout of 0 or less only cancels it.
        handler.removeCallbacks(timeoutTask);
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
    }

    public void onTimeout() {
        if (owner != null) {
            owner.onStageTimeout();
        }
    }

    @Override
    public void onAdsReady(BaseAds ads) {
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacksAndMessages(null);
    }
}
