/*
 * Wraps an IStandaloneCardCallback for one card operation read from the bundle: 1 add, 2 write or
 * 3 delete, going by the converter names. Success states are only logged. An error state is mapped
 * by that operation's own converter to a QDAccessResult and sent through onHandleCardAck with data
 * 0. Acknowledgements from other callers go through the same method, and the notified flag drops
 * every one after the first. No statistics or pass records are kept here.
 */
package com.welvetec.opendoor.callback.adapter;

import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.bundle.StandaloneCardBundle;
import com.welvetec.opendoor.callback.IStandaloneCardCallback;
import com.welvetec.opendoor.core.state.StateListener;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 卡片相关的结果回调接口－适配器
 */
public class StandaloneCardCallbackAdapter implements IStandaloneCardCallback, StateListener {

    /**
     * The bundle is read on every error state for its operation code, so it must be non-null by
     * then.
     */
    private StandaloneCardBundle bundle;
    private IStandaloneCardCallback callback;

    // 去除重复回调
    private AtomicBoolean notified = new AtomicBoolean(false);

    /**
     * 构造函数
     *
     * @param bundle 卡片数据
     * @param callback 卡片相关的结果回调接口
     */
    public StandaloneCardCallbackAdapter(StandaloneCardBundle bundle,
            IStandaloneCardCallback callback) {
        this.bundle = bundle;
        this.callback = callback;
    }

    @Override
    public void onHandleCardAck(int operation, QDAccessResult result, long data) {
        // The first acknowledgement wins. A null callback still sets the flag, so later
        // acknowledgements are dropped too.
        if (notified.compareAndSet(false, true)) {
            // 调用回调
            if (callback != null) {
                callback.onHandleCardAck(operation, result, data);
            }
        }
    }

    //////////////////////////////////////////////////
    // onState
    //////////////////////////////////////////////////

    @Override
    public void onState(int state, int errCode, String name, String extra) {
        Logdeal.D("StandaloneCardCallbackAdapter", String.format(Locale.US, "onState...state:%d, code:%d, ssid:%s, msg:%s",
                state, errCode, name != null ? name : "NULL", extra == null ? "NULL" : extra));
        // 操作错误
        if (errCode != 0) {
            // This runs only for nonzero error codes. An operation other than 1, 2 or 3 leaves
            // result null, as does an error code the converter does not map, and then no
            // acknowledgement is sent.
            QDAccessResult result = null;

            int operation = bundle.getOperation();
            if (operation == 1) {
                result = toAddCardResult(state, errCode, name);
            } else if (operation == 2) {
                result = toWriteCardResult(state, errCode, name);
            } else if (operation == 3) {
                result = toDeleteCardResult(state, errCode, name);
            }

            if (result != null) {
                // Error acknowledgements carry data 0.
                onHandleCardAck(operation, result, 0);
            }
        }
    }

    /**
     * 异常状态转换为结果
     *
     * @param state 状态
     * @param errCode 错误码
     * @param ssid wifi或ble的名称
     */
    private QDAccessResult toAddCardResult(int state, int errCode, String ssid) {
        // Add differs from write and delete in one case: errCode 1 at state 1 gives the
        // no-permission error. Its fallbacks are the read-card failure and the read-card timeout.
        QDAccessResult result = null;

        // 错误：添加卡片失败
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
        // 错误：添加卡片超时
        else if (errCode == 2) {
            // A timeout at state 1 gives no-device-found, the same as for write and delete.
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
        // disconnect failure
        else if (errCode == 4) {
            result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
        }

        return result;
    }

    /**
     * 写卡异常状态转换为结果
     *
     * @param state 状态
     * @param errCode 错误码
     * @param ssid wifi或ble的名称
     */
    private QDAccessResult toWriteCardResult(int state, int errCode, String ssid) {
        // Unlike add, errCode 1 at state 1 falls through to the write failure. An errCode other
        // than 1, 2 or 4 returns null.
        QDAccessResult result = null;
        // 错误：写卡失败
        if (errCode == 1) {
            // ble connect failure
            if (state == 3) {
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
                // write card failure
                result = QDAccessResult.WRITE_CARD_FAIL;
            }
        }
        // 错误：写卡超时
        else if (errCode == 2) {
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
                result = QDAccessResult.WRITE_CARD_TIMEOUT;
            }
        }
        // ble disconnect failure
        else if (errCode == 4) {
            result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
        }
        return result;
    }

    /**
     * 删卡异常状态转换为结果
     *
     * @param state 状态
     * @param errCode 错误码
     * @param ssid wifi或ble的名称
     */
    private QDAccessResult toDeleteCardResult(int state, int errCode, String ssid) {
        // Delete uses the same table as write, with delete-specific fallbacks; errCode 1 at state
        // 1 likewise falls through to the delete failure.
        QDAccessResult result = null;
        // 错误：删除卡片失败
        if (errCode == 1) {
            // ble connect failure
            if (state == 3) {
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
                // delete card failure
                result = QDAccessResult.DELETE_CARD_FAIL;
            }
        }
        // 错误：删除卡片超时
        else if (errCode == 2) {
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
                result = QDAccessResult.DELETE_CARD_RESULT_TIMEOUT;
            }
        }
        // ble disconnect failure
        else if (errCode == 4) {
            result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
        }
        return result;
    }
}
