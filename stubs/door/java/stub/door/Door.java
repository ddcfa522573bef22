/*
 * Stand-in for the door controller device (see the class comment below): it plays the door on
 * Robolectric's Bluetooth and Wi-Fi shadows for tests and runs.
 */
package stub.door;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;

import com.welvetec.opendoor.bean.protocol.ProtocolVersion;
import com.welvetec.opendoor.bean.wifi.WifiConstants;
import com.welvetec.task.BleServiceUuids;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stands in for the door controller device. It plays the door on Robolectric's Bluetooth and
 * Wi-Fi shadows and speaks the command protocol documented in com.welvetec.task.BleServiceUuids,
 * framing its replies itself. Its name follows the rule documented in ProtocolVersion.
 * <p>
 * A run sets the fields (signal, cards, card held to the reader, refuse, silent), then calls
 * place() for the Bluetooth route and/or placeWifi() for the Wi-Fi route, and close() at the end.
 */
public class Door {

    /** Reply status: refused or failed */
    private static final byte FAIL = 1;
    /** How often the phone's Wi-Fi is looked at until it enables the door's network, in ms */
    private static final int JOIN_POLL = 100;

    public final String mac, name, address;
    /** Signal strength the phone sees */
    public int rssi = -50;
    /** Answers every command with FAIL. */
    public volatile boolean refuse;
    /** Never answers a command; on Wi-Fi its network never comes up either. */
    public volatile boolean silent;
    /** The card list */
    public final List<Long> cards = new ArrayList<>();
    /** Card data written by WRITE_CARD, by card number */
    public final Map<Long, String> written = new HashMap<>();
    /** Stored pass records, as the RECORDS lines */
    public final List<String> passes = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Long heldCard;
    private int handedOver;
    private Pending pending;
    private ServerSocket server;
    private Runnable joinWatch;

    /** Where replies to one connection go */
    private interface Sink {
        void send(byte[] reply);
    }

    /** A command waiting for a card at the reader */
    private static class Pending {
        final byte code;
        final Sink sink;
        final String config;

        Pending(byte code, Sink sink, String config) {
            this.code = code;
            this.sink = sink;
            this.config = config;
        }
    }

    /** @param address the Bluetooth address, e.g. "11:22:33:44:55:66" */
    public Door(ProtocolVersion version, String mac, String address) {
        this.mac = mac;
        // "QD", the n-th capital letter for protocol n (V1 A, V2 B, V4 D), then the id
        this.name = "QD" + (char) ('A' + Integer.parseInt(version.name().substring(1)) - 1) + mac;
        this.address = address;
    }

    /** Holds a card to the reader; a command waiting for a card is answered. */
    public synchronized void holdCard(long cardNo) {
        heldCard = cardNo;
        if (pending != null) {
            serveCard();
        }
    }

