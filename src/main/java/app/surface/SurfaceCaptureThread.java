/*
 * Runs a dedicated GL thread that redraws frames written to an input Surface onto the processor's
 * output Surface. runLoop builds the EGL core from the first queued message and makes a 1x1
 * pbuffer current. setup then creates the renderer, an external texture wrapped in a
 * SurfaceTexture and Surface, and an EGL window over the output surface, and queues the
 * FrameDrawTask. After that the loop takes messages from queue: what -1 runs its Runnable, -9
 * quits, and every other message is recycled. onFrameAvailable and FrameDrawTask pass frames to
 * each other through the processor's lock and frameAvailable flag.
 */
package app.surface;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import androidx.activity.result.EglSurface;

import app.display.EglWindow;
import app.egl.PsshData;

import com.bumptech.glide.AppUtils;

import java.util.concurrent.LinkedBlockingDeque;

public final class SurfaceCaptureThread implements SurfaceTexture.OnFrameAvailableListener, Runnable {
    public EglWindow eglWindow;

    /**
     * Work queue for the GL thread; stop puts its quit message at the head so it runs before
     * anything already queued.
     */
    public final LinkedBlockingDeque queue;

    public boolean running;

    public final FrameDrawTask renderTask;

    public final SurfaceProcessor processor;

    public final float[] transformMatrix;

    public final long waitTimeoutMs;

    /**
     * Notified once setup has built the window surface, or once setup has failed and running is
     * false.
     */
    public final Object startLock;

    /**
     * A rotation and orientation stored before setup; setup applies it once and then clears it.
     */
    public int[] pendingRotation;

    public EglSurface offscreen;

    public PsshData eglCore;

    public OrientedRenderer renderer;

    /**
     * Producer-facing surface, volatile so that other threads see it once setup assigns it.
     */
    public volatile Surface surface;

    public SurfaceTexture surfaceTexture;

    /**
     * Guards eglCore creation and the final running=false, and is notified at both points.
     */
    public final Object lock = new Object();

    public SurfaceCaptureThread(SurfaceProcessor processor, long waitTimeoutMs) {
        this.eglCore = null;
        this.offscreen = null;
        this.running = true;
        this.processor = processor;
        this.queue = new LinkedBlockingDeque<>();
        // The first message taken supplies the PsshData arguments: obj as the shared EGLContext
        // and arg as the second value; this one passes null and 0.
        this.queue.offer(Message2.obtain(-8, null));
        this.transformMatrix = new float[16];
        this.startLock = new Object();
        this.renderTask = new FrameDrawTask(this);
        this.waitTimeoutMs = waitTimeoutMs;
    }

    public final void runLoop() {
        Message2 first = null;
        try {
            first = (Message2) this.queue.take();
        } catch (InterruptedException interruptedException) {}
        PsshData psshData;
        synchronized (this.lock) {
            Object sharedContext = first.obj;
            // Only a null or EGLContext obj creates the core; any other obj leaves eglCore null,
            // and the method returns after waking waiters.
            if (sharedContext == null || sharedContext instanceof EGLContext) {
                this.eglCore = new PsshData((EGLContext) sharedContext, first.arg);
            }
            this.lock.notifyAll();
            psshData = this.eglCore;
            if (psshData == null) {
                new RuntimeException("failed to create EglCore");
                return;
            }
        }
        // 1x1 pbuffer surface used as the current surface between draws.
        EglSurface pbuffer = new EglSurface(0);
        pbuffer.surface = EGL14.EGL_NO_SURFACE;
        pbuffer.width = -1;
        pbuffer.height = -1;
        pbuffer.core = psshData;
        // Requests a 1x1 pbuffer, the smallest surface that lets the context be made current
        // without a window.
        int[] attributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        EGLSurface pbufferSurface = EGL14.eglCreatePbufferSurface(psshData.display, psshData.config, attributes, 0);
        PsshData.checkError("eglCreatePbufferSurface");
        if (pbufferSurface == null) {
            throw new RuntimeException("surface was null");
        }
        pbuffer.surface = pbufferSurface;
        pbuffer.width = 1;
        pbuffer.height = 1;
        pbuffer.makeCurrent();
        this.offscreen = pbuffer;
        pbuffer.makeCurrent();
        try {
            setup();
        } catch (Exception exception) {
            // With no window to draw into the loop is skipped, and waiters on startLock are woken
            // to see that.
            this.running = false;
            synchronized (this.startLock) {
                this.startLock.notifyAll();
            }
        }
        while (this.running) {
            Message2 message;
            try {
                message = (Message2) this.queue.take();
            } catch (InterruptedException interruptedException) {
                break;
            }
            // Each message starts with the offscreen surface current; FrameDrawTask switches to
            // the window and back by itself.
            this.offscreen.makeCurrent();
            int what = message.what;
            // The quit message from stop exits before reaching the pool, so it is not recycled.
            if (what == -9) {
                break;
            }
            if (what == -1) {
                Object task = message.obj;
                if (task instanceof Runnable) {
                    try {
                        ((Runnable) task).run();
                    } catch (Exception exception) {}
                }
            }
            // obj is not cleared, so a pooled message still refers to its task until obtain reuses
            // it.
            message.what = 0;
            Message2.POOL.offer(message);
        }
        // Teardown runs after the loop ends by quit, interrupt or failed setup; failures in
        // release are ignored so the surfaces are still destroyed.
        this.offscreen.makeCurrent();
        try {
            release();
        } catch (Exception exception) {}
        EglSurface offscreenSurface = this.offscreen;
        PsshData offscreenCore = (PsshData) offscreenSurface.core;
        EGL14.eglDestroySurface(offscreenCore.display, (EGLSurface) offscreenSurface.surface);
        offscreenSurface.surface = EGL14.EGL_NO_SURFACE;
        offscreenSurface.height = -1;
        offscreenSurface.width = -1;
        // The core is released only after both the window and pbuffer surfaces are destroyed.
        this.eglCore.release();
        synchronized (this.lock) {
            this.running = false;
            this.lock.notifyAll();
        }
    }

