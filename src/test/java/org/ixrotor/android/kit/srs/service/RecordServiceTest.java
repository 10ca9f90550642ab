/*
 * Drives RecordService through its static sendCommand entry and checks what a recording leaves
 * behind. setUp resets the process-wide holders (RecordHolder's record, ScreenRecorder,
 * FloatingWindowManager and ScreenRecordManager) and binds ScreenRecordService. It also registers
 * one RecordCallback, which turns every status into a "what:text" string in a shared list. Each
 * command is delivered by taking the started-service intent off the application and handing it to
 * onStartCommand, then idling the main looper. The record helper walks one recording (consent,
 * start status, ticks, alarm tick, stop, final file, jump intent), and the tests assert on the
 * list, on files, on the show_touches setting and on the float window.
 */
package org.ixrotor.android.kit.srs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import app.floatwindow.FloatingView;
import app.floatwindow.FloatingWindowManager;
import app.recorder.ScreenRecordFlowTest;
import app.recorder.ScreenRecorder;

import com.melsabex.assistant.screenrecord.activity.MediaProjectionCreatorActivity;
import com.melsabex.assistant.screenrecord.core.AScreenRecord;
import com.melsabex.assistant.screenrecord.core.RecordConfig;
import com.melsabex.assistant.screenrecord.core.RecordHolder;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixrotor.android.kit.srs.RecordCallback;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.RecordControl;
import org.ixrotor.android.kit.srs.config.SettingsPrefs;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The older record service driven by its own command intents: prepare and start, consent, ticks,
 * stop, the file, the callback statuses and the jump to the videos tab. Device stand-ins as in the
 * program's recording test (encoder input Surface, consent result, no virtual display).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenRecordFlowTest.ShadowSurfaceCodec.class, ScreenRecordFlowTest.ShadowConsent.class,
        ScreenRecordFlowTest.ShadowProjection.class})
