package com.melsabex.assistant.screenrecord.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.recorder.RecordQuality;
import app.recorder.RecordStartTask;
import app.recorder.ScreenRecordSession;
import app.recorder.ScreenRecorder;

import com.melsabex.assistant.screenrecord.activity.MediaProjectionCreatorActivity;

import java.io.File;

/**
 * The old recorder over the program's one: the screen is encoded and muxed by the program's
 * recording session (ScreenRecorder), which this drives with its own config and projection.
 * startRecord starts after the delay (asking for consent first when it has no projection),
 * stopRecord ends the recording and releaseProjection gives the projection up, as RecordService calls them.
 */
public class ScreenRecordImpl extends AScreenRecord {

    public ScreenRecordImpl(Context ctx) {
        super(ctx);
    }

    @Override
    public void startRecord(final long startDelay) {
        if (null == projection) {
            MediaProjectionCreatorActivity.start(context, true, startDelay);
            return;
        }
        final ScreenRecordSession session = (ScreenRecordSession) ScreenRecorder.getInstance(context);
        // One recording at a time, whoever started it.
        if (session.running.get()) {
            return;
        }
        prepareConfig();
        // The size, bit rate and file come from this recorder's config as prepareConfig set them.
        app.recorder.RecordConfig target = new app.recorder.RecordConfig();
        target.quality = RecordQuality.DEPEND_SCREEN_SIZE;
        target.width = width;
        target.height = height;
        target.bitRate = bitRate;
        target.orientation = 1;
        target.audioSource = audioEnabled ? 3 : 1;
        File file = new File(outputPath);
        target.directory = file.getParent();
        target.fileName = file.getName().replaceFirst("\\.mp4$", "");
        session.config = target;
        session.mediaProjection = projection;
        session.projectionActive = true;
        if (startDelay > 0) {
            sendDelayMessage();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // The start task ends in this thread's loop once the pipeline records, so the
                // first message it handles is the start.
                Handler handler = new Handler(Looper.myLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recording.set(true);
                        sendStartMessage();
                        beginHold();
                    }
                });
                new RecordStartTask(session, 0, startDelay).run();
                // Back without the loop: stopped during the delay, or an encoder failed.
                if (handler.hasMessages(0) && !session.stopping) {
                    notifyStatus(-3, "encoder error");
                }
            }
        }, "old-record-start").start();
    }

    @Override
    public void stopRecord() {
        ScreenRecorder session = ScreenRecorder.getInstance(context);
        // Another projection there is the program's own recording, not this one.
        if (session.mediaProjection != projection) {
            return;
        }
        session.release();
        if (recording.getAndSet(false)) {
            endHold();
            outputPath = session.outputPath;
            // From API 34 a projection serves one recording, and the session has dropped it.
            projection = session.mediaProjection;
            sendStopMessage();
        }
    }

    @Override
    public void releaseProjection() {
        ScreenRecorder session = ScreenRecorder.getInstance(context);
        if (session.mediaProjection == projection) {
            session.mediaProjection = null;
        }
        if (null != projection) {
            projection.stop();
            projection = null;
        }
    }
}
