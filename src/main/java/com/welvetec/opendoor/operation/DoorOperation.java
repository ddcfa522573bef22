/*
 * Drives one BLE door transaction as a timed state machine on the TaskContext handler. execute
 * starts a filtered scan. onDoorSeen takes the first device the DeviceFilter accepts, stops
 * scanning, optionally advertises and connects over GATT. After connection, service discovery and
 * notification setup, send writes the task's request. Each notified reply goes to the DoorTask,
 * which returns bytes to send next, an empty array to keep waiting, or null to finish. A single
 * expiry runnable, re-armed by arm for each stage, turns any stall into a timeout. fail and finish
 * set done, after which post drops every late GATT event. uuids, deviceFilter, serviceFilter and
 * task must be set through Builder.
 */
package com.welvetec.opendoor.operation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import com.welvetec.opendoor.bluetooth.QDBluetoothScanner;
import com.welvetec.opendoor.core.state.StateListener;
import com.welvetec.opendoor.core.task.TaskContext;
import com.welvetec.task.BleAdvertiseTask;
import com.welvetec.task.BleServiceUuids;
import com.welvetec.task.DeviceFilter;
import com.welvetec.task.DoorTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙门禁操作：扫描服务UUID，取第一个目标门禁，（有广播任务时）开始广播，连接GATT，发现门禁服务，
 * 由任务收发命令，最后断开并关闭连接。
 * <p>
 * States (onState(state, errCode, name, extra)): errCode 0 marks a stage begun: 0 scanning,
 * 1 target found (name = advertised name), 2 connecting, 3 discovering services, 4 command sent,
 * 5 result received. errCode 1 (failed) or 2 (timed out) at 1 scan, 3 connect, 4 service
 * discovery, 5 write, 6 read ends the flow; errCode 4 is a failed disconnect.
 */
public class DoorOperation {

    /** Timing used without withTiming: the scan, then each later step, in ms. */
    private static final int SCAN_TIMEOUT = 10000, STEP_TIMEOUT = 5000;

    /**
     * One scan filter is built per UUID, and a device that matches any one of them passes.
     */
    private UUID[] uuids;
    private DeviceFilter deviceFilter;
    private BleAdvertiseTask advertiser;
    private BleServiceUuids serviceFilter;
    private DoorTask task;
    private StateListener callback, stateListener;
    /**
     * Overridden by withTiming; otherwise the scan gets 10000 ms and each later step 5000 ms.
     */
    private int scanTimeout = SCAN_TIMEOUT, stepTimeout = STEP_TIMEOUT;

    private Context context;
    private Handler handler;
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic command;
    private String name;
    /**
     * scanning guards against a second stopScan and against hits after the stop; replied makes
     * stage 5 reported only once; done ends all further event handling.
     */
    private boolean scanning, replied, done;
    /** The stage whose timer runs */
    private int waitState;

    private final Runnable expiry = new Runnable() {
        @Override
        public void run() {
            // At stage 6, while waiting for a reply, the task decides: if onTimeout returns true,
            // the silence counts as completion and finish runs with no error. Otherwise, as at
            // every other stage, a code 2 timeout is reported for the armed stage; for example, no
            // connection within stepTimeout reports (3, 2, name, "timeout").
            if (waitState == 6 && task.onTimeout(name)) {
                finish();
            } else {
                fail(waitState, 2, "timeout");
            }
        }
    };

