/*
 * Broadcasts a non-connectable BLE advertisement from start until stop, whose service data under
 * SERVICE_UUID carries this operation's credential and the user's V4 inner id. start does nothing
 * when there is no adapter or advertiser and swallows a SecurityException; stop acts only when
 * start left an advertiser, so stop before start, or twice, does nothing.
 */
package com.welvetec.task;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;

import com.welvetec.opendoor.Logdeal;
import com.welvetec.opendoor.UserInfo;
import com.welvetec.opendoor.callback.adapter.OpenDoorCallbackAdapter;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 开门广播：开门期间广播用户（V4内部用户ID）与本次凭证，服务数据为[凭证 4字节][用户ID 8字节]。
 */
public class BleAdvertiseTask {

    /**
     * A 16-bit service UUID (fff0) written in the Bluetooth base UUID form.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    private final UserInfo userInfo;
    private final int credential;
    private BluetoothLeAdvertiser advertiser;

    /**
     * The same callback object must be passed to stopAdvertising to identify which advertisement
     * to stop; start failures are only logged.
     */
    private final AdvertiseCallback callback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            Logdeal.D("BleAdvertiseTask", "advertise failed:" + errorCode);
        }
    };

    /** The adapter hears the open-door outcome; the advertisement only accompanies it. */
    public BleAdvertiseTask(UserInfo userInfo, int credential, OpenDoorCallbackAdapter adapter) {
        this.userInfo = userInfo;
        this.credential = credential;
    }

    public void start(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            return;
        }
        // ByteBuffer writes big-endian, so e.g. credential 1 gives bytes 00 00 00 01, followed by
        // the eight bytes of the inner id as a long.
        byte[] data = ByteBuffer.allocate(12).putInt(credential).putLong(userInfo.getInnerAppUserIdV4()).array();
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setConnectable(false).build();
        try {
            advertiser.startAdvertising(settings,
                    new AdvertiseData.Builder().addServiceData(new ParcelUuid(SERVICE_UUID), data).build(), callback);
        } catch (SecurityException e) {
            Logdeal.D("BleAdvertiseTask", "advertise refused:" + e.getMessage());
            // Cleared so that stop does not call the advertiser when advertising never started.
            advertiser = null;
        }
    }

    public void stop() {
        if (advertiser != null) {
            try {
                advertiser.stopAdvertising(callback);
            } catch (SecurityException ignored) {
                // permission withdrawn meanwhile: the system stops it with the app
            }
            advertiser = null;
        }
    }
}
