/*
 * Gson request body with four values: a user id, a device mac, a pass id and a pass type. All four
 * are set through the constructor and can be replaced through the setters before serialization.
 */
package com.welvetec.opendoor.module.http.invite;

import com.google.gson.annotations.SerializedName;

public class PassInfoRequest {
	/**
	 * Each Java field name already matches its JSON key, so the annotations only restate it; they
	 * keep the wire key fixed if a field is renamed.
	 */
	@SerializedName("inner_app_user_id")
	private long inner_app_user_id;
	@SerializedName("mac")
	private String mac;
	@SerializedName("pass_id")
	private long pass_id;
	@SerializedName("pass_type")
	private int pass_type;

	public PassInfoRequest(long inner_app_user_id,String mac,long pass_id,int pass_type){
		this.inner_app_user_id = inner_app_user_id;
		this.mac = mac;
		this.pass_id = pass_id;
		this.pass_type = pass_type;
	}

	public long getInner_app_user_id() {
		return inner_app_user_id;
	}

	public void setInner_app_user_id(long inner_app_user_id) {
		this.inner_app_user_id = inner_app_user_id;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public long getPass_id() {
		return pass_id;
	}

	public void setPass_id(long pass_id) {
		this.pass_id = pass_id;
	}

	public int getPass_type() {
		return pass_type;
	}

	public void setPass_type(int pass_type) {
		this.pass_type = pass_type;
	}
}
