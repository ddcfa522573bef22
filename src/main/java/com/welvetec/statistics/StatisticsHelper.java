/*
 * Times the stages of one door-opening attempt and turns them into an OpenTimeCostRecord that is
 * cached and then uploaded. The caller runs startRecord, then startTimeCost once for each stage,
 * then finishRecord. The singleton holds the record in progress, its start time and the start
 * times of running stages as shared state. Because of this, only one attempt can be timed at a
 * time, and the methods are not synchronized. Starting a stage stops any stage still running, so
 * stages are measured back to back. finishRecord adds the total, fills in the user, device and
 * outcome fields and clears the current record; if every cost is present and non-negative, it
 * caches and uploads the record on ExecutorManager.
 */
package com.welvetec.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvetec.opendoor.AppContextHolder;
import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.executor.ExecutorManager;
import com.welvetec.opendoor.util.DeviceSupportChecker;
import com.welvetec.opendoor.module.http.ServiceFactory;
import com.welvetec.statistics.model.OpenTimeCostRecord;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 数据统计管理器
 */
public final class StatisticsHelper {

    /**
     * Holder-class singleton: INSTANCE is created when InstanceHolder is first loaded, on the
     * first call.
     */
    public static StatisticsHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The record being built between startRecord and finishRecord. It is null before the first
     * start and after each finish, and the other methods check for that.
     */
    private OpenTimeCostRecord currentRecord;
    /**
     * Wall-clock time at startRecord, used to compute the ALL total in finishRecord.
     */
    private long startTimeMillis;
    /**
     * Start times of the stages still running, keyed by stage.
     */
    private HashMap<TimeCostType, Long> timeCostStarts = new HashMap<>();

    private static class InstanceHolder {
        static StatisticsHelper INSTANCE = new StatisticsHelper();
    }

    /**
     * 开始一次开门记录
     */
    public OpenTimeCostRecord startRecord() {
        startTimeMillis = System.currentTimeMillis();

        currentRecord = new OpenTimeCostRecord();
        OpenTimeCostRecord.DeviceInfo appDeviceInfo = new OpenTimeCostRecord.DeviceInfo();
        appDeviceInfo.setApp_version(getAppVersion(AppContextHolder.sContext));
        appDeviceInfo.setBrand(DeviceUtils.getBrand());
        appDeviceInfo.setDevice_model(DeviceUtils.getDeviceModel());
        appDeviceInfo.setPlatform(DeviceUtils.getPlatform());
        appDeviceInfo.setPlatform_version(DeviceUtils.getPlatformVersion());
        currentRecord.setApp_device_info(appDeviceInfo);
        OpenTimeCostRecord.PassInfo passInfo = new OpenTimeCostRecord.PassInfo();
        // pass_time is in seconds, while the stage costs are in milliseconds.
        passInfo.setPass_time(System.currentTimeMillis() / 1000);

        currentRecord.setPass_info(passInfo);
        // A LinkedHashMap keeps stages in the order they were first stopped; timing the same stage
        // twice keeps only the later cost.
        currentRecord.setPass_time_cost(new LinkedHashMap<String, Integer>());

        // Drops stage timers left over from an earlier attempt that was never finished.
        timeCostStarts.clear();
        return currentRecord;
    }

    /**
     * 开始一个某内容开门耗时的统计
     */
    public void startTimeCost(TimeCostType costType) {
        if (currentRecord == null) {
            Logdeal.D("StatisticsHelper", "record time cost already stop or not start");
        } else {
            //停止全部正在计时的统计
            if (!timeCostStarts.isEmpty()) {
                for (TimeCostType type : timeCostStarts.keySet()) {
                    stopTimeCost(type);
                }
            }
            // The new stage starts only after the others are stopped, so at most one stage is
            // running. Starting a stage that is already running records its cost so far, then
            // starts it again.
            timeCostStarts.put(costType, System.currentTimeMillis());
        }
    }

    /**
     * 停止某内容的开门耗时统计
     */
    private void stopTimeCost(TimeCostType costType) {
        if (currentRecord == null) {
            Logdeal.D("StatisticsHelper", "record time cost already stop or not start");
        } else if (timeCostStarts.containsKey(costType)) {
            // A stage that is not running is ignored, so stopping twice records nothing the second
            // time.
            Long timeStart = timeCostStarts.remove(costType);
            if (timeStart > 0) {
                //耗时至少记为1毫秒
                int cost = (int) (System.currentTimeMillis() - timeStart);
                // Example: a stage started and stopped within the same millisecond gives 0, which
                // is stored as 1, so a cost of 0 never reaches the record.
                if (cost <= 0) {
                    cost = 1;
                }
                // Keyed by the stage's code string; for example, BLE_SCAN_DEVICE writes under
                // "12".
                currentRecord.getPass_time_cost().put(costType.getCode(), cost);
            }
        }
    }

