/*
 * Wraps a Throwable as a serializable value that compares equal by its exception; hashCode
 * requires the exception to be non-null.
 */
package util.value;

import java.io.Serializable;

public final class Failure implements Serializable {

    public final Throwable exception;

    public Failure(final Throwable exception) {
        this.exception = exception;
    }

    public final boolean equals(Object other) {
        return other instanceof Failure && com.bumptech.glide.Utils.areEqual(this.exception, ((Failure) other).exception);
    }

    public final int hashCode() {
        return exception.hashCode();
    }

    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}
