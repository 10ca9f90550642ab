/*
 * Runs VideoLoader.handle on a worker thread with a hand-built InputEvent, then checks the arg1
 * code and the result list left on the event. Files are created in a TemporaryFolder with chosen
 * modification times around a fixed noon. Publish rows are written and read through the DAO on
 * separate threads via inDb. AppDatabase is registered with DatabaseProvider before every test so
 * that App.getDatabase can reach it.
 */
package app.video.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.data.PublishInfoDao;
import app.event.InputEvent;
import app.publish.PublishEvent;
import app.result.LoadResult;

import data.DatabaseProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.ixrotor.android.kit.srs.app.App;
import org.ixrotor.android.kit.srs.db.AppDatabase;
import org.ixrotor.android.kit.srs.entities.PublishInfo;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video_loader rules: listing (513) and deleting (529) recorded videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoLoaderTest {
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Integer division by DAY drops the time of day from 1,700,000,000,000 ms, and multiplying
     * back gives that day's midnight; adding 12 hours gives NOON. Times two hours earlier fall on
     * the same day, and times one DAY earlier fall on the previous day.
     */
    private static final long NOON = 1_700_000_000_000L / DAY * DAY + 12 * 3600 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void register() {
        DatabaseProvider.manager.addDatabase(AppDatabase.class, "db_app");
    }

    /** Runs the loader off the main thread (the database refuses the main thread). */
    static InputEvent run(int what, Object... args) throws Exception {
        // payload carries the arguments in order. For a listing these are a folder or file path,
        // optionally the list already shown, then a LoadResult.
        InputEvent event = new InputEvent(2, false);
        event.type = "video_loader";
        event.what = what;
        event.payload = args;
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Any throwable from the worker, including a failed assertion, is kept and rethrown on the
        // test thread as an AssertionError, because an exception on another thread would not fail
        // the test.
        Thread thread = new Thread(() -> {
            try {
                new VideoLoader().handle(event);
            } catch (Throwable t) {
                error.set(t);
            }
        });
        thread.start();
        thread.join();
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
        // The result is read before the main thread hands the (pooled) event on and recycles it.
        InputEvent result = new InputEvent(0, false);
        result.arg1 = event.arg1;
        result.obj = event.obj;
        // idle runs whatever handle posted to the main looper, and it runs only after the copy
        // above has been taken.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Runs a DAO call on its own thread and waits for it to finish.
     */
    static void inDb(Runnable job) throws Exception {
        Thread thread = new Thread(job);
        thread.start();
        thread.join();
    }

    private File video(File dir, String name, long modified) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The name is written as the content, so noon.mp4 is 8 bytes long, the size the
            // listing test expects.
            out.write(name.getBytes());
        }
        // The modification time is what the listing sorts and groups by.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void missingFolderGivesMinusOne() throws Exception {
        // A path that does not exist yields arg1 -1, while an existing empty folder yields -2 in
        // the next test.
        InputEvent event = run(513, new File(folder.getRoot(), "none").getPath(), new LoadResult());
        assertEquals(-1, event.arg1);
    }

    @Test
    public void emptyFolderGivesMinusTwo() throws Exception {
        InputEvent event = run(513, folder.newFolder("ScreenRecorder").getPath(), new LoadResult());
        assertEquals(-2, event.arg1);
    }

    @Test
    public void listsMp4FilesNewestFirstKeyedByDay() throws Exception {
        File dir = folder.newFolder("ScreenRecorder");
        video(dir, "old.mp4", NOON - DAY);
        video(dir, "morning.mp4", NOON - 2 * 3600 * 1000);
        video(dir, "noon.mp4", NOON);
        // notes.txt has the newest time but is left out, so only the three .mp4 files are listed.
        video(dir, "notes.txt", NOON);
        InputEvent event = run(513, dir.getPath(), new LoadResult());
        assertEquals(0, event.arg1);
        List<PublishEvent> items = event.getResult(List.class);
        assertEquals(3, items.size());
        assertEquals("noon.mp4", items.get(0).title);
        assertEquals("morning.mp4", items.get(1).title);
        assertEquals("old.mp4", items.get(2).title);
        // noon and morning share a key because both fall on the day of NOON; old, one DAY earlier,
        // gets a different one.
        assertEquals(items.get(0).key, items.get(1).key);
        assertFalse(items.get(1).key.equals(items.get(2).key));
        assertEquals(8, items.get(0).size);
    }

    @Test
    public void oneNewRecordingGetsItsInsertPosition() throws Exception {
        File dir = folder.newFolder("ScreenRecorder");
        File old = video(dir, "old.mp4", NOON - DAY);
        List<PublishEvent> shown = run(513, dir.getPath(), new LoadResult()).getResult(List.class);
        File fresh = video(dir, "fresh.mp4", NOON);
        LoadResult result = new LoadResult();
        // start is set to -5 first, so the later assertion shows that the loader itself wrote 0.
        result.start = -5;
        // Passing the new file's path along with the list already shown gives insert position 0,
        // at the head of the list.
        InputEvent event = run(513, fresh.getPath(), shown, result);
        assertEquals(0, event.arg1);
        assertEquals(0, result.start);
        assertEquals("fresh.mp4", ((List<PublishEvent>) event.getResult(List.class)).get(0).title);
        // Adding the new item must leave the existing file in place.
        assertTrue(old.exists());
    }

    @Test
    public void deleteRemovesFilesAndPublishRows() throws Exception {
        File dir = folder.newFolder("ScreenRecorder");
        video(dir, "a.mp4", NOON);
        video(dir, "b.mp4", NOON - DAY);
        List<PublishEvent> items = run(513, dir.getPath(), new LoadResult()).getResult(List.class);
        PublishInfoDao dao = App.getDatabase().getPublishInfoDao();
        PublishInfo info = new PublishInfo();
        // The row is keyed by the first item's md5 with platform 1, so the second listing must
        // report that item as published for platform 1.
        info.setVideoId(items.get(0).md5);
        info.setPlatformId(1);
        inDb(() -> dao.insert(info));
        List<PublishEvent> again = run(513, dir.getPath(), new LoadResult()).getResult(List.class);
        assertTrue(again.get(0).isPublished(1));

        // Deleting takes the list of items; afterwards the folder must be empty and no publish row
        // may remain for that md5.
        InputEvent event = run(529, items);
        assertEquals(0, event.arg1);
        assertEquals(0, dir.listFiles().length);
        AtomicReference<List<PublishInfo>> rows = new AtomicReference<>();
        inDb(() -> rows.set(dao.getPublishInfos(items.get(0).md5)));
        assertTrue(rows.get().isEmpty());
    }

    @Test
    public void deleteOfGoneFilesOrNothingGivesTwo() throws Exception {
        PublishEvent gone = new PublishEvent();
        gone.path = new File(folder.getRoot(), "gone.mp4").getPath();
        // A path that does not exist gives 2, and so does a call with no arguments at all.
        gone.md5 = "0";
        assertEquals(2, run(529, Arrays.asList(gone)).arg1);
        assertEquals(2, run(529).arg1);
    }
}
