/*
 * Unchecked exception that carries a message and keeps the given throwable as its cause.
 */
package app.error;

public final class WrappedException extends RuntimeException {

    private static final long serialVersionUID = -6298857009889503852L;

    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
