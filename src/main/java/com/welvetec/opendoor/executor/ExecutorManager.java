/*
 * A lazily created singleton around one single-thread executor that the SDK shares for background
 * work.
 */
package com.welvetec.opendoor.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK共用的后台线程：上传与缓存写入按提交顺序在其上执行，不占用调用线程
 */
public class ExecutorManager {

    private static class InstanceHolder {
        /**
         * The holder class is loaded on the first getInstance call, so the instance is built once
         * with no explicit lock.
         */
        static final ExecutorManager INSTANCE = new ExecutorManager();
    }

    public static ExecutorManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** One daemon thread, so it never keeps the process alive. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "welvetec-sdk");
        thread.setDaemon(true);
        return thread;
    });

    private ExecutorManager() {
    }

    public void execute(Runnable runnable) {
        // Tasks run one at a time in submission order, so a task that blocks delays every task
        // after it.
        executor.execute(runnable);
    }
}
