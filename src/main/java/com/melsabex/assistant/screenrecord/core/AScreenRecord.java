/*
 * Base for screen recorders: holds the capture settings, the MediaProjection and the output path,
 * and reports progress to a client Handler set through setHandler. prepareConfig turns a
 * RecordConfig, or one built from the screen size, into width, height, bitrate, dpi and an output
 * file, matched to the screen's orientation. Status, start, delay and stop messages all pass
 * through dispatchMessage and are dropped while no handler is set. beginHold and endHold drive the
 * nested TimerHandler, which sends one-second ticks while holding. TimerService forwards tick
 * intents to the registered recorder and starts holding again while it records.
 */
package com.melsabex.assistant.screenrecord.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import app.log.AppLog;
import com.melsabex.assistant.screenrecord.util.DeviceUtil;
import app.display.ScreenMetrics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base recorder, reached through RecordHolder. Handler messages use what 1 = start, 4 = start delay, 2 =
 * stop, 3 = timer tick, -1 = status with the code in arg1.
 */
abstract public class AScreenRecord {
    /**
     * Output directory on primary external storage, used by prepareConfig when the config gives no
     * directory.
     */
    private static String defaultSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sr/";
    private static String timerAction = "com.melsabex.screenrecord.timer";
    protected boolean audioEnabled;
    protected int bitRate;
    protected RecordConfig config;
    protected Context context;
    protected int width;
    protected int dpi;
    protected int height;
    protected Executor executor;
    /**
     * TimerService reads this to decide whether ticking restarts after a tick intent.
     */
    protected volatile AtomicBoolean recording;
    protected MediaProjection projection;
    private Handler messageHandler;
    protected String outputPath;
    protected volatile boolean paused;
    protected volatile boolean stopped;
    private Handler recordHandler;
    private long timestamp = 0;

    public AScreenRecord(Context ctx) {
        // -1 and null mark values as unset; prepareConfig later replaces width, height, bitrate,
        // dpi and outputPath in any case.
        this(ctx, -1, -1, -1, -1, null);
    }

    public AScreenRecord(Context ctx, int width, int height, int bitRate, int dpi, String output) {
        // The overloads order their parameters differently: here bitRate comes before dpi, in the
        // seven-argument form after it. Each value is passed to the matching name, so none is
        // swapped.
        this(ctx, width, height, dpi, bitRate, output, null);

    }

    public AScreenRecord(Context ctx, int width, int height, int dpi, int bitRate, String output, MediaProjection pj) {
        context = ctx;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.bitRate = bitRate;

        outputPath = output;
        projection = pj;
        executor = Executors.newCachedThreadPool();
        recording = new AtomicBoolean(false);
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so a
        // recorder must be created on a thread that has one, such as the main thread.
        recordHandler = new TimerHandler();
        paused = false;
        stopped = false;
    }

