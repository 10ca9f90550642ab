/*
 * Checks when the recorder page builds its banner on event-bus message 49. With the
 * "banner_ads_config" flag absent from ApkUpdateTarget's map, nothing is built. With the flag set
 * to true, the banner is created inside the page's banner container, and that container has no
 * children after a later message. tearDown removes the flag so later tests start without it.
 */
package org.ixrotor.dike.kit.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import app.update.ApkUpdateTarget;

import com.tencent.mmkv.MMKV;

import edit.support.EditTestUtil;
import event.EventBus;
import event.EventMessage;

import java.util.Map;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.kit.srs.ui.fragments.ScreenRecorderFragment_v2;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The recorder page's banner as BaseFragment builds it on message 49: only with the remote switch
 * on, in the page's banner container; with the stand-in SDK there is no ad and the container stays
 * empty.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdsNoAdTest {

    /**
     * The target map is shared across the process, so a leftover flag would switch banners on in
     * other tests.
     */
    @After
    public void tearDown() {
        ((Map) ApkUpdateTarget.getInstance().target).remove("banner_ads_config");
    }

    /**
     * Sends message 49 tagged with the page's registry key and marked sync, then idles the main
     * looper so that the page has handled it before the assertions.
     */
    private static void post49(ScreenRecorderFragment_v2 page) {
        EventMessage message = EventMessage.obtain();
        message.type = "message";
        message.what = 49;
        message.tag = page.getRegistryKey();
        message.sync = true;
        EventBus.post(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchedOnBannerIsBuiltInThePageAndStaysEmpty() {
        MMKV.defaultMMKV().encode("is_first_launch", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ScreenRecorderFragment_v2 page = EditTestUtil.findFragment(activity.getSupportFragmentManager(), ScreenRecorderFragment_v2.class);
        ViewGroup container = page.getView().findViewById(R.id.id_ads_bannerContainer);

        // The first send runs with the flag unset, so no banner is built.
        post49(page);
        assertNull(page.adsBanner);

        ((Map) ApkUpdateTarget.getInstance().target).put("banner_ads_config", Boolean.TRUE);
        post49(page);
        assertNotNull(page.adsBanner);
        assertSame(container, ReflectionHelpers.getField(page.adsBanner, "mContainer"));
        // A further send, with the banner already built, still leaves the container without child
        // views.
        post49(page);
        assertEquals(0, container.getChildCount());
    }
}