    public boolean execute(Context context, TaskContext taskContext) {
        this.context = context;
        handler = taskContext.getHandler();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // getSystemService may return null, and no manager means no adapter.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        // Stage 0 is reported before the Bluetooth check, so listeners see scanning begin even
        // when it fails at once at stage 1.
        report(0, 0, null);
        if (scanner == null) {
            // false tells the caller that nothing more will follow; fail has already set done.
            fail(1, 1, "bluetooth off");
            return false;
        }
        List<ScanFilter> filters = new ArrayList<>();
        for (UUID uuid : uuids) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // Armed as stage 1: if no accepted door appears within scanTimeout, expiry reports (1, 2).
        arm(1, scanTimeout);
        try {
            scanner.startScan(filters, settings, scanCallback);
            // scanning is set only after startScan returns, so a start that throws leaves stopScan
            // with nothing to stop.
            scanning = true;
        } catch (SecurityException e) {
            fail(1, 1, e.getMessage());
            return false;
        }
        return true;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Scan callbacks arrive on a binder thread; posting keeps every change of state on the
            // handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDoorSeen(result);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail(1, 1, "scan failed");
                }
            });
        }
    };

    private void onDoorSeen(ScanResult result) {
        String seen = QDBluetoothScanner.nameOf(result);
        // After the first accepted door, scanning is false, so queued hits are ignored. A rejected
        // name or signal is skipped and the scan runs on until it times out.
        if (!scanning || !deviceFilter.accept(seen, result.getRssi())) {
            return;
        }
        // name is stored first, so the stage 1 report and all later reports carry the advertised
        // name.
        name = seen;
        stopScan();
        report(1, 0, null);
        if (advertiser != null) {
            // Advertising runs alongside the connection and is stopped in finish.
            advertiser.start(context);
        }
        report(2, 0, null);
        // Stage 2 is reported, but the timer is armed for state 3, so a connection that never
        // completes reports (3, 2).
        arm(3, stepTimeout);
        BluetoothDevice device = result.getDevice();
        try {
            // From API 23, TRANSPORT_LE forces an LE link; older releases have only the
            // three-argument overload.
            gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                    : device.connectGatt(context, false, gattCallback);
        } catch (SecurityException e) {
            // gatt stays null on this path, so finish has nothing to close.
            fail(3, 1, e.getMessage());
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        // Only a connect event that arrives while awaiting the connection starts
                        // discovery; a repeated connected callback later is ignored.
                        if (waitState == 3) {
                            report(3, 0, null);
                            arm(4, stepTimeout);
                            if (!g.discoverServices()) {
                                fail(4, 1, "discovery refused");
                            }
                        }
                    } else {
                        // A disconnect or a non-success status fails whichever stage is being
                        // timed; for example, a drop while waiting for a reply reports (6, 1,
                        // "disconnected:<status>").
                        fail(waitState, 1, "disconnected:" + status);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    // A failed discovery is treated the same as not finding the door service.
                    BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? serviceFilter.find(g) : null;
                    if (service == null) {
                        fail(4, 1, "no door service");
                        return;
                    }
                    command = service.getCharacteristic(BleServiceUuids.COMMAND);
                    BluetoothGattCharacteristic reply = service.getCharacteristic(BleServiceUuids.REPLY);
                    BluetoothGattDescriptor config = reply.getDescriptor(BleServiceUuids.CONFIG);
                    // Enables notifications locally; if that is refused, stage 4 fails.
                    if (!g.setCharacteristicNotification(reply, true)) {
                        fail(4, 1, "no notification");
                    } else if (config == null) {
                        // Without the descriptor, nothing is written to the door and the request
                        // is sent at once.
                        send(task.request(name));
                    } else {
                        // Writing the descriptor switches notifications on at the door; the
                        // request then waits for onDescriptorWrite.
                        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        if (!g.writeDescriptor(config)) {
                            fail(4, 1, "no notification");
                        }
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // The first request goes out only after the descriptor write succeeds, so
                        // notifications are on before any reply can come.
                        send(task.request(name));
                    } else {
                        fail(4, 1, "no notification");
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            post(g, new Runnable() {
                @Override
                public void run() {
                    // A successful write moves the timer from stage 5 (write) to stage 6 (reply).
                    // The waitState check leaves alone a timer that a reply or a later step has
                    // already re-armed.
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        fail(5, 1, "write failed:" + status);
                    } else if (waitState == 5) {
                        // For example, a replyTimeout of 0 falls back to stepTimeout, which is
                        // 5000 ms by default.
                        arm(6, task.replyTimeout() > 0 ? task.replyTimeout() : stepTimeout);
                    }
                }
            });
        }

        // On Android 13 and later the value arrives as an argument; older releases call the
        // deprecated overload below, which reads it from the characteristic. Both paths lead to
        // onNotified.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            onNotified(g, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onNotified(g, characteristic.getValue());
        }
    };

    private void onNotified(BluetoothGatt g, byte[] value) {
        // Copied on the binder thread, because the characteristic's value can be overwritten by
        // later notifications before the posted runnable runs.
        final byte[] reply = value.clone();
        post(g, new Runnable() {
            @Override
            public void run() {
                // Any reply cancels the pending timer; each branch below either re-arms it or
                // finishes.
                handler.removeCallbacks(expiry);
                // In a multi-message exchange, stage 5 is reported only for the first reply.
                if (!replied) {
                    replied = true;
                    report(5, 0, null);
                }
                byte[] next = task.onReply(name, reply);
                // null ends the exchange successfully, an empty array waits for another reply at
                // stage 6, and any other array is sent, returning the flow to stages 4 and 5.
                if (next == null) {
                    finish();
                } else if (next.length == 0) {
                    arm(6, task.replyTimeout() > 0 ? task.replyTimeout() : stepTimeout);
                } else {
                    send(next);
                }
            }
        });
    }

    /** Runs a GATT event on the operation's handler, unless the flow ended or it is another connection's. */
    private void post(final BluetoothGatt g, final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // done drops events after finish, and g == gatt drops events from any other
                // connection. onDoorSeen assigns gatt on this same thread, so an event posted
                // during connectGatt already sees it.
                if (!done && g == gatt) {
                    event.run();
                }
            }
        });
    }

    private void send(byte[] bytes) {
        // Stage 4 is reported for every outgoing message, and the timer then waits for the write
        // callback as stage 5.
        report(4, 0, null);
        arm(5, stepTimeout);
        command.setValue(bytes);
        // WRITE_TYPE_DEFAULT requests a write response, and that response produces the
        // onCharacteristicWrite which advances the timer.
        command.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(command)) {
            fail(5, 1, "write refused");
        }
    }

    private void arm(int state, int ms) {
        // Removing first keeps a single pending timer, so only the newest stage can expire.
        handler.removeCallbacks(expiry);
        waitState = state;
        handler.postDelayed(expiry, ms);
    }

    private void report(int state, int errCode, String extra) {
        // Both listeners get the same events, and either may be null.
        if (callback != null) {
            callback.onState(state, errCode, name, extra);
        }
        if (stateListener != null) {
            stateListener.onState(state, errCode, name, extra);
        }
    }

    private void fail(int state, int errCode, String extra) {
        // Only the first failure is reported; any failure after done is dropped.
        if (!done) {
            report(state, errCode, extra);
            finish();
        }
    }

    private void stopScan() {
        if (scanning) {
            scanning = false;
            try {
                scanner.stopScan(scanCallback);
            } catch (RuntimeException ignored) {
                // Bluetooth went off: the scan ended with it
            }
        }
    }

    private void finish() {
        // done is set first, so every event posted from here on is dropped by post.
        done = true;
        handler.removeCallbacks(expiry);
        stopScan();
        if (advertiser != null) {
            advertiser.stop();
        }
        if (gatt != null) {
            try {
                // A SecurityException during teardown is reported as errCode 4 for the last timed
                // stage.
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                // This report bypasses fail, so it is delivered even though done is already set.
                report(waitState, 4, e.getMessage());
            }
        }
    }

    public static class Builder {

        /**
         * The builder fills one instance in place, and build returns that same object, so a second
         * build yields the same operation.
         */
        private final DoorOperation operation = new DoorOperation();

        public Builder withUuids(UUID[] uuids) {
            operation.uuids = uuids;
            return this;
        }

        public Builder withDeviceFilter(DeviceFilter deviceFilter) {
            operation.deviceFilter = deviceFilter;
            return this;
        }

        /** May be null: then nothing is advertised. */
        public Builder withAdvertiser(BleAdvertiseTask advertiser) {
            operation.advertiser = advertiser;
            return this;
        }

        public Builder withServiceFilter(BleServiceUuids serviceFilter) {
            operation.serviceFilter = serviceFilter;
            return this;
        }

        public Builder withTask(DoorTask task) {
            operation.task = task;
            return this;
        }

        public Builder withCallback(StateListener callback) {
            operation.callback = callback;
            return this;
        }

        /** The scan's limit, then each later step's, in ms. */
        public Builder withTiming(int scanTimeout, int stepTimeout) {
            // For example, withTiming(15000, 8000) allows 15 s to find a door and 8 s for each
            // later step; stage 6 instead uses the task's replyTimeout when that is positive.
            operation.scanTimeout = scanTimeout;
            operation.stepTimeout = stepTimeout;
            return this;
        }

        public Builder withStateListener(StateListener stateListener) {
            operation.stateListener = stateListener;
            return this;
        }

        public DoorOperation build() {
            return operation;
        }
    }
}
