/*
 * Carries a message with a what code, an integer argument and an object, and recycles instances
 * through a shared queue.
 */
package app.surface;

import java.util.concurrent.LinkedBlockingQueue;

public final class Message2 {
    // Recycled messages, reused by obtain().
    public static final LinkedBlockingQueue POOL = new LinkedBlockingQueue<>();

    public int arg;

    public Object obj;

    public int what;

    /**
     * Takes a pooled instance if one is waiting, otherwise allocates one; either way arg is reset
     * to 0 and what and obj are overwritten.
     */
    public static Message2 obtain(int what, Object obj) {
        Message2 message = (Message2)POOL.poll();
        if (message != null) {
            message.what = what;
            message.arg = 0;
            message.obj = obj;
        } else {
            message = new Message2();
            message.what = what;
            message.arg = 0;
            message.obj = obj;
        }
        return message;
    }

    @Override
    public final boolean equals(Object other) {
        boolean bool;
        // Two messages are equal when what and arg match and obj is the same reference; other
        // types fall back to identity.
        if (other instanceof Message2) {
            Message2 message = (Message2)other;
            if (this.what == message.what && this.arg == message.arg && this.obj == message.obj) {
                bool = true;
            } else {
                bool = false;
            }
            return bool;
        }
        return super.equals(other);
    }
}
