/*
 * Exercises the media editor. It checks how an EditRequest turns into an argument list and how
 * MainThreadListener scales progress and maps result codes. It also checks that execute() refuses
 * while initState is not 2, that a core zip is fetched and loaded, and it makes full trim, GIF and
 * failure runs. request() merges input, edit and optional output commands into a NoOpCommand,
 * while the recorder listener keeps every progress value and the last result code.
 */
package edit;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import edit.support.EditTestUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.ixrotor.android.kit.mediaeditor.CoreServer;
import org.ixrotor.android.kit.mediaeditor.EditCommand;
import org.ixrotor.android.kit.mediaeditor.EditRequest;
import org.ixrotor.android.kit.mediaeditor.GifCommand;
import org.ixrotor.android.kit.mediaeditor.InputCommand;
import org.ixrotor.android.kit.mediaeditor.MainThreadListener;
import org.ixrotor.android.kit.mediaeditor.MediaEditor;
import org.ixrotor.android.kit.mediaeditor.NoOpCommand;
import org.ixrotor.android.kit.mediaeditor.TrimCommand;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The editor core - command lines, progress/result rules, core download, trim and GIF. */
@RunWith(RobolectricTestRunner.class)
public class EditCoreTest {

    Context app;
    final List<Float> progress = new ArrayList<>();
    /**
     * Stays 0 until a result arrives; the runs below expect 1 for success and -1 for failure.
     */
    int result;

