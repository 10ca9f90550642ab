package androidx.activity.result;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import app.egl.PsshData;

/**
 * The app's own EGL surface holder (not AndroidX), by kind: 0 is an off-screen (pbuffer) surface of
 * an EGL core. Fields: the width, the height, the core and the EGLSurface.
 */
public final class EglSurface {
    public final int kind;
    public int width;
    public int height;
    public Object core;
    public Object surface;

    public EglSurface(int kind) {
        this.kind = kind;
    }

    /** Makes this surface current on its core's context. */
    public void makeCurrent() {
        PsshData core = (PsshData) this.core;
        if (!EGL14.eglMakeCurrent(core.display, (EGLSurface) surface, (EGLSurface) surface, core.context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }
}
