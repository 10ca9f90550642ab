/*
 * Tests the video tab (index 1) of MainActivity against real files written to the app's external
 * ScreenRecorder folder. setUp clears process-wide state left over from earlier tests:
 * FileProvider's root cache, the registry poster's running flag and any delayed load still queued
 * on the event bus. open builds the activity on tab 1 and polls the main looper until the load
 * ends with rows or with empty state 2. The tests then drive rows, rename and delete results,
 * select mode, sharing, playing, editing and publishing, and check files, intents and the page's
 * fields.
 */
package org.ixrotor.android.kit.srs.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.client.EventDispatchHandler;
import app.client.ProxyHelper;
import app.publish.PublishEvent;
import app.registry.FragmentRegistry;

import bar.BottomBarView;
import bar.TopBarView;

import com.tencent.mmkv.MMKV;

import data.DatabaseProvider;

import edit.support.EditTestUtil;

import event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.ixrotor.android.kit.srs.R;
import org.ixrotor.android.kit.srs.db.AppDatabase;
import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.kit.srs.ui.activities.VideoEditActivity;
import org.ixrotor.android.kit.srs.ui.activities.VideoPlayActivity;
import org.ixrotor.android.lib.openvideo.douyin.DouYinEntryActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.adapter.SectionDecoration;

