/*
 * Runs one card operation from the bundle on the door: operation 1 reads the next card held to the
 * reader, 3 removes the bundle's cards, and any other value lists them. code() picks the command
 * sent, and onReply uses it again to recognise the door's answer. Every outcome is reported
 * through onHandleCardAck together with the operation number.
 */
package com.welvetec.task;

import com.welvetec.opendoor.bean.QDAccessResult;
import com.welvetec.opendoor.bundle.StandaloneCardBundle;
import com.welvetec.opendoor.callback.adapter.StandaloneCardCallbackAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 独立卡任务：1 读取刷到的卡号，2 登记给定卡号，3 删除给定卡号。
 */
public class StandaloneCardTask extends DoorTask {

    private final StandaloneCardBundle bundle;
    private final StandaloneCardCallbackAdapter adapter;
    private boolean waiting;

    public StandaloneCardTask(StandaloneCardBundle bundle, StandaloneCardCallbackAdapter adapter) {
        this.bundle = bundle;
        this.adapter = adapter;
    }

    private List<Long> cardNos() {
        // Operation 1 sends no card numbers, so its READ_CARD frame is just the code byte.
        return bundle.getOperation() == 1 ? Collections.<Long>emptyList() : bundle.getCardNos();
    }

    private byte code() {
        int operation = bundle.getOperation();
        return operation == 1 ? BleServiceUuids.READ_CARD
                : operation == 3 ? BleServiceUuids.DEL_CARDS : BleServiceUuids.ADD_CARDS;
    }

    @Override
    public byte[] request(String name) {
        return BleServiceUuids.command(code(), BleServiceUuids.cardNos(cardNos()));
    }

    @Override
    public byte[] onReply(String name, byte[] reply) {
        int operation = bundle.getOperation();
        int status = BleServiceUuids.status(reply, code());
        if (status == BleServiceUuids.WAIT) {
            waiting = true;
            return new byte[0];
        }
        if (status == BleServiceUuids.OK) {
            // A read reply carries the card number; for add or delete, the ack names the first
            // card of the bundle.
            long cardNo = operation == 1 ? BleServiceUuids.cardNo(reply) : cardNos().get(0);
            adapter.onHandleCardAck(operation, QDAccessResult.OK, cardNo);
        } else {
            adapter.onHandleCardAck(operation, operation == 1 ? QDAccessResult.READ_CARD_FAIL
                    : operation == 2 ? QDAccessResult.WRITE_CARD_FAIL : QDAccessResult.DELETE_CARD_FAIL, 0);
        }
        return null;
    }

    /** The door took operation 1 but no card came to its reader in time. */
    @Override
    public boolean onTimeout(String name) {
        if (waiting) {
            adapter.onHandleCardAck(bundle.getOperation(), QDAccessResult.READ_CARD_RESULT_TIMEOUT, 0);
        }
        return waiting;
    }

    @Override
    public int replyTimeout() {
        // The bundle's own wait in ms is used, and a value of 0 leaves the timeout to the
        // operation.
        return bundle.getTimeout();
    }
}
