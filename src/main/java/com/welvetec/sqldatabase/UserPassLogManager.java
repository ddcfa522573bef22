/*
 * Stores door-unlock records in the userpasslog table through DatabaseManager and reads them back
 * as UserPassLogV4 objects, with one shared instance reached through getInstance. addPassRecords
 * converts incoming QDPassRecordEntity items into rows marked "new" and tagged with app and device
 * details. It then hands them to insertUserPassLogs, which trims the table when it holds more than
 * 200 rows, drops rows already stored for the same device, and bulk-inserts the rest.
 * getNewPassLogs returns rows still marked "new", and updateStatusByIds rewrites the status of
 * rows by id. The two max-index queries report the highest recordindex stored for a device, either
 * overall or among rows with status "uploaded".
 */
package com.welvetec.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.welvetec.opendoor.AppContextHolder;
import com.welvetec.opendoor.Logdeal;
import com.welvetec.qdaccess.QDPassRecordEntity;
import com.welvetec.statistics.model.AppDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * ------------------------------------------------------------------
 * <p>
 * 用 途 ： 设备开锁记录表
 * <p>
 * ------------------------------------------------------------------
 * <p>
 */
public class UserPassLogManager {
    /**
     * Private so the holder below creates the only instance.
     */
    private UserPassLogManager() {
    }

    //静态内部类实现单例
    private static class InstanceHolder {
        /**
         * Created the first time getInstance touches InstanceHolder; JVM class initialization runs
         * once, so concurrent first calls still get the same object.
         */
        public static final UserPassLogManager INSTANCE = new UserPassLogManager();
    }

