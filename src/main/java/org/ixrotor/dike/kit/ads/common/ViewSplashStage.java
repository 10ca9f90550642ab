/*
 * Uses a host container as the splash stage. The background and then the ad are placed in it, and
 * dismiss empties it after cancelling pending tasks.
 */
package org.ixrotor.dike.kit.ads.common;

import android.view.ViewGroup;

/**
 * Shows the splash inside a container view of the host.
 */
public class ViewSplashStage extends AbstractSplashStage {
    public final ViewGroup container;

    public ViewSplashStage(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void showBackground(SplashBackground background, long timeout) {
        // A null background leaves the container's current views in place, and the timeout is
        // still armed.
        if (background != null) {
            container.removeAllViews();
            container.addView(background.onCreateView(container));
        }
        startTimeout(timeout);
    }

    @Override
    public void onAdsReady(BaseAds ads) {
        super.onAdsReady(ads);
        ads.showIn(container);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        container.removeAllViews();
    }
}
