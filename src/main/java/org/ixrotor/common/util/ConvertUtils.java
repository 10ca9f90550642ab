package org.ixrotor.common.util;

/** Text to number with a fallback. */
public final class ConvertUtils {

    private ConvertUtils() {
    }

    /** def when text is null or not a number. */
    public static float parseFloat(String text, float def) {
        if (text == null) {
            return def;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
