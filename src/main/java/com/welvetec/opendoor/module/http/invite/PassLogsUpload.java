/*
 * Wraps a list of PassLogDetail entries as one Gson body under the key user_pass_list, keeping the
 * caller's list rather than a copy.
 */
package com.welvetec.opendoor.module.http.invite;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.model.PassLogDetail;

import java.util.List;

public class PassLogsUpload {
	@SerializedName("user_pass_list")
	List<PassLogDetail> passLogs;

	public PassLogsUpload(List<PassLogDetail> passLogs) {
		this.passLogs = passLogs;
	}
}
