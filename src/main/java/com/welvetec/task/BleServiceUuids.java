package com.welvetec.task;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;

/**
 * 门禁蓝牙服务，及与门禁之间的命令协议
 * <p>
 * The door offers DOOR_SERVICE with two characteristics: the phone writes each command to
 * COMMAND, and the door notifies each reply on REPLY (enabled through its CONFIG descriptor).
 * Over Wi-Fi the same frames travel on a TCP connection to the door network's gateway
 * (WifiConstants.PORT), each preceded by its length in 2 bytes, big-endian.
 * <pre>
 * command = [code][payload]          reply = [code][status][payload]   (the reply repeats the code)
 * status: OK 0, FAIL 1 (refused or failed), WAIT 2 (the door waits for a card at its reader)
 * OPEN       0x01  payload UTF-8 "mac,userId,credential"; the door opens only when mac is its own
 *                  id and the rest are numbers, and then stores a pass record. Reply: status.
 * RECORDS    0x02  no payload. Reply OK with the pass records stored since the last hand-over,
 *                  UTF-8, one per line: "record_index,create_time,app_user_id,passby_method,
 *                  pass_result_code,pass_id".
 * READ_CARD  0x03  no payload. Reply WAIT, then OK with the card number (8 bytes) once a card is
 *                  held to the reader.
 * WRITE_CARD 0x04  payload [wait ms: 4 bytes][UTF-8 "key=value" lines]: the door writes these to the
 *                  next card held to the reader and lists that card. Reply WAIT, then OK with the
 *                  card number, or FAIL when cancelled.
 * CANCEL     0x05  no payload: ends a pending WRITE_CARD. Reply OK.
 * ADD_CARDS  0x06  payload card numbers (8 bytes each) to list. Reply OK.
 * DEL_CARDS  0x07  payload card numbers (8 bytes each) to remove from the list. Reply OK.
 * </pre>
 * Numbers are big-endian. One frame is one write or one notification.
 */
public class BleServiceUuids {

    public static final UUID DOOR_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID REPLY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /** Client characteristic configuration descriptor of REPLY */
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final byte OPEN = 1, RECORDS = 2, READ_CARD = 3, WRITE_CARD = 4, CANCEL = 5,
            ADD_CARDS = 6, DEL_CARDS = 7;
    public static final byte OK = 0, WAIT = 2;

    /** The door service of a connected door, or null when it lacks either characteristic. */
    public BluetoothGattService find(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(DOOR_SERVICE);
        return service != null && service.getCharacteristic(COMMAND) != null
                && service.getCharacteristic(REPLY) != null ? service : null;
    }

    public static byte[] command(byte code, byte[] payload) {
        return ByteBuffer.allocate(1 + payload.length).put(code).put(payload).array();
    }

    /** The status of a reply to the command with this code, or -1 for any other frame. */
    public static int status(byte[] reply, byte code) {
        return reply != null && reply.length >= 2 && reply[0] == code ? reply[1] : -1;
    }

    /** The payload of a command (from = 1) or of a reply (from = 2). */
    public static byte[] payload(byte[] frame, int from) {
        byte[] payload = new byte[frame.length - from];
        System.arraycopy(frame, from, payload, 0, payload.length);
        return payload;
    }

    public static byte[] cardNos(List<Long> cardNos) {
        ByteBuffer buffer = ByteBuffer.allocate(cardNos.size() * 8);
        for (Long cardNo : cardNos) {
            buffer.putLong(cardNo);
        }
        return buffer.array();
    }

    /** The card number an OK reply carries. */
    public static long cardNo(byte[] reply) {
        return reply.length >= 10 ? ByteBuffer.wrap(reply, 2, 8).getLong() : 0;
    }
}
