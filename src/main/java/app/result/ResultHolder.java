package app.result;

/**
 * The outcome of an HTTP request (kind 19): the synchronous response as value, or the running
 * asynchronous call.
 */
public final class ResultHolder {
    public final int kind;
    public final Object value;
    public final Object call;

    public ResultHolder(int kind, Object value, Object call) {
        this.kind = kind;
        this.value = value;
        this.call = call;
    }
}
