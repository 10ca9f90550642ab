/*
 * Opens VideoEditActivity on a ten-second clip and drives its edit tabs: the crop bar and playback
 * range, trimming into a new file, building and sharing a GIF, and saving or discarding on back.
 * The tests read state split between the activity and the current AEditFragment tab. The activity
 * holds startPosition and endPosition in milliseconds plus videoPath, and the tab holds seekStart
 * and seekEnd in microseconds. Background work is waited on with EditTestUtil.await, and after
 * each test drainEvents waits until the registry's poster stops running.
 */
package org.ixrotor.android.kit.srs.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import edit.support.EditTestUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.ixrotor.android.kit.mediaeditor.MediaEditor;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.ui.fragments.edit.AEditFragment;
import org.ixrotor.android.kit.srs.ui.fragments.edit.GifFragment;
import org.ixrotor.android.kit.srs.ui.views.VideoSeekBar;
import app.client.ProxyHelper;
import app.registry.FragmentRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Trim, GIF and save-as from the edit screen (the core counts as loaded; EditCoreTest loads it). */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    File video;
    VideoEditActivity activity;

    @Before
    public void setUp() throws Exception {
        video = EditTestUtil.tenSecondVideo("ten.mp4");
        ReflectionHelpers.setStaticField(MediaEditor.class, "initState", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("path", video.getPath());
        activity = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets events still on their way (the list reload 400 ms after a save) reach the main thread before the next test. */
    @After
    public void drainEvents() throws Exception {
        Thread.sleep(500);
        // After the sleep, waits until FragmentRegistry's poster reports it is no longer running.
        EditTestUtil.await(() -> !FragmentRegistry.getInstance(ProxyHelper.getInstance()).poster.running);
    }

    /**
     * Returns whichever tab is selected: the crop tab after setUp, and GifFragment once tab 1 is
     * chosen.
     */
    AEditFragment tab() {
        return (AEditFragment) activity.fragmentTabLayout.getCurrentFragment();
    }

    /**
     * Sends down at fromX, then move and up at toX on the same y, 10 ms apart and sharing one
     * downTime; the trailing 0 is the meta state.
     */
    static void drag(View view, float fromX, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void rangeOnTheBarSeeksToItsStartAndPlaybackPausesAtItsEnd() throws Exception {
        VideoSeekBar bar = tab().cropSeekBar;
        // the bar's frame task reads the duration (10 s) and lays the frames out
        assertTrue(EditTestUtil.await(() -> 10 == bar.baseDrawables.size() && 10000000 == bar.duration));
        // Drawing gives the thumbs their bounds. Math.max keeps each side at least 1, because
        // createBitmap rejects a zero width or height on a view that has not been laid out.
        bar.draw(new Canvas(Bitmap.createBitmap(Math.max(1, bar.getWidth()), Math.max(1, bar.getHeight()), Bitmap.Config.ARGB_8888)));
        // The bounds are copied so they can be compared after the touches.
        Rect left = new Rect(bar.leftThumb.getBounds());
        // touching down twice leaves the thumb as drawn
        for (int i = 0; i < 2; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left.exactCenterX(), left.exactCenterY(), 0));
        }
        assertEquals(left, bar.leftThumb.getBounds());
        // Each thumb moves 30% of the bar width toward the middle; for a 1000 px bar that is 300
        // px each way, leaving a range strictly inside 0 to 10 s.
        drag(bar, left.exactCenterX(), left.exactCenterY(), left.exactCenterX() + bar.getWidth() * 0.3F);
        Rect right = new Rect(bar.rightThumb.getBounds());
        drag(bar, right.exactCenterX(), right.exactCenterY(), right.exactCenterX() - bar.getWidth() * 0.3F);
        assertTrue(EditTestUtil.await(() -> activity.endPosition > 0 && activity.endPosition < 10000 && activity.startPosition > 0));
        // The activity's milliseconds are the tab's microseconds divided by 1000, for example
        // 2000000 / 1000 = 2000.
        assertEquals(tab().seekStart / 1000, activity.startPosition);
        assertEquals(tab().seekEnd / 1000, activity.endPosition);
        // The player has sought to the range start, within 50 ms.
        assertEquals(activity.startPosition, activity.videoView.getCurrentPosition(), 50);

        activity.findViewById(R.id.id_video_edit_dvv_mask).performClick();
        assertTrue(activity.videoView.isPlaying());
        // Nine seconds of looper time passes any range end below 10 s, so playback must have
        // paused itself at the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(activity.videoView.isPlaying());
        assertFalse(activity.playCheckBox.isChecked());
        assertTrue(activity.videoView.getCurrentPosition() >= activity.endPosition);
    }

    @Test
    public void aRangeFromTheStartPlaysAgainAfterStoppingAtItsEnd() {
        // A range from 0 to 3000 ms; 4 s of playback passes its end.
        activity.endPosition = 3000;
        activity.findViewById(R.id.id_video_edit_dvv_mask).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(activity.videoView.isPlaying());
        // Clicking again after the stop at the end plays from inside the range, below 3000 ms,
        // instead of staying at the end.
        activity.findViewById(R.id.id_video_edit_dvv_mask).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.videoView.isPlaying());
        assertTrue(activity.videoView.getCurrentPosition() < activity.endPosition);
    }

    @Test
    public void draggingTheProgressBarOfALongVideoSeeksWithinIt() {
        // a 40 min video: duration x progress passes the int range
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2400000, 0));
        activity.videoView.setVideoPath(video.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        activity.onProgressChanged(activity.progressSeekBar, 900, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2160000, activity.videoView.getCurrentPosition());
        assertEquals("36:00", activity.currentTimeView.getText().toString());
    }

    @Test
    public void aRecreatedTabViewGetsItsOwnSeekBar() {
        AEditFragment crop = tab();
        // Detaching and attaching rebuilds the tab's view, so cropSeekBar must point at the bar
        // inside the new view.
        activity.getSupportFragmentManager().beginTransaction().detach(crop).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(crop).commitNow();
        assertSame(crop.getView().findViewById(R.id.id_fragment_video_crop_seekbar), crop.cropSeekBar);
        assertNotNull(crop.cropSeekBar.leftThumb);
    }

    @Test
    public void trimWritesTheRangeToANewFileThatThePreviewReloads() throws Exception {
        // 2 s to 5 s in microseconds, which makes the trimmed track 3.0 s long within 0.01.
        tab().seekStart = 2000000;
        tab().seekEnd = 5000000;
        tab().getView().findViewById(R.id.id_fragment_video_crop).performClick();
        // The trim is finished once videoPath has moved to the new file.
        assertTrue(EditTestUtil.await(() -> !video.getPath().equals(activity.videoPath)));
        assertEquals("剪辑成功～", ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is dismissed, and its last message shows 100.00%.
        assertFalse(progress.isShowing());
        assertEquals("正在剪辑中，已完成 100.00%", ((app.dialog.CustomDialog) progress).controller.message.toString());
        Track cut = MovieCreator.build(activity.videoPath).getTracks().get(0);
        assertEquals(3.0, cut.getDuration() / (double) cut.getTrackMetaData().getTimescale(), 0.01);
        // Both positions are reset to 0 after the preview reloads the trimmed file.
        assertEquals(0, activity.startPosition);
        assertEquals(0, activity.endPosition);
    }

    @Test
    public void gifIsPreviewedAndSharedAsImageGif() throws Exception {
        activity.fragmentTabLayout.getTabLayout().getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab() instanceof GifFragment);
        // Ten frames 100000 µs apart cover 0 to 0.9 s, inside the 0 to 1000000 µs GIF range set
        // below.
        for (int i = 0; i < 10; i++) {
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), i * 100000L,
                    Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        }
        tab().seekStart = 0;
        tab().seekEnd = 1000000;
        tab().getView().findViewById(R.id.id_fragment_video_gif).performClick();
        assertTrue(EditTestUtil.await(() -> "生成GIF成功～".equals(ShadowToast.getTextOfLatestToast())));
        Dialog preview = ShadowDialog.getLatestDialog();
        EditTestUtil.findByText(preview.getWindow().getDecorView(), "分享").performClick();
        // Sharing goes through an intermediate activity; that activity is built and set up so the
        // chooser it starts can be read.
        assertTrue(EditTestUtil.await(() -> null != shadowOf(activity).peekNextStartedActivity()));
        Intent shareScreen = shadowOf(activity).getNextStartedActivity();
        android.app.Activity screen = Robolectric.buildActivity(
                Class.forName(shareScreen.getComponent().getClassName()).asSubclass(android.app.Activity.class), shareScreen).setup().get();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser's EXTRA_INTENT holds the actual share intent, which carries the GIF type and
        // a content URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void backWithChangesAsksAndSaveAsCopiesIntoScreenRecorder() throws Exception {
        // A copy in the cache directory makes videoPath differ from the opened path, so the back
        // press asks about changes.
        File edited = new File(activity.getCacheDir(), "edit_1.mp4");
        Files.copy(video.toPath(), edited.toPath());
        activity.videoPath = edited.getPath();
        activity.onBackPressed();
        EditTestUtil.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存修改").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View saveAs = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findEdit(saveAs).setText("clip2");
        EditTestUtil.findByText(saveAs, "保存").performClick();
        File saved = new File(activity.getExternalFilesDir("ScreenRecorder"), "clip2.mp4");
        assertTrue(EditTestUtil.await(saved::exists));
        // The saved file is named by the entered text plus ".mp4" in the external ScreenRecorder
        // directory, and it matches the edited copy byte for byte in length.
        assertEquals(edited.length(), saved.length());
        assertTrue(EditTestUtil.await(() -> "保存成功～".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void backWithChangesCanDiscardThem() {
        // Any path different from the opened one counts as a change here; discarding finishes the
        // activity.
        activity.videoPath = video.getPath() + ".edited";
        activity.onBackPressed();
        EditTestUtil.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "放弃修改").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches depth-first and returns the first EditText under root, or null if there is none.
     */
    static EditText findEdit(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) root).getChildAt(i));
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }
}
