/*
 * Creates and migrates the SQLite schema for door-pass logs, pass failure logs, Bluetooth device
 * info, room location info, RF card lists, RF card logs and firmware versions. The framework calls
 * onCreate with the full current schema for a new file, and calls onUpgrade with the stored
 * version for an older one. onCreate has to yield the same tables and columns as running every
 * upgrade step in turn, so a new column belongs in both places, together with a higher
 * CUR_SQL_VER. The two RF card table definitions come from their manager classes, so both paths
 * run one shared statement.
 */
package com.welvetec.sqldatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvetec.opendoor.Logdeal;

/**
 * Opens opendoor_taldabex.db and keeps its schema in step with CUR_SQL_VER. A fresh install runs only
 * onCreate, and an existing file runs only onUpgrade.
 */
public class OpendoorDbHelper extends SQLiteOpenHelper {

    private static final String T_QC202 = "QC202/OpenDoorHelper";
    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes existing installs run onUpgrade
     * with their stored number as oldVersion.
     */
    private static final int CUR_SQL_VER = 17;

    private static final String DATABASE_NAME = "opendoor_taldabex.db";

    public OpendoorDbHelper(Context context) {
        // The null argument selects the default cursor factory.
        super(context, DATABASE_NAME, null, CUR_SQL_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logdeal.D(T_QC202, " oncreate...version:"+CUR_SQL_VER);
        // Builds userpasslog with every column that the steps up to version 14 add, so a new
        // install never goes through ALTER TABLE.
        db.execSQL("create table if not exists userpasslog( id INTEGER PRIMARY KEY,status TEXT,recordindex TEXT,appuserid TEXT,roomid TEXT,serverid TEXT,devicemac TEXT,createtime TEXT,passmethod TEXT,passresultcode INTEGER default 0,inner_app_user_id INTEGER default 0,pass_id INTEGER default 0,pass_mode INTEGER default 0,app_version TEXT default null,device_model TEXT default null,auto_switch TEXT default null,platform TEXT default null,platform_version TEXT default null );");
        db.execSQL("create table if not exists userpassfailurelog( id INTEGER PRIMARY KEY,status TEXT,appuserid TEXT,phoneinfo TEXT,mac TEXT,type TEXT,timestamp TEXT,reason TEXT );");
        db.execSQL("create table if not exists userbluetoothdeviceinfo( id INTEGER PRIMARY KEY,roomid TEXT,mac TEXT,description TEXT,type TEXT,timer TEXT,wifirssi TEXT,bluetoothrssi TEXT,version TEXT,app_user_id TEXT default null,province TEXT default null,city TEXT default null,project TEXT default null,area_list TEXT default null,position_str TEXT default null,permission_type TEXT default null,source TEXT default null );");
        db.execSQL("create table if not exists  userroomlocationinfo( id INTEGER PRIMARY KEY AUTOINCREMENT,app_user_id TEXT default null,project_group_build_unit_id INTEGER default 0,password_num INTEGER default 0 );");
        // These are the same statements the version 10 step runs, so both tables match on either
        // path.
        db.execSQL(OpendoorRFCardManager.CREATE_OPEN_DOOR_R_F_CARD);
        db.execSQL(OpendoorRFCardLogManager.CREATE_OPEN_DOOR_R_F_CARD_LOG);
        // UNIQUE(project) ON CONFLICT REPLACE keeps at most one row per project: inserting a
        // second row for a project deletes the earlier one.
        db.execSQL("CREATE TABLE IF NOT EXISTS FirmwareVersionInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,project TEXT DEFAULT NULL ,file_uri TEXT DEFAULT NULL,version_code INTEGER DEFAULT 0,lowest_version_code INTEGER DEFAULT 0,version TEXT DEFAULT NULL,md5sum TEXT DEFAULT NULL,file_path TEXT DEFAULT NULL,file_size INTEGER DEFAULT 0, UNIQUE(project) ON CONFLICT REPLACE );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVer is a working copy that each step raises, so the checks cascade. A database at
        // version 12 runs the steps for 13, 14, 15, 16 and 17 in that order and skips the earlier
        // ones.
        int oldVer = oldVersion;
        Logdeal.D(T_QC202, "onUpgrade oldVersion = " + oldVersion + " newVersion == " + newVersion);
        if (oldVer < 8) {
            db.execSQL("create table if not exists  userroomlocationinfo( id INTEGER PRIMARY KEY AUTOINCREMENT,app_user_id TEXT default null,project_group_build_unit_id INTEGER default 0,password_num INTEGER default 0 );");
            oldVer = 8;
        }
        // This step drops and recreates userroomlocationinfo, so any rows it held before version 9
        // are lost, even when step 8 has only just created it.
        if (oldVer < 9) {
            db.execSQL(" alter table userbluetoothdeviceinfo add column app_user_id text default null;");
            db.execSQL("drop table if exists userroomlocationinfo");
            db.execSQL("create table if not exists  userroomlocationinfo( id INTEGER PRIMARY KEY AUTOINCREMENT,app_user_id TEXT default null,project_group_build_unit_id INTEGER default 0,password_num INTEGER default 0 );");
            oldVer = 9;
        }
        // IF NOT EXISTS in both shared statements lets this step run without error when the tables
        // already exist.
        if (oldVer < 10) {
            db.execSQL(OpendoorRFCardManager.CREATE_OPEN_DOOR_R_F_CARD);
            db.execSQL(OpendoorRFCardLogManager.CREATE_OPEN_DOOR_R_F_CARD_LOG);
            oldVer = 10;
        }
        if (oldVer < 11) {
            db.execSQL(" alter table userbluetoothdeviceinfo add column province text default null;");
            db.execSQL(" alter table userbluetoothdeviceinfo add column city text default null;");
            db.execSQL(" alter table userbluetoothdeviceinfo add column project text default null;");
            oldVer = 11;
        }
        if (oldVer < 12) {
            db.execSQL("CREATE TABLE IF NOT EXISTS FirmwareVersionInfo (id INTEGER PRIMARY KEY AUTOINCREMENT,project TEXT DEFAULT NULL ,file_uri TEXT DEFAULT NULL,version_code INTEGER DEFAULT 0,lowest_version_code INTEGER DEFAULT 0,version TEXT DEFAULT NULL,md5sum TEXT DEFAULT NULL,file_path TEXT DEFAULT NULL,file_size INTEGER DEFAULT 0, UNIQUE(project) ON CONFLICT REPLACE );");
            oldVer = 12;
        }
        if (oldVer < 13) {
            db.execSQL(" alter table userpasslog add column passresultcode INTEGER default 0;");
            oldVer = 13;
        }
        // ADD COLUMN fills existing rows with the declared default, so older userpasslog rows read
        // 0 or null in the new columns.
        if (oldVer < 14) {
            db.execSQL(" alter table userbluetoothdeviceinfo add column area_list text default null;");
            //增加开门功能字段
            db.execSQL(" alter table userpasslog add column inner_app_user_id INTEGER default 0;");
            db.execSQL(" alter table userpasslog add column pass_id INTEGER default 0;");
            db.execSQL(" alter table userpasslog add column pass_mode INTEGER default 0;");
            db.execSQL(" alter table userpasslog add column app_version TEXT default null ;");
            db.execSQL(" alter table userpasslog add column device_model TEXT default null ;");
            db.execSQL(" alter table userpasslog add column auto_switch TEXT default null ;");
            db.execSQL(" alter table userpasslog add column platform TEXT default null ;");
            db.execSQL(" alter table userpasslog add column platform_version TEXT default null ;");

            oldVer = 14;
        }
        if (oldVer < 15) {
            db.execSQL(" alter table userbluetoothdeviceinfo add column source text default null;");
            oldVer = 15;
        }
        if (oldVer < 16) {
            db.execSQL(" alter table userbluetoothdeviceinfo add column position_str text default null;");
            oldVer = 16;
        }
        // Each column added here must also appear in the onCreate statement for
        // userbluetoothdeviceinfo, where permission_type is already listed.
        if (oldVer < 17) {
            db.execSQL(" alter table userbluetoothdeviceinfo add column permission_type text default null;");
        }
    }

}
