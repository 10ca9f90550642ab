/*
 * Shows a splash background and then its ad in one FrameLayout that is a SplashDialog's content.
 * The timeout runs from showBackground until onAdsReady, and dismiss also closes the dialog.
 */
package org.ixrotor.dike.kit.ads.common;

import android.widget.FrameLayout;

/**
 * Shows the splash in a full-screen dialog over the attached activity.
 */
public class DialogSplashStage extends AbstractSplashStage {
    public SplashDialog dialog;
    public FrameLayout container;
    public boolean dismissAuto;

    @Override
    public void showBackground(SplashBackground background, long timeout) {
        // Clearing first keeps repeated calls from stacking backgrounds.
        container.removeAllViews();
        if (background != null) {
            container.addView(background.onCreateView(container));
        }
        // A view that already has a parent cannot be set as content again, so a second call reuses
        // the dialog's current content.
        if (container.getParent() == null) {
            dialog.setContentView(container);
        }
        dialog.show();
        startTimeout(timeout);
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        // Without dismissAuto the dialog stays up after the owner hears of the timeout.
        if (dismissAuto) {
            dismiss();
        }
    }

    @Override
    public void onAdsReady(BaseAds ads) {
        super.onAdsReady(ads);
        ads.showIn(container);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
