/*
 * Looks up Throwable.addSuppressed(Throwable) once, by reflection in a static initializer, so
 * callers can attach a suppressed exception where the method exists. addSuppressedMethod stays
 * null when no public method of that name takes exactly one Throwable.
 */
package app.throwable;

import com.bumptech.glide.Utils;

import java.lang.reflect.Method;

public abstract class ThrowableMethods {
    public static final Method addSuppressedMethod;

    static {
        Method[] throwableMethods = Throwable.class.getMethods();
        Utils.checkNotNull(throwableMethods, "throwableMethods");
        int length = throwableMethods.length;
        int index = 0;

        Method method = null;
        // Stops at the first method named addSuppressed whose only parameter type is Throwable;
        // overloads with any other signature are skipped.
        for (index = 0; index < length; index++) {
            Method candidate = throwableMethods[index];
            if (Utils.areEqual(candidate.getName(), "addSuppressed")) {
                Class[] types = candidate.getParameterTypes();
                Utils.checkNotNull(types, "it.parameterTypes");
                if (Utils.areEqual(types.length == 1 ? types[0] : null, Throwable.class)) {
                    method = candidate;
                    break;
                }
            }
        }
        addSuppressedMethod = method;

        // Scans for getSuppressed; the position found is not kept.
        length = throwableMethods.length;
        int getterIndex = 0;
        while (getterIndex < length && !Utils.areEqual(throwableMethods[getterIndex].getName(), "getSuppressed")) {
            getterIndex++;
        }
    }
}
