/*
 * Sends a list of DeviceCardList entries under the key operate_list; each entry holds one device
 * mac with its black and white card lists.
 */
package com.welvetec.opendoor.module.http.request;

import com.google.gson.annotations.SerializedName;
import com.welvetec.opendoor.module.http.model.DeviceCardList;

import java.util.List;

public class RfCardLogsRequest {
	@SerializedName("operate_list")
	List<DeviceCardList> rfCardLogs;

	public RfCardLogsRequest(List<DeviceCardList> rfCardLogs) {
		this.rfCardLogs = rfCardLogs;
	}
}
