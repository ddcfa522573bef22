/*
 * A read happens in two steps: onRequestReadCard when the door asks for a card, then
 * onReadCardResult with the outcome and the card data.
 */
package com.welvetec.opendoor.callback;

import com.welvetec.opendoor.bean.QDAccessResult;

/**
 * 读卡回调接口
 */
public interface IReadCardCallback {
    /** 设备请求刷卡 */
    void onRequestReadCard();

    void onReadCardResult(QDAccessResult result, String data);
}
