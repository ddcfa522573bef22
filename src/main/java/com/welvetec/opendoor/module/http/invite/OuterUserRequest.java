/*
 * Gson request body that wraps one string user id, written under the camel-case key
 * outerAppUserId.
 */
package com.welvetec.opendoor.module.http.invite;

import com.google.gson.annotations.SerializedName;

public class OuterUserRequest {
	@SerializedName("outerAppUserId")
	String outerAppUserId;

	public OuterUserRequest(String outerAppUserId) {
		this.outerAppUserId = outerAppUserId;
	}
}
