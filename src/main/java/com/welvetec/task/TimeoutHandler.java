/*
 * Posts one delayed callback on the main looper per watched stage, so end and the timeout report
 * both run on the main thread. stop clears that callback when the stage finishes in time.
 */
package com.welvetec.task;

import android.os.Handler;
import android.os.Looper;

import com.welvetec.opendoor.callback.adapter.OpenDoorCallbackAdapter;

/**
 * Wifi开门超时：扫描（state 1）以scanTimeout为限，与门禁的往来（其余state）以openTimeout为限；
 * 超时后结束流程并告诉适配器(state, 2)，除非任务已自行得出结果。
 */
public class TimeoutHandler extends Handler {

    private final int scanTimeout, openTimeout;
    private final OpenDoorTask task;
    private final OpenDoorCallbackAdapter adapter;

    public TimeoutHandler(int scanTimeout, int openTimeout, OpenDoorTask task, OpenDoorCallbackAdapter adapter) {
        super(Looper.getMainLooper());
        this.scanTimeout = scanTimeout;
        this.openTimeout = openTimeout;
        this.task = task;
        this.adapter = adapter;
    }

    /** Bounds one stage; end runs when it runs out. Replaces any bound set before. */
    public void watch(final int state, final String name, final Runnable end) {
        // Clearing first keeps at most one bound pending, so a stage that has moved on cannot time
        // out on a stale bound.
        stop();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                end.run();
                // end runs before the task is asked, so the flow is already over when the task or
                // the adapter reports the timeout.
                if (!task.onTimeout(name)) {
                    adapter.onState(state, 2, name, "timeout");
                }
            }
        }, state == 1 ? scanTimeout : openTimeout);
    }

    public void stop() {
        removeCallbacksAndMessages(null);
    }
}