    /**
     * 完成一次开门记录
     */
    public void finishRecord(String outUserId, Long innerUserId, String machineMac, int passMode,
                             int passResultCode, String passType) {
        if (currentRecord == null) {
            Logdeal.D("StatisticsHelper", "record time cost already stop or not start");
        } else {
            //停止全部正在计时的统计
            if (!timeCostStarts.isEmpty()) {
                // The keys are copied first because stopTimeCost removes entries from
                // timeCostStarts while the loop runs.
                Set<TimeCostType> stops = new HashSet<>();
                stops.addAll(timeCostStarts.keySet());
                for (TimeCostType type : stops) {
                    stopTimeCost(type);
                }
            }

            // ALL is not a timed stage; its cost runs from startRecord to now. For example,
            // starting at 5000 ms and finishing at 7350 ms gives 2350.
            currentRecord.getPass_time_cost().put(TimeCostType.ALL.getCode(), (int) (System.currentTimeMillis() - startTimeMillis));
            currentRecord.setOuter_app_user_id(outUserId);
            currentRecord.setInner_app_user_id(innerUserId);
            currentRecord.setMachine_mac(machineMac);
            currentRecord.getPass_info().setPass_mode(passMode);
            currentRecord.getPass_info().setPass_result_code(passResultCode);
            currentRecord.getPass_info().setPass_type(passType);

            final OpenTimeCostRecord record = currentRecord;

            // The record is cleared before the validity check, so a rejected record is dropped.
            // Any later startTimeCost or finishRecord only logs until startRecord runs again.
            currentRecord = null;

            // The ALL entry is negative if the system clock moved backwards, which makes the
            // record invalid.
            if (!isRecordValid(record)) {
                Logdeal.D("StatisticsHelper", "illegal open time cost record");
            } else {
                // Cache write and upload run on the ExecutorManager, off the calling thread.
                ExecutorManager.getInstance().execute(new Runnable() {
                    // The record is cached before the upload, so a failed or skipped upload leaves
                    // it for a later uploadCacheRecords.
                    @Override
                    public void run() {
                        //先缓存，再尝试上传
                        TimeCostRecordCache.getInstance().addRecord(record);
                        uploadCacheRecords();
                    }
                });
            }
        }
    }

    /**
     * 判断当前统计是否可用
     */
    private boolean isRecordValid(OpenTimeCostRecord record) {
        // A null or empty map means no timing was taken.
        if (record.getPass_time_cost() == null || record.getPass_time_cost().isEmpty()) {
            return false;
        }
        for (String key : record.getPass_time_cost().keySet()) {
            // A single null or negative cost rejects the whole record.
            if (record.getPass_time_cost().get(key) == null || record.getPass_time_cost().get(key) < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * 上报缓存中的耗时记录
     */
    public void uploadCacheRecords() {
        // When the device check fails, nothing is sent and the cache is left as it is.
        if (DeviceSupportChecker.isAvailable(AppContextHolder.sContext)) {
            // This is a copy, so records added while the upload runs are still in the cache after
            // clearing.
            final List<OpenTimeCostRecord> records = TimeCostRecordCache.getInstance().getRecords();
            ServiceFactory.getInstance().uploadOpenTimeRecords(records, new ServiceFactory.BooleanCallback() {
                @Override
                public void onResult(boolean isSuccess, String message) {
                    Logdeal.D("StatisticsHelper", "uploadCacheTimeCostRecord success:" + isSuccess + ", msg:" + message);
                    //上传成功才清理
                    if (isSuccess) {
                        // Removes only the uploaded snapshot. On failure, everything stays for the
                        // next attempt.
                        TimeCostRecordCache.getInstance().clearRecords(records);
                    }
                }
            });
        }
    }

    private static String getAppVersion(Context context) {
        // Falls back to "0" when the package lookup fails.
        String verName = "0";
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return verName;
    }

    /**
     * 开门耗时类型
     */
    public enum TimeCostType {
        /**
         * The codes are the strings used as keys in pass_time_cost; ALL holds the total for the
         * whole attempt.
         */
        ALL("0"),
        GET_DEVICE_LIST("10"),
        BLE_OPEN("11"),
        BLE_SCAN_DEVICE("12"),
        BLE_SEND_ADVERTISER("13"),
        BLE_RECEIVE_ADVERTISER_RESULT("14"),
        BLE_CONNECT_DEVICE("15"),
        BLE_SEND_OPENDOOR_COMMAND("16"),
        BLE_RECEIVE_OPENDOOR_RESULT("17"),
        BLE_DISCOVER_SERVICE("18"),
        WIFI_OPEN("20"),
        WIFI_SCAN("21"),
        WIFI_CONNECT("22"),
        WIFI_SEND_OPENDOOR_COMMAND("23"),
        WIFI_RECEIVE_RESULT("24"),
        WRITE_CARD_SEND_REQUEST("31"),
        WRITE_CARD_RECEIVE_ACK("32"),
        WRITE_CARD_RECEIVE_RESULT("33"),
        READ_CARD_SEND_REQUEST("41"),
        READ_CARD_RECEIVE_ACK("42"),
        READ_CARD_RECEIVE_RESULT("43"),
        SCAN_QRCODE_OPENDOOR("51"),;
        String code;

        TimeCostType(String code) {
            this.code = code;
        }

        public String getCode() {
            return this.code;
        }
    }

}
