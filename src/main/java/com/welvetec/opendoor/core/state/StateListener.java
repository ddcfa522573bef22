/*
 * DoorOperation sends every stage and every error to up to two of these listeners.
 */
package com.welvetec.opendoor.core.state;

/**
 * 各个过程的状态回调：errCode为0时是进度，非0时是错误，流程随之结束。name为设备名或SSID。
 */
public interface StateListener {
    void onState(int state, int errCode, String name, String extra);
}
