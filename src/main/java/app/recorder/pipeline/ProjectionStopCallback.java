/*
 * When the media projection stops, releases the owner's virtual display, clears that field and
 * unregisters itself from the owner's projection.
 */
package app.recorder.pipeline;

import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;

public final class ProjectionStopCallback extends MediaProjection.Callback {

    public final VideoTrackWorker owner;

    public ProjectionStopCallback(VideoTrackWorker owner) { this.owner = owner; }

    @Override
    public final void onStop() {
        super.onStop();
        // ── Release the virtual display
        VideoTrackWorker recorder = this.owner;
        VirtualDisplay virtualDisplay = recorder.virtualDisplay;
        if (virtualDisplay != null) { virtualDisplay.release();  recorder.virtualDisplay = null; }
        MediaProjection mp = recorder.mediaProjection;
        // Assumes the owner's mediaProjection is still set when the stop arrives.
        mp.unregisterCallback(this);
    }
}