    /** Advertises: the phone's scans (running ones and later ones) see the door; Bluetooth must be on. */
    public void place(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer advertisement = ByteBuffer.allocate(9 + text.length)
                .put(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xe0, (byte) 0xff}) // flags; service FFE0
                .put((byte) (1 + text.length)).put((byte) 0x09).put(text);          // complete name
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement.array()), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * A phone connects: offer the door service, answer writes by notifications once the phone has
     * enabled them on the reply characteristic's CONFIG descriptor, then connect.
     */
    private void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        final BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(BleServiceUuids.DOOR_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(BleServiceUuids.COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(BleServiceUuids.REPLY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        reply.addDescriptor(new BluetoothGattDescriptor(BleServiceUuids.CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(command);
        service.addCharacteristic(reply);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(reply);
        final AtomicBoolean notifying = new AtomicBoolean();
        final Sink sink = bytes -> main.post(() -> {
            if (notifying.get()) {
                reply.setValue(bytes);
                app.onCharacteristicChanged(gatt, reply, bytes);
            }
        });
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                if (descriptor.getUuid().equals(BleServiceUuids.CONFIG)
                        && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.set(true);
                }
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                final byte[] received = c.getValue().clone();
                main.post(() -> handle(received, "0", sink));
            }
        });
        main.post(() -> shadow.notifyConnection(address));
    }

    /**
     * Appears in the phone's Wi-Fi scan. Unless silent, the door answers on a loopback socket at
     * WifiConstants.PORT, and once the phone has added and enabled a network whose SSID is the
     * door's name, the phone is on it (Robolectric's enableNetwork only records, so the door sets the
     * connection itself): SSID = name, DhcpInfo gateway 127.0.0.1.
     */
    public void placeWifi(Context context) throws IOException {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ShadowWifiManager shadow = shadowOf(wifi);
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        if (wifi.getScanResults() != null) {
            results.addAll(wifi.getScanResults());
        }
        results.add(ShadowScanResult.newInstance(name, address.toLowerCase(), "[ESS]", 2412, rssi));
        shadow.setScanResults(results);
        if (silent) {
            return;
        }
        server = new ServerSocket(WifiConstants.PORT, 50, InetAddress.getLoopbackAddress());
        new Thread(this::serve, "door-" + mac).start();
        joinWatch = () -> {
            Pair<Integer, Boolean> enabled = shadow.getLastEnabledNetwork();
            WifiConfiguration config = enabled == null ? null : shadow.getWifiConfiguration(enabled.first);
            if (config == null || !("\"" + name + "\"").equals(config.SSID)) {
                main.postDelayed(joinWatch, JOIN_POLL);
                return;
            }
            WifiInfo info = ShadowWifiInfo.newInstance();
            ((ShadowWifiInfo) shadowOf(info)).setSSID(name);
            shadow.setConnectionInfo(info);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 0x0100007F; // 127.0.0.1, little-endian
            shadow.setDhcpInfo(dhcp);
        };
        main.post(joinWatch);
    }

    private void serve() {
        try {
            while (true) {
                Socket socket = server.accept();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                Sink sink = bytes -> {
                    try {
                        out.writeShort(bytes.length);
                        out.write(bytes);
                        out.flush();
                    } catch (IOException e) {
                        // the phone hung up
                    }
                };
                try {
                    while (true) {
                        byte[] received = new byte[in.readUnsignedShort()];
                        in.readFully(received);
                        handle(received, "1", sink);
                    }
                } catch (IOException e) {
                    socket.close();
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** Stops answering on the Wi-Fi socket. */
    public void close() throws IOException {
        main.removeCallbacks(joinWatch);
        if (server != null) {
            server.close();
        }
    }

    /** One command; method is the pass record's passby_method: "0" Bluetooth, "1" Wi-Fi. */
    private synchronized void handle(byte[] command, String method, Sink sink) {
        if (silent || command.length == 0) {
            return;
        }
        byte code = command[0];
        byte[] payload = BleServiceUuids.payload(command, 1);
        if (refuse) {
            sink.send(reply(code, FAIL, new byte[0]));
            return;
        }
        switch (code) {
            case BleServiceUuids.OPEN:
                String[] f = new String(payload, StandardCharsets.UTF_8).split(",");
                boolean open = f.length == 3 && f[0].equals(mac) && f[1].matches("\\d+") && f[2].matches("-?\\d+");
                if (open) {
                    passes.add((passes.size() + 1) + "," + System.currentTimeMillis() / 1000 + "," + f[1]
                            + "," + method + ",0," + f[2]);
                }
                sink.send(reply(code, open ? BleServiceUuids.OK : FAIL, new byte[0]));
                break;
            case BleServiceUuids.RECORDS:
                String lines = String.join("\n", passes.subList(handedOver, passes.size()));
                handedOver = passes.size();
                sink.send(reply(code, BleServiceUuids.OK, lines.getBytes(StandardCharsets.UTF_8)));
                break;
            case BleServiceUuids.READ_CARD:
                waitForCard(code, sink, null);
                break;
            case BleServiceUuids.WRITE_CARD:
                waitForCard(code, sink, new String(payload, 4, payload.length - 4, StandardCharsets.UTF_8));
                break;
            case BleServiceUuids.CANCEL:
                if (pending != null && pending.code == BleServiceUuids.WRITE_CARD) {
                    pending.sink.send(reply(pending.code, FAIL, new byte[0]));
                    pending = null;
                }
                sink.send(reply(code, BleServiceUuids.OK, new byte[0]));
                break;
            case BleServiceUuids.ADD_CARDS:
            case BleServiceUuids.DEL_CARDS:
                ByteBuffer numbers = ByteBuffer.wrap(payload);
                while (numbers.remaining() >= 8) {
                    Long cardNo = numbers.getLong();
                    cards.remove(cardNo);
                    if (code == BleServiceUuids.ADD_CARDS) {
                        cards.add(cardNo);
                    }
                }
                sink.send(reply(code, BleServiceUuids.OK, new byte[0]));
                break;
            default:
                sink.send(reply(code, FAIL, new byte[0]));
        }
    }

    private void waitForCard(byte code, Sink sink, String config) {
        sink.send(reply(code, BleServiceUuids.WAIT, new byte[0]));
        pending = new Pending(code, sink, config);
        if (heldCard != null) {
            serveCard();
        }
    }

    /** The card at the reader answers the waiting command; WRITE_CARD lists it. */
    private void serveCard() {
        Pending p = pending;
        pending = null;
        if (p.code == BleServiceUuids.WRITE_CARD && !cards.contains(heldCard)) {
            cards.add(heldCard);
        }
        if (p.config != null) {
            written.put(heldCard, p.config);
        }
        p.sink.send(reply(p.code, BleServiceUuids.OK,
                ByteBuffer.allocate(8).putLong(heldCard).array()));
    }

    /** A reply frame: [code][status][payload], as documented in BleServiceUuids. */
    private static byte[] reply(byte code, byte status, byte[] payload) {
        return ByteBuffer.allocate(2 + payload.length).put(code).put(status).put(payload).array();
    }
}
