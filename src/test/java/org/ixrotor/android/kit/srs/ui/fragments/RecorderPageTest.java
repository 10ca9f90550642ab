/*
 * Drives the recorder tab of a freshly built MainActivity under Robolectric. Each test first
 * resets the recorder singletons and stores the first-launch flag as false, then finds the
 * ScreenRecorderFragment_v2 instance. choose opens a settings row's popup and clicks one entry,
 * and the tests then check the MMKV value, the recorder config and the label. The last test
 * presses the record button and then feeds the page recorder messages by hand to check the running
 * time and the controller visibility.
 */
package org.ixrotor.android.kit.srs.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import app.recorder.RecordMessage;
import app.recorder.RecordQuality;
import app.recorder.ScreenRecorder;

import com.tencent.mmkv.MMKV;

import edit.support.EditTestUtil;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.kit.srs.ui.dialog.ItemSelectPopup;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recorder page: its settings popup, its record button and the running state it shows. */
@RunWith(RobolectricTestRunner.class)
public class RecorderPageTest {
    /**
     * The recorder fragment found in setUp; every test clicks, messages and reads fields through
     * it.
     */
    private ScreenRecorderFragment_v2 page;

    /**
     * Runs everything queued on the main looper, so clicks, fragment transactions and posted
     * updates finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // Nulling both singletons makes getInstance build fresh objects for this test's
        // application instead of reusing objects tied to an earlier test.
        ScreenRecordManager.mInstance = null;
        ScreenRecorder.instance = null;
        MMKV.defaultMMKV().encode("is_first_launch", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The search runs after idle so that the tab fragments are already attached to the
        // activity's fragment manager.
        page = EditTestUtil.findFragment(activity.getSupportFragmentManager(), ScreenRecorderFragment_v2.class);
    }

    /**
     * Clicks the settings row with the given view id, then picks the entry at the given index from
     * the page's settingsPopup and checks that the popup closed.
     */
    private void choose(int rowLayoutId, int position) {
        page.getView().findViewById(rowLayoutId).performClick();
        idle();
        ItemSelectPopup popup = page.settingsPopup;
        assertTrue(popup.isShowing());
        // No window lays out the popup's list in the test, so it is measured and laid out by hand;
        // without this, getChildAt returns null and the click cannot happen.
        popup.recyclerView.measure(0, 0);
        popup.recyclerView.layout(0, 0, 1000, 1000);
        popup.recyclerView.getChildAt(position).performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void qualityChoiceIsStoredAndConfigured() {
        // Entry index 2 of the quality popup is expected to map to XHIGH, which is stored by enum
        // name under "sk_rq".
        choose(R.id.id_fragment_screen_recorder_setting_video_quality_layout, 2);
        assertEquals("XHIGH", MMKV.defaultMMKV().decodeString("sk_rq", null));
        assertEquals(RecordQuality.XHIGH, ScreenRecordManager.getInstance(page.getContext()).getRecordConfig().quality);
        assertEquals(page.getString(R.string.home_video_xxhdpi), page.qualityValueTv.getText().toString());
    }

    @Test
    public void microphoneChoiceWithPermissionIsStoredAndConfigured() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        choose(R.id.id_fragment_screen_recorder_audio_setting_layout, 2);
        // Entry index 2 of the audio popup is expected to store and configure source 3, so both
        // places hold the same number.
        assertEquals(3, MMKV.defaultMMKV().decodeInt("sk_ra"));
        assertEquals(3, ScreenRecordManager.getInstance(page.getContext()).getRecordConfig().audioSource);
        assertEquals(page.getString(R.string.home_record_audio_mode_mic), page.audioValueTv.getText().toString());
    }

    @Test
    public void recordButtonStartsAndMessagesShowTheRunningTime() {
        ScreenRecordManager manager = ScreenRecordManager.getInstance(page.getContext());
        // Emptying the queue first means peek returns the operation added by the button click, not
        // one queued while the page opened.
        manager.mPendingOpQueue.clear();
        page.recordBtn.performClick();
        // The click only enqueues a startRecord call and no recorder runs, so the page state after
        // this comes from the hand-built messages.
        assertEquals("startRecord", manager.mPendingOpQueue.peek().method.getName());

        RecordMessage started = RecordMessage.obtain();
        started.what = 1;
        page.onMessage(started);
        RecordMessage tick = RecordMessage.obtain();
        tick.what = 7;
        // arg1 is the elapsed time in milliseconds: 61000 ms is 61 s, which the button shows as
        // 01:01.
        tick.arg1 = 61000;
        page.onMessage(tick);
        assertEquals(View.VISIBLE, page.controllerLayout.getVisibility());
        assertEquals("01:01", page.recordBtn.getText().toString());

        RecordMessage stopped = RecordMessage.obtain();
        stopped.what = 3;
        page.onMessage(stopped);
        // After the what-3 message the button is unchecked and the controller is hidden with
        // INVISIBLE rather than GONE.
        assertFalse(page.recordBtn.isChecked());
        assertEquals(View.INVISIBLE, page.controllerLayout.getVisibility());
    }
}
