/*
 * Turns the state stream of one door-open attempt, Bluetooth in mode 1 or Wi-Fi in mode 2, into at
 * most one result for IOpenDoorCallback, plus optional pass records and latency statistics.
 * onState sends success states to handleState, which marks timing stages. For a Bluetooth open of
 * a V4 device with autoRetry, handleState also starts a network open through ServiceFactory. Error
 * states go to reportFailure, which maps state and error code to a QDAccessResult and feeds it to
 * onOpenDoorResult. Failures gather in a ResultCounter whose threshold says how many must arrive
 * before one is passed on, so a Bluetooth failure can wait for the network attempt.
 * resultDelivered, DuplicateFilter and reportFilter keep the callback, each record step and the
 * statistics report to a single firing.
 */
package com.welvetec.opendoor.callback.adapter;

import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.UserInfo;
import com.welvetec.opendoor.bean.DeviceStatus;
import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.bean.protocol.ProtocolVersion;
import com.welvetec.opendoor.callback.IOpenDoorCallback;
import com.welvetec.opendoor.callback.listener.OpenDoorListener;
import com.welvetec.opendoor.module.http.ServiceFactory;
import com.welvetec.qdaccess.QDPassRecordEntity;
import com.welvetec.statistics.PassRecordHelper;
import com.welvetec.statistics.StatisticsHelper.TimeCostType;
import com.welvetec.util.IdGenerator;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 开门结果回调接口－适配器
 */
public class OpenDoorCallbackAdapter extends AdapterBase implements OpenDoorListener {

    /** 开门模式（1：蓝牙开门，2：WIFI开门） */
    private int openMode;
    /** 通行凭证id */
    private int passId = 0;
    /** 用户信息 */
    private UserInfo userInfo;
    /** 配置参数：自动重试开门 */
    private boolean autoRetry;
    /** 免密开门结果回调接口 */
    private IOpenDoorCallback callback;
    /** 配置参数：是否需要上报通行记录 */
    private boolean recordEnabled;
    /** 配置参数：是否需要上报时延统计信息 */
    private boolean reportEnabled;
    /** 设备状态集合 */
    private DeviceStatus deviceStatus;

    // 去除重复回调、对结果回调
    private AtomicBoolean resultDelivered = new AtomicBoolean(false);
    // 去除重复上报记录
    private DuplicateFilter duplicateFilter;
    // 去除重复上报命令
    private AtomicBoolean reportFilter;

    // 结果计数器
    private ResultCounter resultCounter;

    /**
     * 构造函数
     *
     * @param openMode 开门模式
     * @param userInfo 用户信息
     * @param passId 通行凭证id
     * @param autoRetry 是否自动重试
     * @param recordEnabled 是否上报通行记录
     * @param reportEnabled 是否上报时延统计
     * @param deviceStatus 设备状态
     * @param callback 免密开门结果回调接口
     */
    public OpenDoorCallbackAdapter(int openMode, UserInfo userInfo, int passId,
            boolean autoRetry, boolean recordEnabled, boolean reportEnabled,
            DeviceStatus deviceStatus, IOpenDoorCallback callback) {
        this.openMode = openMode;
        this.userInfo = userInfo;
        this.passId = passId;
        this.autoRetry = autoRetry;
        this.callback = callback;
        this.recordEnabled = recordEnabled;
        this.reportEnabled = reportEnabled;
        this.deviceStatus = deviceStatus;
        // The filter exists only when records are on, and saveRecord checks recordEnabled before
        // touching it. Its bits are indexed by step (1, 2 or 4), and a BitSet grows past its
        // initial size, so index 4 fits.
        if (this.recordEnabled) {
            duplicateFilter = new DuplicateFilter(4);
        }
        // reportFilter stays null unless reporting is on; reportRecord tests reportEnabled first
        // so it is never dereferenced. startRecord() here makes stage timing count from
        // construction.
        if (this.reportEnabled) {
            reportFilter = new AtomicBoolean();
            startRecord();
        }
        initResultCounter();
    }

