/*
 * operation uses StandaloneCardBundle's codes: 1 add or read, 2 write, 3 delete.
 */
package com.welvetec.opendoor.callback;

import com.welvetec.opendoor.bean.QDAccessResult;

/**
 * 独立卡操作结果回调接口，data为卡号（失败时为0）
 */
public interface IStandaloneCardCallback {
    void onHandleCardAck(int operation, QDAccessResult result, long data);
}
