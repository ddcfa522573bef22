/*
 * Public entry point for opening doors, reading and writing cards, syncing the user's door list
 * and fetching visitor passwords or links. Each local operation takes a copy of the current user
 * from UserInfoManager and asks DeviceRepository for that user's devices. It then wraps the
 * caller's callback in an adapter and hands a task plus device filter to a DoorOperation or
 * WifiOperation, built per call and run on a new TaskContext. Server requests go through
 * ServiceFactory, and their asynchronous results are converted for the caller's callback. The
 * constructor must run first, because it stores the application context and triggers the one-time
 * UserInfoManager setup that these calls read from.
 */
package com.welvetec.opendoor;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.util.Log;

import com.welvetec.task.BleAdvertiseTask;
import com.welvetec.task.BleServiceUuids;
import com.welvetec.task.DeviceFilter;
import com.welvetec.task.IdGenerator;
import com.welvetec.task.OpenDoorTask;
import com.welvetec.task.ReadCardTask;
import com.welvetec.task.StandaloneCardTask;
import com.welvetec.task.TimeoutHandler;
import com.welvetec.task.WriteCardTask;
import com.welvetec.opendoor.repository.DeviceRepository;
import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.bean.QDDataSource;
import com.welvetec.opendoor.bean.QDProjectType;
import com.welvetec.opendoor.bean.DeviceStatus;
import com.welvetec.opendoor.bean.DeviceInfo;
import com.welvetec.opendoor.bean.wifi.WifiConstants;
import com.welvetec.opendoor.bundle.StandaloneCardBundle;
import com.welvetec.opendoor.debug.DebugSwitch;
import com.welvetec.opendoor.operation.DoorOperation;
import com.welvetec.opendoor.operation.WifiOperation;
import com.welvetec.opendoor.callback.ICheckProjectTypeCallback;
import com.welvetec.opendoor.callback.IGetVisitorInfoCallback;
import com.welvetec.opendoor.callback.IOpenDoorCallback;
import com.welvetec.opendoor.callback.IReadCardCallback;
import com.welvetec.opendoor.callback.IStandaloneCardCallback;
import com.welvetec.opendoor.callback.IWriteCardCallback;
import com.welvetec.opendoor.callback.adapter.OpenDoorCallbackAdapter;
import com.welvetec.opendoor.callback.adapter.ReadCardCallbackAdapter;
import com.welvetec.opendoor.callback.adapter.StandaloneCardCallbackAdapter;
import com.welvetec.opendoor.callback.adapter.WriteCardCallbackAdapter;
import com.welvetec.opendoor.core.state.StateListener;
import com.welvetec.opendoor.core.task.TaskContext;
import com.welvetec.opendoor.util.BuildInfo;
import com.welvetec.opendoor.util.DeviceSupportChecker;
import com.welvetec.opendoor.module.http.ServiceFactory;
import com.welvetec.opendoor.module.http.api.ServerConfig;
import com.welvetec.statistics.StatisticsHelper.TimeCostType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK入口类
 */
public class OpenDoorManager {

    private static final String TAG = "OpenDoorManager";

    /**
     * 信号强度基准值
     */
    private static final int DEFAULT_RSSI = -80;

    /**
     * Property keys passed to BuildInfo.getBuildProperty by getSDKVersion and getSDKBuildNo.
     */
    private static final String KEY_SDK_VERSION = "SDK_VERSION", KEY_SDK_BUILDNO = "BUILD_NO";

    /**
     * Set while a syncDeviceFromServer request is in flight. compareAndSet lets only one request
     * start, and only that request's callback clears the flag, so further syncs return at once
     * until the callback runs.
     */
    private final AtomicBoolean mSyncDataLock = new AtomicBoolean(false);

    private Context mContext;

    public OpenDoorManager(Context context) {
        // Storing getApplicationContext() instead of the argument means an Activity passed here is
        // not retained by this manager or by AppContextHolder.
        mContext = context.getApplicationContext();
        AppContextHolder.sContext = context.getApplicationContext();
        // UserInfoManager.init does its setup only on its first call, so creating more managers
        // does not reload the cached user.
        UserInfoManager.getInstance().init(context);
    }

    /**
     * 是否支持Ble功能
     */
    private boolean supportBLE() {
        // Checks only the system feature flag; it does not check whether Bluetooth is switched on.
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 是否支持Ble广播
     */
    private boolean supportBLEAdvertiser() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Advertising needs a default adapter, API 21 or later, and multi-advertisement support.
        // The short-circuit order keeps isMultipleAdvertisementSupported from being called on a
        // null adapter or an older platform.
        return adapter != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && adapter.isMultipleAdvertisementSupported();
    }

