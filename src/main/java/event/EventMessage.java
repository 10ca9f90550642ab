package event;

/**
 * A message for the EventBus: type names the handler that takes it, tag the one receiver of the
 * result (null for all pages and fragments).
 */
public final class EventMessage {
    public String type;
    public String tag;
    public int what;
    public int arg;
    public Object[] args;
    public long delay;
    /** Runs the handler on the posting thread (after delay, on the main thread); else on the bus thread. */
    public boolean sync;
    public boolean sticky;

    public static EventMessage obtain() {
        return new EventMessage();
    }
}
