/*
 * Tests ScreenRecordSession and TrackController without a capture pipeline: setUp links a session
 * to a controller whose state starts at 10 and whose only listener appends each event number to
 * events. Each test calls session or controller methods and compares controller.state and the
 * event list with expected values; 10 is the state in which isPaused is false and 12 the one in
 * which it is true. The last two tests cover prepareConfig's output path and size, and
 * finishOutputFile's rename.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.display.ScreenMetrics;
import app.recorder.pipeline.AudioTrackWorker;
import app.recorder.pipeline.StateListener;
import app.recorder.pipeline.TrackController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The recorder's state rules (start, pause, resume, stop, error) and its output file naming. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordStateRulesTest {
    private ScreenRecordSession session;
    private TrackController controller;
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() {
        session = new ScreenRecordSession(RuntimeEnvironment.getApplication());
        controller = new TrackController();
        // The list and the atomic state are filled in here before addListener uses the list.
        controller.listeners = new LinkedList<>();
        controller.state = new AtomicInteger(10);
        controller.addListener(new StateListener() {
            @Override
            public void attach(TrackController c) {
            }

            @Override
            public void onEvent(int event) {
                events.add(event);
            }
        });
        session.controller = controller;
    }

    @Test
    public void pauseAndResumeSwitchBetweenRecordingAndPausedOnce() {
        // The second pause changes nothing: the state stays 12 and only one event 4 is sent.
        session.pause();
        session.pause();
        assertEquals(12, controller.state.get());
        assertTrue(session.isPaused());
        // startTimer resumes from 12 to 10 and sends event 5, giving exactly 4 then 5.
        session.startTimer();
        assertEquals(10, controller.state.get());
        assertFalse(session.isPaused());
        assertEquals(List.of(4, 5), events);
    }

    @Test
    public void recordedTimeAddsUpOverTwoPauses() throws Exception {
        // Two timed sections of 60 ms each, so timer.pausedDuration must reach at least 60 + 60 =
        // 120.
        session.resumeTimer();
        Thread.sleep(60);
        session.pause();
        session.startTimer();
        Thread.sleep(60);
        session.pause();
        assertTrue(session.timer.pausedDuration >= 120);
    }

    @Test
    public void timestampsLeaveOutEachPause() {
        AudioTrackWorker audio = new AudioTrackWorker();
        // The audio worker is added as a listener so it receives the pause and resume events.
        controller.addListener(audio);
        session.pause();
        // The capture thread notes when it parks: here 3 s, then 2 s before each resume.
        audio.pauseStartUs = System.nanoTime() / 1000 - 3_000_000;
        // Each resume adds the pause length measured from pauseStartUs to clockOffsetUs.
        session.startTimer();
        session.pause();
        audio.pauseStartUs = System.nanoTime() / 1000 - 2_000_000;
        session.startTimer();
        // 3,000,000 + 2,000,000 µs is the lowest possible sum; the offset is given as the failure
        // message.
        assertTrue(String.valueOf(audio.clockOffsetUs), audio.clockOffsetUs >= 5_000_000);
    }

    @Test
    public void stopIsOnlyTakenFromRecordingOrPaused() {
        // From 11 no stop is requested: the state stays 11 and no event is sent.
        controller.state.set(11);
        controller.requestStopIfActive();
        assertEquals(11, controller.state.get());
        controller.state.set(12);
        // From 12 the request moves to 14 and sends event 3, the only event in these steps.
        controller.requestStopIfActive();
        assertEquals(14, controller.state.get());
        assertEquals(List.of(3), events);
    }

    @Test
    public void encoderErrorMarksFailureAndReleasesBringIdle() {
        controller.state.set(13);
        // Event -2 in state 13 sets -100 without telling listeners.
        controller.handleEvent(-2);
        assertEquals(-100, controller.state.get());
        assertTrue(events.isEmpty());
        controller.state.set(14);
        // With stopCount 2, the first -5 leaves the state at 14 and only the second moves it to
        // 11.
        controller.stopCount = 2;
        controller.handleEvent(-5);
        assertEquals(14, controller.state.get());
        controller.handleEvent(-5);
        assertEquals(11, controller.state.get());
    }

    @Test
    public void outputIsNamedByStartSecondAsTmpAndRenamedOnStop() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ScreenRecorder");
        RecordConfig config = new RecordConfig();
        config.quality = RecordQuality.HIGH;
        config.directory = dir.getAbsolutePath();
        session.config = config;
        // The time is formatted before and after prepareConfig, so a second boundary crossed
        // during the call still matches one of them.
        String before = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date());
        session.prepareConfig();
        String after = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date());
        String name = new File(session.outputPath).getName();
        assertTrue(name, name.equals(before + ".mp4.tmp") || name.equals(after + ".mp4.tmp"));
        assertEquals(dir.getAbsolutePath(), new File(session.outputPath).getParent());
        // Creating the .tmp file gives finishOutputFile a file to rename.
        assertTrue(new File(session.outputPath).createNewFile());

        session.finishOutputFile();
        // After finishing, outputPath has lost the .tmp suffix, the file exists under the new name
        // and the .tmp file is gone.
        assertTrue(session.outputPath.endsWith(".mp4"));
        assertTrue(new File(session.outputPath).isFile());
        assertFalse(new File(session.outputPath + ".tmp").exists());
    }

    @Test
    public void screenSizeQualityRecordsTheScreenInEitherOrientation() {
        ScreenMetrics screen = ScreenMetrics.of(RuntimeEnvironment.getApplication());
        RecordConfig config = new RecordConfig();
        config.quality = RecordQuality.DEPEND_SCREEN_SIZE;
        config.directory = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        // Orientation 1 keeps the screen's width and height, while 2 swaps them.
        config.orientation = 1;
        session.config = config;
        session.prepareConfig();
        assertEquals(List.of(screen.width, screen.height), List.of(session.width, session.height));
        config.orientation = 2;
        session.prepareConfig();
        assertEquals(List.of(screen.height, screen.width), List.of(session.width, session.height));
    }
}
