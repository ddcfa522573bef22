package com.welvetec.opendoor.bean;

/**
 * 设备状态：扫描中见到的设备
 */
public class DeviceStatus {

    private volatile boolean targetDeviceFound, tooFar, unauthorizedDevice;

    /** A listed door with a strong enough signal was seen. */
    public boolean isTargetDeviceFound() {
        return targetDeviceFound;
    }

    /** A listed door was seen, but its signal was weaker than the list allows. */
    public boolean isTooFar() {
        return tooFar;
    }

    /** A door not in the list was seen. */
    public boolean hasUnauthorizedDevice() {
        return unauthorizedDevice;
    }

    public void markTargetDeviceFound() {
        targetDeviceFound = true;
    }

    public void markTooFar() {
        tooFar = true;
    }

    public void markUnauthorizedDevice() {
        unauthorizedDevice = true;
    }
}
