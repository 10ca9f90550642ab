package system;

import java.lang.reflect.Method;

/**
 * Reads a system property (android.os.SystemProperties is hidden API); "" when it can't be read.
 */
public final class SystemProps {
    private SystemProps() {
    }

    public static String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }
}
