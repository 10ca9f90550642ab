package org.ixrotor.dike.kit.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import ads.AdsFactory;

import org.ixrotor.dike.kit.ads.common.AdsBanner;
import org.ixrotor.dike.kit.ads.common.AdsBannerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recorder page's banner as BaseFragment builds it: with the stand-in SDK there is no ad and
 * the banner container stays empty.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsNoAdTest {

    @Test
    public void bannerWithoutAdLeavesContainerEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        AdsBanner banner = (AdsBanner) AdsFactory.getInstance().create("org.ixrotor.dike.kit.ads.impl.GdtBannerAdsImpl");
        ((AdsBannerBuilder) banner.getBuilder()).refreshInterval(30).activity(activity).observer(null)
                .appId("app").posId("pos").context(activity.getApplication()).build();

        banner.loadAndShowIn(container);
        shadowOf(Looper.getMainLooper()).idle();
        banner.load();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, container.getChildCount());
    }
}
