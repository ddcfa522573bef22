/*
 * Gson request body that carries one numeric user id, written under the key inner_app_user_id.
 */
package com.welvetec.opendoor.module.http.invite;

import com.google.gson.annotations.SerializedName;

public class InnerUserRequest {
	@SerializedName("inner_app_user_id")
	long innerUserId;

	public InnerUserRequest(long innerUserId) {
		this.innerUserId = innerUserId;
	}
}
