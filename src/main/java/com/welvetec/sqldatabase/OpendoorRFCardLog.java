/*
 * Mutable row object for the OpendoorRFCardLog table, holding one record of a card state seen on a
 * device identified by mac. OpendoorRFCardLogManager fills it from a cursor in readLogs and turns
 * it back into column values on insert and on upload-state updates. toString prints every field
 * for logging.
 */
package com.welvetec.sqldatabase;

public class OpendoorRFCardLog {
    
    /**
     * Row id from the AUTOINCREMENT column; insertLogs does not read it, and only readLogs sets
     * it.
     */
    private Long id;
    
    private String appUserId;
    
    private String mac;
    
    private Long cardNo;
    
    /**
     * Stored as its ordinal; readLogs leaves this null when the stored number matches no enum
     * ordinal.
     */
    private OpendoorRFCard.CardState cardState;
    
    private Long cardTimestamp;
    
    /**
     * Holds 1 once the entry is uploaded and 0 otherwise; getLogsByState filters on this value.
     */
    private int isUpload;
    
    private long createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Long getCardNo() {
        return cardNo;
    }

    public void setCardNo(Long cardNo) {
        this.cardNo = cardNo;
    }

    public OpendoorRFCard.CardState getCardState() {
        return cardState;
    }

    public void setCardState(OpendoorRFCard.CardState cardState) {
        this.cardState = cardState;
    }

    public Long getCardTimestamp() {
        return cardTimestamp;
    }

    public void setCardTimestamp(Long cardTimestamp) {
        this.cardTimestamp = cardTimestamp;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "OpendoorRFCardLog [id=" + id + ", app_user_id=" + appUserId
                + ", mac=" + mac + ", card_no=" + cardNo + ", card_state="
                + cardState + ", card_timestamp=" + cardTimestamp
                + ", isUpload=" + isUpload
                + ", create_time=" + createTime + "]";
    }
    
}