    /** 初始化结果计数器 */
    private void initResultCounter() {
        // The threshold is how many failures must be counted before one is delivered: 1 normally,
        // or 2 for a Bluetooth open with autoRetry, where a network open may add a second outcome.
        // For example, openMode 1 with autoRetry true gives min 2, and openMode 2 gives min 1.
        int min = 1;
        if (openMode == 1 && autoRetry) {
            min += 1;
        }
        resultCounter = new ResultCounter(min);
    }

    /**
     * 结果通知
     * @param mac 设备MAC
     * @param result 结果类型
     */
    private void deliverResult(String mac, QDAccessResult result) {
        // A null result means the counter is still waiting for more failures. Only the first
        // non-null result reaches the callback, and later ones, including a late OK, are dropped.
        if (result != null) {
            // 去除重复回调
            if (resultDelivered.compareAndSet(false, true)) {
                // 调用回调
                if (callback != null) {
                    callback.onOpenDoorResult(mac, result);
                }
            }
        }
    }

    /**
     * 保存记录
     * @param mac 设备MAC
     * @param passId 通行凭证id
     * @param step 步骤
     * @param result 结果
     */
    private void saveRecord(String mac, int passId, int step, QDAccessResult result) {
        // Each step is saved once: the Bluetooth or Wi-Fi attempt uses step openMode (1 or 2) and
        // the network attempt uses step 4, so both can be saved but neither twice. result must be
        // non-null here, since its error code is read.
        if (recordEnabled) {
            // 根据开门步骤去重
            if (duplicateFilter.compareAndSetBit(step, false, true)) {
                // 保存通行记录
                PassRecordHelper.recordPass(userInfo, mac, passId, toDoorTypeCode(step),
                        result.getErrCode());
            }
        }
    }

    /**
     * 上报记录
     * @param mac 设备MAC
     * @param passId 通行凭证id
     * @param step 步骤
     * @param result 结果
     */
    private void reportRecord(String mac, int passId, int step, QDAccessResult result) {
        // Only the first result sends statistics, with pass mode 100. The network attempt's
        // outcome never comes through here, because its callback calls deliverResult and
        // saveRecord directly.
        if (reportEnabled && reportFilter.compareAndSet(false, true)) {
            Long innerAppUserId;
            String outerAppUserId;
            // A positive pass id identifies the user by the inner V4 id and sends the outer id as
            // null. A pass id of 0 or less, which reportFailure passes for non-V4 names, sends the
            // outer id and a null inner id.
            if (passId > 0) {
                innerAppUserId = userInfo.getInnerAppUserIdV4();
                outerAppUserId = null;
            } else {
                outerAppUserId = userInfo.getOuterAppUserId();
                innerAppUserId = null;
            }
            // 上报时延统计结果
            sendRecord(outerAppUserId, innerAppUserId, mac, 100,
                    result.getErrCode(), toDoorTypeCode(step));
        }
    }

    /**
     * Every outcome of the attempt goes through here, whether it comes from the listener or from
     * reportFailure. Records and statistics use the raw result, not the counted one, so they are
     * written even while the callback still waits for a second outcome.
     */
    @Override
    public void onOpenDoorResult(String mac, int passId, QDAccessResult result) {
        // 对结果计数
        QDAccessResult counted = result;
        // OK skips the counter and is delivered at once, even if a second outcome is still
        // expected. Failures are inserted at the head (first = true), so the delivered failure is
        // this path's rather than a network one. Example: with threshold 2, a Bluetooth connect
        // failure gives count 1 and null, so no callback; a later network failure brings the count
        // to 2 and returns the connect failure.
        if (result != QDAccessResult.OK) {
            counted = resultCounter.addResult(true, result);
        }
        // 回调结果
        deliverResult(mac, counted);
        // 上报通行记录
        saveRecord(mac, passId, openMode, result);
        // 上报时延统计
        reportRecord(mac, passId, openMode, result);
    }

    @Override
    public void onPassRecords(String mac, List<QDPassRecordEntity> passRecords) {
        // 保存通行记录
        if (recordEnabled) {
            // The given pass records are saved and uploaded under the outer user id only when
            // records are on; otherwise they are dropped.
            PassRecordHelper.saveAndUploadPassLogs(false, mac, userInfo.getOuterAppUserId(),
                    passRecords);
        }
    }

