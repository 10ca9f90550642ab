package app.core;

import android.content.Context;

/**
 * The application context for code that has none at hand (set by ImageLoader.with).
 */
public final class AppContext {
    public static volatile Context context;

    private AppContext() {
    }
}