    public final void setup() {
        OrientedRenderer orientedRenderer = new OrientedRenderer(new ShaderProgram());
        this.renderer = orientedRenderer;
        SurfaceProcessor surfaceProcessor = this.processor;
        int width = surfaceProcessor.width;
        int height = surfaceProcessor.height;
        // With width 1080 and height 1920, scaleY = 1166400 / 3686400 = 0.3164 and scaleX is its
        // inverse, about 3.16. width*width is int arithmetic, so sides above 46340 overflow before
        // the float conversion.
        orientedRenderer.scaleY = width * width * 1.0F / height / height;
        orientedRenderer.scaleX = height * height * 1.0F / width / width;
        int[] pending = this.pendingRotation;
        if (pending != null) {
            orientedRenderer.updateMatrix(pending[0], pending[1]);
            this.pendingRotation = null;
        } 
        ShaderProgram shaderProgram = this.renderer.drawer;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        AppUtils.checkGlError("glGenTextures");
        int textureId = textures[0];
        int target = shaderProgram.target;
        GLES20.glBindTexture(target, textureId);
        AppUtils.checkGlError("glBindTexture " + textureId);
        // Nearest filtering for minification, linear for magnification, and edges clamped on both
        // axes.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        AppUtils.checkGlError("glTexParameter");
        // FrameDrawTask reads this texture id when it draws.
        this.processor.textureId = textureId;
        SurfaceTexture texture = new SurfaceTexture(this.processor.textureId);
        texture.setDefaultBufferSize(this.processor.width, this.processor.height);
        // Frame callbacks arrive on the processor's handler thread, not on this GL thread, so they
        // reach the draw task only through the lock handoff.
        texture.setOnFrameAvailableListener(this, this.processor.handler);
        this.surfaceTexture = texture;
        this.surface = new Surface(texture);
        Surface outputSurface = this.processor.outputSurface;
        // The output surface has to be set on the processor before start; otherwise runLoop
        // catches this and skips the loop.
        if (outputSurface == null) {
            throw new RuntimeException("out surface should not be null");
        }
        PsshData psshData = this.eglCore;
        EglWindow window = new EglWindow();
        window.surface = EGL14.EGL_NO_SURFACE;
        window.width = -1;
        window.height = -1;
        window.core = psshData;
        int[] attributes = {EGL14.EGL_NONE};
        EGLSurface windowSurface = EGL14.eglCreateWindowSurface(psshData.display, psshData.config, outputSurface, attributes, 0);
        PsshData.checkError("eglCreateWindowSurface");
        if (windowSurface == null) {
            throw new RuntimeException("surface was null");
        }
        window.surface = windowSurface;
        int[] widthValue = new int[1];
        // The real surface size is queried from EGL and then used for the viewport on every draw.
        EGL14.eglQuerySurface(((PsshData) window.core).display, windowSurface, EGL14.EGL_WIDTH, widthValue, 0);
        window.width = widthValue[0];
        int[] heightValue = new int[1];
        EGL14.eglQuerySurface(((PsshData) window.core).display, (EGLSurface) window.surface, EGL14.EGL_HEIGHT, heightValue, 0);
        window.height = heightValue[0];
        // The output Surface is kept so that release can release it together with the EGL surface.
        window.source = outputSurface;
        this.eglWindow = window;
        synchronized (this.startLock) {
            this.startLock.notifyAll();
        }
        // Queues the first draw cycle; from then on the task queues itself.
        FrameDrawTask frameDrawTask = this.renderTask;
        if (frameDrawTask != null) {
            this.queue.offer(Message2.obtain(-1, frameDrawTask));
        }
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture texture) {
        // Frames that arrive while the state is 1 are dropped; otherwise the flag is set and the
        // draw task's wait is woken.
        if (1 != this.processor.state)
            synchronized (this.processor.lock) {
                this.processor.frameAvailable = true;
                this.processor.lock.notifyAll();
                return;
            }  
    }

    /**
     * Releases the SurfaceTexture first, then the window's EGL surface and its output Surface, and
     * finally makes the pbuffer current again so that GL calls during teardown still have a
     * surface.
     */
    public final void release() {
        if (this.renderer != null) {
            this.renderer = null;
        } 
        SurfaceTexture surfaceTexture = this.surfaceTexture;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            this.surfaceTexture = null;
        } 
        EglWindow eglWindow = this.eglWindow;
        if (eglWindow != null) {
            PsshData psshData = (PsshData) eglWindow.core;
            EGL14.eglDestroySurface(psshData.display, (EGLSurface) eglWindow.surface);
            eglWindow.surface = EGL14.EGL_NO_SURFACE;
            eglWindow.height = -1;
            eglWindow.width = -1;
            Surface source = (Surface) eglWindow.source;
            if (source != null) {
                source.release();
                eglWindow.source = null;
            } 
            this.eglWindow = null;
        } 
        this.offscreen.makeCurrent();
    }

    @Override
    public final void run() {
        runLoop();
    }

    public final void stop() {
        // Drops pending messages, including a queued draw task, without recycling them; the
        // running check makes only the first call queue a quit message.
        this.queue.clear();
        synchronized (this.lock) {
            if (this.running) {
                this.queue.offerFirst(Message2.obtain(-9, null));
                this.running = false;
            } 
            return;
        } 
    }
}
