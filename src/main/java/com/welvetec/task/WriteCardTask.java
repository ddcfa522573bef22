/*
 * Drives one write or cancel exchange with the door. request builds either a CANCEL frame, or a
 * WRITE_CARD frame from the key/value settings and the wait time. onReply matches the reply
 * against that same command and acks the adapter, and onTimeout reports only after the door has
 * said WAIT.
 */
package com.welvetec.task;

import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.callback.adapter.WriteCardCallbackAdapter;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 写卡任务：门禁把卡信息写入下一张刷到的卡并登记该卡；无卡信息时取消门禁正在等待的写卡。
 */
public class WriteCardTask extends DoorTask {

    private final HashMap<String, String> cardConfig;
    private final int timeout;
    private final WriteCardCallbackAdapter adapter;
    /**
     * Set by a WAIT reply; before it, a timeout is left to the operation to report.
     */
    private boolean waiting;

    public WriteCardTask(HashMap<String, String> cardConfig, int timeout, WriteCardCallbackAdapter adapter) {
        this.cardConfig = cardConfig;
        this.timeout = timeout;
        this.adapter = adapter;
    }

    /** Cancels the door's pending write; acks go to the adapter when there is one. */
    public WriteCardTask(WriteCardCallbackAdapter adapter) {
        this(null, 0, adapter);
    }

    @Override
    public byte[] request(String name) {
        if (cardConfig == null) {
            return BleServiceUuids.command(BleServiceUuids.CANCEL, new byte[0]);
        }
        StringBuilder lines = new StringBuilder();
        // HashMap iteration order is unspecified, so the order of the lines can vary between runs;
        // each line ends in a newline.
        for (Map.Entry<String, String> entry : cardConfig.entrySet()) {
            lines.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        byte[] text = lines.toString().getBytes(StandardCharsets.UTF_8);
        // With a timeout of 3000 and settings {a=1}, the frame is 04, then 00 00 0B B8, then the
        // UTF-8 bytes of a=1 followed by a newline.
        return BleServiceUuids.command(BleServiceUuids.WRITE_CARD,
                ByteBuffer.allocate(4 + text.length).putInt(timeout).put(text).array());
    }

    @Override
    public byte[] onReply(String name, byte[] reply) {
        int status = BleServiceUuids.status(reply, cardConfig == null ? BleServiceUuids.CANCEL : BleServiceUuids.WRITE_CARD);
        if (status == BleServiceUuids.WAIT) {
            waiting = true;
            return new byte[0];
        }
        if (status == BleServiceUuids.OK) {
            // A cancel reply carries no card, so its OK ack has empty data.
            ack(name, QDAccessResult.OK, cardConfig == null ? "" : String.valueOf(BleServiceUuids.cardNo(reply)));
        } else {
            ack(name, QDAccessResult.WRITE_CARD_FAIL, "");
        }
        return null;
    }

    /** The door took the write but no card came to its reader in time. */
    @Override
    public boolean onTimeout(String name) {
        if (waiting) {
            ack(name, QDAccessResult.WRITE_CARD_TIMEOUT, "");
        }
        return waiting;
    }

    private void ack(String name, QDAccessResult result, String data) {
        if (adapter != null) {
            adapter.onWriteCardAck(name, result, data);
        }
    }
}
