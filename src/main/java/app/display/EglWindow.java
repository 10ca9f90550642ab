package app.display;

/**
 * An EGL window surface: its EGL core (app.egl.PsshData), the EGLSurface, its size and the
 * android.view.Surface it draws to.
 */
public final class EglWindow {
    public Object core;
    public Object surface;
    public int width;
    public int height;
    public Object source;
}
