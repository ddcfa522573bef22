/*
 * Wraps a list of OpenTimeCostRecord entries under the key record_list, the same shape as
 * RecordsUpload, keeping the caller's list directly.
 */
package com.welvetec.opendoor.module.http.request;

import com.google.gson.annotations.SerializedName;
import com.welvetec.statistics.model.OpenTimeCostRecord;

import java.util.List;

public class RecordsRequest {

	@SerializedName("record_list")
	List<OpenTimeCostRecord> records;

	public RecordsRequest(List<OpenTimeCostRecord> records){
		this.records = records;
	}

}
