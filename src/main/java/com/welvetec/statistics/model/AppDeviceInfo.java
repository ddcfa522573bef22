/*
 * Holds device and app details for a statistics payload; create fills them from DeviceUtils and
 * the package manager. It carries the same data as OpenTimeCostRecord.DeviceInfo, but with
 * camel-case field names and no SerializedName annotations, so Gson would use the Java field names
 * as JSON keys.
 */
package com.welvetec.statistics.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.welvetec.statistics.DeviceUtils;

/**
 * App设备/应用信息
 */
public class AppDeviceInfo {

    /**
     * Package-private, so code in the same package can read these fields directly; brand has no
     * getter.
     */
    String deviceModel;
    String appVersion;
    String platform;
    String platformVersion;
    String brand;

    /**
     * Sets every field. appVersion is "0" when the app's own package cannot be found.
     */
    public static AppDeviceInfo create(Context context) {
        AppDeviceInfo deviceInfo = new AppDeviceInfo();
        deviceInfo.setAppVersion(AppDeviceInfo.readAppVersion(context));
        deviceInfo.setBrand(DeviceUtils.getBrand());
        deviceInfo.setDeviceModel(DeviceUtils.getDeviceModel());
        deviceInfo.setPlatform(DeviceUtils.getPlatform());
        deviceInfo.setPlatformVersion(DeviceUtils.getPlatformVersion());

        return deviceInfo;
    }

    private static String readAppVersion(Context context) {
        String verName = "0";
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            // versionName is taken from the app's own package info, read with flags 0.
            verName = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return verName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
