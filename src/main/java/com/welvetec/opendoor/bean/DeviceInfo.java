package com.welvetec.opendoor.bean;

/**
 * 目标门禁设备
 */
public class DeviceInfo {

    /** 12-character id the server knows for the door */
    private final String mac;
    /** weakest signal accepted */
    private final int rssi;
    private final int type;

    public DeviceInfo(String mac, int rssi, int type) {
        this.mac = mac;
        this.rssi = rssi;
        this.type = type;
    }

    public String getMac() {
        return mac;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "DeviceInfo{mac=" + mac + ", rssi=" + rssi + ", type=" + type + "}";
    }
}