    /**
     * 获取实例实例
     */
    public static UserPassLogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 插入QDPassRecordEntity列表
     */
    public void addPassRecords(String deviceMac, List<QDPassRecordEntity> passRecordEntities) {
        // A null or empty list returns at once without touching the database or reading device
        // info.
        if (passRecordEntities != null && !passRecordEntities.isEmpty()) {

            //取出设备信息
            AppDeviceInfo appDeviceInfo = AppDeviceInfo.create(AppContextHolder.sContext);

            //转换
            ArrayList<UserPassLogV4> userPassLogs = new ArrayList<>(passRecordEntities.size());
            // The full input list, including the method-12 records skipped below, is still what
            // findMatchingRecord searches, so a skipped record can still supply a result code.
            for (int i = 0; i < passRecordEntities.size(); i++) {
                UserPassLogV4 userpasslog = new UserPassLogV4();
                QDPassRecordEntity passRecordEntity = passRecordEntities.get(i);

                //额外过滤掉一些开锁方式
                if ("12".equals(passRecordEntity.passby_method))
                    continue;

                // Index and app user id are copied as-is; server id and room id are set only when
                // non-empty, otherwise their setters are not called.
                userpasslog.setIndex(passRecordEntity.record_index);
                userpasslog.setAppUserID(passRecordEntity.app_user_id);
                if (!TextUtils.isEmpty(passRecordEntity.server_id))
                    userpasslog.setServerID(passRecordEntity.server_id);
                if (!TextUtils.isEmpty(passRecordEntity.room_id))
                    userpasslog.setRoomID(passRecordEntity.room_id);
                // The record's own mac_addr wins; the deviceMac argument is used only when it is
                // empty, e.g. mac_addr "" with deviceMac "AA" stores "AA".
                if (!TextUtils.isEmpty(passRecordEntity.mac_addr))
                    userpasslog.setDeviceMac(passRecordEntity.mac_addr);
                else
                    userpasslog.setDeviceMac(deviceMac);
                userpasslog.setCreateTime(passRecordEntity.create_time);
                userpasslog.setPassMethod(passRecordEntity.passby_method);

                try {
                    // A null or non-numeric app_user_id throws NumberFormatException, which is
                    // caught so the record is still kept, just without an inner user id.
                    long inner_user_id = Long.valueOf(passRecordEntity.app_user_id);
                    userpasslog.setInner_app_user_id(inner_user_id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                userpasslog.setPass_id(passRecordEntity.pass_id);
                userpasslog.setPass_mode(passRecordEntity.pass_mode);
                userpasslog.setAuto_switch(passRecordEntity.auto_switch);
                //存储关于设备与app的信息
                userpasslog.setApp_version(appDeviceInfo.getAppVersion());
                userpasslog.setDevice_model(appDeviceInfo.getDeviceModel());
                userpasslog.setPlatform(appDeviceInfo.getPlatform());
                userpasslog.setPlatform_version(appDeviceInfo.getPlatformVersion());

                //设置默认的状态信息
                userpasslog.setStatus("new");
                // A method-10 record takes its result code from the app_user_id field of the
                // method-12 record with the same create_time. If there is no such record, or that
                // field is empty or not all digits, setPass_result_code is never called here.
                if ("10".equals(passRecordEntity.passby_method)) {
                    //结果码取自同一创建时间、开锁方式为12的记录
                    QDPassRecordEntity respInfoEntityTemp = findMatchingRecord(passRecordEntity, passRecordEntities);
                    // Example: a method-10 record and a method-12 record both with create_time
                    // "T", the latter with app_user_id "3", gives result code 3.
                    if (respInfoEntityTemp != null && !TextUtils.isEmpty(respInfoEntityTemp.app_user_id)
                            && TextUtils.isDigitsOnly(respInfoEntityTemp.app_user_id))
                        userpasslog.setPass_result_code(Integer.valueOf(respInfoEntityTemp.app_user_id));
                } else {
                    // Every method other than 10 keeps its own pass_result_code unchanged.
                    userpasslog.setPass_result_code(passRecordEntity.pass_result_code);
                }

                // Records skipped by the method-12 filter never reach here, so the output list can
                // be shorter than the input.
                userPassLogs.add(userpasslog);
            }

            //开始插入开锁记录
            insertUserPassLogs(deviceMac, userPassLogs);
        }
    }

    /**
     * Linear scan that returns the first method-12 record with a non-null create_time equal to the
     * given record's; a null create_time on the given record never matches, so the result is null.
     */
    private QDPassRecordEntity findMatchingRecord(QDPassRecordEntity respNormalInfoEntity, List<QDPassRecordEntity> list) {
        for (QDPassRecordEntity info : list) {
            if ("12".equals(info.passby_method) &&
                    info.create_time != null && info.create_time.equals(respNormalInfoEntity.create_time)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 将开锁记录插入数据库
     */
    private void insertUserPassLogs(String deviceMac, List<UserPassLogV4> userpasslogs) {
        // This count is taken before duplicates are removed; the second log below shows the final
        // count.
        Logdeal.D("QC202/UserPasslogManager", "insertUserPasslogs count == " + userpasslogs.size());

        //取出日志库中的日志数量
        int count = DatabaseManager.getInstance().countRows("userpasslog");
        Logdeal.D("QC202/UserPasslogManager", "count == " + count);

        // At 201 or more rows, the 100 oldest by createtime across all devices are deleted first,
        // e.g. 201 becomes 101 before the new rows go in. The count is read before inserting, so
        // the table can briefly exceed 200 after this call.
        if (count > 200) {
            //日志记录数量已经大于200条，则删除100条并将本次新增的记录保存
            ArrayList<UserPassLogV4> deleteLogs = getOldestPassLogs(100);
            deletePassLogs(deleteLogs);
        }

        //找到已经存在的开锁记录
        List<UserPassLogV4> existingPasslogs = queryByDeviceMac(deviceMac);

        //既然已经插入了，就没有必要再插一遍了
        for (int i = userpasslogs.size() - 1; i >= 0; i--) {
            // Membership uses UserPassLogV4.equals; walking from the end means removing index i
            // never shifts an element not yet visited.
            if (existingPasslogs.contains(userpasslogs.get(i))) {
                userpasslogs.remove(i);
            }
        }

        Logdeal.D("QC202/UserPasslogManager", "insertUserPasslogs count == " + userpasslogs.size());
        DatabaseManager manager = DatabaseManager.getInstance();
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (UserPassLogV4 log : userpasslogs) {
            ContentValues values = toContentValues(log);
            contentValuesList.add(values);
        }
        // All remaining rows go to the database in one insertAll call.
        manager.insertAll("userpasslog", contentValuesList);
    }

    /**
     * 转物理实体成数据
     */
    private ContentValues toContentValues(UserPassLogV4 userPassLogV4) {
        ContentValues values = new ContentValues();
        // The id column is written only when positive; otherwise it is left out of the values
        // entirely.
        if (userPassLogV4.getId() > 0) {
            values.put("id", userPassLogV4.getId());
        }
        values.put("status", userPassLogV4.getStatus());
        values.put("recordindex", userPassLogV4.getIndex());
        values.put("appuserid", userPassLogV4.getAppUserID());
        values.put("roomid", userPassLogV4.getRoomID());
        values.put("serverid", userPassLogV4.getServerID());
        values.put("devicemac", userPassLogV4.getDeviceMac());
        values.put("createtime", userPassLogV4.getCreateTime());
        values.put("passmethod", userPassLogV4.getPassMethod());
        values.put("passresultcode", userPassLogV4.getPass_result_code());
        values.put("inner_app_user_id", userPassLogV4.getInner_app_user_id());
        values.put("pass_id", userPassLogV4.getPass_id());
        values.put("pass_mode", userPassLogV4.getPass_mode());
        values.put("app_version", userPassLogV4.getApp_version());
        values.put("device_model", userPassLogV4.getDevice_model());
        values.put("auto_switch", userPassLogV4.getAuto_switch());
        values.put("platform", userPassLogV4.getPlatform());
        values.put("platform_version", userPassLogV4.getPlatform_version());
        return values;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling each single quote keeps the value inside its quoted SQL literal, e.g. O'x
        // becomes O''x; String.valueOf turns null into the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 根据设备地址查询该门禁设备的开锁记录
     */
    private List<UserPassLogV4> queryByDeviceMac(String deviceMac) {
        ArrayList<UserPassLogV4> arrayList = new ArrayList<>();
        Cursor cursor = null;
        DatabaseManager manager = DatabaseManager.getInstance();
        try {
            // The escaped mac is wrapped in single quotes; any query failure is printed and an
            // empty list is returned.
            cursor = manager.queryAll("select * from userpasslog where devicemac = '" + escapeSql(deviceMac) + "'");
            fillFromCursor(arrayList, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return arrayList;
    }


    /**
     * count is the row limit as a decimal string, with surrounding spaces allowed. A null or
     * non-numeric value throws inside the try, so the method returns an empty list. Only rows with
     * status 'new' are returned, newest createtime first.
     */
    public ArrayList<UserPassLogV4> getNewPassLogs(String count) {
        ArrayList<UserPassLogV4> userpasslogs = new ArrayList<>();
        Cursor cursor = null;
        DatabaseManager manager = DatabaseManager.getInstance();
        try {
            //根据创建时间倒序排序
            long limit = Long.parseLong(count.trim());
            // "limit 0, n" skips no rows and returns at most n, where n was parsed above as a
            // long.
            String sql = "select * from userpasslog where status = 'new' order by createtime desc  limit 0, " + limit;

            Logdeal.D("QC202/UserPasslogManager", "SQL == " + sql);
            cursor = manager.queryAll(sql);
            fillFromCursor(userpasslogs, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userpasslogs;
    }

    /**
     * 查询最早的消息
     */
    public ArrayList<UserPassLogV4> getOldestPassLogs(int count) {
        ArrayList<UserPassLogV4> userpasslogs = new ArrayList<>();
        Cursor cursor = null;
        DatabaseManager manager = DatabaseManager.getInstance();
        try {
            // Covers every device and every status in ascending createtime order;
            // insertUserPassLogs uses this list to pick rows to delete.
            String sql = "select * from userpasslog order by createtime asc  limit 0, " + count;
            cursor = manager.queryAll(sql);
            fillFromCursor(userpasslogs, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userpasslogs;
    }

    /**
     * 查询已经上传过的最大开锁记录的索引
     */
    public int getMaxUploadedRecordIndex(String deviceMac) {
        Cursor cursor = null;
        String strTempIndex = null;

        DatabaseManager db = DatabaseManager.getInstance();
        try {
            String sql = "select recordindex from userpasslog where devicemac = '"
                    + escapeSql(deviceMac) + "'" + " AND status = 'uploaded' order by recordindex desc ";
            Logdeal.D("QC202/UserPasslogManager", " getUploadRecordIndexbyDeviceMac: " + sql);
            cursor = db.queryAll(sql);
            // Only the first row is read, which is the highest recordindex given the descending
            // order.
            if (null != cursor && cursor.moveToFirst())
                strTempIndex = cursor.getString(cursor.getColumnIndex("recordindex"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        int nTempIndex = 0;
        // No matching rows, a null value or any non-digit text all yield 0.
        if (null != strTempIndex && strTempIndex.matches("\\d+"))
            nTempIndex = Integer.parseInt(strTempIndex);
        return nTempIndex;
    }

    /**
     * 查询已经缓存过的最大开锁记录的索引
     */
    public int getMaxCachedRecordIndex(String deviceMac) {
        Cursor cursor = null;
        String strTempIndex = null;

        DatabaseManager db = DatabaseManager.getInstance();
        try {
            // Unlike the uploaded query, there is no status filter, so rows in any status count.
            String sql = "select recordindex from userpasslog where devicemac = '"
                    + escapeSql(deviceMac) + "'" + " order by recordindex desc ";
            Logdeal.D("QC202/UserPasslogManager", " getCacheRecordIndexbyDeviceMac: " + sql);
            cursor = db.queryAll(sql);
            if (null != cursor && cursor.moveToFirst())
                strTempIndex = cursor.getString(cursor.getColumnIndex("recordindex"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        int nTempIndex = 0;
        if (null != strTempIndex && strTempIndex.matches("\\d+"))
            nTempIndex = Integer.parseInt(strTempIndex);
        return nTempIndex;
    }

    /**
     * 游标数据转数据实体
     */
    private void fillFromCursor(ArrayList<UserPassLogV4> userpasslogs, Cursor cursor) {
        // A fresh cursor sits before its first row, so moveToNext visits each row once.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Each row is mapped in its own try, so a row that fails to read is skipped and
                // the rest are still added.
                try {
                    UserPassLogV4 userPassLog = new UserPassLogV4();
                    userPassLog.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    userPassLog.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    userPassLog.setIndex(cursor.getString(cursor.getColumnIndex("recordindex")));
                    userPassLog.setAppUserID(cursor.getString(cursor.getColumnIndex("appuserid")));
                    userPassLog.setRoomID(cursor.getString(cursor.getColumnIndex("roomid")));
                    userPassLog.setServerID(cursor.getString(cursor.getColumnIndex("serverid")));
                    userPassLog.setDeviceMac(cursor.getString(cursor.getColumnIndex("devicemac")));
                    userPassLog.setCreateTime(cursor.getString(cursor.getColumnIndex("createtime")));
                    userPassLog.setPassMethod(cursor.getString(cursor.getColumnIndex("passmethod")));
                    userPassLog.setPass_result_code(cursor.getInt(cursor.getColumnIndex("passresultcode")));
                    userPassLog.setInner_app_user_id(cursor.getLong(cursor.getColumnIndex("inner_app_user_id")));
                    userPassLog.setPass_id(cursor.getInt(cursor.getColumnIndex("pass_id")));
                    userPassLog.setPass_mode(cursor.getString(cursor.getColumnIndex("pass_mode")));
                    userPassLog.setApp_version(cursor.getString(cursor.getColumnIndex("app_version")));
                    userPassLog.setDevice_model(cursor.getString(cursor.getColumnIndex("device_model")));
                    userPassLog.setAuto_switch(cursor.getString(cursor.getColumnIndex("auto_switch")));
                    userPassLog.setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
                    userPassLog.setPlatform_version(cursor.getString(cursor.getColumnIndex("platform_version")));
                    userpasslogs.add(userPassLog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each id becomes its own ContentValues holding that id and the new status, passed together to
     * updateAll; a null or empty list does nothing.
     */
    public void updateStatusByIds(List<Long> ids, String status) {
        //遍历id并更新
        if (ids != null && !ids.isEmpty()) {
            List<ContentValues> contentValuesList = new ArrayList<>(ids.size());
            for (Long id : ids) {
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("status", status);
                contentValuesList.add(values);
            }
            DatabaseManager.getInstance().updateAll("userpasslog", contentValuesList);
        }
    }

    /**
     * Returns deleteByIds' result for the ids as strings, or false for a null or empty list
     * without any database call.
     */
    public boolean deletePassLogs(List<UserPassLogV4> userPassLogs) {
        //按id删除给定的记录
        if (userPassLogs != null && !userPassLogs.isEmpty()) {
            List<String> ids = new ArrayList<>(userPassLogs.size());
            for (UserPassLogV4 log : userPassLogs) {
                ids.add(String.valueOf(log.getId()));
            }
            return DatabaseManager.getInstance().deleteByIds(ids, "userpasslog");
        }

        return false;
    }
}
