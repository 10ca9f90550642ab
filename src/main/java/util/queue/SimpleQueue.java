/*
 * Minimal queue contract: offer, poll, an emptiness check and clear.
 */
package util.queue;

public interface SimpleQueue {

    boolean offer(Object data);

    Object poll();

    boolean isEmpty();

    void clear();
}
