package app.executor;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pool.ThreadPoolBuilder;

public final class ExecutorHolder {
    public static final byte[] LOCK = new byte[1];
    public static ExecutorHolder instance;
    public HashMap executors;

    /**
     * Created lazily under LOCK; the map is assigned before instance is published.
     */
    public static ExecutorHolder getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                ExecutorHolder holder = new ExecutorHolder();
                holder.executors = new HashMap();
                instance = holder;
            }
            return instance;
        }
    }

    /**
     * "cache" gets its own unbounded cached pool. Every other key shares one fixed pool that is
     * stored only under "default". Synchronized, so threads asking at once share the pools.
     */
    public final synchronized ExecutorService getExecutor(String key) {
        ExecutorService service = (ExecutorService) executors.get(key);

        if (service == null) {
            if ("cache".equals(key)) {
                service = Executors.newCachedThreadPool();
                executors.put(key, service);
            } else {
                service = (ExecutorService) executors.get("default");
                if (service == null) {
                    // Pool size is computed once, capped at four threads.
                    if (ThreadPoolBuilder.poolSize == 0) {
                        // availableProcessors() is at least 1, so the result is never 0 and this
                        // runs once: 8 cores give 4 threads, 2 cores give 2.
                        ThreadPoolBuilder.poolSize = Math.min(4, Runtime.getRuntime().availableProcessors());
                    }
                    int poolSize = ThreadPoolBuilder.poolSize;
                    service = new ThreadPoolBuilder(poolSize, poolSize).executor;
                    executors.put("default", service);
                }
            }
        }
        return service;
    }

}