    final MediaEditor.OnExecuteListener recorder = new MediaEditor.OnExecuteListener() {
        @Override
        public void onProgress(float p) {
            progress.add(p);
        }

        @Override
        public void onResult(int code, String msg) {
            result = code;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // State 2 is what the loader shadow sets once every library file is found, so execute()
        // accepts requests in tests that load no core.
        ReflectionHelpers.setStaticField(MediaEditor.class, "initState", 2);
    }

    /**
     * The merged order is input, edit, then output: InputCommand(1) yields "-i" and the path, and
     * InputCommand(0) yields only the path, as the expected lists below show.
     */
    static EditRequest request(String in, EditCommand edit, String out, long durationUs) {
        NoOpCommand command = new NoOpCommand();
        InputCommand input = new InputCommand(1);
        input.inputPath = in;
        command.mergeCommand(input);
        command.mergeCommand(edit);
        if (null != out) {
            InputCommand output = new InputCommand(0);
            output.inputPath = out;
            command.mergeCommand(output);
        }
        EditRequest request = new EditRequest();
        request.command = command;
        request.durationUs = durationUs;
        return request;
    }

    static List<String> args(EditRequest request) {
        LinkedList<String> args = new LinkedList<>();
        request.command.buildArgs(args);
        args.addAll(request.command.args);
        return args;
    }

    @Test
    public void commandLinesForTrimAndGif() {
        assertEquals(Arrays.asList("-i", "/a.mp4", "-ss", "1.5", "-t", "2.0", "-accurate_seek", "-c", "copy", "/b.mp4"),
                args(request("/a.mp4", new TrimCommand(1.5F, 2F), "/b.mp4", 2000000)));
        // The GIF command carries its own output path, so no output command is added, and it
        // brings a frame rate of 10.
        assertEquals(Arrays.asList("-i", "/a.mp4", "-ss", "0.0", "-t", "1.0", "-r", "10", "/c.gif"),
                args(request("/a.mp4", new GifCommand(0F, 1F, "/c.gif"), null, 1000000)));
        // a second filter graph joins the first one
        NoOpCommand graph = new NoOpCommand();
        graph.args.addAll(Arrays.asList("-filter_complex", "scale=320:-1"));
        NoOpCommand more = new NoOpCommand();
        more.args.addAll(Arrays.asList("-filter_complex", "fps=10", "/c.gif"));
        graph.mergeCommand(more);
        // Two -filter_complex options merge into one, with their graphs joined by a comma.
        assertEquals(Arrays.asList("-filter_complex", "scale=320:-1,fps=10", "/c.gif"), graph.args);
    }

    @Test
    public void executeRefusesWhileTheCoreIsNotLoaded() {
        ReflectionHelpers.setStaticField(MediaEditor.class, "initState", 1);
        assertFalse(MediaEditor.execute(request("/a.mp4", new TrimCommand(0F, 1F), "/b.mp4", 1000000), recorder));
    }

    @Test
    public void progressLagsOneCallDropsGoingBackAndResultMapsToSuccess() {
        MainThreadListener listener = new MainThreadListener();
        listener.lastProgress = -1F;
        listener.listener = recorder;
        listener.totalDuration = 4000000;
        listener.onProgress(1F);
        listener.onProgress(2F);
        listener.onProgress(1F);
        listener.onProgress(3F);
        listener.onProgress(9F);
        listener.onResult(0, "ok");
        // Against the 4 s total, the expected values fit each call reporting the value before it.
        // Call 2 reports 1 as 0.25, and the next call reports nothing because 2 went back to 1.
        // Call 3 reports that 1 as 0.25, call 9 reports 3 as 0.75, and success adds 1, so 9, past
        // the total, never shows.
        assertEquals(Arrays.asList(0.25F, 0.25F, 0.75F, 1F), progress);
        assertEquals(MediaEditor.OnExecuteListener.RESULT_CODE_SUCCESS, result);
        listener.onResult(7, "error");
        // A non-zero core code, 7 here, maps to failure.
        assertEquals(MediaEditor.OnExecuteListener.RESULT_CODE_FAILED, result);
    }

    @Test
    public void coreIsDownloadedFromTheLoopbackHostAndLoaded() throws Exception {
        ReflectionHelpers.setStaticField(MediaEditor.class, "initState", 1);
        String workDir = new File(app.getDir("plugins", 0), "MediaEditorSo").getAbsolutePath();
        assertFalse(MediaEditor.isInitNewestCore(app, 5));
        MediaEditor.initCore(app, null, workDir, 5, CoreServer.start() + "v5_x86_64.zip", "x86_64", null);
        // The download and load finish off the main thread; await() idles the main looper until
        // the success toast text appears.
        assertTrue(EditTestUtil.await(() -> "核心库配置成功~".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(MediaEditor.isInitNewestCore(app, 5));
        assertTrue(new File(app.getDir("meeso", 0), "v5").exists());
    }

    @Test
    public void trimCutsTheRangeWithoutReencoding() throws Exception {
        File in = EditTestUtil.tenSecondVideo("ten.mp4");
        File out = new File(app.getCacheDir(), "cut.mp4");
        assertTrue(MediaEditor.execute(request(in.getPath(), new TrimCommand(2F, 3F), out.getPath(), 3000000), recorder));
        assertTrue(EditTestUtil.await(() -> 0 != result));
        assertEquals(1, result);
        Track cut = MovieCreator.build(out.getPath()).getTracks().get(0);
        assertEquals(3.0, cut.getDuration() / (double) cut.getTrackMetaData().getTimescale(), 0.01);
        // The source has one sample per second, so cutting from 2 s for 3 s with -c copy keeps
        // three whole samples and 3.0 s.
        assertEquals(3, cut.getSamples().size());
        assertEquals(1F, progress.get(progress.size() - 1), 0.001F);
    }

    @Test
    public void gifIsMadeFromTheRangesFrames() throws Exception {
        String in = EditTestUtil.file("frames.mp4", new byte[16]).getPath();
        for (int i = 0; i < 10; i++) {
            Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
            // Frame i gets red value i*20, so the colour runs from black to red 180 over ten
            // frames, 100000 µs apart across the first second.
            frame.eraseColor(0xFF000000 | (i * 20) << 16);
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(in), i * 100000L, frame);
        }
        File out = new File(app.getCacheDir(), "clip.gif");
        assertTrue(MediaEditor.execute(request(in, new GifCommand(0F, 1F, out.getPath()), null, 1000000), recorder));
        assertTrue(EditTestUtil.await(() -> 0 != result));
        assertEquals(1, result);
        byte[] head = new byte[10];
        try (FileInputStream gif = new FileInputStream(out)) {
            assertEquals(10, gif.read(head));
        }
        assertEquals("GIF89a", new String(head, 0, 6, "US-ASCII"));
        // GIF stores the logical screen width and height as little-endian 16-bit values at bytes 6
        // to 9, so bytes 0x40 0x01 give 320; 320x180 is half of the 640x360 frames.
        assertEquals(320, (head[6] & 0xFF) | (head[7] & 0xFF) << 8);
        assertEquals(180, (head[8] & 0xFF) | (head[9] & 0xFF) << 8);
    }

    @Test
    public void aMissingInputReportsFailure() throws Exception {
        // execute() accepts the request even for a missing input; the failure only arrives later,
        // as result -1.
        assertTrue(MediaEditor.execute(request("/no/such.mp4", new TrimCommand(0F, 1F), app.getCacheDir() + "/x.mp4", 1000000), recorder));
        assertTrue(EditTestUtil.await(() -> 0 != result));
        assertEquals(-1, result);
    }
}
