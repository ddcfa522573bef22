/*
 * Stores a user's door devices through UserDoorDeviceInfoManager and turns the stored rows into
 * DeviceInfo targets; the singleton holds no state, so each call goes straight to the database
 * managers.
 */
package com.welvetec.opendoor.repository;

import com.welvetec.opendoor.bean.DeviceInfo;
import com.welvetec.sqldatabase.DatabaseManager;
import com.welvetec.sqldatabase.UserDoorDeviceInfo;
import com.welvetec.sqldatabase.UserDoorDeviceInfoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户可开门禁设备的存取（数据在userbluetoothdeviceinfo表，经UserDoorDeviceInfoManager）
 */
public class DeviceRepository {

    private static class InstanceHolder {
        static final DeviceRepository INSTANCE = new DeviceRepository();
    }

    public static DeviceRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DeviceRepository() {
    }

    /**
     * 用本次的设备替换该用户此来源标签（V2/V4）下的全部设备
     */
    public void saveDoorInfos(String appUserId, String tag, List<UserDoorDeviceInfo> infos) {
        // Deleting first makes the save a replacement: rows of this tag missing from infos are
        // gone, while rows of other tags stay.
        UserDoorDeviceInfoManager.getInstance().deleteDevices(appUserId, tag);
        UserDoorDeviceInfoManager.getInstance().saveDevices(infos);
    }

    /**
     * 删除该用户的全部设备（所有来源）
     */
    public void clearDevices(String appUserId) {
        DatabaseManager.getInstance().deleteWhere("userbluetoothdeviceinfo", "app_user_id=?", new String[]{appUserId});
    }

    /**
     * 该用户的开门目标，每个MAC一次，从不返回null。信号阈值取设备自己的bluetooth_rssi（为负整数时，单位dBm），
     * 否则取rssi；type原样带给每个目标。
     */
    public List<DeviceInfo> getDevices(String appUserId, int rssi, int type) {
        List<DeviceInfo> result = new ArrayList<>();
        // A null user gets an empty list without a database query.
        if (appUserId == null) {
            return result;
        }
        Set<String> macs = new HashSet<>();
        for (UserDoorDeviceInfo info : UserDoorDeviceInfoManager.getInstance().getUserDoorDeviceInfo(appUserId)) {
            String mac = info.getDeviceMAC();
            // macs.add returns false for a MAC already seen, so only the first row of each MAC
            // becomes a target; null or empty MACs are skipped.
            if (mac == null || mac.isEmpty() || !macs.add(mac)) {
                continue;
            }
            int threshold = rssi;
            try {
                // E.g. with rssi -80: stored "-65" gives -65, stored "0" or "5" keeps -80, and a
                // null value throws from trim and also keeps -80.
                int stored = Integer.parseInt(info.getBluetoothRssi().trim());
                if (stored < 0) {
                    threshold = stored;
                }
            } catch (RuntimeException e) {
                // no per-door threshold stored (null or not a number)
            }
            result.add(new DeviceInfo(mac, threshold, type));
        }
        return result;
    }
}
