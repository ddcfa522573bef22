/*
 * A static volatile flag, so a write from one thread is seen by readers on any other.
 */
package com.welvetec.opendoor.debug;

/**
 * SDK调试开关，与Logdeal的开关一起由OpenDoorManager.debugLog设置
 */
public class DebugSwitch {

    /**
     * Off until setEnabled(true) is called.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }
}