    //////////////////////////////////////////////////
    // onState
    //////////////////////////////////////////////////

    @Override
    public void onState(int state, int errCode, String name, String extra) {
        Logdeal.D("OpenDoorCallbackAdapter", String.format(Locale.US, "onState...state:%d, code:%d, ssid:%s, msg:%s",
                state, errCode, name != null ? name : "NULL", extra == null ? "NULL" : extra));
        // In reportFailure, only nonzero codes 1, 2 and 4 map to a result; any other nonzero code
        // ends in no callback, record or report.
        if (errCode == 0) {
            // 各个过程的状态回调，如果错误则不会有
            handleState(state, name);
        } else {
            // 各个过程的错误状态，出现后，最终流程结束
            reportFailure(state, errCode, name);
        }
    }

    /**
     * 处理正常流程状态
     *
     * @param state 状态
     * @param name 设备名或SSID
     */
    private void handleState(int state, String name) {
        if (openMode == 1) {
            // State 1 with no error decides, from the name's protocol, whether a network open can
            // follow.
            if (state == 1) {
                ProtocolVersion version = ProtocolVersion.parse(name);
                // V1 and V2 start no network open. With autoRetry the threshold drops from 2 to 1,
                // so the Bluetooth outcome alone is delivered.
                if (version == ProtocolVersion.V1 || version == ProtocolVersion.V2) {
                    // 自动重试开门：减少等待的结果数
                    if (autoRetry) {
                        resultCounter.adjustThreshold(false);
                    }
                } else if (version == ProtocolVersion.V4) {
                    // 如果配置自动重试开门：则启动网络开门
                    if (autoRetry) {
                        // The MAC comes from the name through IdGenerator, the same way
                        // reportFailure gets it. It is final so the reply callback can use it.
                        final String mac = IdGenerator.generate(name);
                        ServiceFactory.getInstance().openDoorByQRcodeV4(userInfo.getInnerAppUserIdV4(),
                                mac, passId, 14,
                                new ServiceFactory.BooleanCallback() {
                                    @Override
                                    public void onResult(boolean success, String msg) {
                                        Logdeal.D("OpenDoorCallbackAdapter",
                                                "openDoorByQRcodeV4...callback success:" + success
                                                        + ", msg:" + msg);
                                        QDAccessResult result;
                                        // Network success is delivered at once, like a Bluetooth
                                        // OK. A failure is appended at the tail (first = false),
                                        // so a Bluetooth failure counted before or after it still
                                        // holds position 0 and is the one delivered.
                                        if (success) {
                                            result = QDAccessResult.OK;
                                        } else {
                                            result = resultCounter.addResult(false,
                                                    QDAccessResult.ERROR_NETWORK_OPENDOOR_FAILURE);
                                        }
                                        deliverResult(mac, result);
                                        QDAccessResult recordResult;
                                        if (success) {
                                            recordResult = QDAccessResult.OK;
                                        } else {
                                            recordResult = QDAccessResult.ERROR_NETWORK_OPENDOOR_FAILURE;
                                        }
                                        // Step 4 keeps this record apart from the Bluetooth record
                                        // at step 1. The raw outcome is saved whatever the counter
                                        // returned.
                                        saveRecord(mac, passId, 4, recordResult);
                                    }
                                });
                    }
                }
            }

            // 上报蓝牙开门时延
            if (reportEnabled) {
                // Stage timing runs for every success state, including state 1 after any V4
                // request has been started.
                reportBleStep(state);
            }
        } else if (openMode == 2) {
            // 上报wifi时延
            if (reportEnabled) {
                reportWifiStep(state);
            }
        }
    }

    /**
     * 上报蓝牙开门时延
     * @param step 状态
     */
    private void reportBleStep(int step) {
        // Only states 0 through 5 mark a stage; any other state is ignored.
        switch (step) {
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
                startTimeCost(TimeCostType.BLE_SEND_OPENDOOR_COMMAND);
                break;
            case 5:
                startTimeCost(TimeCostType.BLE_RECEIVE_OPENDOOR_RESULT);
                break;
            default:
                break;
        }
    }