public class RecordServiceTest {
    private Application app;
    private RecordService service;
    // await reads this list while callbacks may add to it from other threads, so a copy-on-write
    // list is used and neither side needs a lock.
    private final List<String> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the held recorder so each test starts with none; the TimerService started in
        // record reaches whatever recorder is held here.
        ReflectionHelpers.setStaticField(RecordHolder.class, "record", null);
        ScreenRecorder.instance = null;
        FloatingWindowManager.instance = null;
        // Overlay permission is granted by default;
        // startWithoutOverlayPermissionAsksForItAndStartsNothing sets it back to false.
        ShadowSettings.setCanDrawOverlays(true);
        // A half-hour time zone, and MainActivity's binding of the program's recorder service.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        ScreenRecordManager.mInstance = null;
        // Robolectric hands back this binder when the application binds ScreenRecordService, so
        // ScreenRecordManager.start(null) on the next line connects to a service created in this
        // process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class),
                Robolectric.buildService(ScreenRecordService.class).create().get().binder);
        ScreenRecordManager.getInstance(app).start(null);
        // onBind is called again later for isRecording and isFloatWindowShown; each returned
        // binder is used as a RecordControl over this same service.
        service = Robolectric.buildService(RecordService.class).create().get();
        final IBinder token = new Binder();
        ((RecordControl) service.onBind(new Intent())).register(new RecordCallback() {
            @Override
            public void onStatus(int what, String message, int arg) {
                // Status 3 carries its count in arg, giving "3:1", "3:2" or "3:7". Every other
                // status carries its message, such as the clip path for statuses 1 and 2.
                statuses.add(what + ":" + (what == 3 ? arg : message));
            }

            @Override
            public IBinder asBinder() {
                // The callback always reports the same token as its binder, so it has a single
                // identity for register.
                return token;
            }
        });
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(null);
    }

    // sendCommand only starts the service by intent, so the intent is fetched back from the shadow
    // application and passed to onStartCommand by hand, with flags 0 and start id 1.
    private void command(int cmd, RecordConfig config) {
        RecordService.sendCommand(cmd, config);
        Intent intent = shadowOf(app).getNextStartedService();
        // Skips the start of the program's record service that setUp binds.
        while (!intent.hasExtra("cmd")) {
            intent = shadowOf(app).getNextStartedService();
        }
        service.onStartCommand(intent, 0, 1);
        // Runs the main-thread work the command posted before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Polls up to 2000 times with a 10 ms sleep, about 20 s in all, and idles the looper each
    // round so posted callbacks can run. It stops early once the status appears, and on a timeout
    // the failure message prints the whole list.
    private void await(String status) throws InterruptedException {
        for (int i = 0; i < 2000 && !statuses.contains(status); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(statuses + " lacks " + status, statuses.contains(status));
    }

    /** One recording: returns the jump intent the stop started, or null. */
    private Intent record(RecordConfig config) throws Exception {
        // The first test records twice, so statuses from the earlier recording are cleared and
        // cannot satisfy this recording's awaits.
        statuses.clear();
        // Command 2 takes the config and, with overlay permission, opens
        // MediaProjectionCreatorActivity for consent.
        command(2, config);
        Intent consentIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaProjectionCreatorActivity.class.getName(), consentIntent.getComponent().getClassName());
        MediaProjectionCreatorActivity consent =
                Robolectric.buildActivity(MediaProjectionCreatorActivity.class, consentIntent).create().get();
        // Answers the consent activity's own request with RESULT_OK; status 1 with the clip path
        // is expected to follow.
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The path in the status is outputDir joined with the fileName "clip.mp4".
        await("1:" + config.outputDir + "/clip.mp4");
        assertTrue(((RecordControl) service.onBind(new Intent())).isRecording());
        // show_touches is 1 because the test set setting_show_touch_track to true; the default of
        // 0 makes a missing value fail.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "show_touches", 0));

        // 2100 ms of looper time covers two one-second ticks, so "3:1" and "3:2" must both be
        // present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(statuses.containsAll(List.of("3:1", "3:2")));
        // The alarm-driven timer service reaches the held recorder too.
        Robolectric.buildService(AScreenRecord.TimerService.class,
                new Intent().putExtra("what", 3).putExtra(Intent.EXTRA_ALARM_COUNT, 5)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(statuses.contains("3:7"));
        assertEquals("00:07", ((TextView) FloatingWindowManager.getInstance(app).getFloatingView()
                .findViewById(R.id.id_float_controller_time_tv)).getText().toString());
        // Still one tick a second after the alarm's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
        assertTrue(statuses.contains("3:8"));
        assertFalse(statuses.contains("3:9"));

        // The muxer opens the file once the encoder gives its format.
        for (int i = 0; i < 2000 && !new File(config.outputDir, "clip.mp4.tmp").exists(); i++) {
            Thread.sleep(10);
        }
        // Command 4 stops the recording.
        command(4, null);
        await("2:" + config.outputDir + "/clip.mp4");
        // After the stop only clip.mp4 remains; the .tmp file is gone.
        assertTrue(new File(config.outputDir, "clip.mp4").isFile());
        assertFalse(new File(config.outputDir, "clip.mp4.tmp").exists());
        // show_touches is back to 0, and the default of 1 makes a missing value fail.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches", 1));
        // Drains the started activities and returns the first one with the main action. It returns
        // null when none was started, which is the case when setting_record_jump_to_video is
        // false.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if ("org.ixrotor.android.kit.srs.intent.action.main".equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void commandsRecordTheScreenAndJumpToTheVideosTabWhenSet() throws Exception {
        RecordConfig config = new RecordConfig();
        config.quality = RecordConfig.Quality.STANDARD;
        config.audioEnabled = false;
        config.outputDir = new File(app.getExternalFilesDir(null), "old").getPath();
        config.fileName = "clip.mp4";
        // Makes record expect show_touches to be 1 while recording and 0 after the stop.
        SettingsPrefs.putBoolean("setting_show_touch_track", true);

        SettingsPrefs.putBoolean("setting_record_jump_to_video", true);
        // Command 5 shows the float window and command 6 hides it at the end; the child count goes
        // from 1 to 0.
        command(5, null);
        RecordControl control = (RecordControl) service.onBind(new Intent());
        assertTrue(control.isFloatWindowShown());
        FloatingView floatView = FloatingWindowManager.getInstance(app).getFloatingView();
        assertEquals(1, floatView.getChildCount());
        Intent jump = record(config);
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(jump, 0).activityInfo.name);
        // findex 1 is the pager item StartTest shows as the second tab.
        assertEquals(1, jump.getIntExtra("findex", -1));

        // The first clip is deleted, so the second recording's isFile check applies to a file it
        // wrote itself.
        new File(config.outputDir, "clip.mp4").delete();
        SettingsPrefs.putBoolean("setting_record_jump_to_video", false);
        assertNull(record(config));
        command(6, null);
        assertFalse(control.isFloatWindowShown());
        assertEquals(0, floatView.getChildCount());
    }

    @Test
    public void startWithoutOverlayPermissionAsksForItAndStartsNothing() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        RecordConfig config = new RecordConfig();
        config.outputDir = new File(app.getExternalFilesDir(null), "old").getPath();
        command(2, config);
        // Without overlay permission, start opens only the overlay settings screen: no consent
        // activity follows and nothing is recording.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(((RecordControl) service.onBind(new Intent())).isRecording());
    }
}
