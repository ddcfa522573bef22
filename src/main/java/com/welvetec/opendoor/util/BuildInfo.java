/*
 * Looks up one build property, opening and parsing the asset afresh on every call with no caching.
 */
package com.welvetec.opendoor.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK的构建信息，读自随代码发布的asset文件sdk_build.properties（键SDK_VERSION、BUILD_NO）
 */
public class BuildInfo {

    private static final String ASSET_NAME = "sdk_build.properties";

    /**
     * 返回key的值；文件或键不存在时返回null
     */
    public static String getBuildProperty(Context context, String key) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(ASSET_NAME)) {
            properties.load(in);
        } catch (Exception e) {
            return null;
        }
        return properties.getProperty(key);
    }
}
