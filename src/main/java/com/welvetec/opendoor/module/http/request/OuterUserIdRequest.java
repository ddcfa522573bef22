/*
 * Request wrapper for one string user id, serialized by Gson under the key outer_app_user_id.
 */
package com.welvetec.opendoor.module.http.request;

import com.google.gson.annotations.SerializedName;

public class OuterUserIdRequest {
	@SerializedName("outer_app_user_id")
	String outerAppUserId;

	public OuterUserIdRequest(String outerAppUserId) {
		this.outerAppUserId = outerAppUserId;
	}
}
