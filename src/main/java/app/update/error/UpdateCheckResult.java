package app.update.error;

/**
 * Ends the update chain with an outcome code that UpdateErrorHandler.accept acts on; payload
 * carries e.g. the APK file for code 4.
 */
public final class UpdateCheckResult extends RuntimeException {
    public final Boolean userInitiated;
    public final int code;
    public final Object payload;

    public UpdateCheckResult(Boolean userInitiated, String message, int code, Object payload) {
        super(message);
        this.userInitiated = userInitiated;
        this.code = code;
        this.payload = payload;
    }
}
