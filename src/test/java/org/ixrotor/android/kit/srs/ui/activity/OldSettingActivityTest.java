/*
 * Robolectric tests that turn the settings screen's switches and check what it writes to
 * SettingsPrefs and to the system show_touches value. The first test runs with the default
 * write-settings grant. The second sets the write-settings app op to errored before the screen is
 * built, so turning touch track on must start the grant request. It then switches the op to
 * allowed and delivers the activity result, after which the same switch must take effect.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.CompoundButton;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.config.SettingsPrefs;
import org.ixrotor.android.kit.srs.ui.fragments.AboutFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old settings: each switch is stored; touch track also sets show_touches (0 when not recording); About opens. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingActivityTest {

    @Test
    public void switchesAreStoredAndAboutOpens() {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CompoundButton jump = a.findViewById(R.id.activity_setting_record_jump_to_video_switch);
        // The jump switch starts checked, so the setChecked(false) call below is a real change
        // that must reach the listener.
        assertTrue(jump.isChecked());
        jump.setChecked(false);
        // The default passed here is true, so reading false proves a stored false rather than a
        // missing key.
        assertFalse(SettingsPrefs.getBoolean("setting_record_jump_to_video", true));

        CompoundButton touch = a.findViewById(R.id.activity_setting_show_touch_track_switch);
        touch.setChecked(true);
        // The default is false here, so true can only come from a stored value.
        assertTrue(SettingsPrefs.getBoolean("setting_show_touch_track", false));
        // The -1 default tells an unwritten setting apart from the 0 the screen is expected to
        // write.
        assertEquals(0, Settings.System.getInt(a.getContentResolver(), "show_touches", -1));

        a.findViewById(R.id.activity_setting_about_us_layout).performClick();
        // The About click commits its fragment through the main looper, so the queue is drained
        // before the container is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_view) instanceof AboutFragment);
    }

    /** Without the write-settings grant touch track asks for it and takes effect once it is given. */
    @Test
    public void touchTrackAsksForTheWriteSettingsGrant() {
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // The op is set before the activity is built, so the denied mode is already in place when
        // the switch is turned on.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CompoundButton touch = a.findViewById(R.id.activity_setting_show_touch_track_switch);
        touch.setChecked(true);
        // getNextStartedActivity removes the intent from the queue; the same intent is handed back
        // as the request when the result is delivered.
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());
        // While the grant is missing, the switch is turned back off and nothing is stored.
        assertFalse(touch.isChecked());
        assertFalse(SettingsPrefs.getBoolean("setting_show_touch_track", false));

        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The result code is RESULT_CANCELED, yet the switch is expected to come on, so the screen
        // must check the grant itself rather than rely on the code.
        shadowOf(a).receiveResult(ask, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(touch.isChecked());
        assertTrue(SettingsPrefs.getBoolean("setting_show_touch_track", false));
        assertEquals(0, Settings.System.getInt(a.getContentResolver(), "show_touches", -1));
    }
}