    /**
     * 是否开启调试日志
     *
     * @param enable
     */
    public void debugLog(boolean enable) {
        // 记录Logdeal日志
        Logdeal.setSwitch(enable);
        // Both logging switches move together: Logdeal's static OPEN flag and DebugSwitch.
        DebugSwitch.setEnabled(enable);
    }

    /**
     * 获取 SDK Version
     */
    public String getSDKVersion(){
        return BuildInfo.getBuildProperty(mContext, KEY_SDK_VERSION);
    }

    /**
     * 获取 SDK BuildNo
     */
    public String getSDKBuildNo(){
        return BuildInfo.getBuildProperty(mContext, KEY_SDK_BUILDNO);
    }

    /**
     * 已废弃，空实现
     */
    @Deprecated
    public void init(List<String> roomList, String outerAppUserId) {
    }

    /**
     * 获取服务器同步门禁信息
     */
    public void syncDeviceFromServer(String outerAppUserId, List<String> roomList) {
        // 无效用户ID
        if (outerAppUserId == null || outerAppUserId.matches("(-1|\\s*)")) {
            // String.matches needs a whole-string match, so this rejects null, "-1", "" and
            // whitespace-only ids such as "  ", but accepts "-12" or "1".
            return;
        }
        // 重复请求
        if (!mSyncDataLock.compareAndSet(false, true)) {
            // A second call while a request is pending is dropped silently, even when it is for a
            // different user id.
            return;
        }
        DeviceRepository.getInstance().clearDevices(outerAppUserId);
        // 设置用户信息
        UserInfo userInfo = new UserInfo(outerAppUserId, roomList);
        // setUserInfo ignores a record whose outer id equals the stored one. Re-syncing the same
        // user therefore keeps the stored inner ids and does not apply the new room list; a
        // different id replaces and persists the whole record.
        UserInfoManager.getInstance().setUserInfo(userInfo);
        // 获取门禁信息
        ServiceFactory.getInstance().getUserCanOpenDoorList(outerAppUserId, new ServiceFactory.BooleanCallback() {
            @Override
            public void onResult(boolean result, String msg) {
                // Cleared whatever the result, which lets the next sync call through.
                mSyncDataLock.set(false);
                Logdeal.D(TAG, "syncDeviceFromServer...result:" + result);
            }
        });
    }

    /**
     * 切换SDK Host
     */
    public void setSDKHost(Host host) {
        // Host转换
        ServerConfig.Environment env = null;
        // A null host throws NullPointerException at this switch. For DEV, QA and API, env is
        // always set, and debug logging ends up on for DEV and QA and off for API.
        switch (host) {
            case DEV:
                env = ServerConfig.Environment.DEV;
                break;
            case QA:
                env = ServerConfig.Environment.QA;
                break;
            case API:
                env = ServerConfig.Environment.API;
                break;
        }
        // 根据Host设置debugLog
        debugLog(host != Host.API);
        ServiceFactory.getInstance().dispatch(env);
    }

