/*
 * Gson wrapper for one string user id, written under the snake-case key outer_app_user_id.
 */
package com.welvetec.opendoor.module.http.request;

import com.google.gson.annotations.SerializedName;

public class OuterUserIdBody {
	@SerializedName("outer_app_user_id")
	String outerAppUserId;
	
	public OuterUserIdBody(String outerAppUserId) {
		this.outerAppUserId = outerAppUserId;
	}
}
