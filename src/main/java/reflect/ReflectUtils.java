package reflect;

import java.lang.reflect.Field;

/**
 * Reads and writes a (private) field by name.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /** The value of the field fieldName declared by the class className, read from target. */
    public static Object getField(Object target, String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Sets the field fieldName, declared by target's class or a superclass, to value. */
    public static void setField(String fieldName, Object target, Object value) throws Exception {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
