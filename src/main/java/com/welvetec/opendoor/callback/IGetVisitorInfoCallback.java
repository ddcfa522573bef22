/*
 * Delivers visitor details in one call: the project type, the visitor password, the share link and
 * the server's message.
 */
package com.welvetec.opendoor.callback;

import com.welvetec.opendoor.bean.QDProjectType;

/**
 * 访客信息回调接口：项目类型、访客密码、访客链接与服务器消息
 */
public interface IGetVisitorInfoCallback {
    void onResult(QDProjectType type, String password, String url, String msg);
}