    /**
     * 上报wifi开门时延
     * @param step 状态
     */
    private void reportWifiStep(int step) {
        // Wi-Fi has no stage for states 2 and 4, so those and any state outside 0, 1, 3 and 5 are
        // ignored.
        switch (step) {
            case 0:
                startTimeCost(TimeCostType.WIFI_SCAN);
                break;
            case 1:
                startTimeCost(TimeCostType.WIFI_CONNECT);
                break;
            case 3:
                startTimeCost(TimeCostType.WIFI_SEND_OPENDOOR_COMMAND);
                break;
            case 5:
                startTimeCost(TimeCostType.WIFI_RECEIVE_RESULT);
                break;
            default:
                break;
        }
    }

    /**
     * 开门方式转换为上报类型码
     * @param step 开门方式
     * @return 类型码
     */
    private String toDoorTypeCode(int step) {
        // The value passed is a step, not a result: the callers pass openMode 1 or 2, or the
        // network step 4. Any other step gives an empty code.
        String typeCode = "";
        switch (step) {
            case 1:
                typeCode = "0";
                break;
            case 2:
                typeCode = "1";
                break;
            case 3:
                typeCode = "3";
                break;
            case 4:
                typeCode = "14";
                break;
            default:
                break;
        }
        return typeCode;
    }

    /**
     * 异常回调
     *
     * @param state 状态
     * @param errCode 错误码
     * @param name wifi或ble的名称
     */
    private void reportFailure(int state, int errCode, String name) {
        // result stays null for combinations not listed, such as Bluetooth errCode 1 at state 2 or
        // any errCode other than 1, 2 or 4. In that case nothing is delivered, saved or reported.
        QDAccessResult result = null;
        if (openMode == 1) {
            // 错误： 免密开门失败
            if (errCode == 1) {
                // no bluetooth permission
                if (state == 1) {
                    result = QDAccessResult.ERROR_NO_BLUETOOTH_PERMISSION;
                    // A missing permission at state 1 ends this attempt. With autoRetry the
                    // threshold drops to 1 before the result is counted, so this error is
                    // delivered at once.
                    if (autoRetry) {
                        resultCounter.adjustThreshold(false);
                    }
                }
                // 该状态下不回调结果
                else if (state == 2) {
                    result = null;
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
                    // open door failure
                    result = QDAccessResult.ERROR_OPEN_DOOR_FAILURE;
                }
            }
            // 错误：免密开门超时
            else if (errCode == 2) {
                // scan timeout
                if (state == 1) {
                    result = QDAccessResult.ERROR_NO_FIND_DEVICE;

                    // 根据设备状态细分结果
                    if (deviceStatus != null) {
                        // A scan timeout is refined in this order: a found target means the open
                        // itself timed out, then too far, then an unauthorized device. If none
                        // holds, or deviceStatus is null, the result stays no-device-found.
                        if (deviceStatus.isTargetDeviceFound()) {
                            // 按开门超时处理
                            result = QDAccessResult.ERROR_BLE_OPEN_DOOR_TIMEOUT;
                        } else if (deviceStatus.isTooFar()) {
                            // 设备距离太远
                            result = QDAccessResult.ERROR_TOO_FAR_DEVICE;
                        } else if (deviceStatus.hasUnauthorizedDevice()) {
                            // 设备已经发现！
                            // 存在未被授权的！
                            result = QDAccessResult.ERROR_NO_FIND_DEVICE_NOAUTHORIZE;
                        }
                    }
                    // Only a scan that found the target keeps threshold 2 and waits for a second
                    // outcome; any other scan timeout lowers it so this error is delivered alone.
                    // Example: autoRetry with a too-far device gives threshold 1 and count 1, so
                    // the callback gets ERROR_TOO_FAR_DEVICE.
                    if (autoRetry && result != QDAccessResult.ERROR_BLE_OPEN_DOOR_TIMEOUT) {
                        resultCounter.adjustThreshold(false);
                    }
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
                    // open door timeout
                    result = QDAccessResult.ERROR_BLE_OPEN_DOOR_TIMEOUT;
                }
            }
            // ble disconnect failure
            else if (errCode == 4) {
                result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
            }
        } else if (openMode == 2) {
            // open door failure
            if (errCode == 1) {
                // connect failure
                if (state == 3) {
                    result = QDAccessResult.ERROR_CONNECT_WIFI_FAILURE;
                } else {
                    result = QDAccessResult.ERROR_OPEN_DOOR_FAILURE;
                }
            }
            // open door timeout
            else if (errCode == 2) {
                // wifi scan timeout
                if (state == 1) {
                    result = QDAccessResult.ERROR_NO_FIND_DEVICE;

                    // 根据设备状态细分结果
                    if (deviceStatus != null) {
                        if (deviceStatus.isTargetDeviceFound()) {
                            // 按开门超时处理
                            result = QDAccessResult.ERROR_WIFI_OPENDOOR_TIMEOUT;
                        } else if (deviceStatus.isTooFar()) {
                            // 设备距离太远
                            result = QDAccessResult.ERROR_TOO_FAR_DEVICE;
                        } else if (deviceStatus.hasUnauthorizedDevice()) {
                            // 设备已经发现！
                            // 存在未被授权的！
                            result = QDAccessResult.ERROR_NO_FIND_DEVICE_NOAUTHORIZE;
                        }
                    }
                    // The rule is the same as for the Bluetooth scan timeout, with the Wi-Fi open
                    // timeout as the case that is kept. In Wi-Fi mode the threshold starts at 1,
                    // so lowering it gives 0, and a count of 1 still meets it.
                    if (autoRetry && result != QDAccessResult.ERROR_WIFI_OPENDOOR_TIMEOUT) {
                        resultCounter.adjustThreshold(false);
                    }
                }
                // wifi connect timeout
                else if (state == 3) {
                    result = QDAccessResult.ERROR_CONNECT_WIFI_TIMEOUT;
                } else {
                    // open door timeout
                    result = QDAccessResult.ERROR_WIFI_OPENDOOR_TIMEOUT;
                }
            }
            // disconnect failure
            else if (errCode == 4) {
                result = QDAccessResult.ERROR_DISCONNECT_DEVICE_FAILURE;
            }
        }

        // The pass id is passed only for V4 codes. Others pass 0, which makes reportRecord use
        // the outer user id.
        if (result != null) {
            // Sending the error through onOpenDoorResult counts, records and reports it like a
            // result from the listener.
            onOpenDoorResult(IdGenerator.generate(name),
                    ProtocolVersion.parse(name) == ProtocolVersion.V4 ? passId : 0, result);
        }
    }