/** Page 1 of the main tabs: the recorded videos, and what a row and select mode do with them. */
@RunWith(RobolectricTestRunner.class)
public class VideoManagerFragmentTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Midday of a fixed UTC day: rounding down to a multiple of DAY and adding 12 hours keeps NOON
     * and NOON - DAY on different calendar days for any time-zone offset under 12 hours.
     */
    private static final long NOON = 1_700_000_000_000L / DAY * DAY + 12 * 3600 * 1000;

    private Application app;
    /**
     * The folder that video writes into and that the rename and delete tests inspect.
     */
    private File dir;
    private MainActivity activity;
    private VideoManagerFragment page;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots per authority for the process; each test has its own files dir
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
        MMKV.defaultMMKV().encode("is_first_launch", false);
        // Registers AppDatabase under "db_app" before any page queries it.
        DatabaseProvider.manager.addDatabase(AppDatabase.class, "db_app");
        app = RuntimeEnvironment.getApplication();
        dir = app.getExternalFilesDir("ScreenRecorder");
        dir.mkdirs();
        // A dispatch message dropped with an earlier test's main looper must not block this one.
        EventDispatchHandler poster = FragmentRegistry.getInstance(ProxyHelper.getInstance()).poster;
        // The lock is the poster object itself, held while its running flag is reset.
        synchronized (poster) {
            poster.running = false;
        }
        // An earlier test's video page posts its load 1 s after it opens; the bus runs its delayed
        // messages in order, so once this marker has run, that load has too, and idling hands its
        // answer on before this test's page exists.
        EventBus.getInstance().worker.schedule(() -> { }, 1001, TimeUnit.MILLISECONDS).get();
        // Hands on the earlier load's finished answer now, so that it lands before this test's
        // page is created.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times with a 25 ms sleep, about 10 s, idling the main looper each round so
     * that results posted from background threads reach the page; the final assert turns a timeout
     * into a test failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes the file's own name as its content, so each file's length equals its name's length,
     * and sets the modified time that the list groups by day.
     */
    private File video(String name, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        // Set after the stream is closed, because writing would otherwise move the modified time
        // again.
        file.setLastModified(modified);
        return file;
    }

    private void open() throws InterruptedException {
        // A "findex" of 1 opens MainActivity on the video tab.
        Intent intent = new Intent(app, MainActivity.class).putExtra("findex", 1);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        page = EditTestUtil.findFragment(activity.getSupportFragmentManager(), VideoManagerFragment.class);
        assertNotNull(page);
        // State 2 is the empty state the empty-folder test expects, so this waits for either
        // outcome of the load.
        await(() -> page.emptyView.state == 2 || !page.dataList.isEmpty());
    }

    private RecyclerView list() {
        RecyclerView list = page.getView().findViewById(R.id.id_fragment_base_rv);
        // The list is laid out by hand at exactly 1080 by 1920, so the RecyclerView binds its
        // visible rows and findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private View row(int position) {
        // Only rows that fit in the layout above have view holders; for a position off screen this
        // would be a null dereference.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void emptyFolderShowsEmptyState() throws Exception {
        open();
        assertEquals(2, page.emptyView.state);
        assertEquals(0, page.adapter.getItemCount());
    }

    @Test
    public void listsVideosGroupedByDay() throws Exception {
        video("today.mp4", NOON);
        video("yesterday.mp4", NOON - DAY);
        open();
        RecyclerView list = list();
        assertEquals(2, page.adapter.getItemCount());
        assertEquals("today.mp4", ((PublishEvent) page.dataList.get(0)).title);
        SectionDecoration sections = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof SectionDecoration) {
                sections = (SectionDecoration) list.getItemDecorationAt(i);
            }
        }
        // Each of the two rows starts its own section and the headers differ, because the files
        // are a day apart.
        assertTrue(sections.isFirstInSection(0) && sections.isFirstInSection(1));
        assertNotEquals(sections.getHeader(0), sections.getHeader(1));
        android.widget.TextView name = row(0).findViewById(R.id.id_video_name_tv);
        assertEquals("today.mp4", name.getText().toString());
    }

    @Test
    public void renameKeepsExtensionAndRefusesEmptyName() throws Exception {
        // Names with two dots show that a rename replaces only the part before the first dot:
        // "trip" becomes "trip.final.mp4".
        video("clip.final.mp4", NOON);
        File other = video("taken.final.mp4", NOON - DAY);
        open();
        PublishEvent event = (PublishEvent) page.dataList.get(0);
        HashMap<String, Object> results = new HashMap<>();
        results.put("kvi", event);
        results.put("knn", "  ");
        // onResult reads the row from "kvi" and the new name from "knn"; a blank name leaves the
        // file under its old name.
        page.onResult("modify_name", results, 0);
        assertTrue(new File(dir, "clip.final.mp4").exists());
        results.put("knn", "trip");
        page.onResult("modify_name", results, 0);
        assertTrue(new File(dir, "trip.final.mp4").exists());
        assertEquals("trip.final.mp4", event.title);
        // a name the file can't take ("part 1" is no folder) leaves the row as it is
        results.put("knn", "part 1/2");
        page.onResult("modify_name", results, 0);
        assertEquals("trip.final.mp4", event.title);
        // a name another video has leaves both files as they are
        results.put("knn", "taken");
        page.onResult("modify_name", results, 0);
        assertEquals("trip.final.mp4", event.title);
        assertTrue(new File(dir, "trip.final.mp4").exists());
        // The other file still holds its old name as content, so its unchanged length shows that
        // it was not overwritten.
        assertEquals("taken.final.mp4".length(), other.length());
        // the row now plays the renamed file
        row(0).findViewById(R.id.id_video_layout).performClick();
        assertEquals(new File(dir, "trip.final.mp4").getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("key_data"));
    }

    @Test
    public void selectModeDeletesChosenVideos() throws Exception {
        video("a.mp4", NOON);
        video("b.mp4", NOON - DAY);
        open();
        // A long click enters select mode and shows both bars; the top bar's right button then
        // selects both rows.
        row(0).performLongClick();
        idle();
        assertTrue(page.barsShown);
        page.topBar.findViewById(TopBarView.RIGHT_ID).performClick();
        assertEquals(2, page.selectedItems.size());
        page.bottomBar.findViewById(BottomBarView.DELETE_ID).performClick();
        idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The delete confirmation is answered by passing the dialog controller's results straight
        // to onResult.
        page.onResult("delete", ((app.dialog.CustomDialog) dialog).controller.results, 0);
        // Deletion finishes off the main thread, so the test polls until the list is empty before
        // checking the folder, the empty state and the end of select mode.
        await(() -> page.dataList.isEmpty());
        assertEquals(0, dir.listFiles().length);
        assertEquals(2, page.emptyView.state);
        assertFalse(page.barsShown);
    }

    @Test
    public void backLeavesSelectMode() throws Exception {
        video("a.mp4", NOON);
        open();
        row(0).performLongClick();
        assertTrue(page.barsShown);
        // Back in select mode only leaves select mode: the activity stays open and the row returns
        // to view type 0.
        activity.onBackPressed();
        idle();
        assertFalse(page.barsShown);
        assertFalse(activity.isFinishing());
        assertEquals(0, ((PublishEvent) page.dataList.get(0)).viewType);
    }

    @Test
    public void shareSendsTheVideoThroughTheFileProvider() throws Exception {
        video("a.mp4", NOON);
        open();
        row(0).findViewById(R.id.id_video_share).performClick();
        // The share click starts a chooser whose wrapped SEND intent carries the video as a
        // content uri under the package's ".fileProvider" authority; this is why setUp clears
        // FileProvider's cache.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".fileProvider", uri.getAuthority());
    }

    @Test
    public void rowOpensThePlayerAndTheEditor() throws Exception {
        File file = video("a.mp4", NOON);
        open();
        row(0).findViewById(R.id.id_video_layout).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getPath(), play.getStringExtra("key_data"));
        // Choice 2 of the "more" dialog opens the editor with the path under "path", while the
        // player received it under "key_data".
        page.onDialogResult(2, "more", page.dataList.get(0));
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(file.getPath(), edit.getStringExtra("path"));
    }

    @Test
    public void publishToDouyinMarksTheRow() throws Exception {
        video("a.mp4", NOON);
        open();
        PublishEvent event = (PublishEvent) page.dataList.get(0);
        // Choice 0 of the "publish" dialog starts DouYinEntryActivity; creating that activity with
        // the same intent plays back the answer, and the row is then marked as published for 1
        // with its md5 as the video id.
        page.onDialogResult(0, "publish", event);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(DouYinEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(DouYinEntryActivity.class, answer).create();
        // The mark is recorded asynchronously, so the test polls until isPublished(1) holds.
        await(() -> event.isPublished(1));
        assertEquals(event.md5, event.publishInfos.get(1).getVideoId());
    }
}
