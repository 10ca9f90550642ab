/*
 * Performs one render cycle on the capture thread and then queues itself again, so it keeps
 * repeating until the processor's state becomes 1. Each cycle waits on the processor lock for
 * onFrameAvailable to set frameAvailable, latches the new texture image and transform matrix if a
 * frame came, and, unless the state is 2, draws into the window surface and swaps buffers. It ends
 * by making the offscreen pbuffer current again.
 */
package app.surface;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import app.display.EglWindow;
import app.egl.PsshData;

public final class FrameDrawTask implements Runnable {
    public final SurfaceCaptureThread owner;

    public FrameDrawTask(SurfaceCaptureThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // State 2 skips drawing but still consumes frames; it is read again after the wait because
        // it can change in the meantime.
        boolean paused = 2 == this.owner.processor.state;
        boolean frameAvailable;
        synchronized (this.owner.processor.lock) {
            SurfaceProcessor surfaceProcessor = this.owner.processor;
            frameAvailable = surfaceProcessor.frameAvailable;
            if (!frameAvailable) {
                // Wait for the next frame, at most for the configured interval.
                try {
                    // A timeout leaves frameAvailable false, so the cycle still runs and re-queues
                    // without latching a texture; an interrupt returns without re-queuing, which
                    // ends the cycle.
                    surfaceProcessor.lock.wait(this.owner.waitTimeoutMs);
                    SurfaceProcessor current = this.owner.processor;
                    frameAvailable = current.frameAvailable;
                    paused = 2 == current.state;
                } catch (InterruptedException interruptedException) {
                    return;
                }
            }
            // Clearing the flag while still holding the lock means a frame signalled after this
            // point is seen by the next cycle instead of being lost.
            this.owner.processor.frameAvailable = false;
        }
        if (1 != this.owner.processor.state) {
            if (frameAvailable) {
                // updateTexImage needs a current GL context on this thread; runLoop makes the
                // offscreen surface current before running each task.
                this.owner.surfaceTexture.updateTexImage();
                this.owner.surfaceTexture.getTransformMatrix(this.owner.transformMatrix);
            }
            if (!paused) {
                EglWindow eglWindow = this.owner.eglWindow;
                PsshData psshData = (PsshData) eglWindow.core;
                EGLSurface eglSurface = (EGLSurface) eglWindow.surface;
                if (!EGL14.eglMakeCurrent(psshData.display, eglSurface, eglSurface, psshData.context)) {
                    throw new RuntimeException("eglMakeCurrent failed");
                }
                // The viewport uses the window size queried from EGL in setup.
                GLES20.glViewport(0, 0, eglWindow.width, eglWindow.height);
                this.owner.renderer.draw(this.owner.processor.textureId, this.owner.transformMatrix);
                EglWindow target = this.owner.eglWindow;
                PsshData targetCore = (PsshData) target.core;
                EGL14.eglSwapBuffers(targetCore.display, (EGLSurface) target.surface);
            }
            this.owner.offscreen.makeCurrent();
            // Only the colour buffer is cleared.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glFlush();
            // A message with what -1 makes runLoop run this task again, so the wait above sets the
            // pace of the loop.
            this.owner.queue.offer(Message2.obtain(-1, this));
        } else {
            this.owner.stop();
        }
    }
}
