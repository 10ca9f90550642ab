/*
 * Cleans up the owner's capture resources when its virtual display stops. It quits the calling
 * thread's looper if there is one, then releases the owner's surface and virtual display and
 * clears both fields. The pause and resume callbacks only defer to the base class.
 */
package app.recorder.pipeline;

import android.hardware.display.VirtualDisplay;
import android.os.Looper;
import android.view.Surface;

public final class VirtualDisplayCallback extends VirtualDisplay.Callback {

    public final VideoTrackWorker owner;

    public VirtualDisplayCallback(VideoTrackWorker owner) { this.owner = owner; }
    @Override
    public final void onPaused() { super.onPaused(); }

    @Override
    public final void onResumed() { super.onResumed(); }

    @Override
    public final void onStopped() {
        super.onStopped();
        Looper looper = Looper.myLooper();
        // Quitting ends the loop of whichever thread delivers this callback.
        if (looper != null) looper.quit();
        VideoTrackWorker recorder = this.owner;
        Surface surface = recorder.surface;
        if (surface != null) { surface.release(); recorder.surface = null; }
        VirtualDisplay virtualDisplay = recorder.virtualDisplay;
        if (virtualDisplay != null) { virtualDisplay.release(); recorder.virtualDisplay = null; }
    }
}
