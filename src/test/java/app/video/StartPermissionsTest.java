/*
 * Launches MainActivity with the splash ads config set and answers each permission request through
 * onRequestPermissionsResult, draining the main looper before reading the shadow's last request. A
 * separate test works with a bare PermissionDialog on a plain FragmentActivity.
 */
package app.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.permission.PermissionDialog;
import app.update.ApkUpdateTarget;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * With splash ads configured, the start asks for location and phone state one at a time
 * (PermissionChecker, PermissionDialogFragment) and starts the recorder only once StartupChecker
 * has the answers; neither is required, so a refusal does not end the app. The permission dialog's
 * button, set again while it shows, reaches its new listener.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPermissionsTest {

    /**
     * The config entry lives in a shared map, so it is removed after each test to keep it from
     * reaching later ones.
     */
    @After
    public void clearConfig() {
        ((Map) ApkUpdateTarget.getInstance().target).remove("splash_ads_config");
    }

    @Test
    public void asksEachPermissionThenStartsTheRecorder() {
        // The first-launch flag is stored as false before the activity starts, so this start runs
        // as a repeat launch.
        MMKV.defaultMMKV().encode("is_first_launch", false);
        ((Map) ApkUpdateTarget.getInstance().target).put("splash_ads_config", Boolean.TRUE);
        // Clearing the singleton makes getInstance below return a recorder created during this
        // launch rather than one left over from another test.
        ReflectionHelpers.setStaticField(ScreenRecordManager.class, "mInstance", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);

        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, first.requestedPermissions);
        ScreenRecordManager recorder = ScreenRecordManager.getInstance(activity);
        // The recorder's foreground notification waits for the answers.
        assertNull(recorder.mNotification);
        // The first permission is denied, and the second request must still follow.
        activity.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest second = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, second.requestedPermissions);
        activity.onRequestPermissionsResult(second.requestCode, second.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // Once both answers are in, the recorder has its notification and no
        // PermissionDialogFragment is left attached.
        assertNotNull(recorder.mNotification);
        assertEquals(0, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.permission.PermissionDialogFragment).count());
    }

    @Test
    public void permissionDialogButtonSetAgainReachesItsNewListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionDialog dialog = new PermissionDialog(activity);
        List<String> clicks = new ArrayList<>();
        // -1 is DialogInterface.BUTTON_POSITIVE. The button is set once before show and again
        // after it, and the click must reach only the second listener, giving [second].
        dialog.setButton(-1, "授权", (d, which) -> clicks.add("first"));
        dialog.show();
        dialog.setButton(-1, "好的", (d, which) -> clicks.add("second"));
        dialog.getButton(-1).performClick();
        // The click handling may be posted, so the looper is drained before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[second]", clicks.toString());
        dialog.dismiss();
    }
}
