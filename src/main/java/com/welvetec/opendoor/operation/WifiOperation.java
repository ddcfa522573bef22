/*
 * Opens a door over Wi-Fi in stages on the TaskContext handler: execute registers for scan results
 * and scans under a timeout, the first result passing the prefix, regex and DeviceFilter becomes
 * the door, join adds and enables its open network, and a handler poll waits until the phone sits
 * on that SSID with a DHCP gateway. A worker thread trades length-prefixed messages with the
 * gateway and hands each reply to the handler, where OpenDoorTask picks the next message, which
 * outbox carries back to the worker. finish runs once however the operation ends and undoes the
 * receiver, the join poll, the socket and the added network.
 */
package com.welvetec.opendoor.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

import com.welvetec.opendoor.bean.wifi.WifiConstants;
import com.welvetec.opendoor.core.state.StateListener;
import com.welvetec.opendoor.core.task.TaskContext;
import com.welvetec.task.DeviceFilter;
import com.welvetec.task.OpenDoorTask;
import com.welvetec.task.TimeoutHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Wifi门禁操作：扫描符合规则的SSID，取第一个目标门禁，加入其网络，再向该网络的网关
 * （DhcpInfo.gateway，端口WifiConstants.PORT）发送开门命令。
 * <p>
 * States as DoorOperation's: 0 scanning, 1 door found (name = SSID), 2 joining its network,
 * 3 joined, 4 command sent, 5 result received; errCode 1 or 2 at 1 scan, 3 join/connect, 6 read.
 * The TimeoutHandler bounds the scan and the exchange, withJoinTimeout the join.
 */
public class WifiOperation {

    /** How often the join is checked, in ms */
    private static final int JOIN_POLL = 200;
    /**
     * Sentinel compared by identity, so only this very array ends the worker loop; an empty array
     * returned by OpenDoorTask is a different object and goes through the loop as a message.
     */
    private static final byte[] END = new byte[0];

    private String ssidRegex, ssidPrefix;
    private int joinTimeout;
    private DeviceFilter deviceFilter;
    private OpenDoorTask task;
    private TimeoutHandler timeoutHandler;
    private StateListener callback;

