package app.recorder;

import java.lang.reflect.Method;

/**
 * Holds the receiver, method and arguments of a reflective call.
 */
public final class ReflectiveCall {
    /**
     * Arguments of the call.
     */
    public final Object[] args;
    /**
     * The method to call.
     */
    public final Method method;
    /**
     * Receiver of the call.
     */
    public final Object target;

    /**
     * Keeps the references as given, and the argument array is not copied.
     */
    public ReflectiveCall(Object instance, Method method, Object[] args) {
        this.method = method;
        this.target = instance;
        this.args = args;
    }
}
