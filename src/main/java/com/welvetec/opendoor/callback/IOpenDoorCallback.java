/*
 * Reports one door-open outcome as a QDAccessResult, tagged with the door's mac.
 */
package com.welvetec.opendoor.callback;

import com.welvetec.opendoor.bean.QDAccessResult;

/**
 * 开门结果回调接口
 */
public interface IOpenDoorCallback {
    void onOpenDoorResult(String mac, QDAccessResult result);
}
