/*
 * Keeps one OpendoorDbHelper behind a single shared DatabaseManager and offers query, count, bulk
 * insert, replace, update and delete calls on it. init must run once before any other method,
 * because every method reads dbHelper and it stays null until then. Every public method is
 * synchronized on the single instance, so calls from different threads run one at a time. Queries
 * hand back an open Cursor that the caller must close, while the bulk writers put their whole list
 * in one transaction and report the outcome as a boolean.
 */
package com.welvetec.sqldatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 数据库管理者类
 */
public class DatabaseManager {

    private DatabaseManager() {
    }

    /**
     * The JVM creates INSTANCE only when getInstance first touches this holder class, and class
     * initialization runs once even if several threads call getInstance at the same time.
     */
    private static class InstanceHolder {

        public static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    public static DatabaseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private OpendoorDbHelper dbHelper;

    public void init(Context context) {
        // The application context is kept so the helper does not hold on to a shorter-lived
        // Activity; calling init again replaces the helper.
        this.dbHelper = new OpendoorDbHelper(context.getApplicationContext());
    }

    public synchronized Cursor queryTable(String tableName, String[] columns,
                                          String selection, String[] selectionArgs, String groupBy,
                                          String having, String orderBy, String limit) {

        return dbHelper.getReadableDatabase().query(tableName, columns, selection,
                selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Takes a complete SQL string with no bound arguments.
     */
    public synchronized Cursor queryAll(String sql) {
        return rawQuery(sql, null);
    }

    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        return dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    public synchronized Cursor queryWhere(String table, String[] columns, String selection,
                                          String[] selectionArgs) {

        // Calls queryTable while already holding this monitor; Java monitors are reentrant, so the
        // call does not block.
        return queryTable(table, columns, selection, selectionArgs, null, null, null, null);
    }

    public synchronized int countRows(String table) {
        // Returns 0 both for an empty table and when the query throws, for example on an unknown
        // table name, since the exception is only printed.
        int count = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select count(*) from " + table;
        Cursor c = null;
        try {
            c = db.rawQuery(sql, null);
            // A count(*) without GROUP BY yields exactly one row, so this test fails only when the
            // cursor is null or empty.
            if (null != c && c.moveToFirst()){
                count = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != c){
                c.close();
            }
        }

        return count;
    }

    public synchronized boolean insertAll(String table, List<ContentValues> values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(table, null, value) == -1) {
                    // Returning here skips setTransactionSuccessful, so endTransaction rolls back
                    // every row this call inserted; if the third of five inserts returns -1, none
                    // of the five remain.
                    return false;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // endTransaction runs on every path and commits only when the transaction was marked
            // successful.
            db.endTransaction();
        }

        return true;
    }

    public synchronized boolean insertAllReplace(String table, List<ContentValues> values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // The returned row id is not checked, so only a thrown exception makes this method
                // return false; a row that conflicts is deleted and replaced by the new one.
                db.insertWithOnConflict(table, null, value, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public synchronized boolean deleteByIds(List<String> ids, String table) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String id : ids) {
                // The cast turns the string argument into an integer before it is compared with
                // id. An id that matches no row deletes nothing and still counts as success.
                db.delete(table, "id= CAST(? AS INTEGER)", new String[]{id});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public synchronized boolean updateAll(String table, List<ContentValues> values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                // Each ContentValues must carry an id. Without one, getAsLong returns null and
                // unboxing it throws, so the catch returns false and every update in this call is
                // rolled back. The id value is also written back as part of the row.
                db.update(table, value, "id= CAST(? AS INTEGER)", new String[]{Long.toString(value.getAsLong("id"))});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;

    }

    public synchronized boolean deleteWhere(String tableName, String whereClause,
                                            String[] whereArgs) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            int clear = db.delete(tableName, whereClause, whereArgs);
            // True only when at least one row was removed; zero matches and exceptions both give
            // false. Unlike the bulk methods, this runs without an explicit transaction.
            result = clear == 0 ? false : true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
