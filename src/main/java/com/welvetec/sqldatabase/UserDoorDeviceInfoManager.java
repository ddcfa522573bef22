/*
 * Maps rows of the userbluetoothdeviceinfo table to UserDoorDeviceInfo objects through the
 * DatabaseManager singleton. Reads turn each cursor row into an object, saves turn each object
 * into a ContentValues row and insert the batch in one transaction, and deletes remove one user's
 * devices from one source. The static LOCK makes the locked calls of this class run one at a time,
 * on top of DatabaseManager's own locking. DatabaseManager.init must have run before any method
 * here.
 */
package com.welvetec.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserDoorDeviceInfoManager {

    private UserDoorDeviceInfoManager() {
    }

    private static class InstanceHolder {
        public static final UserDoorDeviceInfoManager INSTANCE = new UserDoorDeviceInfoManager();
    }
    /**
     * Static, so all callers share it. getUserDoorDeviceInfo, deleteDevices and saveDevices take
     * it, but queryDevices called directly does not.
     */
    private static final Object LOCK = new Object();

    public static UserDoorDeviceInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据用户id获取该用户下所有设备
     *
     * @param appUserId 用户id
     * @return 用户下所有设备
     */
    public ArrayList<UserDoorDeviceInfo> getUserDoorDeviceInfo(String appUserId) {
        synchronized (LOCK) {
            String selection = "app_user_id=?";
            return queryDevices(selection, appUserId);
        }
    }

    /**
     * conditions must contain exactly one ? placeholder, because conditionParams is wrapped in a
     * one-element argument array. Any exception is printed and the list built so far is returned,
     * so an empty list can mean either no match or a failed query.
     */
    public ArrayList<UserDoorDeviceInfo> queryDevices(String conditions, String conditionParams) {
        Cursor c = null;
        ArrayList<UserDoorDeviceInfo> deviceList = new ArrayList<UserDoorDeviceInfo>();
        DatabaseManager dbMgr = DatabaseManager.getInstance();
        try {
            c = dbMgr.queryWhere("userbluetoothdeviceinfo", null, conditions, new String[]{conditionParams});
            readDevices(deviceList, c);
            // finally still runs after this return and closes the cursor.
            return deviceList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c) c.close();
        }

        return deviceList;
    }

    private void readDevices(ArrayList<UserDoorDeviceInfo> deviceList, Cursor c) {
        // moveToFirst is false for an empty result, which leaves the list unchanged.
        if (c != null && c.moveToFirst()) {
            while (!c.isAfterLast()) {
                try {
                    UserDoorDeviceInfo info = new UserDoorDeviceInfo();
                    // Each column index is looked up by name on every row. The source, mac,
                    // wifirssi and bluetoothrssi columns feed fields with different names.
                    info.setID(c.getString(c.getColumnIndex("id")));
                    info.setProvince(c.getString(c.getColumnIndex("province")));
                    info.setCity(c.getString(c.getColumnIndex("city")));
                    info.setProject(c.getString(c.getColumnIndex("project")));
                    info.setArea_list(c.getString(c.getColumnIndex("area_list")));
                    info.setPosition_str(c.getString(c.getColumnIndex("position_str")));
                    info.setPermission_type(c.getString(c.getColumnIndex("permission_type")));
                    info.setDeviceSource(c.getString(c.getColumnIndex("source")));
                    info.setRoomID(c.getString(c.getColumnIndex("roomid")));
                    info.setDeviceMAC(c.getString(c.getColumnIndex("mac")));
                    info.setDescription(c.getString(c.getColumnIndex("description")));
                    info.setType(c.getString(c.getColumnIndex("type")));
                    info.setTimer(c.getString(c.getColumnIndex("timer")));
                    info.setWifiRssi(c.getString(c.getColumnIndex("wifirssi")));
                    info.setBluetoothRssi(c.getString(c.getColumnIndex("bluetoothrssi")));
                    info.setVersion(c.getString(c.getColumnIndex("version")));
                    info.setApp_user_id(c.getString(c.getColumnIndex("app_user_id")));
                    deviceList.add(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failure while reading one row drops only that row; moveToNext sits outside the
                // try, so the loop still advances.
                c.moveToNext();
            }
        }
    }

    //删除蓝牙设备列表中该用户下指定来源的设备
    public boolean deleteDevices(String appUserID,String deviceSource){
        // Returns false without touching the database when appUserID is null, and also when no row
        // matched.
        boolean result = false;
        if(appUserID!=null){
            synchronized (LOCK) {
                // Removes only rows that match both the user and the source; rows from other
                // sources stay.
                result = DatabaseManager.getInstance().deleteWhere("userbluetoothdeviceinfo", "app_user_id =? and source =? ", new String[]{appUserID,deviceSource});
            }
        }
        return result;
    }

    /**
     * 保存当前用户账户下所有门禁设备
     *
     * @param list 门禁设备集合
     * @return true--保存成功  false--保存失败
     */
    public boolean saveDevices(List<UserDoorDeviceInfo> list) {
        // Keys must match the table's column names. id and ssid are not put into any row.
        List<ContentValues> values = new ArrayList<ContentValues>();
        // An empty list inserts nothing and still returns true, because insertAll commits an empty
        // transaction.
        for (UserDoorDeviceInfo doorDeviceInfo : list) {
            ContentValues doorDeviceValue = new ContentValues();
            doorDeviceValue.put("province", doorDeviceInfo.getProvince());
            doorDeviceValue.put("city", doorDeviceInfo.getCity());
            doorDeviceValue.put("project", doorDeviceInfo.getProject());
            doorDeviceValue.put("area_list", doorDeviceInfo.getArea_list());
            doorDeviceValue.put("source", doorDeviceInfo.getDeviceSource());
            doorDeviceValue.put("position_str", doorDeviceInfo.getPosition_str());
            doorDeviceValue.put("permission_type", doorDeviceInfo.getPermission_type());
            doorDeviceValue.put("roomid", doorDeviceInfo.getRoomID());
            doorDeviceValue.put("mac", doorDeviceInfo.getDeviceMAC());
            doorDeviceValue.put("description", doorDeviceInfo.getDescription());
            doorDeviceValue.put("type", doorDeviceInfo.getType());
            doorDeviceValue.put("timer", doorDeviceInfo.getTimer());
            doorDeviceValue.put("wifirssi", doorDeviceInfo.getWifiRssi());
            doorDeviceValue.put("bluetoothrssi", doorDeviceInfo.getBluetoothRssi());
            doorDeviceValue.put("version", doorDeviceInfo.getVersion());
            doorDeviceValue.put("app_user_id", doorDeviceInfo.getApp_user_id());
            values.add(doorDeviceValue);
        }

        synchronized (LOCK) {
            // Rows are added and existing rows are kept; deleteDevices is the call in this class
            // that removes them. If any insert fails, the whole batch is rolled back.
            return DatabaseManager.getInstance().insertAll("userbluetoothdeviceinfo", values);
        }
    }
}