    /**
     * Collects failure results and releases one once their count reaches the threshold. Both the
     * Bluetooth flow and the network callback add to it, so every access is synchronized.
     */
    class ResultCounter {

        private ArrayList<QDAccessResult> results;
        private int threshold;

        public ResultCounter(int min) {
            results = new ArrayList<QDAccessResult>(min);
            threshold = min;
        }

        synchronized void adjustThreshold(boolean increase) {
            threshold += increase ? 1 : -1;
        }

        /**
         * Head insertion keeps failures from onOpenDoorResult ahead of network failures. Once the
         * count reaches the threshold, every further call also returns the head, and deliverResult
         * drops the repeats. A threshold of 0 or below returns the head on the first call.
         */
        synchronized QDAccessResult addResult(boolean first, QDAccessResult result) {
            if (first) {
                results.add(0, result);
            } else {
                results.add(result);
            }
            return results.size() >= threshold ? results.get(0) : null;
        }
    }

    /**
     * Tracks which record steps have been saved. compareAndSetBit is synchronized, so the check
     * and the set happen as one step. It returns true only on the first call for an index when
     * expect is false and update is true.
     */
    class DuplicateFilter {

        private BitSet bits;

        public DuplicateFilter(int size) {
            bits = new BitSet(size);
        }

        public synchronized boolean compareAndSetBit(int index, boolean expect, boolean update) {
            if (bits.get(index) == expect) {
                bits.set(index, update);
                return true;
            }
            return false;
        }
    }
}
