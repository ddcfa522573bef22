/*
 * The task-side read-card listener: a request for a card, then the result with the device name and
 * the data.
 */
package com.welvetec.opendoor.callback.listener;

import com.welvetec.opendoor.bean.QDAccessResult;

/**
 * 读卡任务的请求刷卡与结果
 */
public interface ReadCardListener {
    void onRequestCard();

    void onReadCardResult(String name, QDAccessResult result, String data);
}
