/*
 * Robolectric tests of the older VideoEditActivity and of VideoSeekBar on its own. The main test
 * registers fake frames for a generated ten-second clip. It points UMRemoteConfig at a properties
 * file whose core_url is the address CoreServer.start returns, and sets srs.plugin.dir to a cache
 * folder. It then drives the screen in order: a save with no edits, a first trim tap that fetches
 * the core, a second tap that trims, save as under a typed name, the GIF tab and the GIF dialog's
 * share. range() stands in for a finger on the bar by sending down, move and up events to each
 * thumb. tearDown removes the system properties and FileProvider root cache the test sets.
 */
package org.ixrotor.android.kit.srs.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;

import edit.support.EditTestUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.ixrotor.android.kit.mediaeditor.CoreServer;
import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.config.AppPaths;
import org.ixrotor.android.kit.srs.ui.activity.edit.VideoEditActivity;
import org.ixrotor.android.kit.srs.ui.view.VideoSeekBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The older editor from its own intent: the first trim fetches the older core from the core-server
 * stand-in (settings core_url and srs.plugin.dir), then trim, save as, GIF and GIF share.
 */
@RunWith(RobolectricTestRunner.class)
public class OldVideoEditActivityTest {

    @After
    public void tearDown() {
        // Both properties are process-wide, so they are removed to keep later tests from reading
        // this test's config file and plugin folder.
        System.clearProperty(UMRemoteConfig.SETTING);
        System.clearProperty("srs.plugin.dir");
        // leaves FileProvider's process-wide root cache as it found it
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** Drags the bar's right thumb (and the left one when left > 0) by these parts of its width. */
    static void range(View bar, float left, float right) {
        // The bar is drawn once into a throwaway bitmap before the thumb bounds are read, so the
        // drag starts from the positions a draw produces.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // All events share t as their down time; move and up come 10 ms and 20 ms after it.
        long t = SystemClock.uptimeMillis();
        for (String thumb : new String[]{"leftThumb", "rightThumb"}) {
            float x = ((Drawable) ReflectionHelpers.getField(bar, thumb)).getBounds().exactCenterX();
            float y = ((Drawable) ReflectionHelpers.getField(bar, thumb)).getBounds().exactCenterY();
            // The left thumb moves right by left×width and the right thumb moves left by
            // right×width; on a 500 px bar, 0.2 gives +100 px and 0.3 gives −150 px, and left 0
            // leaves the left thumb where it is.
            float to = x + bar.getWidth() * ("leftThumb".equals(thumb) ? left : -right);
            // Each thumb gets its own down, move and up, so the two drags never overlap.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
        }
    }

    @Test
    public void trimSaveAsGifAndShareWithTheCoreFetchedFromTheStandIn() throws Exception {
        File video = EditTestUtil.tenSecondVideo("ten_old.mp4");
        // There are 100 frames spaced 100000 µs apart, so frames cover 0 to 9.9 s of the
        // ten-second clip.
        for (int i = 0; i < 100; i++) {
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), i * 100000L,
                    Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        }
        // the settings: the core's download host (remote config core_url) and its download folder
        File config = EditTestUtil.file("remote.properties", ("core_url=" + CoreServer.start()).getBytes(StandardCharsets.UTF_8));
        // The property names the file the remote config reads, so it is set before init.
        System.setProperty(UMRemoteConfig.SETTING, config.getPath());
        UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(true).build());
        UMRemoteConfig.getInstance().init(RuntimeEnvironment.getApplication());
        // init may load the file asynchronously, so the test waits until core_url can be read
        // before the screen opens.
        assertTrue(EditTestUtil.await(() -> null != UMRemoteConfig.getInstance().getConfigValue("core_url")));
        System.setProperty("srs.plugin.dir", new File(RuntimeEnvironment.getApplication().getCacheDir(), "plugin").getPath());
        // The class is reached by name and its static initState is forced before the screen is
        // built.
        ReflectionHelpers.setStaticField(Class.forName("org.ixrotor.kit.media.editor.MediaEditor"), "initState", 1);
        // FileProvider caches its roots per authority for the process; each test has its own files dir
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("path", video.getPath());
        // The path extra is read by the activity during setup, so it must be on the intent the
        // activity is built with.
        VideoEditActivity a = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.id_base_title_right_btn).performClick();
        // With no edit yet, the right title button only toasts and opens no dialog.
        assertEquals("您还没有做过任何修改哦～", ShadowToast.getTextOfLatestToast());

        // trim: the first tap fetches the core, the second cuts the range set on the bar
        View crop = a.findViewById(R.id.id_fragment_video_crop);
        // The seek bar is found through the trim button's parent, so this depends on both views
        // sharing one parent.
        View bar = ((View) crop.getParent()).findViewById(R.id.id_fragment_video_crop_seekbar);
        // 10000000 is ten seconds in microseconds; the wait lasts until the bar has read the
        // clip's length.
        assertTrue(EditTestUtil.await(() -> 10000000L == (long) ReflectionHelpers.getField(bar, "duration")));
        // Leaves about 0.2 to 0.7 of the bar's width selected, roughly 2 to 7 s of the clip.
        range(bar, 0.2F, 0.3F);
        // The first tap only brings in the core; the range is not cut until the second tap.
        crop.performClick();
        assertTrue(EditTestUtil.await(() -> "核心库配置成功~".equals(ShadowToast.getTextOfLatestToast())));
        crop.performClick();
        assertTrue(EditTestUtil.await(() -> "剪辑成功～".equals(ShadowToast.getTextOfLatestToast())));
        // The first fragment is taken to be the trim tab whose private start and end fields are
        // read below.
        Object tab = a.getSupportFragmentManager().getFragments().get(0);
        // startTime and endTime are in microseconds, so dividing by 1E6 gives seconds; for
        // example, 2 s to 7 s gives 5.0.
        double rangeSeconds = ((long) ReflectionHelpers.getField(tab, "endTime") - (long) ReflectionHelpers.getField(tab, "startTime")) / 1E6;

        // save as asks for a name and copies the cut there
        a.findViewById(R.id.id_base_title_right_btn).performClick();
        // The save-as prompt is the latest dialog, and its focused view is the name field.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findFocus()).setText("clip_old");
        EditTestUtil.findByText(dialog, "OK").performClick();
        // The copy is expected under the typed name plus .mp4 in the storage folder.
        File saved = new File(AppPaths.StoragePaths.dir, "clip_old.mp4");
        assertTrue(EditTestUtil.await(() -> "保存成功～".equals(ShadowToast.getTextOfLatestToast())));
        Track cut = MovieCreator.build(saved.getPath()).getTracks().get(0);
        // This guards the trace above: the drag must have produced a range inside 2 to 8 seconds.
        assertTrue(rangeSeconds > 2 && rangeSeconds < 8);
        // The track's duration divided by its timescale gives seconds, which must match the
        // selected range to within one second.
        assertEquals(rangeSeconds, cut.getDuration() / (double) cut.getTrackMetaData().getTimescale(), 1.0);
        // Takes whatever the save started off the queue, so the later wait for a started activity
        // only sees the one the GIF share starts.
        shadowOf(a).getNextStartedActivity();

        // GIF from the first seconds, then its dialog's share
        ((TabLayout) a.findViewById(R.id.id_video_edit_tl)).getTabAt(1).select();
        // Selecting the tab adds its fragment through the main looper, so the queue is drained
        // before the GIF view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View gif = a.findViewById(R.id.id_fragment_video_gif);
        View gifBar = ((View) gif.getParent()).findViewById(R.id.id_fragment_video_crop_seekbar);
        assertTrue(EditTestUtil.await(() -> 10000000L == (long) ReflectionHelpers.getField(gifBar, "duration")));
        // Left 0 keeps the start at the beginning, and right 0.5 pulls the end back by half the
        // width, to about the first five seconds.
        range(gifBar, 0F, 0.5F);
        gif.performClick();
        assertTrue(EditTestUtil.await(() -> "生成GIF成功～".equals(ShadowToast.getTextOfLatestToast())));
        // The latest dialog here is the one shown after the GIF is made; its share button is
        // matched by its label.
        EditTestUtil.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享").performClick();
        assertTrue(EditTestUtil.await(() -> null != shadowOf(a).peekNextStartedActivity()));
        Intent shareScreen = shadowOf(a).getNextStartedActivity();
        // The started screen is built for real, and the intent it starts carries the share intent
        // under EXTRA_INTENT.
        Intent share = shadowOf(Robolectric.buildActivity(Class.forName(shareScreen.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), shareScreen).setup().get()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        // The GIF is found by the URI's last path segment inside the storage folder, so the URI
        // must end in the bare file name.
        byte[] bytes = Files.readAllBytes(new File(AppPaths.StoragePaths.dir,
                ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment()).toPath());
        int frames = 0;
        // Counts GIF graphic control extension headers (0x21, 0xF9, block size 4), one per frame
        // in a normal GIF; i + 2 < length keeps the look-ahead inside the array.
        for (int i = 0; i + 2 < bytes.length; i++) {
            frames += (0x21 == bytes[i] && (byte) 0xF9 == bytes[i + 1] && 4 == bytes[i + 2]) ? 1 : 0;
        }
        // More than 10 frames shows that a span of frames was encoded, not a single still.
        assertTrue(frames > 10);
    }

    /** The range bar: a thumb dragged before any video has loaded, a touch that leaves the thumbs as drawn; a new path while the last one still loads. */
    @Test
    public void rangeBarBeforeALoadAndOnANewPath() throws Exception {
        // The bar is built outside any activity and given thumbs by hand, so no video has been set
        // when it is dragged.
        VideoSeekBar bar = new VideoSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setLeftThumb(RuntimeEnvironment.getApplication().getDrawable(R.drawable.ic_pointer));
        bar.setRightThumb(RuntimeEnvironment.getApplication().getDrawable(R.drawable.ic_pointer));
        // Exact 500 by 60 specs fix the width that range() uses to work out each drag distance.
        bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 500, bar.getMeasuredHeight());
        range(bar, 0.2F, 0.3F);
        // With no video loaded, a drag must leave the gap at 0 rather than a fraction of an
        // unknown length.
        assertEquals(0L, bar.getDurationGap());
        // a touch on the bar leaves the thumb's drawn bounds as they are
        Drawable thumb = ReflectionHelpers.getField(bar, "leftThumb");
        // copyBounds takes a snapshot, so the later compare is against a separate Rect that the
        // touch cannot change.
        android.graphics.Rect drawn = thumb.copyBounds();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(drawn, thumb.getBounds());

        // only the second video has pictures: the strip ends with its frames alone
        File first = EditTestUtil.tenSecondVideo("first_old.mp4");
        File second = EditTestUtil.tenSecondVideo("second_old.mp4");
        for (int i = 0; i < 10; i++) {
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(second.getPath()), i * 1000000L,
                    Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        }
        // The second path is set right after the first, while the first is still loading; only the
        // second clip has frames registered.
        bar.setVideoPath(first.getPath());
        bar.setVideoPath(second.getPath());
        List<Drawable> frames = ReflectionHelpers.getField(bar, "frames");
        // Frames fill in asynchronously, so the test waits until all ten hold a bitmap.
        assertTrue(EditTestUtil.await(() -> 10 == frames.stream()
                .filter(f -> null != ((BitmapDrawable) f).getBitmap()).count()));
        // Exactly ten entries: one per second of the second clip, with nothing left over from the
        // first.
        assertEquals(10, frames.size());
        // The gap is the full ten seconds of the second clip, in microseconds.
        assertEquals(10000000L, bar.getDurationGap());
    }
}
