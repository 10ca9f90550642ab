/*
 * Opens the settings page from the recorder tab's title button on a freshly built MainActivity and
 * checks each of its rows. The switches are stored in MMKV and pushed into the recorder config.
 * The float-window switch depends on the overlay permission and the notification switch on
 * POST_NOTIFICATIONS. The tests also cover the version row's update check, the feedback and market
 * intents, the policy web pages and the about page. setUp clears three singletons before building
 * the activity, and openSettings returns whatever fragment then sits in the container.
 */
package org.ixrotor.android.kit.srs.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.mmkv.MMKV;

import edit.support.EditTestUtil;

import java.util.function.BooleanSupplier;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.framework.base.ui.activities.WebActivity;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Settings, opened from the recorder page's title button, and the pages it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Rebuilt for every test in setUp.
     */
    private MainActivity activity;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment currently in the main container; the back-navigation tests compare it before
     * and after onBackPressed.
     */
    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
    }

    @Before
    public void setUp() {
        // the update manager is a process-wide singleton: a check left running by an earlier test would answer "busy"
        app.update.UpdateManager.instance = null;
        // so are the recorder client and the float window manager: ones an earlier test built keep that test's
        // application and service
        ScreenRecordManager.mInstance = null;
        app.floatwindow.FloatingWindowManager.instance = null;
        MMKV.defaultMMKV().encode("is_first_launch", false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * The cast assumes the title-button click puts a SettingsFragment on top; any other top
     * fragment fails here with a ClassCastException.
     */
    private SettingsFragment openSettings() {
        Fragment recorder = EditTestUtil.findFragment(activity.getSupportFragmentManager(), ScreenRecorderFragment_v2.class);
        recorder.getView().findViewById(R.id.id_base_title_right_btn).performClick();
        idle();
        return (SettingsFragment) top();
    }

    /**
     * Clicks the view with this id inside the settings page and then drains the main looper so
     * that posted work lands before the assertions.
     */
    private void click(SettingsFragment settings, int id) {
        settings.getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void opensFromRecorderAndBackReturnsToTabs() {
        assertNotNull(openSettings());
        // Back from settings must pop to the tabs without finishing the activity, and the two
        // assertions check both of these.
        activity.onBackPressed();
        idle();
        assertFalse(top() instanceof SettingsFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchesAreStoredAndReadBack() {
        SettingsFragment settings = openSettings();
        // Both switches start off in this test, so one click each turns them on; the later third
        // click on the jump switch turns it back off.
        click(settings, R.id.id_setting_save2album_sc);
        click(settings, R.id.id_setting_jump2Vm_sc);
        assertTrue(MMKV.defaultMMKV().decodeBool("sk_ssa", false));
        assertTrue(MMKV.defaultMMKV().decodeBool("sk_j2vm", false));
        ScreenRecordManager manager = ScreenRecordManager.getInstance(activity);
        assertTrue(manager.getRecordConfig().audioEnabled);
        // Turning the jump switch on sets the config's projection intent to one aimed at
        // MainActivity, and turning it off below sets it back to null.
        Intent jump = manager.getRecordConfig().projectionIntent;
        assertEquals(MainActivity.class.getName(), jump.getComponent().getClassName());

        activity.onBackPressed();
        idle();
        // Reopening builds a new SettingsFragment, so the checked switches show that the values
        // are read back from MMKV and not kept in the old views.
        SettingsFragment again = openSettings();
        assertTrue(again.save2AlbumSwitch.isChecked());
        assertTrue(again.jump2VmSwitch.isChecked());
        click(again, R.id.id_setting_jump2Vm_sc);
        // The default here is true, so a false result must come from the stored value and not from
        // a missing key.
        assertFalse(MMKV.defaultMMKV().decodeBool("sk_j2vm", true));
        assertNull(manager.getRecordConfig().projectionIntent);
    }

    @Test
    public void floatViewNeedsOverlayPermission() {
        // With overlays denied, the click leaves the switch off, stores nothing and starts the
        // system overlay-permission screen; once overlays are allowed, the same click turns the
        // switch on and stores true.
        ShadowSettings.setCanDrawOverlays(false);
        SettingsFragment settings = openSettings();
        click(settings, R.id.id_setting_floatview_sc);
        assertFalse(settings.floatViewSwitch.isChecked());
        assertFalse(MMKV.defaultMMKV().decodeBool("sk_sfv", false));
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        click(settings, R.id.id_setting_floatview_sc);
        assertTrue(settings.floatViewSwitch.isChecked());
        assertTrue(MMKV.defaultMMKV().decodeBool("sk_sfv", false));
    }

    @Test
    public void notificationSwitchRequestsPermission() {
        // With POST_NOTIFICATIONS denied, the notification row is visible and unchecked, and
        // clicking it adds a fragment tagged "request_permissions" instead of flipping the switch.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsFragment settings = openSettings();
        assertEquals(View.VISIBLE, settings.notificationLayout.getVisibility());
        assertFalse(settings.notificationSwitch.isChecked());
        click(settings, R.id.id_setting_notification_sc);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("request_permissions"));
    }

    @Test
    public void versionRowShowsVersionAndChecks() throws Exception {
        SettingsFragment settings = openSettings();
        // The page shows the build's version name in this row.
        assertEquals("1.0.0", ((TextView) settings.getView().findViewById(R.id.id_setting_version_value_tv)).getText().toString());
        // an update server on this machine that is not there: the check fails at once, with no traffic out
        System.setProperty("srs.update.url", "http://127.0.0.1:9/update.json");
        // The property is cleared in finally, so a failed wait still leaves later tests without
        // the unreachable address.
        try {
            click(settings, R.id.id_setting_version_layout);
            // The update check answers off the main thread, so the loop sleeps 25 ms and idles the
            // looper up to 400 times, about 10 s, until the failure toast appears.
            BooleanSupplier failed = () -> "检查更新失败！".equals(ShadowToast.getTextOfLatestToast());
            for (int i = 0; i < 400 && !failed.getAsBoolean(); i++) {
                Thread.sleep(25);
                idle();
            }
            assertTrue(failed.getAsBoolean());
        } finally {
            System.clearProperty("srs.update.url");
        }
    }

    @Test
    public void feedbackOpensQQOrMail() {
        SettingsFragment settings = openSettings();
        click(settings, R.id.id_setting_critical_layout);
        // The feedback dialog offers two entries: entry 0 starts a chat intent with a fixed uri,
        // and entry 1 starts a chooser that wraps an ACTION_SEND intent.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        idle();
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001"), qq.getData());
        click(settings, R.id.id_setting_critical_layout);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // A chooser carries the real intent in EXTRA_INTENT, so the action is read from there.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void praiseOpensTheMarket() {
        SettingsFragment settings = openSettings();
        Uri market = Uri.parse("market://details?id=" + activity.getPackageName());
        click(settings, R.id.id_setting_praise_layout);
        // At first no activity resolves the market uri, so the click only shows a toast; once a
        // ResolveInfo is registered for the same VIEW intent, the second click starts it.
        assertEquals("当前设备没有安装应用商店APP～", ShadowToast.getTextOfLatestToast());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store.example";
        store.activityInfo.name = "store.example.Details";
        // The registered intent is built with the same action and market uri the page uses, so
        // that it matches the page's request.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        click(settings, R.id.id_setting_praise_layout);
        assertEquals(market, shadowOf(activity.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void policyRowsOpenWebPages() {
        SettingsFragment settings = openSettings();
        click(settings, R.id.id_setting_privacy_layout);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The two policy rows differ only in the url suffix and the title they pass to
        // WebActivity.
        assertTrue(web.getStringExtra("url").endsWith("ysxy.html"));
        assertEquals(activity.getString(R.string.settings_privacy_policy), web.getStringExtra("title"));
        click(settings, R.id.id_setting_user_protocol_layout);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("yhxy.html"));
    }

    @Test
    public void aboutOpensAndBackWalksBackToTabs() {
        SettingsFragment settings = openSettings();
        click(settings, R.id.id_setting_about_layout);
        // About is stacked on top of settings, so the first back returns to settings and the
        // second returns to the tabs.
        assertTrue(top() instanceof AboutFragment);
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof SettingsFragment);
        activity.onBackPressed();
        idle();
        // Reaching the tabs means the top fragment is neither of the two pages and the activity is
        // still running.
        if (top() instanceof SettingsFragment || top() instanceof AboutFragment || activity.isFinishing()) {
            fail("back did not return to the tabs");
        }
    }
}
