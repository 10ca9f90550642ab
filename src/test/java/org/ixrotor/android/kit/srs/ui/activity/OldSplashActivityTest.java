/*
 * Robolectric tests of the splash screen's startup. When the four PERMS are granted, no next
 * screen may start at 1.9 s, and MainActivity must have started and the splash be finishing by 2.1
 * s. When nothing is granted, the screen asks for storage with request code 2, and a denial must
 * end in a toast and finish.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The old splash: permissions one at a time, then (no splash ad) the main screen after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class OldSplashActivityTest {

    /**
     * These four are granted together in the happy path, and PERMS[0] is the permission denied in
     * the refusal test.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void grantedOpensMainAfterTwoSeconds() {
        // The permissions are granted before the activity is built, so the screen never has to ask
        // and goes straight to its delayed start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1900 ms is just short of the 2 s delay, so nothing may have started yet; peek leaves the
        // queue as it is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        // Another 200 ms brings the clock to 2100 ms, past the delay, so the next screen must now
        // be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedStorageExits() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With nothing granted, the first request the screen makes carries request code 2.
        assertEquals(2, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The result is fed by hand with that same code, so the screen's handler sees a denied
        // storage permission.
        splash.onRequestPermissionsResult(2, new String[]{PERMS[0]}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权请求被拒绝，程序已退出~", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
