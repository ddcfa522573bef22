/*
 * Immutable value for one card: the constructor sets the three final fields, which callers read
 * directly.
 */
package com.welvetec.qdaccess;

/**
 * 待下发到门禁的卡：卡号、卡的更新时间戳、卡状态（OpendoorRFCard.CardState的序号）
 */
public class QDRFCardItem {
    public final long cardNo;
    public final long cardTimestamp;
    public final byte cardState;

    public QDRFCardItem(long cardNo, long cardTimestamp, byte cardState) {
        this.cardNo = cardNo;
        this.cardTimestamp = cardTimestamp;
        this.cardState = cardState;
    }
}
