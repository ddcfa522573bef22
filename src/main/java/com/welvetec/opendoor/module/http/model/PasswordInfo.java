/*
 * Gson model that holds an int password_num and a long project_group_build_unit_id, each keyed by
 * its own name.
 */
package com.welvetec.opendoor.module.http.model;

import com.google.gson.annotations.SerializedName;

public class PasswordInfo {
    @SerializedName("password_num")
    public int password_num;
    @SerializedName("project_group_build_unit_id")
    public long project_group_build_unit_id;
}
