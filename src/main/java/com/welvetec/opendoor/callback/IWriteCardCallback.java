/*
 * Reports a card write's outcome; WriteCardCallbackAdapter passes an empty data string on every
 * failure.
 */
package com.welvetec.opendoor.callback;

import com.welvetec.opendoor.bean.QDAccessResult;

/**
 * 写卡结果回调接口
 */
public interface IWriteCardCallback {
    void onWriteCardAck(QDAccessResult result, String data);
}
