/*
 * Turns the onState stream of a card-write flow into a single IWriteCardCallback result, plus
 * optional latency statistics. A zero errCode is progress and, when reporting is on, starts timing
 * a stage. A nonzero errCode is mapped by state to a QDAccessResult and sent through
 * onWriteCardAck, which is also the entry point for a successful ack. An AtomicBoolean lets only
 * the first result through, so statistics of type 102 are sent at most once, and any later success
 * or failure is dropped.
 */
package com.welvetec.opendoor.callback.adapter;

import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.UserInfo;
import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.callback.IWriteCardCallback;
import com.welvetec.statistics.StatisticsHelper.TimeCostType;
import com.welvetec.util.IdGenerator;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 写卡结果回调接口－适配器（读卡适配器的写卡版本）
 */
public class WriteCardCallbackAdapter extends AdapterBase {

    /** 用户信息 */
    private UserInfo userInfo;
    /** 写卡结果回调接口 */
    private IWriteCardCallback cardCallback;
    /** 配置参数：是否需要上报时延统计信息 */
    private boolean reportEnabled;

    // 去除重复回调
    private AtomicBoolean notified = new AtomicBoolean(false);

    /**
     * 构造函数
     *
     * @param userInfo 用户信息
     * @param reportEnabled 是否上报时延统计
     * @param cardCallback 写卡结果回调接口
     */
    public WriteCardCallbackAdapter(UserInfo userInfo, boolean reportEnabled,
            IWriteCardCallback cardCallback) {
        // userInfo is read only when reportEnabled is true.
        this.userInfo = userInfo;
        this.cardCallback = cardCallback;
        this.reportEnabled = reportEnabled;
        // Timing starts at construction only when reporting is on.
        if (reportEnabled) {
            startRecord();
        }
    }

    /**
     * 写卡应答：只转发第一个结果（成功或失败），并以类型102上报时延统计
     */
    public void onWriteCardAck(String name, QDAccessResult result, String data) {
        // compareAndSet lets only the first caller through, even across threads; later calls
        // neither notify nor report.
        if (notified.compareAndSet(false, true)) {
            if (cardCallback != null) {
                cardCallback.onWriteCardAck(result, data);
            }
            if (reportEnabled) {
                // The reported code is the one just delivered, for example 4003 for
                // WRITE_CARD_FAIL. The device id is derived from name by IdGenerator.
                sendRecord(userInfo.getOuterAppUserId(), null, IdGenerator.generate(name),
                        102, result.getErrCode(), "0");
            }
        }
    }

    @Override
    public void onState(int state, int errCode, String name, String extra) {
        // Locale.US keeps the %d digits ASCII whatever the device locale is; a null name or extra
        // is printed as "NULL".
        Logdeal.D("WriteCardCallbackAdapter", String.format(Locale.US, "onState...state:%d, code:%d, ssid:%s, msg:%s",
                state, errCode, name != null ? name : "NULL", extra == null ? "NULL" : extra));
        // A zero errCode only marks a timing stage. Nonzero errCodes end the flow with a result.
        if (errCode == 0) {
            if (reportEnabled) {
                // For example, state 4 starts WRITE_CARD_SEND_REQUEST timing.
                reportBleStep(state);
            }
        } else {
            reportFailure(state, errCode, name);
        }
    }

    /**
     * 上报蓝牙时延：状态4、5、6为写卡的发送请求、收到应答、等待结果阶段
     */
    private void reportBleStep(int state) {
        // A state outside 0..6 starts no timing.
        switch (state) {
            case 0:
                startTimeCost(TimeCostType.BLE_SCAN_DEVICE);
                break;
            case 1:
                startTimeCost(TimeCostType.BLE_SEND_ADVERTISER);
                break;
            case 2:
                startTimeCost(TimeCostType.BLE_CONNECT_DEVICE);
                break;
            case 3:
                startTimeCost(TimeCostType.BLE_DISCOVER_SERVICE);
                break;
            case 4:
                startTimeCost(TimeCostType.WRITE_CARD_SEND_REQUEST);
                break;
            case 5:
                startTimeCost(TimeCostType.WRITE_CARD_RECEIVE_ACK);
                break;
            case 6:
                startTimeCost(TimeCostType.WRITE_CARD_RECEIVE_RESULT);
                break;
            default:
                break;
        }
    }

    /**
     * 异常通知：errCode 1为失败，2为超时，4为断开失败；其余不产生结果
     */
    private void reportFailure(int state, int errCode, String name) {
        // result stays null for any errCode other than 1, 2 or 4, so such states are only logged
        // and never end the callback.
        QDAccessResult result = null;
        if (errCode == 1) {
            // For example, onState(5, 1, ...) yields ERROR_WRITE_BLE_DATA_EXCEPTION, while
            // onState(5, 2, ...) yields ERROR_SEND_DATA_TIMEOUT.
            if (state == 1) {
                result = QDAccessResult.ERROR_NO_BLUETOOTH_PERMISSION;
            } else if (state == 3) {
                result = QDAccessResult.ERROR_CONNECT_BLE_FAILURE;
            } else if (state == 5) {
                result = QDAccessResult.ERROR_WRITE_BLE_DATA_EXCEPTION;
            } else if (state == 6) {
                result = QDAccessResult.ERROR_READ_BLE_DATA_EXCEPTION;
            } else {
                // Any other failing state falls back to the generic write failure.
                result = QDAccessResult.WRITE_CARD_FAIL;
            }
        } else if (errCode == 2) {
            if (state == 1) {
                result = QDAccessResult.ERROR_NO_FIND_DEVICE;
            } else if (state == 3) {
                result = QDAccessResult.ERROR_CONNECT_BLE_TIMEOUT;
            } else if (state == 4) {
                result = QDAccessResult.ERROR_FIND_BLE_SERVICE_TIMEOUT;
            } else if (state == 5) {
                result = QDAccessResult.ERROR_SEND_DATA_TIMEOUT;
            } else if (state == 6) {
                result = QDAccessResult.ERROR_RECEIVE_DATA_TIMEOUT;
            } else {
                result = QDAccessResult.WRITE_CARD_TIMEOUT;
            }
        } else if (errCode == 4) {
            // A disconnect failure maps the same way whatever the state.
            result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
        }
        // A failure carries empty card data.
        if (result != null) {
            // Routing through onWriteCardAck makes a failure share the once-only guard and the
            // statistics of the success path.
            onWriteCardAck(name, result, "");
        }
    }
}
