package app.recorder;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import app.recorder.pipeline.TrackController;

/**
 * Recording session that drives its tracks through a {@link TrackController}; starts run on the
 * executor via {@link RecordStartTask}.
 */
public final class ScreenRecordSession extends ScreenRecorder {
    /**
     * Pipeline state shared by the tracks; created on the first start.
     */
    public TrackController controller;

    /**
     * Whether the pipeline is in state 12.
     */
    @Override
    public boolean isPaused() {
        // Stays false until the first start creates the controller.
        TrackController controller = this.controller;
        return controller != null && 12 == controller.state.get();
    }

    /**
     * Stops the timer and moves the pipeline from state 10 to 12.
     */
    @Override
    public void pause() {
        RecordTimerHandler handler = this.timer;
        // The elapsed time runs up to this call and adds to the time before an earlier pause. For
        // example, a start at 1000 ms and a call at 4500 ms give 3500 ms.
        handler.pausedDuration += System.currentTimeMillis() - handler.startTime;
        handler.recording = false;
        handler.removeMessages(12);
        TrackController controller = this.controller;
        // Acts only from state 10, so repeated calls dispatch event 4 at most once per transition.
        if (controller != null && 10 == controller.state.get()) {
            controller.state.set(12);
            controller.notifyListeners(4);
        }
    }

    @Override
    public void onStop() {
        if (this.mediaProjection != null) {
            this.mediaProjection.stop();
            this.mediaProjection = null;
        }
    }

    /**
     * Restarts the timer and moves the pipeline from state 12 back to 10.
     */
    @Override
    public void startTimer() {
        // The timer restarts whatever the pipeline state is. Only the state change depends on
        // state 12.
        super.startTimer();

        TrackController controller = this.controller;
        if (controller != null && 12 == controller.state.get()) {
            controller.state.set(10);
            controller.notifyListeners(5);
        }
    }

    @Override
    public void registerConfigReceiver(int clientId, long delayMillis) {
        super.registerConfigReceiver(clientId, delayMillis);
        // The start task sets running only once it runs on the executor, so calls made before that
        // each queue a task.
        if (this.running.get()) return;

        this.executor.execute(new RecordStartTask(this, clientId, delayMillis));
    }

    /**
     * Stops a running pipeline; during a start delay it only marks the session as stopping.
     */
    @Override
    public void release() {
        super.release();

        if (!this.running.get()) return;

        // Starting is true only while the start task sleeps out its delay. That task then does the
        // cleanup itself.
        if (this.starting) {
            this.stopping = true;
        } else {
            TrackController controller = this.controller;
            if (controller == null) return;

            // The stop request, listener removal, timer pause and the muxer's end come before
            // finishOutputFile(), and message 2 with the path is sent last.
            controller.requestStopIfActive();
            this.controller.clearListeners();
            this.pauseTimer();
            // The muxer completes the file (the controller leaves state 14) before it is renamed
            // and handed on.
            for (int waited = 0; waited < 300 && 14 == controller.state.get(); waited++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }

            this.finishOutputFile();

            Message message = Message.obtain();
            message.obj = this.outputPath;
            message.what = 2;
            super.dispatchMessage(message);

            // From API 34 the reference is also dropped, so a later onStop() does not call stop()
            // on it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                this.mediaProjection = null;
            }
            // With this false, the next start task asks the system for a new projection.
            this.projectionActive = false;
            this.running.set(false);
        }
    }

    public ScreenRecordSession(Context context) {
        super(context);
    }
}
