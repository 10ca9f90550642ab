/*
 * Starts one recording on the executor thread. Without an active projection it only launches
 * MediaProjectionCreatorActivity, passing the client id and delay so the start can follow.
 * Otherwise it resets the session flags and makes or reuses the session's TrackController. It
 * wires a VideoTrackWorker and an optional AudioTrackWorker to a PacketQueueSink and registers
 * them as controller listeners. It then sends message 4 with the output path and waits out any
 * delay. Next it moves the controller through states 13 and 10 and sends message 1, or sends 2 if
 * preparation failed. It ends in Looper.loop(), which holds this thread until the looper quits.
 */
package app.recorder;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Looper;
import android.os.Message;

import app.log.AppLog;
import app.recorder.pipeline.AudioTrackWorker;
import app.recorder.pipeline.PacketQueueSink;
import app.recorder.pipeline.TrackController;
import app.recorder.pipeline.TrackWorker;
import app.recorder.pipeline.VideoTrackWorker;

import audio.AudioDevices;

import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.ixrotor.android.lib.srceenrecorder.activity.MediaProjectionCreatorActivity;

/**
 * Pipeline start sequence, run on the internal executor thread.
 * <p>Requires a prepared capture projection; when absent, requests one from the system via
 * {@link org.ixrotor.android.lib.srceenrecorder.activity.MediaProjectionCreatorActivity} instead of
 * building the track pipeline.</p>
 */
public final class RecordStartTask implements Runnable {
    public final int clientId;
    public final long delayMillis;
    public final ScreenRecordSession session;

    public RecordStartTask(ScreenRecordSession session, int clientId, long delayMillis) {
        this.session = session;
        this.clientId = clientId;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        if (!this.session.projectionActive) {
            Intent launchIntent = new Intent(this.session.context, MediaProjectionCreatorActivity.class);
            launchIntent.putExtra("exe_next_auto", true);
            launchIntent.putExtra("delay-time", this.delayMillis);
            launchIntent.putExtra("cid", this.clientId);
            // The context need not be an activity, and starting an activity from a non-activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.session.context.startActivity(launchIntent);
        } else {
            // This is the looper that Looper.loop() runs at the end; a reused executor thread may
            // already have one, and a second prepare would throw.
            if (Looper.myLooper() == null) Looper.prepare();

            // running is set first, so a registerConfigReceiver call arriving now does not queue a
            // second start task.
            this.session.running.set(true);
            this.session.stopping = false;
            this.session.starting = false;
            this.session.prepareConfig();
            AppLog.debug();
            AppLog.debug();
            // A new controller starts in state 11; an existing one keeps its state and only drops
            // the listeners left from the last run.
            if (this.session.controller == null) {
                TrackController newController = new TrackController();
                newController.listeners = new LinkedList<>();
                newController.state = new AtomicInteger();
                newController.state.set(11);
                this.session.controller = newController;
            } else {
                this.session.controller.clearListeners();
            }

            String basePath = this.session.outputPath;
            PacketQueueSink packetQueueSink = new PacketQueueSink();
            packetQueueSink.outputPath = basePath;
            packetQueueSink.packetQueue = new LinkedBlockingQueue();

            Context context = this.session.context;
            MediaProjection mediaProjection = this.session.mediaProjection;
            int videoWidth = this.session.width;
            int videoHeight = this.session.height;
            int frameRate = this.session.frameRate;
            int orientation = this.session.orientation;
            // The video track and the sink point at each other: sink.videoWorker is the track and
            // track.sink is the sink.
            TrackWorker screenRecordTrack = new VideoTrackWorker(context, mediaProjection, videoWidth, videoHeight, frameRate, orientation);
            packetQueueSink.videoWorker = screenRecordTrack;
            screenRecordTrack.sink = packetQueueSink;

            synchronized (this.session.tasks) {
                this.session.tasks.add(screenRecordTrack);
            }

            AudioTrackWorker audioRecordTrack;

            // Mode 1 records without an audio track
            int audioMode = this.session.audioSource;
            // Any audioSource other than 1 builds an audio track. preferMic becomes true when any
            // device from AudioDevices.getDevices has one of the four checked types (M and later),
            // or when a wired headset is reported (before M).
            if (1 != audioMode) {
                AudioManager audioManager =
                        (AudioManager) this.session.context.getSystemService(Context.AUDIO_SERVICE);
                boolean wiredHeadsetOn;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    AudioDeviceInfo[] devices = AudioDevices.getDevices(audioManager);
                    int length = devices.length;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            wiredHeadsetOn = false;
                            break;
                        }
                        // Wired headset/headphones (3, 4) and Bluetooth SCO/A2DP (7, 8)
                        int type = devices[index].getType();
                        if (AudioDeviceInfo.TYPE_WIRED_HEADPHONES == type || AudioDeviceInfo.TYPE_WIRED_HEADSET == type
                                || AudioDeviceInfo.TYPE_BLUETOOTH_A2DP == type || AudioDeviceInfo.TYPE_BLUETOOTH_SCO == type) {
                            wiredHeadsetOn = true;
                            break;
                        } else {
                            index++;
                        }
                    }
                } else {
                    // Before M only wired headsets are checked, so Bluetooth devices never set
                    // preferMic on those versions.
                    wiredHeadsetOn = audioManager.isWiredHeadsetOn();
                }
                MediaProjection projection = this.session.mediaProjection;

