package app.share;

/**
 * A share target that cannot be used, e.g. one whose share info was never configured.
 */
public class ShareException extends RuntimeException {
    public ShareException(String message) {
        super(message);
    }
}
