/*
 * Decides whether a scanned door is a target by matching the id taken from its name against each
 * listed DeviceInfo's mac. It records the outcome on the DeviceStatus when one is given: target
 * found, too far, or unauthorized.
 */
package com.welvetec.task;

import com.welvetec.opendoor.bean.DeviceInfo;
import com.welvetec.opendoor.bean.DeviceStatus;
import com.welvetec.util.IdGenerator;

import java.util.List;

/**
 * 设备过滤：扫描到的门禁是否为目标，并把所见记入DeviceStatus（可为null）。
 */
public class DeviceFilter {

    private final List<DeviceInfo> devices;
    private final DeviceStatus status;

    public DeviceFilter(List<DeviceInfo> devices, DeviceStatus status) {
        this.devices = devices;
        this.status = status;
    }

    /**
     * A door is a target when its id (from its name) is listed and its signal is at least the
     * listed rssi.
     */
    public boolean accept(String name, int rssi) {
        String mac = IdGenerator.generate(name);
        for (DeviceInfo device : devices) {
            if (device.getMac().equals(mac)) {
                // The signal must reach the listed threshold: with a listed rssi of -70, a reading
                // of -65 passes and -75 counts as too far.
                boolean near = rssi >= device.getRssi();
                if (status != null) {
                    if (near) {
                        status.markTargetDeviceFound();
                    } else {
                        status.markTooFar();
                    }
                }
                return near;
            }
        }
        if (status != null) {
            status.markUnauthorizedDevice();
        }
        return false;
    }
}
