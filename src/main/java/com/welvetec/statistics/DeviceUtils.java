/*
 * Reads the device model, brand and OS release from android.os.Build and reports a fixed platform
 * name, for use in statistics records.
 */
package com.welvetec.statistics;

import android.os.Build;

/**
 * 设备信息工具
 */
public class DeviceUtils {
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getBrand(){
        return Build.BRAND;
    }


    public static String getPlatform(){
        return "android";
    }

    public static String getPlatformVersion(){
        return Build.VERSION.RELEASE;
    }
}
