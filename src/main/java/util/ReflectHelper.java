package util;

import java.lang.reflect.Method;

/**
 * Small reflection chain: wraps a class (for static calls) or an object, and call(name) invokes a
 * no-argument method on it and wraps the result.
 */
public class ReflectHelper {

    public final Object object;
    public final Class type;

    public ReflectHelper(Class type) {
        this.object = type;
        this.type = type;
    }

    public ReflectHelper(Object object) {
        this.object = object;
        this.type = null == object ? null : object.getClass();
    }

    public ReflectHelper call(String name) {
        try {
            Method method = findMethod(type, name);
            method.setAccessible(true);
            return new ReflectHelper(method.invoke(object instanceof Class ? null : object));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Method findMethod(Class type, String name) throws NoSuchMethodException {
        for (Class t = type; null != t; t = t.getSuperclass()) {
            try {
                return t.getDeclaredMethod(name);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
