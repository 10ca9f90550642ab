package org.ixrotor.dike.kit.ads.common;

import android.view.ViewGroup;

/**
 * A banner slot: shown in a container of the host; load again to refresh it.
 */
public abstract class AdsBanner extends BaseAds {
    public void loadAndShowIn(ViewGroup container) {
        showIn(container);
        load();
    }
}
