/*
 * Lazily creates one shared pair of thread pools, one for network work and one for scheduled
 * tasks, each using named daemon threads.
 */
package com.beldano.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 的线程池：网络和定时任务
 */
public class AppExecutors {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile AppExecutors instance;

    private final ExecutorService networkIO;
    private final ScheduledExecutorService scheduledExecutor;

    private AppExecutors() {
        // Adds a thread for each concurrent task and reuses idle ones.
        networkIO = Executors.newCachedThreadPool(factory("aw-net"));
        // Two core threads run all the scheduled tasks.
        scheduledExecutor = Executors.newScheduledThreadPool(2, factory("aw-timer"));
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public ScheduledExecutorService scheduledExecutor() {
        return scheduledExecutor;
    }

    /**
     * 守护线程，进程退出时不等待
     */
    private static ThreadFactory factory(final String name) {
        // One counter per factory, giving thread names such as aw-net-1 and aw-net-2.
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
