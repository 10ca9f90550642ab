package app.surface;

/**
 * Gives its subclasses a shared lock and a volatile state that starts at 1.
 */
public abstract class SyncBase {
    public final Object lock = new Object();

    public volatile int state = 1;
}
