package androidx.activity.result;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import app.egl.PsshData;

/**
 * The app's own EGL surface holder (not AndroidX), by kind: 0 is an off-screen (pbuffer) surface of
 * an EGL core. Fields: a width, b height, c the core, d the EGLSurface.
 */
public final class EglSurface {
    public final int kind;
    public int a;
    public int b;
    public Object c;
    public Object d;

    public EglSurface(int kind) {
        this.kind = kind;
    }

    /** Makes this surface current on its core's context. */
    public void e() {
        PsshData core = (PsshData) c;
        if (!EGL14.eglMakeCurrent(core.display, (EGLSurface) d, (EGLSurface) d, core.context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }
}
