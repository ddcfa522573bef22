/*
 * Plain data holder with public mutable fields and no logic; all values are strings except the
 * result code and credential id, which are ints.
 */
package com.welvetec.qdaccess;

/**
 * 通行记录：从门禁设备读出或在本地生成
 */
public class QDPassRecordEntity {
    /** 设备中的记录序号 */
    public String record_index;
    /** 用户id（开锁方式12的记录在此携带结果码） */
    public String app_user_id;
    public String server_id;
    public String room_id;
    /** 设备MAC */
    public String mac_addr;
    /** 创建时间（秒） */
    public String create_time;
    /** 开锁方式 */
    public String passby_method;
    /** 开门结果码 */
    public int pass_result_code;
    /** 通行凭证id */
    public int pass_id;
    public String auto_switch;
    public String pass_mode;
}
