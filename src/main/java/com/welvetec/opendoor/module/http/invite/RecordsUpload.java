/*
 * Wraps a list of OpenTimeCostRecord entries as one Gson body under the key record_list, keeping
 * the caller's list reference.
 */
package com.welvetec.opendoor.module.http.invite;

import com.google.gson.annotations.SerializedName;
import com.welvetec.statistics.model.OpenTimeCostRecord;

import java.util.List;

public class RecordsUpload {

	@SerializedName("record_list")
	List<OpenTimeCostRecord> records;

	public RecordsUpload(List<OpenTimeCostRecord> records){
		this.records = records;
	}

}
