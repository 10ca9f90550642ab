/*
 * Handler bound to the creating thread's looper. While recording, it sends its ScreenRecorder one
 * elapsed-time event per second and reschedules itself. ScreenRecorder's startTimer, pauseTimer
 * and resumeTimer set its volatile fields and queue or remove the what-12 tick.
 */
package app.recorder;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public final class RecordTimerHandler extends Handler
{        
	public final ScreenRecorder owner;
	public volatile boolean recording;
	public volatile long startTime;
	public volatile long pausedDuration;
	public volatile long nextTickTime;
	public RecordTimerHandler(ScreenRecorder owner){
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// what 12 is the internal one-second tick
		if(msg.what==12 && recording){
			Message dispatchMessage = Message.obtain();
			dispatchMessage.what = ScreenRecordServer.EVENT_TIME_ELIPSED;
			// Elapsed time is now minus startTime plus pausedDuration, cast to int. For example,
			// startTime 10000 and now 15000 with pausedDuration 0 gives arg1 = 5000 ms.
			dispatchMessage.arg1 = (int)(System.currentTimeMillis() - startTime + pausedDuration);
			dispatchMessage.arg2 = 0;
			owner.dispatchMessage(dispatchMessage);
			// recording is checked again after dispatch, so a pause during dispatch ends the tick
			// chain.
			if (recording){
				Message nextMessage = Message.obtain();
				nextMessage.what = 12;
				nextTickTime = SystemClock.uptimeMillis() + 1000;
				sendMessageAtTime(nextMessage, nextTickTime);
			}
		}
	}
}