                audioRecordTrack = new AudioTrackWorker();
                audioRecordTrack.captureMode = audioMode;
                audioRecordTrack.preferMic = wiredHeadsetOn;
                audioRecordTrack.projection = projection;

                if ((Object) audioRecordTrack instanceof VideoTrackWorker)
                    packetQueueSink.videoWorker = audioRecordTrack;
                else packetQueueSink.audioWorker = audioRecordTrack;
                audioRecordTrack.sink = packetQueueSink;
            } else {
                audioRecordTrack = null;
            }

            // Registration order is the sink, then the audio track when present, then the video
            // track.
            this.session.controller.addListener(packetQueueSink);

            if (audioRecordTrack != null) {
                this.session.controller.addListener(audioRecordTrack);
            }

            this.session.controller.addListener(screenRecordTrack);

            Message preparedMessage = Message.obtain();
            preparedMessage.obj = this.session.outputPath;
            preparedMessage.what = 4;
            // Message 4 carries the output path before any delay, so the client receives the path
            // even if the start is then cancelled.
            this.session.dispatchMessage(preparedMessage);

            // With a delay of 0 or less there is no wait, and starting stays false.
            if (this.delayMillis > 0L) {
                // While waiting out the delay, release() only marks the session as stopping
                this.session.starting = true;
                try {
                    // An interrupt ends the wait early, and the start goes on as if the delay had
                    // passed.
                    Thread.sleep(this.delayMillis);
                } catch (InterruptedException ignored) {
                }
                this.session.starting = false;
            }

            // A release() during the delay set stopping. The tracks were never started, so only
            // the listeners are dropped and running is cleared, and neither message 1 nor 2 is
            // sent.
            if (this.session.stopping) {
                this.session.controller.clearListeners();
                this.session.running.set(false);
                return;
            }

            // Advance the pipeline state 11 -> 13 -> 10
            TrackController controller = this.session.controller;
            // Only a controller still in state 11 is notified with 1; one reused in another state
            // skips this step and is judged by the next check alone.
            if (11 == controller.state.get()) {
                controller.state.set(13);
                controller.notifyListeners(1);
            } else {
                AppLog.debug();
            }
            controller = this.session.controller;
            if (13 == controller.state.get()) {
                // stopCount is set to the current listener count before the listeners are notified
                // with 2.
                controller.stopCount = controller.listeners.size();
                controller.state.set(10);
                controller.notifyListeners(2);
            } else if (-100 == controller.state.get()) {
                // An encoder failed to prepare: nothing was started, so the prepared codecs are
                // released, the controller returns to idle and the client is told it stopped.
                for (Object listener : controller.listeners) {
                    if (listener instanceof TrackWorker) ((TrackWorker) listener).releaseCodec();
                }
                controller.clearListeners();
                controller.state.set(11);
                this.session.running.set(false);
                Message stoppedMessage = Message.obtain();
                stoppedMessage.what = 2;
                this.session.dispatchMessage(stoppedMessage);
                return;
            }

            Message startedMessage = Message.obtain();
            startedMessage.obj = this.session.outputPath;
            startedMessage.what = 1;
            this.session.dispatchMessage(startedMessage);

            // The timer starts only after message 1; the failure and cancel paths return before
            // this, so they never start it.
            this.session.resumeTimer();

            // Looper.loop() does not return until this thread's looper quits, so the executor
            // thread stays occupied for the recording.
            Looper.loop();
        }
    }
}
