package app.event;

/**
 * An event on its way from a posted EventMessage through its named handler to the pages and
 * fragments that receive it. Events are pooled (sPool, linked by next).
 */
public final class InputEvent {
    public static final Object sPoolLock = new Object();
    public static InputEvent sPool;
    public static int sPoolSize;
    private static final int MAX_POOL_SIZE = 50;

    public InputEvent next;
    /** True while the event lies in the pool. */
    public boolean inUse;
    public int flags;
    public int originalFlags;
    public boolean asynchronous;
    public int priority;

    /** Name of the handler the event was posted to ("message", "video_loader" ...). */
    public String type;
    /** Registry key (class name) of the one page or fragment to receive it; null for all. */
    public String tag;
    public int what;
    public int arg1;
    /** The posted arguments. */
    public Object[] payload;
    /** The result the handler delivers to the receivers. */
    public Object obj;
    public String message;
    public Object request;
    public Object response;

    public InputEvent(int flags, boolean inUse) {
        this.flags = flags;
        this.originalFlags = flags;
        this.inUse = inUse;
    }

    /** Hands the result to the receivers. */
    public void deliver(Object result) {
        obj = result;
    }

    /** The first posted argument of the given class, or null. */
    public <T> T getObject(Class<T> cls) {
        return find(payload, cls);
    }

    /** The first element of the delivered result (an Object[] or a single value) of the given class, or null. */
    public <T> T getResult(Class<T> cls) {
        return find(obj instanceof Object[] ? (Object[]) obj : new Object[]{obj}, cls);
    }

    private static <T> T find(Object[] values, Class<T> cls) {
        if (values != null) {
            for (Object value : values) {
                if (cls.isInstance(value)) {
                    return cls.cast(value);
                }
            }
        }
        return null;
    }

    /** Clears the event and returns it to the pool. */
    public void recycle() {
        type = null;
        tag = null;
        what = 0;
        arg1 = 0;
        payload = null;
        obj = null;
        message = null;
        request = null;
        response = null;
        inUse = true;
        synchronized (sPoolLock) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
