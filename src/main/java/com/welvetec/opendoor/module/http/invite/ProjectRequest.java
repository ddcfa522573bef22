/*
 * Gson request body that holds one project id string under the key projectId.
 */
package com.welvetec.opendoor.module.http.invite;

import com.google.gson.annotations.SerializedName;

public class ProjectRequest {
	@SerializedName("projectId")
	String projectId;

	public ProjectRequest(String projectId) {
		this.projectId = projectId;
	}
}
