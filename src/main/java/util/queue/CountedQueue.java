package util.queue;

import lifecycle.Disposable;

/**
 * Disposable queue that also reports how many elements it holds.
 */
public interface CountedQueue extends Disposable, Queue2 {

    int size();
}
