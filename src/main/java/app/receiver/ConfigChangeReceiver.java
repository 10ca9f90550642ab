/*
 * Acts only when kind is 5, in which case owner must be a ScreenRecorder or the cast fails. It
 * reads the default display's current rotation and passes it, with the recorder's orientation, to
 * each TrackWorker in the recorder's tasks.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import app.recorder.ScreenRecorder;
import app.recorder.pipeline.TrackWorker;

/**
 * The app's broadcast receivers, by kind: 5 passes a configuration change (rotation) to the
 * recorder's tracks as onParamsChanged(rotation, orientation).
 */
public final class ConfigChangeReceiver extends BroadcastReceiver {
    public final Object owner;
    public final int kind;

    public ConfigChangeReceiver(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (kind != 5) {
            return;
        }
        ScreenRecorder recorder = (ScreenRecorder) owner;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Iterates while holding the tasks monitor, so code that changes the list under the same
        // lock waits until every worker has been told.
        synchronized (recorder.tasks) {
            for (Object task : recorder.tasks) {
                if (task instanceof TrackWorker) {
                    ((TrackWorker) task).onParamsChanged(rotation, recorder.orientation);
                }
            }
        }
    }
}
