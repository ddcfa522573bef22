package com.welvetec.opendoor.callback.adapter;

import com.welvetec.opendoor.core.state.StateListener;
import com.welvetec.statistics.StatisticsHelper;

/**
 * 适配器父类
 * 包含：开始记录、过程阶段记录、最终流程上报。
 */
public abstract class AdapterBase implements StateListener {

    /** 开始记录时延统计 */
    public void startRecord() {
        // Subclasses call this from their constructors when reporting is on.
        StatisticsHelper.getInstance().startRecord();
    }

    /**
     * 记录统计阶段
     * @param type 记录类型
     */
    public void startTimeCost(StatisticsHelper.TimeCostType type) {
        // Marks one stage by type through startTimeCost.
        StatisticsHelper.getInstance().startTimeCost(type);
    }

    /**
     * 发送记录
     * @param outerUserId 外部用户ID
     * @param innerUserId 内部用户ID
     * @param machineMac 设备MAC
     * @param passMode 记录类型
     * @param passResultCode 状态码
     * @param passType 类型码
     */
    public void sendRecord(String outerUserId, Long innerUserId, String machineMac, int passMode, int passResultCode, String passType) {
        // Ends the timing record. The arguments are passed in the same order without change.
        StatisticsHelper.getInstance().finishRecord(outerUserId, innerUserId, machineMac, passMode, passResultCode, passType);
    }
}
