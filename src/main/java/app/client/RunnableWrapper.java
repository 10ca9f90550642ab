/*
 * Wraps a task with a priority value; run forwards to the task and does nothing when the task is
 * null.
 */
package app.client;

public final class RunnableWrapper implements Runnable {
    public final Runnable delegate;
    public final int priority;

    public RunnableWrapper(int priority, Runnable task) {
        this.delegate = task;
        this.priority = priority;
    }

    @Override
    public final void run() {
        Runnable runnable = this.delegate;
        if (runnable != null) {
            runnable.run();
        }
    }
}
