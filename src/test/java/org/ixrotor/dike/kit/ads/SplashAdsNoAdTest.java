/*
 * Creates the GdtSplashAdsImpl through AdsFactory by class name on a bare Activity and configures
 * it to show only the placeholder, fetch with a 1500 ms timeout and dismiss automatically. Loading
 * it leaves the placeholder dialog showing at the start of each test. One test fetches by hand and
 * expects the dialog closed and error code 5004 passed to the observer. The other asks for
 * destruction after 1500 ms and checks that the dialog is still up at 1000 ms and gone at 1600 ms.
 */
package org.ixrotor.dike.kit.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import ads.AdsFactory;

import java.time.Duration;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.dike.kit.ads.common.AdsManager;
import org.ixrotor.dike.kit.ads.common.SplashAdsBuilder;
import org.ixrotor.dike.kit.ads.common.SplashAdsObserver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The splash slot as MainActivity builds it: the placeholder shows in a dialog; with the
 * stand-in SDK the fetch answers "no ad" and the splash ends, or it ends after the delay.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdsNoAdTest {
    private Activity activity;
    private AdsManager splash;
    /**
     * The last code passed to onSplashAdsError; the observer ignores every other callback.
     */
    private int errorCode;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        splash = (AdsManager) AdsFactory.getInstance().create("org.ixrotor.dike.kit.ads.impl.GdtSplashAdsImpl");
        SplashAdsObserver observer = new SplashAdsObserver() {
            public void onSplashAdsDismissed() {}
            public void onSplashAdsError(int code, String msg) { errorCode = code; }
            public void onSplashAdsPresent() {}
            public void onSplashAdsStageTimeout() {}
        };
        ((SplashAdsBuilder) splash.getBuilder()).attach(activity).adsObserver(observer)
                .splashPlaceHolderLayoutId(R.layout.view_splash_content).isOnlyShowPlaceHolder(true)
                .fetchTimeout(1500).dismissAuto(true).appId("app").posId("pos").context(activity.getApplication())
                .buildAds();
        // Shows the placeholder dialog, which each test reads back with
        // ShadowDialog.getLatestDialog.
        splash.load();
    }

    @Test
    public void fetchWithoutAdEndsTheSplash() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The fetch answers through the main looper, so idling the looper delivers both the error
        // and the dismissal.
        splash.fetchAdsManual();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(5004, errorCode);
    }

    @Test
    public void destroyWithDelayEndsTheSplashAfterTheDelay() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        splash.destroyWithDelay(1500);

        // At 1000 ms the clock is short of the 1500 ms delay, so the dialog must still show;
        // another 600 ms brings it to 1600 ms, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(dialog.isShowing());
    }
}
