package app.flow;

/** Receives the Throwable that ended the update chain. */
public interface ErrorConsumer {
    void accept(Object throwable);
}
