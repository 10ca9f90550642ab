/*
 * Holds the frame size, output surface and shared frame state for one capture pipeline, and owns
 * its SurfaceCaptureThread, which waits at most 25 ms for each frame. A HandlerThread's looper
 * receives the SurfaceTexture frame callbacks. start launches the capture thread no more than
 * once, using double-checked locking on the volatile started flag.
 */
package app.surface;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

public final class SurfaceProcessor extends SyncBase {
    public final SurfaceCaptureThread captureThread;

    public boolean frameAvailable;

    public final Handler handler;

    public final int height;

    public Surface outputSurface;

    public volatile boolean started;

    public int textureId;

    public final int width;

    public SurfaceProcessor(int width, int height) {
        this.width = width;
        this.height = height;
        this.captureThread = new SurfaceCaptureThread(this, 25L);
        HandlerThread handlerThread = new HandlerThread("SurfaceProcessor");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    public final void start() {
        if (!this.started)
            synchronized (this) {
                if (!this.started) {
                    (new Thread(this.captureThread, "ScreenCaptureThread")).start();
                    this.started = true;
                }
                return;
            }  
    }
}
