/*
 * Plain value holder for one RF card assigned to an app user: its number, state and timestamp, set
 * through the constructor and read through getters. The card and card log managers store cardState
 * as its ordinal, so the enum order fixes the integers written to both tables.
 */
package com.welvetec.sqldatabase;

public class OpendoorRFCard {

    private String appUserId;

    private Long cardNo;

    private CardState cardState;

    private Long cardTimestamp;

    public OpendoorRFCard() {

    }

    public OpendoorRFCard(String appUserId, Long cardNo, CardState cardState,
                          Long cardTimestamp) {
        this.appUserId = appUserId;
        this.cardNo = cardNo;
        this.cardState = cardState;
        this.cardTimestamp = cardTimestamp;
    }

    /**
     * 卡的状态
     *
     */
    public static enum CardState {
        /**
         * 默认
         */
        DEFAULT,

        /**
         * 已注销的卡
         */
        CANCELED,

        /**
         * 已激活的卡
         */
        ACTIVIATED;

        /**
         * Linear search over values(). 0 gives DEFAULT, 1 gives CANCELED and 2 gives ACTIVIATED;
         * any other number returns null rather than throwing.
         */
        public static CardState fromOrdinal(int ordinal) {
            CardState result = null;
            for (CardState item : CardState.values()) {
                if (item.ordinal() == ordinal) {
                    result = item;
                    break;
                }
            }
            return result;
        }
    }

    public String getAppUserId() {
        return appUserId;
    }

    public Long getCardNo() {
        return cardNo;
    }

    public CardState getCardState() {
        return cardState;
    }

    public Long getCardTimestamp() {
        return cardTimestamp;
    }

}
