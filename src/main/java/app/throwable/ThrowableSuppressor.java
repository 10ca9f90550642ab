/*
 * Attaches one throwable to another as suppressed through ThrowableMethods.addSuppressedMethod,
 * and does nothing when that method was not found.
 */
package app.throwable;

import com.bumptech.glide.Utils;

import java.lang.reflect.Method;

import java.util.Random;

public class ThrowableSuppressor {

    public Random createRandom() {
        // Creates a new Random on each call.
        return new Random();
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        Method method;
        try {
            Utils.checkParameterNotNull(cause, "cause");
            Utils.checkParameterNotNull(exception, "exception");
            method = ThrowableMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable th) {
            // Any failure, whether a null argument or a reflective InvocationTargetException, is
            // rethrown as is, not wrapped.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
