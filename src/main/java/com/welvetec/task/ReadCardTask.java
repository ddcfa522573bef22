/*
 * Asks the door to read a card by sending READ_CARD with no payload. While the door replies WAIT,
 * it tells the adapter to request a card and keeps waiting. The final reply is reported as the
 * card number or a failure.
 */
package com.welvetec.task;

import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.callback.adapter.ReadCardCallbackAdapter;

/**
 * 读卡任务：门禁等待刷卡，再返回卡号。
 */
public class ReadCardTask extends DoorTask {

    private final ReadCardCallbackAdapter adapter;
    /**
     * Set once the door has answered WAIT; only after that does a timeout count as no card
     * reaching the reader.
     */
    private boolean waiting;

    public ReadCardTask(ReadCardCallbackAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public byte[] request(String name) {
        return BleServiceUuids.command(BleServiceUuids.READ_CARD, new byte[0]);
    }

    @Override
    public byte[] onReply(String name, byte[] reply) {
        int status = BleServiceUuids.status(reply, BleServiceUuids.READ_CARD);
        if (status == BleServiceUuids.WAIT) {
            waiting = true;
            adapter.onRequestCard();
            return new byte[0];
        }
        if (status == BleServiceUuids.OK) {
            adapter.onReadCardResult(name, QDAccessResult.OK, String.valueOf(BleServiceUuids.cardNo(reply)));
        } else {
            // Any other status ends as READ_CARD_FAIL, including -1 for a frame belonging to
            // another command.
            adapter.onReadCardResult(name, QDAccessResult.READ_CARD_FAIL, "");
        }
        return null;
    }

    /** The door took the command but no card came to its reader in time. */
    @Override
    public boolean onTimeout(String name) {
        if (waiting) {
            adapter.onReadCardResult(name, QDAccessResult.READ_CARD_RESULT_TIMEOUT, "");
        }
        return waiting;
    }
}
