/*
 * Rejection handler that only renders the current thread to a string; the rejected task is not run
 * and no exception reaches the caller.
 */
package app.executor;

import java.util.Objects;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class LoggingRejectionHandler implements RejectedExecutionHandler {

    @Override
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        Objects.toString(Thread.currentThread());
    }
}
