/*
 * Gson model of one door device: its mac, project, gate name, signal strengths, position, open
 * time, location and version, all held as strings.
 */
package com.welvetec.opendoor.module.http.model;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    /**
     * This is the only field whose Java name differs from its JSON key, here mac.
     */
    @SerializedName("mac")
    public String deviceMac;
    @SerializedName("project")
    public String project;
    @SerializedName("gate_name")
    public String gate_name;
    @SerializedName("bluetooth_rssi")
    public String bluetooth_rssi;
    @SerializedName("wifi_rssi")
    public String wifi_rssi;
    @SerializedName("position_str")
    public String position_str;
    @SerializedName("open_time")
    public String open_time;
    @SerializedName("province")
    public String province;
    @SerializedName("city")
    public String city;
    @SerializedName("version")
    public String version;

}
