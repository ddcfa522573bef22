package com.welvetec.task;

/**
 * 门禁任务：一次与门禁的命令往来（协议见BleServiceUuids），由DoorOperation或WifiOperation传送。
 */
public abstract class DoorTask {

    /** The first command for the door with this name (its advertised name or SSID). */
    public abstract byte[] request(String name);

    /**
     * Handles one reply. Returns the next command, an empty array to wait for another reply, or
     * null when the task is over.
     */
    public abstract byte[] onReply(String name, byte[] reply);

    /** No reply came in time. Returns true when the task has reported the outcome itself. */
    public boolean onTimeout(String name) {
        return false;
    }

    /** How long to wait for a reply, in ms; 0 leaves it to the operation. */
    public int replyTimeout() {
        return 0;
    }
}
