/*
 * Detailed pass record sent in PassLogsUpload. It ties a local id, a user id, a device mac and an
 * issued pass id to the auto switch, the pass type and mode, the result code, the phone's app
 * version, model, platform and platform version, and the time.
 */
package com.welvetec.opendoor.module.http.model;

import com.google.gson.annotations.SerializedName;

/**
 * Only pass_method has a key that differs from its field name: it is written as pass_type.
 */
public class PassLogDetail {
	/** 本地id */
	public long id;

	/** 住户id */
	@SerializedName("inner_app_user_id")
	public long inner_app_user_id;

	/** 设备MAC */
	@SerializedName("mac")
	public String mac;

	/** 已下发通行权限的ID */
	@SerializedName("pass_id")
	public long pass_id;

	/** 自动开关 */
	@SerializedName("auto_switch")
	public String auto_switch;

	/** 开门方式的类别 */
	@SerializedName("pass_type")
	public String pass_method;

	/** 开门模式的类别 */
	@SerializedName("pass_mode")
	public String pass_mode;

	/** 开门结果 */
	@SerializedName("pass_result_code")
	public int pass_result_code;

	/** 手机SDK版本号 */
	@SerializedName("app_version")
	public String app_version;

	/** 手机型号 */
	@SerializedName("device_model")
	public String device_model;

	/** 手机设备平台 */
	@SerializedName("platform")
	public String platform;

	/** 手机设备平台版本 */
	@SerializedName("platform_version")
	public String platform_version;

	/** 操作时间 */
	@SerializedName("created_time")
	public String created_time;

	/**
	 * Takes all thirteen values in field order. The id is serialized too, under the key id,
	 * because nothing excludes it.
	 */
	public PassLogDetail(long id, long inner_app_user_id, String mac, long pass_id, String auto_switch,
	                     String pass_method, String pass_mode, int pass_result_code, String app_version,
	                     String device_model, String platform, String platform_version, String created_time) {
		this.id = id;
		this.inner_app_user_id = inner_app_user_id;
		this.mac = mac;
		this.pass_id = pass_id;
		this.auto_switch = auto_switch;
		this.pass_method = pass_method;
		this.pass_mode = pass_mode;
		this.pass_result_code = pass_result_code;
		this.app_version = app_version;
		this.device_model = device_model;
		this.platform = platform;
		this.platform_version = platform_version;
		this.created_time = created_time;
	}
}
