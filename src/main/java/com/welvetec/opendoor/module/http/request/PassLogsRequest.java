/*
 * Wraps a list of PassLog entries under the key user_pass_list, the same key that PassLogsUpload
 * uses for its detailed entries.
 */
package com.welvetec.opendoor.module.http.request;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.model.PassLog;

import java.util.List;

public class PassLogsRequest {
	@SerializedName("user_pass_list")
	List<PassLog> passLogs;

	public PassLogsRequest(List<PassLog> passLogs) {
		this.passLogs = passLogs;
	}
}