    private Context context;
    private TaskContext taskContext;
    private Handler handler;
    private WifiManager wifiManager;
    private String ssid;
    private int networkId = -1;
    private long joinDeadline;
    /**
     * Set on the worker thread and read by finish on the handler thread, hence volatile; it stays
     * null until the worker starts.
     */
    private volatile Socket socket;
    /**
     * Set only by finish; the scan, join poll and worker callbacks test it, so anything arriving
     * after the end is dropped.
     */
    private boolean done;
    private final LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<>();

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            onScanResults();
        }
    };

    public boolean execute(Context context, TaskContext taskContext) {
        this.context = context.getApplicationContext();
        this.taskContext = taskContext;
        handler = taskContext.getHandler();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        report(0, 0, null);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            fail(1, 1, "wifi off");
            return false;
        }
        this.context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Timeout 1 bounds the scan; on expiry finish ends everything without a state report from
        // this class, and choosing a door stops it.
        timeoutHandler.watch(1, null, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        if (!wifiManager.startScan()) {
            // Scans are throttled; the last results may already show the door.
            onScanResults();
        }
        return true;
    }

    private void onScanResults() {
        // A chosen ssid means a join is under way, so a later broadcast must not start a second
        // one.
        if (done || ssid != null) {
            return;
        }
        for (ScanResult result : wifiManager.getScanResults()) {
            String seen = result.SSID;
            // The first result is taken that starts with the prefix, matches the whole regex
            // (String.matches) and passes the filter with its signal level.
            if (seen != null && seen.startsWith(ssidPrefix) && seen.matches(ssidRegex)
                    && deviceFilter.accept(seen, result.level)) {
                ssid = seen;
                timeoutHandler.stop();
                report(1, 0, null);
                join();
                return;
            }
        }
    }

    private void join() {
        report(2, 0, null);
        WifiConfiguration config = new WifiConfiguration();
        // The SSID goes in double quotes, as WifiConfiguration expects; KeyMgmt.NONE configures it
        // as an open network without a password.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        networkId = wifiManager.addNetwork(config);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            fail(3, 1, "join refused");
            return;
        }
        // Uptime base, so clock changes don't move the deadline; e.g. joinTimeout 10000 allows
        // about 50 polls of 200 ms.
        joinDeadline = SystemClock.uptimeMillis() + joinTimeout;
        handler.post(checkJoined);
    }

    private final Runnable checkJoined = new Runnable() {
        @Override
        public void run() {
            if (done) {
                return;
            }
            String current = wifiManager.getConnectionInfo() == null ? null : wifiManager.getConnectionInfo().getSSID();
            int gateway = wifiManager.getDhcpInfo() == null ? 0 : wifiManager.getDhcpInfo().gateway;
            // Both are needed: the SSID can match before DHCP has assigned an address, and a
            // gateway of 0 leaves nothing to connect to.
            if (("\"" + ssid + "\"").equals(current) && gateway != 0) {
                report(3, 0, null);
                exchange(gateway);
            } else if (SystemClock.uptimeMillis() >= joinDeadline) {
                fail(3, 2, "timeout");
            } else {
                handler.postDelayed(this, JOIN_POLL);
            }
        }
    };

    /** Sends the task's commands to the gateway and hands each reply back on the handler. */
    private void exchange(int gateway) {
        // DhcpInfo holds the address little-endian: the lowest byte is the first part.
        final byte[] address = {(byte) gateway, (byte) (gateway >> 8), (byte) (gateway >> 16), (byte) (gateway >> 24)};
        outbox.add(task.request(ssid));
        timeoutHandler.watch(6, ssid, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        taskContext.execute(new Runnable() {
            @Override
            public void run() {
                try (Socket s = new Socket()) {
                    socket = s;
                    // E.g. a gateway int of 0x0101A8C0 gives address bytes C0 A8 01 01, that is
                    // 192.168.1.1.
                    s.connect(new InetSocketAddress(InetAddress.getByAddress(address), WifiConstants.PORT));
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    // Strict request-reply rounds: the next take follows only after the reply was
                    // handed to the handler and OpenDoorTask answered it.
                    for (byte[] next = outbox.take(); next != END; next = outbox.take()) {
                        // A zero-length message sends nothing but still waits for one more reply.
                        if (next.length > 0) {
                            // The frame is a 2-byte big-endian length then the bytes, e.g. a
                            // 5-byte message goes out as 00 05 plus five bytes; replies use the
                            // same framing.
                            out.writeShort(next.length);
                            out.write(next);
                            out.flush();
                            post(4, null);
                        }
                        byte[] reply = new byte[in.readUnsignedShort()];
                        in.readFully(reply);
                        post(5, reply);
                    }
                } catch (IOException | InterruptedException e) {
                    // A connect, read or write failure, or an interrupt in take, ends as state 6;
                    // when finish caused it by closing the socket, done makes post drop it.
                    post(6, null);
                }
            }
        });
    }

    /** From the I/O thread: a stage (4 sent, 5 with the reply, 6 broken) handled on the handler. */
    private void post(final int state, final byte[] reply) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                if (state == 6) {
                    fail(6, 1, "connection lost");
                } else if (state == 4) {
                    report(4, 0, null);
                } else {
                    report(5, 0, null);
                    byte[] next = task.onReply(ssid, reply);
                    // A null answer ends the exchange: END lets the worker leave its loop and
                    // finish releases the rest.
                    outbox.add(next == null ? END : next);
                    if (next == null) {
                        finish();
                    }
                }
            }
        });
    }

    private void report(int state, int errCode, String extra) {
        callback.onState(state, errCode, ssid, extra);
    }

    private void fail(int state, int errCode, String extra) {
        if (!done) {
            report(state, errCode, extra);
            finish();
        }
    }

    private void finish() {
        if (done) {
            return;
        }
        done = true;
        timeoutHandler.stop();
        handler.removeCallbacks(checkJoined);
        // Wakes the worker if it is blocked in take so it can leave its loop.
        outbox.add(END);
        try {
            context.unregisterReceiver(scanReceiver);
        } catch (IllegalArgumentException ignored) {
            // not registered: Wi-Fi was off
        }
        try {
            if (socket != null) {
                // Closing unblocks a worker waiting on the socket; the resulting IOException
                // reaches post, which ignores it because done is set.
                socket.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        if (networkId != -1) {
            wifiManager.removeNetwork(networkId);
        }
    }

    public static class Builder {

        private final WifiOperation operation = new WifiOperation();

        public Builder withSsidRegex(String ssidRegex) {
            operation.ssidRegex = ssidRegex;
            return this;
        }

        /** The prefix every door SSID starts with. */
        public Builder withSsidPrefix(String ssidPrefix) {
            operation.ssidPrefix = ssidPrefix;
            return this;
        }

        /** How long joining the door's network may take, in ms. */
        public Builder withJoinTimeout(int joinTimeout) {
            operation.joinTimeout = joinTimeout;
            return this;
        }

        public Builder withDeviceFilter(DeviceFilter deviceFilter) {
            operation.deviceFilter = deviceFilter;
            return this;
        }

        public Builder withTask(OpenDoorTask task) {
            operation.task = task;
            return this;
        }

        public Builder withTimeoutHandler(TimeoutHandler timeoutHandler) {
            operation.timeoutHandler = timeoutHandler;
            return this;
        }

        public Builder withCallback(StateListener callback) {
            operation.callback = callback;
            return this;
        }

        /**
         * Returns the instance the setters wrote to, so a second build gives the same object; an
         * unset joinTimeout stays 0, so the join fails at its first unsuccessful poll.
         */
        public WifiOperation build() {
            return operation;
        }
    }
}
