/*
 * Keeps the per-user list of RF cards and finds which of those cards a given device has not yet
 * logged. insertCards can first clear the user's rows through deleteByAppUserId, so the list can
 * be replaced as a whole. getNotHandledCards then compares this table with the log table by card
 * number, state and timestamp. The public methods are synchronized on the single instance;
 * insertCards calls deleteByAppUserId while holding the same lock, which Java's reentrant monitors
 * allow.
 */
package com.welvetec.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;

import com.welvetec.opendoor.Logdeal;
import com.welvetec.qdaccess.QDRFCardItem;

import java.util.ArrayList;
import java.util.List;

public class OpendoorRFCardManager {

    private static class InstanceHolder {
        static OpendoorRFCardManager instance = new OpendoorRFCardManager();
    }

    public static OpendoorRFCardManager getInstance() {
        return InstanceHolder.instance;
    }

    private Object lock = new Object();

    private static final String T_QC202 = "QC202/OpendoorRFCardManager";

    public static final String TABLE_NAME = "OpendoorRFCard";
    /**
     * Unlike the log table, this table has no mac column; a row with the same user, card number,
     * state and timestamp replaces the existing one.
     */
    public static final String CREATE_OPEN_DOOR_R_F_CARD = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "app_user_id TEXT DEFAULT NULL,"
            + "card_no INTEGER DEFAULT 0,"
            + "card_state INTEGER DEFAULT 0,"
            + "card_timestamp INTEGER DEFAULT 0,"
            + "UNIQUE(app_user_id, card_no,"
            + "card_state,card_timestamp)"
            + " ON CONFLICT REPLACE );";

    private static final String COLUMN_APP_USER_ID = "app_user_id";

    private static final String COLUMN_CARD_NO = "card_no"; 

    private static final String COLUMN_CARD_STATE = "card_state";

    private static final String COLUMN_CARD_TIMESTAMP = "card_timestamp";

    /**
     * With delete true and a null or empty list, the user's cards are removed and nothing is
     * inserted. Each item needs a non-null card state, since its ordinal is stored.
     */
    public synchronized void insertCards(String appUserId,
            List<OpendoorRFCard> insertItems, boolean delete) {
        if (delete) {
            deleteByAppUserId(appUserId);
        }
        if (insertItems != null && insertItems.size() > 0) {
            Logdeal.D(T_QC202,
                    "insertOpendoorRFCards");
            List<ContentValues> values = new ArrayList<>();
            for (OpendoorRFCard item : insertItems) {
                ContentValues vs = new ContentValues();
                vs.put(COLUMN_APP_USER_ID, item.getAppUserId());
                vs.put(COLUMN_CARD_NO, item.getCardNo());
                vs.put(COLUMN_CARD_STATE, item.getCardState().ordinal());
                vs.put(COLUMN_CARD_TIMESTAMP, item.getCardTimestamp());
                values.add(vs);
            }
            if (values.size() > 0) {
                DatabaseManager.getInstance().insertAllReplace(TABLE_NAME,
                        values);
            }
        }
    }
    
    public synchronized boolean deleteByAppUserId(String appUserId) {
        Logdeal.D(T_QC202,
                "deleteOpendoorRFCardsByAppUserid...app_user_id:" + appUserId);
        return DatabaseManager.getInstance().deleteWhere(TABLE_NAME, 
                COLUMN_APP_USER_ID + "=?", 
                new String[] { appUserId });
    }

    /**
     * Returns this user's cards whose state is not DEFAULT and that have no log row for the same
     * user, mac, card number, state and timestamp. Returns null when no card matches or when the
     * query throws before any rows are read.
     */
    public synchronized List<QDRFCardItem> getNotHandledCards(String appUserId, String mac) {
        Logdeal.D(T_QC202,
                "getHaveNotHandledOpendoorRFCards");
        List<QDRFCardItem> result = null;
        Cursor cursor = null;
        try {
            // counts log entries of the same card already recorded for this device
            String subQryLog = "select count(*) from "
                    + OpendoorRFCardLogManager.TABLE_NAME + " b "
                    + " where b.app_user_id =? "
                    + " and   b.mac =? "
                    + " and   b.card_no= a.card_no"
                    + " and   b.card_state= a.card_state"
                    + " and   b.card_timestamp= a.card_timestamp";
            // A card counts as handled only when a log row matches it exactly. For example, a card
            // logged as CANCELED that is now ACTIVIATED, or one with a new timestamp, is returned
            // again.
            String query = "select card_no,card_timestamp,card_state from "
                    + TABLE_NAME + " a "
                    + " where a.app_user_id =? "
                    + " and  a.card_state <> ? "
                    + " and ( " + subQryLog + " ) = 0;";
            // Placeholders bind in text order: the outer app_user_id and card_state come first,
            // then the subquery's app_user_id and mac. The array order has to follow the query
            // text.
            cursor = DatabaseManager.getInstance().rawQuery(query, 
                    new String[]{appUserId, 
                        Integer.toString(OpendoorRFCard.CardState.DEFAULT.ordinal()),
                         appUserId, mac});
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Columns are read by position in select-list order, and the state ordinal is
                    // narrowed to a byte.
                    QDRFCardItem item = new QDRFCardItem(
                            cursor.getLong(0), // card_no
                            cursor.getLong(1), // card_timestamp 
                            (byte)cursor.getInt(2)); // card_state
                    result.add(item);
                }
            }
        } catch (Exception e) {
            Logdeal.D(T_QC202,
                    "getHaveNotCanceledOpendoorRFCardIds...Exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
