/*
 * A process-wide BLE scanner for doors. startScan filters on the door service UUID and turns each
 * hit into a ScanResult whose mac comes from IdGenerator applied to the advertised name; results
 * are delivered on the main looper. The scan ends through stopScan, reached by the delayed stop
 * runnable, a scan failure, a new startScan or an explicit call, and stopScan hands onScanStop to
 * the listener of that scan once. Starting a new scan stops the old one first, so the old listener
 * hears onScanStop before the new listener is stored.
 */
package com.welvetec.opendoor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.welvetec.opendoor.bean.ScanResult;
import com.welvetec.task.BleServiceUuids;
import com.welvetec.util.IdGenerator;

import java.util.Collections;

/**
 * 门禁蓝牙扫描：限时扫描门禁服务，逐个报告所见门禁，结束时调用onScanStop；同一时间只有一次扫描。
 */
public class QDBluetoothScanner {

    public interface OnScanListener {
        void onScanResult(ScanResult result);

        void onScanStop();
    }

    /**
     * An eager singleton: scanner, listener and timer are shared, so only one scan and one
     * listener exist at a time.
     */
    private static final QDBluetoothScanner INSTANCE = new QDBluetoothScanner();

    /**
     * Results, timeouts and failures are all handled on the main thread, so these fields are only
     * touched there once a scan is running.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private OnScanListener listener;

    private final Runnable stop = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final android.bluetooth.le.ScanResult result) {
            // This runs on a Bluetooth binder thread and hops to the main looper. listener is read
            // when the runnable runs, so hits posted just before stopScan are dropped once the
            // listener has been cleared.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanResult(new ScanResult(IdGenerator.generate(nameOf(result)),
                                result.getRssi(), result.getDevice().getAddress()));
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan ends like a timeout, through stop, stopScan and then onScanStop; the
            // error code is not passed on.
            handler.post(stop);
        }
    };

    public static QDBluetoothScanner getInstance() {
        return INSTANCE;
    }

    /** The door's advertised name: from its scan record, else the device's name. */
    public static String nameOf(android.bluetooth.le.ScanResult result) {
        // getScanRecord can be null, hence the check. The fallback, BluetoothDevice.getName, may
        // also return null.
        String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        return name != null ? name : result.getDevice().getName();
    }

    /** Scans for durationMs, stopping any scan before; without Bluetooth it stops at once. */
    public void startScan(Context context, long durationMs, OnScanListener listener) {
        // Ends any running scan and notifies its listener before the new listener replaces it.
        stopScan();
        this.listener = listener;
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A missing or disabled adapter leaves scanner null.
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            // With no scanner, the new listener's onScanStop runs at once on the caller's thread,
            // which is the same end signal a timeout gives.
            stopScan();
            return;
        }
        // Only advertisements that carry the door service UUID reach the callback.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(BleServiceUuids.DOOR_SERVICE)).build();
        scanner.startScan(Collections.singletonList(filter),
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback);
        // For example, with durationMs 5000 the stop runs 5 s later unless stopScan runs first and
        // removes it.
        handler.postDelayed(stop, durationMs);
    }

    /** Ends the current scan, if any, and tells its listener. */
    public void stopScan() {
        // Removes the pending stop so that a timer left from this scan cannot end a later one.
        handler.removeCallbacks(stop);
        if (scanner != null) {
            try {
                scanner.stopScan(callback);
            } catch (RuntimeException ignored) {
                // Bluetooth went off: the scan ended with it
            }
            scanner = null;
        }
        // The listener is cleared before it is called, so a startScan made from inside onScanStop
        // keeps the listener it installs, and results still queued are ignored.
        OnScanListener ended = listener;
        listener = null;
        if (ended != null) {
            ended.onScanStop();
        }
    }
}
