/*
 * Opens VideoPlayActivity with a file path in "key_data" and checks playback, controls and error
 * handling against ShadowMediaPlayer. setUp writes a 16-byte file and registers media info for it,
 * so the shadow player can prepare it. open builds and idles the activity, and player() reaches
 * the shadow behind the view's AndroidMediaPlayer to fire info and error callbacks. The tests
 * compare playState with numbers: 2 after opening, 3 after a lifecycle pause, and 4 after a user
 * pause or opening the editor.
 */
package org.ixrotor.android.kit.srs.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import edit.support.EditTestUtil;

import java.time.Duration;

import media.player.core.AndroidMediaPlayer;

import org.ixrotor.android.kit.srs.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Playing a recorded video full screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    String path;
    ActivityController<VideoPlayActivity> controller;
    VideoPlayActivity activity;

    @Before
    public void setUp() throws Exception {
        path = EditTestUtil.file("clip.mp4", new byte[16]).getAbsolutePath();
        // 10000 ms duration with no preparation delay, shown as "00:10" for the total.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    void open(String keyData) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("key_data", keyData);
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowMediaPlayer player() {
        return Shadow.extract(((AndroidMediaPlayer) activity.videoView.player).mediaPlayer);
    }

    @Test
    public void playsPausesAndResumesWithPositionDurationAndScreenOn() {
        open(path);
        assertTrue(activity.videoView.isPlaying());
        assertEquals(2, activity.playState);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // 3000 ms of looper time puts the position at "00:03"; setProgress refreshes both texts at
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        activity.mediaController.setProgress();
        assertEquals("00:10", activity.mediaController.totalTimeView.getText().toString());
        assertEquals("00:03", activity.mediaController.currentTimeView.getText().toString());

        controller.pause();
        // A lifecycle pause sets 3, which resume restarts, unlike the 4 of a user pause in the
        // next test.
        assertEquals(3, activity.playState);
        assertFalse(activity.videoView.isPlaying());
        controller.resume();
        assertTrue(activity.videoView.isPlaying());
    }

    @Test
    public void userPauseAndEditKeepPlaybackParkedAfterResume() {
        open(path);
        activity.mediaController.playView.performClick();
        assertEquals(4, activity.playState);
        assertFalse(activity.videoView.isPlaying());
        // After a user pause, pausing and resuming the activity leaves playState at 4 and the
        // video stopped.
        controller.pause().resume();
        assertEquals(4, activity.playState);
        assertFalse(activity.videoView.isPlaying());
    }

    @Test
    public void rotateTogglesBetween0And90() {
        open(path);
        View rotate = activity.findViewById(R.id.bbc_mc_id_right_screen_rotate_view);
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        ShadowDisplay display = Shadow.extract(activity.getWindowManager().getDefaultDisplay());
        // With the display reporting 90 degrees, the second click requests portrait.
        display.setRotation(Surface.ROTATION_90);
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void bufferingInfoShowsAndHidesTheLoadingOverlay() {
        open(path);
        // 701 and 702 are MediaPlayer's buffering start and end info codes.
        player().invokeInfoListener(701, 0);
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        assertEquals(activity.loadingLayout.loadingText, activity.loadingLayout.label.getText().toString());
        player().invokeInfoListener(702, 0);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void playerErrorShowsExitCancelDialogAndExitFinishes() {
        open(path);
        // 1 is MediaPlayer's unknown error code.
        player().invokeErrorListener(1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(EditTestUtil.findByText(root, "取消"));
        EditTestUtil.findByText(root, "退出").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPathToastsAndFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("key_data", path + ".missing");
        // Only create runs, and the toast and the finishing are already in place after it.
        activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).create().get();
        assertEquals("打开姿势不对，换个姿势试试哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editButtonOpensTheEditorWithThePath() {
        open(path);
        activity.findViewById(R.id.id_video_play_right_controller_edit).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(path, started.getStringExtra("path"));
        // Opening the editor leaves playState at 4, the same value as a user pause.
        assertEquals(4, activity.playState);
    }
}
