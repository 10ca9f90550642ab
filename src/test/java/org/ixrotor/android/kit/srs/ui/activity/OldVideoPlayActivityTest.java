/*
 * Robolectric tests of VideoPlayActivity opened with a path under AppPaths.PathExtra.KEY_PATH. For
 * a file registered with ShadowMediaPlayer, the screen must stay open, and its edit control must
 * start VideoEditActivity with the same path under "path". After a pause, stop, start and resume
 * cycle, the video must be paused until the play button is pressed. For a path with no file, the
 * screen must toast and finish.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import edit.support.EditTestUtil;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.config.AppPaths;
import org.ixrotor.android.kit.srs.ui.activity.edit.VideoEditActivity;
import org.ixrotor.dike.lib.bobo.ui.view.DVideoView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The old player: plays a readable file, its Edit button opens the old editor on it and the video waits there on
 * return; a missing file closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OldVideoPlayActivityTest {

    /**
     * Builds the screen through setup, then drains the main looper so work the screen posts during
     * startup, such as a finish, has run before the caller checks.
     */
    private static VideoPlayActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra(AppPaths.PathExtra.KEY_PATH, path);
        VideoPlayActivity a = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void playsAndEdits() throws Exception {
        // A 16-byte file is enough, since only its existence and the registered media info are
        // used by the player shadow.
        String path = EditTestUtil.file("old.mp4", new byte[16]).getAbsolutePath();
        // ShadowMediaPlayer needs info for this exact data source; MediaInfo(10000, 0) means a
        // 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The controller is kept, unlike in open(), so the lifecycle can be stepped later in the
        // test.
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra(AppPaths.PathExtra.KEY_PATH, path)).setup();
        VideoPlayActivity a = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.id_video_play_right_controller_edit).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), next.getComponent().getClassName());
        // The editor receives the same absolute path under the "path" extra.
        assertEquals(path, next.getStringExtra("path"));

        // back from the editor the video waits, paused, and plays on the play button
        screen.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        DVideoView video = a.findViewById(R.id.id_videoplay_dvv);
        // After the return, the video must not resume playing on its own.
        assertFalse(video.isPlaying());
        a.findViewById(R.id.bbc_mc_id_bottom_play_view).performClick();
        assertTrue(video.isPlaying());
    }

    @Test
    public void missingFileCloses() {
        // No file exists at this path, so the screen must reject it during startup.
        VideoPlayActivity a = open("/no/such/file.mp4");
        assertEquals("打开姿势不对，换个姿势试试哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
