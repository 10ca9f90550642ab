package video;

import android.view.Surface;

import app.log.AppLog;

import session.RecordSessionManager;

/** Posted to the dispatcher's thread when a frame reached the surface; logs when it did. */
public final class SurfaceRenderedTask implements Runnable {
    public final RecordSessionManager manager;
    public final Surface surface;
    public final long renderTimeMs;

    public SurfaceRenderedTask(RecordSessionManager manager, Surface surface, long renderTimeMs) {
        this.manager = manager;
        this.surface = surface;
        this.renderTimeMs = renderTimeMs;
    }

    @Override
    public void run() {
        AppLog.log("frame rendered to " + surface + " at " + renderTimeMs);
    }
}
