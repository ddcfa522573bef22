/*
 * Stores and queries the RF card log table, whose create statement the database helper also
 * executes. insertLogs writes entries by insert-or-replace. getLogsByState reads back a bounded,
 * newest-first batch for one user and upload flag. updateUploadState writes the flag back, so a
 * caller can fetch pending entries and then mark them. The public methods are synchronized on the
 * single shared instance, so calls from several threads run one at a time.
 */
package com.welvetec.sqldatabase;

import android.content.ContentValues;
import android.database.Cursor;

import com.welvetec.opendoor.Logdeal;

import java.util.ArrayList;
import java.util.List;

public class OpendoorRFCardLogManager {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that lazy setup thread-safe.
     */
    private static class InstanceHolder {
        static OpendoorRFCardLogManager instance = new OpendoorRFCardLogManager();
    }

    public static OpendoorRFCardLogManager getInstance() {
        return InstanceHolder.instance;
    }

    private Object lock = new Object();

    private static final String T_QC202 = "QC202/OpendoorRFCardManager";

    public static final String TABLE_NAME = "OpendoorRFCardLog";
    /**
     * Because of the UNIQUE clause with ON CONFLICT REPLACE, a second log with the same user, mac,
     * card number, state and timestamp replaces the first. The replacement gets a new id and the
     * new is_upload and create_time values.
     */
    public static final String CREATE_OPEN_DOOR_R_F_CARD_LOG = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "app_user_id TEXT DEFAULT NULL,"
            + "mac TEXT DEFAULT NULL,"
            + "card_no INTEGER DEFAULT 0,"
            + "card_state INTEGER DEFAULT 0,"
            + "card_timestamp INTEGER DEFAULT 0,"
            + "is_upload INTEGER DEFAULT 0,"
            + "create_time INTEGER DEFAULT 0,"
            + "UNIQUE(app_user_id,mac,card_no,"
            + "card_state,card_timestamp)"
            + " ON CONFLICT REPLACE );";

    private static final String COL_S_AND = " AND ";

    private static final String COLUMN_ID = "id";

    private static final String COLUMN_APP_USER_ID = "app_user_id";

    private static final String COLUMN_MAC = "mac";

    private static final String COLUMN_CARD_NO = "card_no";

    private static final String COLUMN_CARD_STATE = "card_state";

    private static final String COLUMN_CARD_TIMESTAMP = "card_timestamp";

    private static final String COLUMN_IS_UPLOAD = "is_upload";

    private static final String COLUMN_CREATE_TIME = "create_time";

