/*
 * Data model for one door-opening attempt. Gson turns it into JSON both for the SharedPreferences
 * cache and for the upload. The SerializedName values fix the JSON keys: renaming a Java field is
 * harmless, but changing an annotation changes the stored and sent format, and cached entries
 * written earlier will no longer fill that field. StatisticsHelper builds it in two steps: device
 * info, pass time and an empty cost map at start, then costs, user ids, MAC and outcome at finish.
 * DeviceInfo, PassInfo and Location are plain holders.
 */
package com.welvetec.statistics.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * 一次开门耗时相关数据
 */
public class OpenTimeCostRecord {

    @SerializedName("app_device_info")
    private DeviceInfo app_device_info;

    /**
     * Keys are TimeCostType codes and values are costs in milliseconds; key "0" holds the total
     * for the whole attempt.
     */
    @SerializedName("pass_time_cost")
    private HashMap<String, Integer> pass_time_cost;

    /**
     * Boxed, so it can stay null; Gson leaves null fields out of the JSON by default.
     */
    @SerializedName("inner_app_user_id")
    private Long inner_app_user_id;

    @SerializedName("outer_app_user_id")
    private String outer_app_user_id;

    @SerializedName("machine_mac")
    private String machine_mac;

    @SerializedName("pass_info")
    private PassInfo pass_info;

    /**
     * Set only through setLocation, which StatisticsHelper never calls, so its records carry no
     * location key.
     */
    @SerializedName("location")
    private Location location;

    public void setOuter_app_user_id(String outer_app_user_id) {
        this.outer_app_user_id = outer_app_user_id;
    }

    public String getOuter_app_user_id() {
        return outer_app_user_id;
    }

    public void setMachine_mac(String machine_mac) {
        this.machine_mac = machine_mac;
    }

    public PassInfo getPass_info() {
        return pass_info;
    }

    public void setPass_info(PassInfo pass_info) {
        this.pass_info = pass_info;
    }

    public HashMap<String, Integer> getPass_time_cost() {
        return pass_time_cost;
    }

    public void setPass_time_cost(HashMap<String, Integer> pass_time_cost) {
        this.pass_time_cost = pass_time_cost;
    }

    public void setApp_device_info(DeviceInfo app_device_info) {
        this.app_device_info = app_device_info;
    }

    public void setInner_app_user_id(Long inner_app_user_id) {
        this.inner_app_user_id = inner_app_user_id;
    }

    public Long getInner_app_user_id() {
        return inner_app_user_id;
    }

    /**
     * Replaces any earlier location with a new object.
     */
    public void setLocation(String cityName, String projectName) {
        location = new Location(cityName, projectName);
    }

    public static class Location {
        @SerializedName("city_name")
        String cityName;

        /**
         * Both values are serialized under the keys city_name and project_name.
         */
        public Location(String cityName, String projectName) {
            this.cityName = cityName;
            this.projectName = projectName;
        }

        @SerializedName("project_name")
        String projectName;
    }


    public static class DeviceInfo {

        /**
         * These field names already match their JSON keys, so the annotations only pin the format.
         */
        @SerializedName("device_model")
        String device_model;

        public String getDevice_model() {
            return device_model;
        }

        public void setDevice_model(String device_model) {
            this.device_model = device_model;
        }

        @SerializedName("app_version")
        String app_version;

        @SerializedName("platform")
        String platform;

        @SerializedName("platform_version")
        String platform_version;

        @SerializedName("brand")
        String brand;

        public String getApp_version() {
            return app_version;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getPlatform_version() {
            return platform_version;
        }

        public void setPlatform_version(String platform_version) {
            this.platform_version = platform_version;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }
    }


    public static class PassInfo {

        /**
         * Seconds since the epoch, as set by StatisticsHelper.startRecord.
         */
        @SerializedName("pass_time")
        long pass_time;

        @SerializedName("pass_result_code")
        int pass_result_code;

        /**
         * The defaults apply to new objects and to cached JSON that lacks these keys; finishRecord
         * overwrites both.
         */
        @SerializedName("pass_mode")
        int pass_mode = 100;

        @SerializedName("pass_type")
        String pass_type = "0";

        public String getPass_type() {
            return pass_type;
        }

        public void setPass_type(String pass_type) {
            this.pass_type = pass_type;
        }

        public int getPass_mode() {
            return pass_mode;
        }

        public void setPass_mode(int pass_mode) {
            this.pass_mode = pass_mode;
        }

        public long getPass_time() {
            return pass_time;
        }

        public void setPass_time(long pass_time) {
            this.pass_time = pass_time;
        }

        public int getPass_result_code() {
            return pass_result_code;
        }

        public void setPass_result_code(int pass_result_code) {
            this.pass_result_code = pass_result_code;
        }

    }
}
