/*
 * Pairs a main-looper handler for steps and timers with a thread-per-call runner for blocking I/O.
 */
package com.welvetec.opendoor.core.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 任务执行环境：步骤与计时在主线程Looper上运行，阻塞的网络读写在单独线程上运行。
 */
public class TaskContext {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }

    /** Runs blocking I/O off the main thread. */
    public void execute(Runnable io) {
        // Each call starts a new, unpooled thread named door-io; nothing limits how many run at
        // once.
        new Thread(io, "door-io").start();
    }
}
