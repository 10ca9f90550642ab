/*
 * Tests RecordNotificationController: its RemoteViews are inflated into a FrameLayout to read what
 * the notification shows after recorder messages arrive through onMessage. Click tests click an
 * inflated view, take the started NotificationClickEventHandleActivity intent, then create that
 * activity and check that it finishes and what it starts or queues. Recorder calls made from the
 * click activity are read back as ReflectiveCall entries in the manager's mPendingOpQueue.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.recorder.RecordMessage;
import app.recorder.ReflectiveCall;
import app.recorder.ScreenRecorder;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.kit.srs.ui.activities.NotificationClickEventHandleActivity;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recording notification: its views follow the recorder, its four buttons run commands 1-4. */
@RunWith(RobolectricTestRunner.class)
public class RecordNotificationTest {
    private Application app;
    private RecordNotificationController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static singletons are cleared so each test's manager and recorder are created fresh.
        ScreenRecordManager.mInstance = null;
        ScreenRecorder.instance = null;
        controller = new RecordNotificationController(app);
    }

    private static RecordMessage message(int what, int arg1) {
        RecordMessage message = RecordMessage.obtain();
        message.what = what;
        message.arg1 = arg1;
        return message;
    }

    /**
     * Inflates a new view tree from the controller's current RemoteViews, so each call reflects
     * the last buildNotification.
     */
    private View shown(Notification notification) {
        assertNotNull(notification);
        return controller.remoteViews.apply(app, new FrameLayout(app));
    }

    @Test
    public void viewsFollowTheRecorder() {
        Notification notification = controller.buildNotification();
        View idle = shown(notification);
        // Before any message the pause area is GONE.
        assertEquals(View.GONE, idle.findViewById(R.id.id_notification_pause_layout).getVisibility());

        // After what 1, then 7 with 65000 ms (65 s, shown as 01:05), then 9, the pause area shows
        // and the labels read resume and finish.
        controller.onMessage(message(1, 0));
        controller.onMessage(message(7, 65000));
        controller.onMessage(message(9, 0));
        View paused = shown(controller.buildNotification());
        assertEquals(View.VISIBLE, paused.findViewById(R.id.id_notification_pause_layout).getVisibility());
        assertEquals("01:05", ((TextView) paused.findViewById(R.id.id_notification_title_tv)).getText().toString());
        assertEquals(app.getString(R.string.notification_resume),
                ((TextView) paused.findViewById(R.id.id_notification_pause_tv)).getText().toString());
        assertEquals(app.getString(R.string.notification_finish_record),
                ((TextView) paused.findViewById(R.id.id_notification_start_or_stop_tv)).getText().toString());
        // Each manager update went to the (not yet bound) service as a queued call.
        assertTrue(ScreenRecordManager.mInstance.mPendingOpQueue.size() > 0);
    }

    private Intent clickIntent(int viewId) {
        View root = shown(controller.buildNotification());
        // Clicking the inflated view sends its pending intent, which Robolectric records as a
        // started activity.
        root.findViewById(viewId).performClick();
        Intent fired = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationClickEventHandleActivity.class.getName(), fired.getComponent().getClassName());
        return fired;
    }

    private NotificationClickEventHandleActivity run(Intent intent) {
        // The activity is only created; idling runs its posted work, and it is expected to finish
        // itself.
        NotificationClickEventHandleActivity activity =
                Robolectric.buildActivity(NotificationClickEventHandleActivity.class, intent).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void homeAndVideosOpenTheirTabs() {
        // The home button opens MainActivity with findex 0 and the videos button with findex 1.
        run(clickIntent(R.id.id_notification_home_layout));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("findex", -1));

        run(clickIntent(R.id.id_notification_video_layout));
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("findex", -1));
    }

    @Test
    public void startAndPauseButtonsCallTheRecorder() {
        ScreenRecordManager manager = ScreenRecordManager.mInstance;
        // Emptying the queue first leaves only the two calls made by the clicks below.
        manager.mPendingOpQueue.clear();
        run(clickIntent(R.id.id_notification_start_or_stop_layout));
        run(clickIntent(R.id.id_notification_pause_layout));
        // The queue is read in order: the start click's call comes first, then the pause click's.
        ReflectiveCall first = manager.mPendingOpQueue.poll();
        ReflectiveCall second = manager.mPendingOpQueue.poll();
        assertNotNull(second);
        assertEquals("startRecord", first.method.getName());
        assertEquals("pauseRecord", second.method.getName());
    }
}
