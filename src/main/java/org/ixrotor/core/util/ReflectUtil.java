package org.ixrotor.core.util;

import java.lang.reflect.Field;

/**
 * Reflection helpers of the old screens.
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    /** The value of a static field, also a hidden one; null when the class or field is missing or not readable. */
    public static Object getStaticField(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
