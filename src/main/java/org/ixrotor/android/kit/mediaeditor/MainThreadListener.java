/*
 * Scales raw progress by 1000000/totalDuration, capped at 1, and forwards it one call late, along
 * with editor results, to the wrapped listener. On the main looper it calls the listener directly;
 * otherwise it sends handler a Message whose obj array holds the listener and the arguments.
 * listener, handler and totalDuration must be set before callbacks arrive.
 */
package org.ixrotor.android.kit.mediaeditor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Forwards editor callbacks to the wrapped listener, posting them through the handler
 * when they arrive off the main thread.
 */
public final class MainThreadListener implements MediaEditor.OnExecuteListener {

  private final static int MSG_RESULT        = 1;
  private final static int MSG_PROGRESS      = 2;
  public float             lastProgress;
  public long              totalDuration;
  public MediaEditor.OnExecuteListener listener;
  public Handler           handler;

  public final void dispatchProgress(float progress){
    if (Looper.getMainLooper() == Looper.myLooper()) {
      listener.onProgress(progress);
    } else {
      Message m = Message.obtain(); m.what = MSG_PROGRESS;
      m.obj = new Object[] {listener, progress};
      handler.sendMessage(m);
    }
  }

  @Override
  public final void onProgress(float progress) {
    String.valueOf(progress);
    // Example: progress 2.5 with totalDuration 5000000 gives 0.5; anything past the total is
    // capped at 1.
    progress = Math.min(1F, progress * 1000000F / totalDuration);
    // The previous value is only forwarded when progress has not gone backwards.
    if(0.0F > lastProgress) {
      lastProgress = progress;
    } else if(lastProgress > progress){
      lastProgress = progress;
    } else {
      // Example: lastProgress 0.2 and new 0.5 send 0.2 now; 0.5 goes out on the next call or from
      // onResult.
      dispatchProgress(lastProgress);
      lastProgress = progress;
    }
  }

  @Override
  public final void onResult(int retCode, String message) {
    retCode = (0 == retCode) ? RESULT_CODE_SUCCESS : RESULT_CODE_FAILED;
    // Flushes the held-back value so the last progress reaches the listener before the result.
    if(lastProgress>0){
      dispatchProgress(lastProgress);
    }

    if (Looper.getMainLooper() == Looper.myLooper()) {
      listener.onResult(retCode, message);
    } else  {
      Message m = Message.obtain();
      m.what = MSG_RESULT;
      m.obj = new Object[] {listener, retCode, message};
      handler.sendMessage(m);
    }
  }
}