    /**
     * Each item needs a non-null card state, since its ordinal is stored. A null or empty list
     * writes nothing.
     */
    public synchronized void insertLogs(List<OpendoorRFCardLog> logs) {
        if (logs != null && logs.size() > 0) {
            Logdeal.D(T_QC202,
                    "insertOpendoorRFCardLogs");
            List<ContentValues> insertItems = new ArrayList<>();
            for (OpendoorRFCardLog item : logs) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_APP_USER_ID, item.getAppUserId());
                values.put(COLUMN_CARD_NO, item.getCardNo());
                values.put(COLUMN_MAC, item.getMac());
                values.put(COLUMN_CARD_TIMESTAMP, item.getCardTimestamp());
                values.put(COLUMN_CARD_STATE, item.getCardState().ordinal());
                values.put(COLUMN_IS_UPLOAD, item.getIsUpload());
                values.put(COLUMN_CREATE_TIME, item.getCreateTime());
                insertItems.add(values);
            }
            if (insertItems.size() > 0) {
                DatabaseManager.getInstance().insertAllReplace(TABLE_NAME,
                        insertItems);
            }
        }
    }

    /**
     * With isUpload null, each item keeps its own isUpload value; with true or false, every item
     * gets 1 or 0. A null or empty list returns true without touching the table; otherwise the
     * method returns whatever updateAll reports.
     */
    public synchronized boolean updateUploadState(
            List<OpendoorRFCardLog> logs, Boolean isUpload) {
        boolean result = true;
        if (logs != null && logs.size() > 0) {
            List<ContentValues> updateItems = new ArrayList<>();
            for (OpendoorRFCardLog item : logs) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_ID, item.getId());
                contentValues.put(COLUMN_APP_USER_ID, item.getAppUserId());
                contentValues.put(COLUMN_CARD_NO, item.getCardNo());
                contentValues.put(COLUMN_MAC, item.getMac());
                // For example, isUpload=false writes 0 for every item, even for an item that holds
                // 1.
                int uploadFlag = isUpload != null ? (isUpload ? 1 : 0) : item
                        .getIsUpload();
                contentValues.put(COLUMN_IS_UPLOAD, uploadFlag);
                updateItems.add(contentValues);
            }
            result = DatabaseManager.getInstance().updateAll(TABLE_NAME,
                    updateItems);
        }
        return result;
    }

    /**
     * Returns logs for one user with the given upload flag, leaving out DEFAULT-state cards,
     * newest create_time first and at most limit rows. Returns null if anything throws.
     */
    public synchronized List<OpendoorRFCardLog> getLogsByState(String appUserId, boolean isUpload, int limit) {
        List<OpendoorRFCardLog> result = null;
        Cursor cursor = null;
        int uploadFlag = isUpload ? 1 : 0;
        try {
            // ORDER BY and LIMIT follow the WHERE conditions, so the LIMIT placeholder takes the
            // fourth argument. For limit 20 and isUpload false, the arguments are the user id,
            // "0", "0" (the DEFAULT ordinal) and "20".
            String selection = COLUMN_APP_USER_ID + " = ? "
                    + COL_S_AND + COLUMN_IS_UPLOAD + " = ? "
                    + COL_S_AND + COLUMN_CARD_STATE + " <> ? "
                    + " ORDER BY " + COLUMN_CREATE_TIME + " DESC "
                    + " LIMIT ?";
            String[] selectionArgs = new String[]{appUserId, Integer.toString(uploadFlag),
                    Integer.toString(OpendoorRFCard.CardState.DEFAULT.ordinal()), Integer.toString(limit)};
            cursor = DatabaseManager.getInstance().rawQuery(
                    "SELECT * FROM " + TABLE_NAME 
                    + " WHERE " + selection, selectionArgs);
            if (cursor != null) {
                result = readLogs(cursor);
            }
        } catch (Exception e) {
            Logdeal.D(T_QC202,
                    "getOpendoorRFCardLogsByState...Exception:", e);
            result = null;
        } finally {
            // Closing in finally releases the cursor whether reading succeeds or throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads from the current position to the end, so the cursor must be freshly opened. It finds
     * columns by name, which works with the SELECT * query.
     */
    private List<OpendoorRFCardLog> readLogs(Cursor cursor) {
        List<OpendoorRFCardLog> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            OpendoorRFCardLog item = new OpendoorRFCardLog();

            item.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
            item.setAppUserId(cursor.getString(cursor
                    .getColumnIndex(COLUMN_APP_USER_ID)));
            item.setMac(cursor.getString(cursor
                    .getColumnIndex(COLUMN_MAC)));
            item.setCardNo(cursor.getLong(cursor
                    .getColumnIndex(COLUMN_CARD_NO)));
            item.setCardTimestamp(cursor.getLong(cursor
                    .getColumnIndex(COLUMN_CARD_TIMESTAMP)));
            item.setIsUpload(cursor.getInt(cursor
                    .getColumnIndex(COLUMN_IS_UPLOAD)));
            // A state number outside the enum becomes a null cardState here.
            item.setCardState(OpendoorRFCard.CardState.fromOrdinal(cursor.getInt(cursor
                    .getColumnIndex(COLUMN_CARD_STATE))));
            item.setCreateTime(cursor.getLong(cursor
                    .getColumnIndex(COLUMN_CREATE_TIME)));
            result.add(item);
        }
        return result;
    }
}