    /**
     * 开门
     *
     * @param openDoorCallback 开门结果的异步回调
     */
    public void openDoor(IOpenDoorCallback openDoorCallback) {
        // JELLY_BEAN_MR1 is API 17, so BLE is used on API 18 or later when the device reports the
        // BLE feature. Anything else, including API 17 and below, goes to Wi-Fi. This matches the
        // API 18 requirement on bleOpenDoor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && supportBLE()) {
            bleOpenDoor(openDoorCallback);
        } else {
            wifiOpenDoor(openDoorCallback);
        }
    }

    /**
     * 蓝牙开门
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void bleOpenDoor(IOpenDoorCallback callback) {
        // 获取锁列表
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoCopy();
        // Every local operation here uses the same query: the copied user's outer id, DEFAULT_RSSI
        // (-80) and 0.
        List<DeviceInfo> deviceList = DeviceRepository.getInstance().getDevices(userInfo.getOuterAppUserId(), DEFAULT_RSSI, 0);
        // With no devices nothing is scanned. The callback gets ERROR_BLEDEVICE_NULL with an empty
        // string first; with a null callback the failure is silent.
        if (deviceList.isEmpty()) {
            if (callback != null) {
                callback.onOpenDoorResult("", QDAccessResult.ERROR_BLEDEVICE_NULL);
            }
            return;
        }
        Logdeal.D(TAG, "bleOpenDoor...userInfo:" + userInfo + "\ndeviceList:" + deviceList);
        // The same DeviceStatus instance goes to the callback adapter and to the DeviceFilter, so
        // both work on one per-attempt status object.
        final DeviceStatus deviceStatus = new DeviceStatus();
        // This one generated credential is given to the callback adapter, the advertise task and
        // the OpenDoorTask, so all three use the same value for this attempt. The BLE path passes
        // 1 as the first adapter and task argument, where Wi-Fi passes 2 and the QR code path
        // passes 3.
        final int credential = IdGenerator.generate();
        // 是否验证软加密
        final boolean verifySoftEncryption = DeviceSupportChecker.isSupported(mContext);
        // 构建开门任务回调适配器
        final OpenDoorCallbackAdapter openDoorCallbackAdapter = new OpenDoorCallbackAdapter(1, userInfo, credential,
                verifySoftEncryption, true, true, deviceStatus, callback);
        // 构建广播任务
        BleAdvertiseTask advertiseTask = supportBLEAdvertiser() ? new BleAdvertiseTask(userInfo, credential, openDoorCallbackAdapter) : null;
        // 构建开门任务
        DoorOperation doorOperation = new DoorOperation.Builder()
                .withUuids(new UUID[]{BleServiceUuids.DOOR_SERVICE, BleAdvertiseTask.SERVICE_UUID})
                .withDeviceFilter(new DeviceFilter(deviceList, deviceStatus))
                .withAdvertiser(advertiseTask)
                .withServiceFilter(new BleServiceUuids())
                .withTask(new OpenDoorTask(1, userInfo, credential, deviceList, openDoorCallbackAdapter))
                .withCallback(openDoorCallbackAdapter).build();
        // The operation scans for both the door service UUID and the advertise service UUID, and
        // receives a null advertiser when supportBLEAdvertiser() is false. Each call creates its
        // own TaskContext.
        TaskContext executor = new TaskContext();
        // 执行开门
        boolean started = doorOperation.execute(mContext, executor);
        // execute's boolean is only logged; openDoor returns nothing to its caller.
        Log.d(TAG, "bleOpenDoor...start result:" + started);
    }

    /**
     * Wifi开门
     */
    public void wifiOpenDoor(IOpenDoorCallback callback) {
        // 获取锁列表
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoCopy();
        // Public, so callers may take the Wi-Fi path directly even on BLE-capable phones. It uses
        // the same device query and empty-list handling as the BLE path.
        List<DeviceInfo> deviceList = DeviceRepository.getInstance().getDevices(userInfo.getOuterAppUserId(), DEFAULT_RSSI, 0);
        if (deviceList.isEmpty()) {
            if (callback != null) {
                callback.onOpenDoorResult("", QDAccessResult.ERROR_BLEDEVICE_NULL);
            }
            return;
        }

        Logdeal.D(TAG, "wifiOpenDoor...userInfo:" + userInfo + "\ndeviceList:" + deviceList);
        // Wi-Fi attempts use credential 0 and turn off soft-encryption verification, unlike the
        // BLE path, which generates a credential and asks DeviceSupportChecker.
        final DeviceStatus deviceStatus = new DeviceStatus();
        // 构建开门任务回调适配器
        final OpenDoorCallbackAdapter openDoorCallbackAdapter = new OpenDoorCallbackAdapter(2, userInfo, 0,
                false, true, true, deviceStatus, callback);
        // 构建开门任务
        OpenDoorTask openDoorTask = new OpenDoorTask(2, userInfo, 0, deviceList, openDoorCallbackAdapter);
        // 构建Wifi开门控制器
        WifiOperation wifiOperation = new WifiOperation.Builder()
                .withSsidRegex("^QD[_A-Z].+").withSsidPrefix(WifiConstants.SSID_PREFIX)
                .withJoinTimeout(10000).withDeviceFilter(new DeviceFilter(deviceList, deviceStatus))
                .withTask(openDoorTask)
                .withTimeoutHandler(new TimeoutHandler(15000, 15000, openDoorTask, openDoorCallbackAdapter))
                .withCallback(openDoorCallbackAdapter).build();
        // Network names are matched against "^QD[_A-Z].+": "QD", then an underscore or capital
        // letter, then at least one more character. So "QD_X1" passes, while "QDa1" and "QD_" do
        // not. The join timeout is 10000, and the TimeoutHandler gets two 15000 values together
        // with both the task and the adapter.
        TaskContext executor = new TaskContext();
        // 执行开门
        boolean started = wifiOperation.execute(mContext, executor);
        // As on the BLE path, the start result is only logged.
        Log.d(TAG, "wifiOpenDoor...start result:" + started);
    }

    /**
     * 读卡
     *
     * @param timeout 读卡超时时长
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void readCard(int timeout, IReadCardCallback callback) {
        // 获取锁列表
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoCopy();
        // The device list comes from the same query, so readCard finds devices only if the
        // repository holds some for the current outer id.
        List<DeviceInfo> deviceList = DeviceRepository.getInstance().getDevices(userInfo.getOuterAppUserId(), DEFAULT_RSSI, 0);
        if (deviceList.isEmpty()) {
            if (callback != null) {
                // Unlike the open-door failure, the result code comes first here and the empty
                // string second.
                callback.onReadCardResult(QDAccessResult.ERROR_BLEDEVICE_NULL, "");
            }
            return;
        }

        Logdeal.D(TAG, "readCard...userInfo:" + userInfo + "\ndeviceList:" + deviceList);
        final DeviceStatus deviceStatus = new DeviceStatus();
        final ReadCardCallbackAdapter readCardCallbackAdapter = new ReadCardCallbackAdapter(userInfo, true, callback);
        // 构建读卡任务
        DoorOperation doorOperation = new DoorOperation.Builder()
                .withTiming(timeout, timeout / 2)
                .withUuids(new UUID[]{BleServiceUuids.DOOR_SERVICE})
                .withDeviceFilter(new DeviceFilter(deviceList, deviceStatus))
                .withServiceFilter(new BleServiceUuids())
                .withTask(new ReadCardTask(readCardCallbackAdapter))
                .withCallback(readCardCallbackAdapter).build();
        // withTiming received timeout and timeout / 2 with integer division, so 10000 gives 10000
        // and 5000, and 1 gives 1 and 0. Only the door service UUID is scanned for, and no
        // advertiser is set.
        TaskContext executor = new TaskContext();
        // 执行读卡
        boolean started = doorOperation.execute(mContext, executor);
        Log.d(TAG, "readCard...start result:" + started);
    }

    /**
     * 写卡
     *
     * @param cardConfig 卡信息
     * @param timeout    写卡超时时长
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void writeCard(HashMap<String, String> cardConfig, int timeout, IWriteCardCallback callback) {
        // 获取锁列表
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoCopy();
        List<DeviceInfo> deviceList = DeviceRepository.getInstance().getDevices(userInfo.getOuterAppUserId(), DEFAULT_RSSI, 0);
        if (deviceList.isEmpty()) {
            if (callback != null) {
                // The empty-list failure goes to onWriteCardAck, with the code first.
                callback.onWriteCardAck(QDAccessResult.ERROR_BLEDEVICE_NULL, "");
            }
            return;
        }

        Logdeal.D(TAG, "writeCard...userInfo:" + userInfo + "\ndeviceList:" + deviceList);
        final DeviceStatus deviceStatus = new DeviceStatus();
        final WriteCardCallbackAdapter writeCardCallbackAdapter = new WriteCardCallbackAdapter(userInfo, true, callback);
        // 构建写卡任务
        DoorOperation doorOperation = new DoorOperation.Builder()
                .withTiming(timeout, timeout)
                .withUuids(new UUID[]{BleServiceUuids.DOOR_SERVICE})
                .withDeviceFilter(new DeviceFilter(deviceList, deviceStatus))
                .withServiceFilter(new BleServiceUuids())
                .withTask(new WriteCardTask(cardConfig, timeout, writeCardCallbackAdapter))
                .withCallback(writeCardCallbackAdapter).build();
        // Both timing values equal timeout, and WriteCardTask also receives timeout together with
        // the card map.
        TaskContext executor = new TaskContext();
        // 执行写卡
        boolean started = doorOperation.execute(mContext, executor);
        Log.d(TAG, "writeCard...start result:" + started);
    }

    /**
     * 取消writeCard命令
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void cancelWriteCard() {
        // 获取锁列表
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoCopy();
        // There is no empty-list check here; an empty list still goes into the DeviceFilter and
        // the operation is started.
        List<DeviceInfo> deviceList = DeviceRepository.getInstance().getDevices(userInfo.getOuterAppUserId(), DEFAULT_RSSI, 0);

        Logdeal.D(TAG, "cancelWriteCard...userInfo:" + userInfo + "\ndeviceList:" + deviceList);
        // 构建取消写卡任务
        DoorOperation doorOperation = new DoorOperation.Builder()
                .withUuids(new UUID[]{BleServiceUuids.DOOR_SERVICE})
                .withDeviceFilter(new DeviceFilter(deviceList, null))
                .withServiceFilter(new BleServiceUuids())
                .withTask(new WriteCardTask(null))
                .withStateListener(new StateListener() {
                    @Override
                    public void onState(int state, int errCode, String name, String extra) {
                        // The name argument is not included in the logged text.
                        Log.d(TAG, String.format("cancelWriteCard_onState...state:%d, code:%d, msg:%s", state, errCode, extra));
                    }
                }).build();
        // No callback adapter is set, so the caller gets no outcome for the cancel, only these log
        // lines. The filter has a null DeviceStatus, and the task is the single-argument
        // WriteCardTask built with null.
        TaskContext executor = new TaskContext();
        // 执行取消写卡
        boolean started = doorOperation.execute(mContext, executor);
        Log.d(TAG, "cancelWriteCard...start result:" + started);
    }

    /**
     * 独立卡操作
     */
    @Deprecated
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void executeStandaloneCard(StandaloneCardBundle bundle, IStandaloneCardCallback callback) {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoCopy();
        // A one-entry list is built from the bundle's MAC with DEFAULT_RSSI and 0 instead of
        // reading DeviceRepository, so no synced device list is consulted and there is no
        // empty-list check.
        List<DeviceInfo> deviceList = new ArrayList<>(1);
        deviceList.add(new DeviceInfo(bundle.getMac(), DEFAULT_RSSI, 0));

        Logdeal.D(TAG, "executeStandaloneCard...userInfo:" + userInfo + "\ndeviceList:" + deviceList);
        final DeviceStatus deviceStatus = new DeviceStatus();
        final StandaloneCardCallbackAdapter standaloneCardCallbackAdapter = new StandaloneCardCallbackAdapter(bundle, callback);
        // 构建独立卡任务
        DoorOperation doorOperation = new DoorOperation.Builder()
                .withUuids(new UUID[]{BleServiceUuids.DOOR_SERVICE})
                .withDeviceFilter(new DeviceFilter(deviceList, deviceStatus))
                .withServiceFilter(new BleServiceUuids())
                .withTask(new StandaloneCardTask(bundle, standaloneCardCallbackAdapter))
                .withCallback(standaloneCardCallbackAdapter).build();
        TaskContext executor = new TaskContext();
        // 执行独立卡任务
        boolean started = doorOperation.execute(mContext, executor);
        Log.d(TAG, "executeStandaloneCard...start result:" + started);
    }

    /**
     * 扫描二维码开门
     *
     * @param qrcode
     * @param callback 必须为IOpenDoorCallback
     */
    public void openDoorByQRcode(String qrcode, IOpenDoorCallback callback) {
        if (qrcode == null || !qrcode.matches("^https://.*/qdh-cloud-web/qdh-wx-mp/sentry/oauthBind\\?mac=[A-Z\\d]{12}")) {  // 二维码不合法
            if (callback != null) {
                callback.onOpenDoorResult("", QDAccessResult.ERROR_INVALID_QRCODE);
            }
            return;
        }
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfoCopy();
        // Passes 3 as the first argument, credential 0 and a null DeviceStatus; this path builds
        // no device filter.
        final OpenDoorCallbackAdapter callbackAdapter = new OpenDoorCallbackAdapter(3, userInfo, 0,
                false, true, true, null, callback);
        callbackAdapter.startTimeCost(TimeCostType.SCAN_QRCODE_OPENDOOR);
        // Takes everything after the first "mac=". For "…?mac=A1B2C3D4E5F6" that yields
        // "A1B2C3D4E5F6".
        final String mac = qrcode.substring(qrcode.indexOf("mac=") + 4);

        Logdeal.D(TAG, "openDoorByQRcode...mac:" + mac + ",innerUserId:" + userInfo.getInnerAppUserIdV4());
        // A fresh credential is sent with the V4 inner id. getUserInfoCopy gives no fallback for
        // that id, so it is 0 until setInnerAppUserIdV4 stores a value.
        final int credential = IdGenerator.generate();
        ServiceFactory.getInstance().openDoorByQRcodeV4(userInfo.getInnerAppUserIdV4(), mac, credential,
                3, new ServiceFactory.BooleanCallback() {
            @Override
            public void onResult(boolean result, String msg) {
                Logdeal.D(TAG, "openDoorByQRcode...success:" + result + ",msg:" + msg);
                // The server's boolean becomes OK or ERROR_QRCODE_OPENDOOR_FAILURE, and msg is
                // only logged.
                QDAccessResult accessResult = result ? QDAccessResult.OK : QDAccessResult.ERROR_QRCODE_OPENDOOR_FAILURE;
                // The result goes through the adapter, which started the timer above, with the
                // parsed mac and this credential rather than directly to the caller's callback.
                callbackAdapter.onOpenDoorResult(mac, credential, accessResult);
            }
        });
    }

    /**
     * 获取项目类型
     */
    public void checkProjectType(String outerAppUserId, final ICheckProjectTypeCallback callback) {
        // 返回参数在callback.onResult(Integer code, String msg)中，可直接调用QDProjectType.parseCode(Integer)转为枚举值
        ServiceFactory.getInstance().checkProjectTypeV4(outerAppUserId, new ServiceFactory.ResultCallback<Integer>() {
            @Override
            public void onResult(Integer result, String msg) {
                if (callback != null) {
                    // The server's Integer code is converted by QDProjectType.parseCode; with a
                    // null callback the result is dropped.
                    callback.onResult(QDProjectType.parseCode(result));
                }
            }
        });
    }

    /**
     * 获取访客密码
     */
    public void getVisitorPassword(String outerAppUserId, String roomId, int validNum, long begin, long end, String visitReason, final IGetVisitorInfoCallback callback) {
        // begin and end are divided by 1000 with integer truncation before sending, so 5999
        // becomes 5.
        ServiceFactory.getInstance().getVisitorPassword(outerAppUserId, roomId, validNum, begin / 1000, end / 1000, visitReason, new ServiceFactory.ResultCallback<String>() {
            @Override
            public void onResult(String result, String msg) {
                if (callback != null) {
                    // The password is the second argument, always labelled QC202, with a null
                    // link.
                    callback.onResult(QDProjectType.QC202, result, null, msg);
                }
            }
        });
    }

    /**
     * 获取访客链接
     */
    public void getVisitorLinkUrl(String outerAppUserId, final String roomId, final int validNum, final long begin, final long end, final String visitReason, final QDDataSource dataSource, final IGetVisitorInfoCallback callback) {
        // Two-step request: the outer id is first resolved to an inner V4 id, then the long
        // overload is called with the other arguments unchanged.
        ServiceFactory.getInstance().getInnerUserIdV4(outerAppUserId, new ServiceFactory.ResultCallback<Long>() {
            @Override
            public void onResult(Long result, String msg) {
                if (result != null) {
                    getVisitorLinkUrl(result, roomId, validNum, begin, end, visitReason, dataSource, callback);
                } else {
                    if (callback != null) {
                        // A null inner id ends the chain: the caller gets QC204, no password or
                        // link, and the server message.
                        callback.onResult(QDProjectType.QC204, null, null, msg);
                    }
                }
            }
        });
    }

    /**
     * 获取访客链接
     */
    public void getVisitorLinkUrl(long innerAppUserId, String roomId, int validNum, long begin, long end, String visitReason, QDDataSource dataSource, final IGetVisitorInfoCallback callback) {
        // Unlike the password and union calls, begin and end are sent without dividing by 1000.
        // dataSource must be non-null, because getTag() is called on it directly.
        ServiceFactory.getInstance().getVisitorLinkUrlV4(roomId, innerAppUserId, validNum, begin, end, visitReason, dataSource.getTag(), new ServiceFactory.ResultCallback<String>() {
            @Override
            public void onResult(String result, String msg) {
                if (callback != null) {
                    // The link is the third argument and the password slot is null.
                    callback.onResult(QDProjectType.QC204, null, result, msg);
                }
            }
        });
    }

    /**
     * 获取访客联合信息，包括密码和链接
     */
    public void getVisitorUnionInfo(String outerAppUserId, final String roomId, final int validNum, final long begin, final long end, final String visitReason, final IGetVisitorInfoCallback callback) {
        // Uses the same /1000 truncation as getVisitorPassword. The project type comes from
        // parseCode on the server's code, and password and link are passed on as received.
        ServiceFactory.getInstance().getVisitorInfoV4(outerAppUserId, roomId, validNum, begin / 1000, end / 1000, visitReason,
                new ServiceFactory.DoorInfoCallback() {
                    @Override
                    public void onResult(Integer result, String password, String link, String msg) {
                        if (callback != null) {
                            callback.onResult(QDProjectType.parseCode(result), password, link, msg);
                        }
                    }
                });
    }
}
