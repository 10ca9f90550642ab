/*
 * Gives two ways to read the display. The singleton captures width, height and status bar height
 * once and never updates them. getScreenSize and dp2px read the current DisplayMetrics on every
 * call, so use them when the orientation may have changed since first use.
 */
package app.display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density conversions.
 */
public final class DensityUtil {
    private static volatile DensityUtil instance;

    public final int screenWidth;
    public final int screenHeight;
    /** The status bar height: the top edge a floating window keeps below. */
    public final int topInset;

    private DensityUtil(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // The status bar height comes from the framework's dimen resource, looked up by name; when
        // the id is not found, the inset is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        topInset = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static DensityUtil getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // object, and the second check stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (DensityUtil.class) {
                if (instance == null) {
                    // The application context is preferred, so the singleton does not keep an
                    // Activity alive.
                    instance = new DensityUtil(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public static final class ScreenSize {
        public final int width;
        public final int height;

        ScreenSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** The current screen size in pixels (follows rotation). */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
