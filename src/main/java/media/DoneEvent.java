package media;

/** Tells that a piece of work finished, with its result. */
public final class DoneEvent {
    public Object result;
}
