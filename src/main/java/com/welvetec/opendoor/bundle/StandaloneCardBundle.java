/*
 * A parameter holder for standalone card operations, built only through its nested builder. Values
 * are set once in the constructor and never changed afterwards, although cardNos keeps a reference
 * to the caller's list rather than a copy.
 */
package com.welvetec.opendoor.bundle;

import java.util.List;

/**
 * 独立卡操作参数：操作类型（1添加/读卡号，2写卡，3删卡）、设备MAC、超时（毫秒）与卡号列表
 */
public class StandaloneCardBundle {

    private int operation;
    private String mac;
    /**
     * The timeout is in milliseconds. Unset builder fields leave 0 here and in operation, and
     * leave mac and cardNos null; no value is validated.
     */
    private int timeout;
    private List<Long> cardNos;

    private StandaloneCardBundle(StandaloneCardBundleBuilder builder) {
        this.operation = builder.operation;
        this.mac = builder.mac;
        this.timeout = builder.timeout;
        this.cardNos = builder.cardNos;
    }

    public int getOperation() {
        return operation;
    }

    public String getMac() {
        return mac;
    }

    public int getTimeout() {
        return timeout;
    }

    public List<Long> getCardNos() {
        return cardNos;
    }

    /**
     * Setters return the builder for chaining. build can be called repeatedly, and every bundle
     * built shares the same cardNos list reference.
     */
    public static class StandaloneCardBundleBuilder {
        private int operation;
        private String mac;
        private int timeout;
        private List<Long> cardNos;

        public StandaloneCardBundleBuilder setOperation(int operation) {
            this.operation = operation;
            return this;
        }

        public StandaloneCardBundleBuilder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public StandaloneCardBundleBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public StandaloneCardBundleBuilder setCardNos(List<Long> cardNos) {
            this.cardNos = cardNos;
            return this;
        }

        public StandaloneCardBundle build() {
            return new StandaloneCardBundle(this);
        }
    }
}
