/*
 * Checks connectivity through ConnectivityManager; both methods give the same answer, since
 * isSupported only delegates to isAvailable.
 */
package com.welvetec.opendoor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 手机能力检查
 */
public class DeviceSupportChecker {

    /**
     * 网络是否可用：有已连接的活动网络。通行记录和耗时统计只在可用时上传。
     */
    public static boolean isAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network counts as unavailable; a network that exists
        // but is still connecting also gives false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否验证软加密：蓝牙开门时，本次凭证能否再交给服务器验证（V4设备的网络开门补充）。
     * 这需要网络，所以检查的是网络是否可用（isAvailable）；为false时蓝牙开门不等待网络结果。
     */
    public static boolean isSupported(Context context) {
        return isAvailable(context);
    }
}
