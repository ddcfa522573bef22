/*
 * A single-valued enum whose tag string is sent to the server as data_source.
 */
package com.welvetec.opendoor.bean;

/**
 * 访客链接的数据来源，getTag()作为data_source发送给服务器
 */
public enum QDDataSource {
    TALDABEX_SHENZHEN("taldabex_shenzhen");

    private final String tag;

    QDDataSource(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
