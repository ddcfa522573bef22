/*
 * The task-side open listener: the open result carries the device name and a pass id, and pass
 * records arrive separately, also keyed by name.
 */
package com.welvetec.opendoor.callback.listener;

import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.qdaccess.QDPassRecordEntity;

import java.util.List;

/**
 * 开门任务的结果与通行记录
 */
public interface OpenDoorListener {
    void onOpenDoorResult(String name, int passId, QDAccessResult result);

    void onPassRecords(String name, List<QDPassRecordEntity> passRecords);
}
