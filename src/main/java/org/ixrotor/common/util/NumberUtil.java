package org.ixrotor.common.util;

/** Number parsing with a fallback. */
public final class NumberUtil {

    /** The int in text, or def when text is null or no int. */
    public static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
