/*
 * Lazily created holder for one cached thread pool, shared through the public executor field; the
 * pool starts threads on demand and reuses idle ones.
 */
package cn.net.solvono.sharetracesdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public final class ExecutorHolder {

    private static ExecutorHolder INSTANCE;

    public final ExecutorService executor = Executors.newCachedThreadPool();

    private ExecutorHolder() {

    }

    public static ExecutorHolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExecutorHolder();
        }
        return INSTANCE;
    }

    private ExecutorService getExecutor() {
        return executor;
    }

}
