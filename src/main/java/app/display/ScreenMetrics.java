package app.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * The real size of the default display in pixels (with its decorations) and its refresh rate,
 * measured once and kept in cache (set cache to null to measure again).
 */
public final class ScreenMetrics {
    public static ScreenMetrics cache;

    public final int width;
    public final int height;
    public final int frameRate;
    public final int shortSide;

    private ScreenMetrics(int width, int height, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.shortSide = Math.min(width, height);
    }

    public static synchronized ScreenMetrics of(Context context) {
        if (cache == null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            cache = new ScreenMetrics(metrics.widthPixels, metrics.heightPixels, Math.round(display.getRefreshRate()));
        }
        return cache;
    }
}
