/*
 * An immutable record of one scan hit whose identity is only the Bluetooth address. Two hits from
 * the same radio with different rssi or name compare equal, so sets and maps keep one entry per
 * device.
 */
package com.welvetec.opendoor.bean;

/**
 * 一次蓝牙扫描结果，以蓝牙地址区分设备
 */
public class ScanResult {

    /** 12-character door id taken from the advertised name */
    public final String mac;
    /**
     * Signal strength in dBm, as reported by the Android scan result.
     */
    public final int rssi;
    /** Bluetooth address */
    public final String address;

    public ScanResult(String mac, int rssi, String address) {
        this.mac = mac;
        this.rssi = rssi;
        this.address = address;
    }

    @Override
    public boolean equals(Object o) {
        // address must be non-null, or both equals and hashCode throw.
        return o instanceof ScanResult && address.equals(((ScanResult) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String toString() {
        return "ScanResult{mac=" + mac + ", rssi=" + rssi + ", address=" + address + "}";
    }
}
