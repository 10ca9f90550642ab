/*
 * Adds a size query to a queue that can also be disposed.
 */
package util.queue;

import disposables.Disposable;

public interface CountedQueue extends Disposable, SimpleQueue {

    int size();
}
