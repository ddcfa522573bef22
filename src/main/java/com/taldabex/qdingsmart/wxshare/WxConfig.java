/*
 * Supplies the WeChat app ID used to create and register the API client.
 */
package com.taldabex.qdingsmart.wxshare;

public final class WxConfig {
    private static String APP_ID = "YOUR_WECHAT_APP_ID";

    public static String getAppId() {
        return APP_ID;
    }
}
