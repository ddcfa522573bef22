/*
 * Turns the state stream of a Bluetooth card read into one IReadCardCallback result and, when
 * reportEnabled, into latency statistics. Success states mark timing stages. Error states are
 * mapped by reportFailure to a QDAccessResult and sent through onReadCardResult, the same method
 * the listener calls with a real result. The notified flag lets only the first result reach the
 * callback and the statistics report, so a failure and a later result are never both delivered.
 */
package com.welvetec.opendoor.callback.adapter;

import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.UserInfo;
import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.callback.IReadCardCallback;
import com.welvetec.opendoor.callback.listener.ReadCardListener;
import com.welvetec.statistics.StatisticsHelper.TimeCostType;
import com.welvetec.util.IdGenerator;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 读卡结果回调接口－适配器
 */
public class ReadCardCallbackAdapter extends AdapterBase implements ReadCardListener {

    /** 用户信息 */
    private UserInfo userInfo;
    /** 读卡结果回调接口 */
    private IReadCardCallback cardCallback;
    /** 配置参数：是否需要上报时延统计信息 */
    private boolean reportEnabled;

    // 去除重复回调
    private AtomicBoolean notified = new AtomicBoolean(false);

    /**
     * 构造函数
     *
     * @param userInfo 用户信息
     * @param reportEnabled 是否上报时延统计
     * @param cardCallback 读卡结果回调接口
     */
    public ReadCardCallbackAdapter(UserInfo userInfo, boolean reportEnabled,
            IReadCardCallback cardCallback) {
        this.userInfo = userInfo;
        this.cardCallback = cardCallback;
        this.reportEnabled = reportEnabled;
        if (reportEnabled) {
            startRecord();
        }
    }

    @Override
    public void onRequestCard() {
        // 调用回调
        if (cardCallback != null) {
            // The request is passed on, and the result stage is timed from this point; the stage
            // switch in onState has no result stage of its own.
            cardCallback.onRequestReadCard();
        }
        // 上报时延统计
        if (reportEnabled) {
            startTimeCost(TimeCostType.READ_CARD_RECEIVE_RESULT);
        }
    }

    @Override
    public void onReadCardResult(String name, QDAccessResult result, String data) {
        // Only the first result passes, whether it comes from the listener or from reportFailure.
        // The report uses the outer user id, a MAC built from the name, pass mode 103 and type
        // "0". result must be non-null when reporting, since its error code is read.
        if (notified.compareAndSet(false, true)) {
            // 调用回调
            if (cardCallback != null) {
                cardCallback.onReadCardResult(result, data);
            }
            // 上报时延统计
            if (reportEnabled) {
                sendRecord(userInfo.getOuterAppUserId(), null, IdGenerator.generate(name),
                        103, result.getErrCode(), "0");
            }
        }
    }

    //////////////////////////////////////////////////
    // onState
    //////////////////////////////////////////////////

    @Override
    public void onState(int state, int errCode, String name, String extra) {
        Logdeal.D("ReadCardCallbackAdapter", String.format(Locale.US, "onState...state:%d, code:%d, ssid:%s, msg:%s",
                state, errCode, name != null ? name : "NULL", extra == null ? "NULL" : extra));
        // Nonzero codes 1, 2 and 4 are mapped in reportFailure; any other nonzero code gives no
        // result, so the callback is not called.
        if (errCode == 0) {
            if (reportEnabled) {
                // 上报各阶段时延
                reportBleStep(state);
            }
        } else {
            // 错误状态：直接调用结果接口
            reportFailure(state, errCode, name);
        }
    }

    /**
     * 上报蓝牙时延
     * @param state 状态
     */
    private void reportBleStep(int state) {
        // States 4 and 5 mark card request and acknowledgement stages where a door open would send
        // its command and receive the result.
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
                startTimeCost(TimeCostType.READ_CARD_SEND_REQUEST);
                break;
            case 5:
                startTimeCost(TimeCostType.READ_CARD_RECEIVE_ACK);
                break;
            default:
                break;
        }
    }

    /**
     * 异常通知
     *
     * @param state 状态
     * @param errCode 错误码
     * @param name 设备名或SSID
     */
    private void reportFailure(int state, int errCode, String name) {
        // Bluetooth-stage states map to the generic Bluetooth errors, and the remaining states
        // fall back to the card-read failure or timeout. An errCode other than 1, 2 or 4 leaves
        // result null, and nothing is delivered.
        QDAccessResult result = null;
        // 错误： 读卡失败 readcard failure
        if (errCode == 1) {
            // no permission
            if (state == 1) {
                result = QDAccessResult.ERROR_NO_BLUETOOTH_PERMISSION;
            }
            // ble connect failure
            else if (state == 3) {
                result = QDAccessResult.ERROR_CONNECT_BLE_FAILURE;
            }
            // ble write exception
            else if (state == 5) {
                result = QDAccessResult.ERROR_WRITE_BLE_DATA_EXCEPTION;
            }
            // ble read exception
            else if (state == 6) {
                result = QDAccessResult.ERROR_READ_BLE_DATA_EXCEPTION;
            } else {
                // read card failure
                result = QDAccessResult.READ_CARD_FAIL;
            }
        }
        // readcard timeout
        else if (errCode == 2) {
            // scan timeout
            if (state == 1) {
                result = QDAccessResult.ERROR_NO_FIND_DEVICE;
            }
            // ble connect timeout
            else if (state == 3) {
                result = QDAccessResult.ERROR_CONNECT_BLE_TIMEOUT;
            }
            // ble service timeout
            else if (state == 4) {
                result = QDAccessResult.ERROR_FIND_BLE_SERVICE_TIMEOUT;
            }
            // ble write timeout
            else if (state == 5) {
                result = QDAccessResult.ERROR_SEND_DATA_TIMEOUT;
            }
            // ble read timeout
            else if (state == 6) {
                result = QDAccessResult.ERROR_RECEIVE_DATA_TIMEOUT;
            } else {
                result = QDAccessResult.READ_CARD_RESULT_TIMEOUT;
            }
        }
        // ble disconnect failure
        else if (errCode == 4) {
            result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
        }
        if (result != null) {
            // Error results carry empty card data and follow onReadCardResult's first-only rule.
            onReadCardResult(name, result, "");
        }
    }
}
