/*
 * Holds one string user id that Gson writes under the snake-case key outer_app_user_id.
 */
package com.welvetec.opendoor.module.http.request;

import com.google.gson.annotations.SerializedName;

public class OuterUserIdParam {
	@SerializedName("outer_app_user_id")
	String outerAppUserId;

	public OuterUserIdParam(String outerAppUserId) {
		this.outerAppUserId = outerAppUserId;
	}
}
