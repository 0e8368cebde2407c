package com.beldano.sdk.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK 的线程池：网络、磁盘、定时任务和主线程
 */
public class AppExecutors {

    private static volatile AppExecutors instance;

    private final ExecutorService networkIO;
    private final Executor diskIO;
    private final ScheduledExecutorService scheduledExecutor;
    private final Executor mainThread;

    private AppExecutors() {
        networkIO = Executors.newCachedThreadPool(factory("aw-net"));
        diskIO = Executors.newSingleThreadExecutor(factory("aw-disk"));
        scheduledExecutor = Executors.newScheduledThreadPool(2, factory("aw-timer"));
        mainThread = command -> MainLooper.getInstance().post(command);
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

    public Executor diskIO() {
        return diskIO;
    }

    public ScheduledExecutorService scheduledExecutor() {
        return scheduledExecutor;
    }

    public Executor mainThread() {
        return mainThread;
    }

    /**
     * 守护线程，进程退出时不等待
     */
    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return r -> {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
