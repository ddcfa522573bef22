/*
 * Gives the SDK one private SharedPreferences file behind a lazily created singleton; init must
 * run before any read or write, as preferences stays null until then.
 */
package com.welvetec.opendoor.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK自己的SharedPreferences，init之后才能读写
 */
public class PreferenceHelper {

    /**
     * The holder class is loaded on the first getInstance call, which makes creation lazy and
     * thread-safe without locking.
     */
    private static class InstanceHolder {
        static final PreferenceHelper INSTANCE = new PreferenceHelper();
    }

    public static PreferenceHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SharedPreferences preferences;

    private PreferenceHelper() {
    }

    public void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.welvetec.opendoor.sdk", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
