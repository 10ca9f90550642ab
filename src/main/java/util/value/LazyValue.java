/*
 * Computes a value once, on the first getValue, and caches it. A volatile field starts at the
 * UNINITIALIZED sentinel and is rechecked under the lock. The initializer is discarded after it
 * runs, and serialization writes a plain Value holding the computed result.
 */
package util.value;

import kotlin.jvm.functions.Function0;

import java.io.Serializable;

public final class LazyValue implements Serializable {

    public Function0 initializer;
    public volatile Object value;
    public final Object lock;

    public LazyValue(Function0 initializer) {
        this.initializer = initializer;
        value = LazyState.UNINITIALIZED;
        // Locks on the instance itself, so outside code synchronizing on this object contends with
        // initialization.
        lock = this;
    }

    private final Object writeReplace() {
        // Calls getValue, so serializing forces initialization.
        return new Value(getValue());
    }

    public final Object getValue() {
        Object value = this.value;
        if (value == LazyState.UNINITIALIZED) {
            synchronized (lock) {
                value = this.value;
                if (value == LazyState.UNINITIALIZED) {
                    Function0 init = initializer;
                    com.bumptech.glide.Utils.checkNotNull(init);
                    value = init.invoke();
                    this.value = value;
                    // Reached once; clearing the initializer releases whatever it captured.
                    initializer = null;
                }
            }
        }
        return value;
    }

    public final String toString() {
        // Checks the field first, so printing never triggers initialization.
        return value != LazyState.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
