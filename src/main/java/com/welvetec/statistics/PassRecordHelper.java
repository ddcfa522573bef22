/*
 * Builds a pass record for one door-opening attempt and passes it, or any batch of records, to
 * local storage and then, when allowed, to upload. recordPass fills a single QDPassRecordEntity
 * and sends it through saveAndUploadPassLogs. That method writes the batch through
 * UserPassLogManager first, then uploads only if DeviceSupportChecker allows it and the caller
 * asked for it. The upload is keyed by the outer user id, while the stored record holds the inner
 * one.
 */
package com.welvetec.statistics;

import com.welvetec.opendoor.AppContextHolder;
import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.UserInfo;
import com.welvetec.opendoor.util.DeviceSupportChecker;
import com.welvetec.opendoor.module.http.ServiceFactory;
import com.welvetec.qdaccess.QDPassRecordEntity;
import com.welvetec.sqldatabase.UserPassLogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 开门记录辅助
 */
public final class PassRecordHelper {

    /**
     * 记录开门记录
     */
    public static void recordPass(UserInfo userInfo, String mac_addr, int pass_id, String passby_method, int pass_result_code) {
        // A pass_id of 0 selects the V2 inner user id; any other value selects the V4 one.
        long inner_app_user_id = pass_id == 0 ? userInfo.getInnerAppUserIdV2() : userInfo.getInnerAppUserIdV4();
        QDPassRecordEntity recordEntity = new QDPassRecordEntity();

        // Stored as whole seconds since the epoch, written as a decimal string.
        recordEntity.create_time = String.valueOf(System.currentTimeMillis() / 1000);
        recordEntity.app_user_id = String.valueOf(inner_app_user_id);
        recordEntity.mac_addr = mac_addr;
        recordEntity.passby_method = passby_method;
        recordEntity.pass_result_code = pass_result_code;
        recordEntity.pass_id = pass_id;
        recordEntity.auto_switch = "0";
        recordEntity.pass_mode = "100";

        List<QDPassRecordEntity> list = new ArrayList<>();
        list.add(recordEntity);

        saveAndUploadPassLogs(true, mac_addr, userInfo.getOuterAppUserId(), list);
    }


    public static void saveAndUploadPassLogs(boolean upload, String macAddr, final String outerAppUserId, List<QDPassRecordEntity> list) {

        try {
            UserPassLogManager.getInstance().addPassRecords(macAddr, list);

            // 如果支持，且指定了上传才上传
            if (DeviceSupportChecker.isAvailable(AppContextHolder.sContext) && upload) {
                // 上传
                ServiceFactory.getInstance().uploadUserPassLogs(outerAppUserId);
            }
        } catch (Exception e) {
            // A failure while storing or uploading is only logged; the caller gets no error. The
            // log line after the try block runs whether or not an exception was caught.
            Logdeal.D("OpenDoorRecordHelper", "saveAndUploadPassLogs...Exception: ", e);
        }
        Logdeal.D("OpenDoorRecordHelper", " saveAndUploadPassLogs success ");
    }
}
