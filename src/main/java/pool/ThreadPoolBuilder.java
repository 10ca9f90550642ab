package pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.executor.LoggingRejectionHandler;
import app.executor.TrackingThreadPool;

/**
 * Builds the app's shared fixed thread pool: a TrackingThreadPool over an unbounded queue whose
 * idle threads end after 60 s, dropping rejected tasks through LoggingRejectionHandler.
 */
public final class ThreadPoolBuilder {
    /** The shared pool size, computed once by ExecutorHolder; 0 until then. */
    public static int poolSize;

    public final ThreadPoolExecutor executor;

    public ThreadPoolBuilder(int corePoolSize, int maximumPoolSize) {
        executor = new TrackingThreadPool(corePoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), new LoggingRejectionHandler());
        executor.allowCoreThreadTimeOut(true);
    }
}
