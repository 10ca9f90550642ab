/*
 * End-to-end tests of recording through ScreenRecordManager, the Binder ScreenRecordService,
 * MediaProjectionCreatorActivity consent and the recorder pipeline. Three Robolectric shadows
 * replace the encoder's input Surface, the consent result and virtual display creation, so the
 * pipeline can run on the JVM. setUp resets the static singletons, builds the service, registers
 * its binder for bindService and adds a listener that stores every message's what. Tests wait with
 * await, which polls while idling the main looper, then check received codes, files, toasts,
 * content inserts and started activities.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;

import app.base.App2;
import app.floatwindow.FloatingWindowManager;
import app.notification.RecordNotificationController;
import app.surface.SurfaceProcessor;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.ixrotor.android.kit.srs.ui.activities.MainActivity;
import org.ixrotor.android.lib.srceenrecorder.activity.MediaProjectionCreatorActivity;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordManager;
import org.ixrotor.android.lib.srceenrecorder.core.ScreenRecordService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Record, pause, resume, stop: client -> Binder service -> consent -> pipeline -> renamed file. Stand-ins
 * for the device (the host has none): encoder input Surface, consent result, no virtual display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ScreenRecordFlowTest.ShadowSurfaceCodec.class, ScreenRecordFlowTest.ShadowConsent.class,
                ScreenRecordFlowTest.ShadowProjection.class})
public class ScreenRecordFlowTest {
    /** The encoder's input Surface (the host returns null). */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // A SurfaceTexture with name 0 yields a non-null Surface, which is enough for encoder
            // setup.
            return new Surface(new SurfaceTexture(0));
        }
    }

    /** The system consent dialog: RESULT_OK grants a projection. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowConsent {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Only RESULT_OK yields a projection; any other code returns null, which the
            // denied-consent test relies on.
            return resultCode == Activity.RESULT_OK
                    ? new MediaProjection(RuntimeEnvironment.getApplication(), new IMediaProjection.Default()) : null;
        }
    }

    /** The host has no virtual displays. */
    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // Returning null makes the pipeline go on without a virtual display.
            return null;
        }
    }

    private Application app;
    private ScreenRecordService service;
    private ScreenRecordManager manager;
    // Pipeline threads add to this list while the test thread reads it, hence a copy-on-write
    // list.
    private final List<Integer> received = new CopyOnWriteArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Polls up to 500 times with 10 ms sleeps (about 5 s), idling the main looper each pass so
    // posted callbacks run; the final assert fails the test if the condition never held.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        App2.appContext = app;
        // MMKV has to be initialised before any of its instances are used, so this comes before
        // the service is built.
        MMKV.initialize(app);
        ScreenRecordManager.mInstance = null;
        ScreenRecorder.instance = null;
        FloatingWindowManager.instance = null;
        RecordNotificationController.instance = null;
        service = Robolectric.buildService(ScreenRecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecordService.class), service.binder);
        manager = ScreenRecordManager.getInstance(app);
        manager.addListener(message -> received.add(message.what));
    }

    private ActivityController<MediaProjectionCreatorActivity> consentActivity() throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued until it names the consent activity;
        // getNextStartedActivity then takes it off.
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(MediaProjectionCreatorActivity.class.getName());
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The manager starts the consent activity with exe_next_auto set to true.
        assertTrue(intent.getBooleanExtra("exe_next_auto", false));
        // The activity is only created; the test supplies the consent result itself.
        return Robolectric.buildActivity(MediaProjectionCreatorActivity.class, intent).create();
    }

    @Test
    public void recordPauseResumeStopWritesTheNamedFile() throws Exception {
        // As at the app's start: the recording notification goes with the service to the foreground.
        RecordNotificationController.instance = new RecordNotificationController(app);
        // startForeground and startRecord both return -1 here, while pause, resume and stop later
        // return 0.
        assertEquals(-1, manager.startForeground(RecordNotificationController.instance.buildNotification()));
        manager.getRecordConfig().audioSource = 1;
        // Settings "save to album" and "jump to the video list" on.
        manager.getRecordConfig().audioEnabled = true;
        // The launch intent for MainActivity with 1 is the intent the jump check at the end
        // expects back with findex 1.
        manager.getRecordConfig().projectionIntent = MainActivity.createLaunchIntent(app, 1);
        assertEquals(-1, manager.startRecord(null));
        idle();

        MediaProjectionCreatorActivity activity = consentActivity().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_OK with an empty intent makes ShadowConsent return a projection, which starts the
        // pipeline.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        await(() -> received.contains(1));
        assertTrue(manager.isRecording());
        assertTrue(manager.isStartForeground());
        // A notification must be posted under the id 579023.
        assertNotNull(shadowOf((android.app.NotificationManager) app.getSystemService(android.app.NotificationManager.class))
                .getNotification(579023));

        assertEquals(0, manager.pauseRecord());
        idle();
        assertTrue(manager.isPaused());
        assertEquals(0, manager.resumeRecord());
        idle();
        assertFalse(manager.isPaused());
        // Messages 9 and 10 must have been received from the pause and resume.
        assertTrue(received.containsAll(List.of(9, 10)));

        assertEquals(0, manager.stopRecord());
        // Stopping is complete once message 3 arrives.
        await(() -> received.contains(3));
        String path = ScreenRecorder.getInstance(app).outputPath;
        File dir = app.getExternalFilesDir("ScreenRecorder");
        assertEquals(dir, new File(path).getParentFile());
        // The name must be a four-digit year, month and day, then four two-digit groups joined by
        // underscores, ending in .mp4.
        assertTrue(new File(path).getName(), new File(path).getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d\\d\\.mp4"));
        assertTrue(new File(path).isFile());
        assertFalse(new File(path + ".tmp").exists());
        // The toast is a fixed prefix followed by the saved path.
        assertEquals("录屏文件保存在：" + path, ShadowToast.getTextOfLatestToast());
        assertFalse(manager.isRecording());
        // The first MediaStore insert carries the recording's file name as its display name.
        ContentValues album = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(new File(path).getName(), album.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        Intent jump = null;
        // All started activities are drained and the last MainActivity intent is kept, so other
        // starts in the queue do not affect the check.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                jump = next;
            }
        }
        assertEquals(1, jump.getIntExtra("findex", -1));
    }

    @Test
    public void deniedConsentReportsStopped() throws Exception {
        manager.getRecordConfig().audioSource = 1;
        manager.startRecord(null);
        idle();
        MediaProjectionCreatorActivity activity = consentActivity().get();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cancelling with null data makes ShadowConsent return null; the recorder then reports 3
        // and the activity finishes.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        await(() -> received.contains(3));
        assertTrue(activity.isFinishing());
        assertFalse(manager.isRecording());
    }

    @Test
    public void captureTakesAWaitingFrameOnceAndEndsWithoutAnEncoderSurface() throws Exception {
        // A frame already waits when drawing starts: it is taken once, and later passes wait again.
        SurfaceProcessor drawing = new SurfaceProcessor(64, 64);
        // A frame is already marked available and an output surface is set before start, with
        // state 2.
        drawing.outputSurface = new Surface(new SurfaceTexture(0));
        drawing.state = 2;
        drawing.frameAvailable = true;
        drawing.start();
        // frameAvailable is read under drawing.lock, the lock the capture thread uses, and it
        // turning false shows the frame was taken.
        await(() -> {
            synchronized (drawing.lock) {
                return !drawing.frameAvailable;
            }
        });
        // Stopping the capture thread and quitting its looper keeps the thread from running on
        // after the check.
        drawing.captureThread.stop();
        drawing.handler.getLooper().quitSafely();

        // No encoder surface to draw into: the capture thread ends instead of looping with no window.
        SurfaceProcessor failing = new SurfaceProcessor(64, 64);
        // No output surface is set here.
        failing.start();
        await(() -> {
            // running is read under the capture thread's own lock; once it is false, eglWindow
            // must still be null.
            synchronized (failing.captureThread.lock) {
                return !failing.captureThread.running;
            }
        });
        assertNull(failing.captureThread.eglWindow);
        failing.handler.getLooper().quitSafely();
    }

    @Test
    public void encoderErrorEndsTheStartAsStopped() throws Exception {
        // Microphone sound, but the host lists no AAC encoder: the audio track fails to prepare.
        manager.getRecordConfig().audioSource = 3;
        // A projection set beforehand lets the consent activity finish without starting the system
        // prompt.
        ScreenRecorder.getInstance(app).mediaProjection =
                new MediaProjection(app, new IMediaProjection.Default());
        manager.startRecord(null);
        idle();
        // The projection is there: the consent screen hands it on without asking again.
        assertTrue(consentActivity().get().isFinishing());
        // No further activity is started once the consent activity has finished.
        assertNull(shadowOf(app).getNextStartedActivity());
        await(() -> received.contains(3));
        // 3 arrives without 1 ever being sent, and the controller ends in state 11.
        assertFalse(received.contains(1));
        assertFalse(manager.isRecording());
        assertEquals(11, ((ScreenRecordSession) ScreenRecorder.getInstance(app)).controller.state.get());
    }

    @Test
    public void afterStopTheNextRecordStartsAndBindsTheServiceAgain() throws Exception {
        // A full start and stop comes first; the started-services list is then cleared so the
        // assertion below sees only the new start.
        manager.start(null);
        idle();
        manager.stop();
        shadowOf(app).clearStartedServices();
        manager.getRecordConfig().audioSource = 1;
        assertEquals(-1, manager.startRecord(null));
        // The second startRecord starts the service again under this action.
        assertEquals("org.ixrotor.dike.service.ScreenRecorderService", shadowOf(app).getNextStartedService().getAction());
        idle();
        // The consent activity must be launched again, which shows the service was bound again.
        consentActivity();
    }

    @Test
    public void listenersThatRemoveThemselvesWhileCalledLetTheOthersBeCalled() {
        List<Integer> called = new CopyOnWriteArrayList<>();
        RecordMessageListener[] once = new RecordMessageListener[2];
        for (int i = 0; i < once.length; i++) {
            int n = i;
            // Each listener removes itself while it is being called; both must still run once, and
            // the setUp listener must still get message 7.
            once[n] = message -> {
                called.add(n);
                manager.removeListener(once[n]);
            };
            manager.addListener(once[n]);
        }
        RecordMessage message = RecordMessage.obtain();
        message.what = 7;
        manager.sendMessage(message);
        assertEquals(2, called.size());
        assertTrue(received.contains(7));
    }

    @Test
    public void beforeAndroid10AFinishedRecordingIsCopiedIntoTheAlbumFolder() throws Exception {
        File recording = new File(app.getExternalFilesDir("ScreenRecorder"), "clip.mp4");
        // A 2500-byte file stands for a finished recording, so the copy's size can be compared.
        Files.write(recording.toPath(), new byte[2500]);
        RecordConfig config = new RecordConfig();
        config.audioEnabled = true;
        service.recordConfig = config;
        RecordMessage finished = RecordMessage.obtain();
        finished.what = 3;
        finished.obj = recording.getPath();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 for the dispatch and restored in finally, so later tests see the
        // real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // As the recording pipeline reports it: off the main thread.
            Thread pipeline = new Thread(() -> service.dispatchMessage(0, finished));
            // Joining waits for dispatchMessage on that thread to return before the copy is
            // checked.
            pipeline.start();
            pipeline.join();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The copy is expected at DCIM/<package name>/clip.mp4 with all 2500 bytes.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                app.getPackageName() + File.separator + "clip.mp4");
        assertEquals(2500, copy.length());
    }
}
