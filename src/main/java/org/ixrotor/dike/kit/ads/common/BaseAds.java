package org.ixrotor.dike.kit.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Base of every ad implementation: the public calls hand over to the on* hooks of the SDK impl.
 */
public abstract class BaseAds implements AdsManager {
    public Context context;

    private AdsBuilder builder;

    @Override
    public AdsBuilder getBuilder() {
        if (builder == null) {
            builder = onCreateBuilder();
        }
        return builder;
    }

    @Override
    public void load() {
        onLoad();
    }

    public void showIn(ViewGroup attachView) {
        onShowIn(attachView);
    }

    public void destroy() {
        onDestroy();
    }

    @Override
    public void destroyWithDelay(long delay) {
        onDestroyWithDelay(delay);
    }

    @Override
    public void fetchAdsManual() {
        onFetchAdsManual();
    }

    public abstract AdsBuilder onCreateBuilder();

    public abstract void onLoad();

    public abstract void onShowIn(ViewGroup attachView);

    public abstract void onDestroy();

    public void onDestroyWithDelay(long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(this::destroy, delay);
    }

    public void onFetchAdsManual() {
        onLoad();
    }

    /**
     * Called by a splash stage whose ad did not get ready in time.
     */
    public void onStageTimeout() {
    }
}
