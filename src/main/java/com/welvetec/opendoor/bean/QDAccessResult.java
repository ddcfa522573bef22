/*
 * A fixed catalogue of access outcomes, each pairing a numeric code with a user-facing tip.
 * WriteCardCallbackAdapter maps failing flow states onto these values and reports getErrCode in
 * its statistics.
 */
package com.welvetec.opendoor.bean;

/**
 * 门禁操作结果：错误码与给用户的提示。OK的错误码为0，其余均为失败。
 * Codes are grouped: 1xxx general and server, 2xxx Bluetooth, 3xxx Wi-Fi, 4xxx card operations.
 */
public enum QDAccessResult {
    /**
     * OK is the only success value, and its tip doubles as the success message.
     */
    OK(0, "开门成功"),
    ERROR_NOT_SUPPORT(1001, "当前手机不支持此功能"),
    ERROR_OPEN_DOOR_FREQUENTLY(1002, "开门过于频繁，请稍后再试"),
    ERROR_BLEDEVICE_NULL(1003, "没有可开的门禁，请刷新后重试"),
    ERROR_INVALID_QRCODE(1004, "无效的二维码"),
    ERROR_QRCODE_OPENDOOR_FAILURE(1005, "扫码开门失败"),
    ERROR_NETWORK_OPENDOOR_FAILURE(1006, "网络开门失败"),
    ERROR_NO_BLUETOOTH_PERMISSION(2001, "没有蓝牙权限"),
    ERROR_CONNECT_BLE_FAILURE(2002, "连接门禁失败"),
    ERROR_WRITE_BLE_DATA_EXCEPTION(2003, "发送数据异常"),
    ERROR_READ_BLE_DATA_EXCEPTION(2004, "接收数据异常"),
    ERROR_OPEN_DOOR_FAILURE(2005, "开门失败"),
    ERROR_NO_FIND_DEVICE(2006, "附近没有找到门禁"),
    ERROR_BLE_OPEN_DOOR_TIMEOUT(2007, "蓝牙开门超时"),
    ERROR_TOO_FAR_DEVICE(2008, "离门禁太远，请靠近后重试"),
    ERROR_NO_FIND_DEVICE_NOAUTHORIZE(2009, "附近的门禁未授权"),
    ERROR_CONNECT_BLE_TIMEOUT(2010, "连接门禁超时"),
    ERROR_FIND_BLE_SERVICE_TIMEOUT(2011, "查找门禁服务超时"),
    ERROR_SEND_DATA_TIMEOUT(2012, "发送数据超时"),
    ERROR_RECEIVE_DATA_TIMEOUT(2013, "接收数据超时"),
    ERROR_DISCONNECT_DEVICE_FAILURE(2014, "断开门禁连接失败"),
    ERROR_CONNECT_WIFI_FAILURE(3001, "连接门禁WiFi失败"),
    ERROR_WIFI_OPENDOOR_TIMEOUT(3002, "WiFi开门超时"),
    ERROR_CONNECT_WIFI_TIMEOUT(3003, "连接门禁WiFi超时"),
    READ_CARD_FAIL(4001, "读卡失败"),
    READ_CARD_RESULT_TIMEOUT(4002, "读卡超时"),
    WRITE_CARD_FAIL(4003, "写卡失败"),
    WRITE_CARD_TIMEOUT(4004, "写卡超时"),
    DELETE_CARD_FAIL(4005, "删卡失败"),
    /**
     * The 4xxx codes pair a failure with a timeout for each card action: read, write and delete.
     */
    DELETE_CARD_RESULT_TIMEOUT(4006, "删卡超时");

    /**
     * Each code appears exactly once in the list, so a code identifies one constant, although no
     * lookup by code exists here.
     */
    private final int errCode;
    private final String userTips;

    QDAccessResult(int errCode, String userTips) {
        this.errCode = errCode;
        this.userTips = userTips;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getUserTips() {
        return userTips;
    }

    /**
     * Success is tested by identity with OK rather than by errCode == 0; the two agree because
     * only OK has code 0.
     */
    public boolean isSuccess() {
        return this == OK;
    }
}