    /**
     * Only the client handler receives these; with none set, the message is lost.
     */
    private void dispatchMessage(Message msg) {
        if (null != messageHandler) {
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Copies a raw resource into the app's files directory once. Returns false if saveName already
     * exists there or the copy throws, and true only after the whole stream is written.
     */
    static boolean copyRawToFiles(Context ctx, int id, String saveName) {
        String path = ctx.getFilesDir() + File.separator + saveName;
        if (new File(path).exists()) {
            return false;
        }
        try {
            BufferedOutputStream f = new BufferedOutputStream(new FileOutputStream(ctx.getFilesDir() + File.separator + saveName));
            InputStream in = ctx.getResources().openRawResource(id);

            int bytes = -1;
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, and each pass writes just the bytes read.
            while ((bytes = in.read(buffer)) != -1) {
                f.write(buffer, 0, bytes);
            }
            // Clean up and close streams.
            f.flush();
            f.close();
            in.close();
            return true;
        } catch (Exception e) {
            AppLog.logException(e);
        }
        return false;
    }

    // Ends the recording in progress (RecordService's stop command and onDestroy call it).
    abstract public void stopRecord();

    /**
     * extra travels in obj; the consent activity sends status -1 with the failure text through
     * here.
     */
    public void notifyStatus(int status, String extra) {
        Message msg = Message.obtain();
        msg.obj = extra;
        msg.arg1 = status;
        msg.what = -1;
        dispatchMessage(msg);
    }

    // Starts recording after the delay, asking for consent first when no projection is set
    // (RecordService's start command and the consent screen's auto step call it).
    abstract public void startRecord(long startDelay);

    public void setProjection(MediaProjection pj) {
        projection = pj;
    }

    public void setHandler(Handler handler) {
        messageHandler = handler;
    }

    public void setConfig(RecordConfig config) {
        this.config = config;
    }

    // Gives the projection up, after stopRecord has ended the recording.
    abstract public void releaseProjection();

    protected void prepareConfig() {
        // Without a config, one is built whose quality follows the screen size. applyQuality then
        // always sets width, height and bitrate from the quality: for example, a 1080x2340 screen
        // gives XHIGH, which is 1080x1920 at 4000000.
        if (null == config) {
            config = new RecordConfig();
            config.quality = RecordConfig.resolveQuality(context);
        }
        config.applyQuality();

        width = config.width;
        height = config.height;
        bitRate = config.bitRate;
        dpi = config.dpi;
        audioEnabled = config.audioEnabled;

        // Refreshed before the fallbacks and the orientation check read ScreenMetrics.
        ScreenMetrics.cache = null;
        if (width <= 0) {
            width = ScreenMetrics.of(context).width;
        }
        if (height <= 0) {
            height = ScreenMetrics.of(context).height;
        }
        boolean ph = ScreenMetrics.of(context).height > ScreenMetrics.of(context).width;
        // Quality sizes are portrait, so on a landscape screen 1080x1920 becomes 1920x1080. A
        // square screen counts as landscape, so it also gets the swap.
        if ((ph && width > height) || (!ph && width < height)) {
            int t = width;
            width = height;
            height = t;
        }

        // A config dpi of 0, the value a new RecordConfig starts with, falls back to the display's
        // density.
        if (dpi <= 0) {
            dpi = context.getResources().getDisplayMetrics().densityDpi;
        }

        if (bitRate <= 0) {
            bitRate = 4000000;
        }
        String dir = config.outputDir;
        String fileName = config.fileName;

        if (TextUtils.isEmpty(dir)) {
            dir = defaultSavePath;
        }
        if (TextUtils.isEmpty(fileName)) {
            // The name uses the local time to the second, so two recordings started in the same
            // second get the same name.
            fileName = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(System.currentTimeMillis()) + ".mp4";
        }

        new File(dir).mkdirs();

        // A separator is added only when dir lacks one: "/a/b" and "/a/b/" both give "/a/b/"
        // followed by the file name.
        outputPath = (dir.endsWith(File.separator) ? dir : dir + File.separator) + fileName;
    }

    /**
     * Codes 10 and 11 go to the internal TimerHandler, not the client handler, and arg1 is not
     * read there.
     */
    protected void beginHold() {
        Message msg = Message.obtain();
        msg.what = 10;
        msg.arg1 = 1;
        recordHandler.sendMessage(msg);
    }
    protected void endHold() {
        Message msg = Message.obtain();
        msg.what = 11;
        msg.arg1 = 1;
        recordHandler.sendMessage(msg);
    }

    /**
     * Start, delay and stop messages carry the current outputPath in obj, so the client sees the
     * path chosen by prepareConfig.
     */
    public void sendStartMessage() {
        Message msg = Message.obtain();
        msg.obj = outputPath;
        msg.what = 1;
        dispatchMessage(msg);
    }

    public void sendDelayMessage() {
        Message msg = Message.obtain();
        msg.obj = outputPath;
        msg.what = 4;
        dispatchMessage(msg);
    }

    public void sendStopMessage() {
        Message msg = Message.obtain();
        msg.obj = outputPath;
        msg.what = 2;
        dispatchMessage(msg);
    }

    // Posts a tick (what = 3) to the record's handler once a second while holding.
    static class TimerHandler extends Handler {
        long nextTick;
        boolean holding;
        boolean pending;

        @Override
        public void handleMessage(Message msg) {
            // Ticks go to whichever recorder RecordHolder holds at that moment, not to the one
            // that created this handler.
            AScreenRecord obj = RecordHolder.getRecord();
            switch (msg.what) {
                case 10: {
                    holding = true;
                    // A chain already queued keeps its pace; a second one would tick twice a second.
                    if (hasMessages(12)) {
                        return;
                    }
                    break;
                }
                case 11: {
                    holding = false;
                    // If the next tick is under 500 ms away, it is kept as a final tick through
                    // pending; that tick dispatches once and does not reschedule. Otherwise the
                    // queued tick is removed at once.
                    if ((nextTick - SystemClock.uptimeMillis()) < 500) {
                        pending = true;
                        return;
                    }
                    pending = false;
                    removeMessages(12);
                    return;
                }
                case 12: {
                    // A tick still queued after endHold without pending is dropped silently.
                    if (!holding && !pending) {
                        return;
                    }
                    Message m = Message.obtain();
                    m.what = 3;
                    m.arg1 = 1;
                    obj.dispatchMessage(m);

                    if (!holding) {
                        return;
                    }
                }
                // A tick reaches this break only while holding, and then falls through to schedule
                // the next tick.
                break;
                default:
                    return;
            }
            // Reached by case 10 with no tick queued and by ticks while holding; each schedules the
            // next tick 1000 ms out.
            Message m = Message.obtain();
            m.what = 12;
            nextTick = SystemClock.uptimeMillis() + 1000;
            sendMessageAtTime(m, nextTick);
        }
    }

    public static class TimerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Only what 3 is acted on. The alarm-count extra becomes arg1, or 0 when absent.
            int what = intent.getIntExtra("what", 0);
            AScreenRecord obj = RecordHolder.getRecord();
            if (null != obj && what == 3) {
                Message m = Message.obtain();
                m.what = what;
                m.arg1 = intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, 0);
                obj.dispatchMessage(m);

                // On supported devices an active recording also starts the in-process one-second
                // ticks; if a tick chain is already queued, beginHold only sets holding.
                if (DeviceUtil.isSupported() && obj.recording.get()) {
                    obj.beginHold();
                }
            }
            // START_NOT_STICKY keeps the system from recreating the service after it is killed.
            return START_NOT_STICKY;
        }
    }
}
