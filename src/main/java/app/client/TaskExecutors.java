/*
 * Holds two lazily created pools behind a process-wide singleton. One is a cached pool for plain
 * tasks, and the other is a single-thread pool whose queue orders RunnableWrapper tasks by
 * priority. The instance and both pools use double-checked locking on volatile fields, so each is
 * built at most once.
 */
package app.client;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutors {

    public static volatile TaskExecutors instance;
    public volatile ExecutorService cachedExecutor;
    public volatile ThreadPoolExecutor priorityExecutor;
    public Comparator<Runnable> priorityComparator;

    public static TaskExecutors getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutors.class) {
            if (instance == null) {
                TaskExecutors executors = new TaskExecutors();
                // The higher priority runs first.
                executors.priorityComparator = (a, b) -> Integer.compare(((RunnableWrapper) b).priority, ((RunnableWrapper) a).priority);
                instance = executors;
            }
        }
        return instance;
    }

    public final void execute(Runnable task) {
        if (cachedExecutor == null) {
            synchronized (this) {
                if (cachedExecutor == null) {
                    cachedExecutor = Executors.newCachedThreadPool();
                }
            }
        }
        // A cached pool reuses idle threads and starts new ones as needed, so plain tasks do not
        // wait for each other.
        cachedExecutor.execute(task);
    }

    public final void executePriority(RunnableWrapper runnableWrapper) {
        if (priorityExecutor == null) {
            synchronized (this) {
                if (priorityExecutor == null) {
                    // The unbounded queue means the single thread is never supplemented; tasks
                    // wait in priority order. A task submitted while the thread is idle runs at
                    // once without being compared.
                    priorityExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>(16, priorityComparator));
                }
            }
        }
        priorityExecutor.execute(runnableWrapper);
    }
}
