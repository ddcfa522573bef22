/*
 * One door pass record that pairs a local id with the user, room, server id, device mac, time,
 * pass type and result code.
 */
package com.welvetec.opendoor.module.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * Three fields differ from their keys: device_mac is sent as mac, create_time as created_time and
 * pass_method as pass_type.
 */
public class PassLog {
	/** 本地id */
	public long id;

	/** 住户id */
	@SerializedName("app_user_id")
	public String app_user_id;

	/** 场区、房间id */
	@SerializedName("room_id")
	public String room_id;

	/** 房间id */
	@SerializedName("server_id")
	public String server_id;

	/** 设备MAC */
	@SerializedName("mac")
	public String device_mac;

	/** 操作时间 */
	@SerializedName("created_time")
	public String create_time;

	/** 开门方式 */
	@SerializedName("pass_type")
	public String pass_method;

	/** 开门结果 */
	@SerializedName("pass_result_code")
	public int pass_result_code;

	/**
	 * The id field has no annotation, so Gson still writes it, under the key id.
	 */
	public PassLog(long id, String app_user_id, String room_id, String server_id, String device_mac, String create_time,
	               String pass_method, int pass_result_code) {
		this.id = id;
		this.app_user_id = app_user_id;
		this.room_id = room_id;
		this.server_id = server_id;
		this.device_mac = device_mac;
		this.create_time = create_time;
		this.pass_method = pass_method;
		this.pass_result_code = pass_result_code;
	}
}
