/*
 * Wraps one private SharedPreferences file as a lazily built singleton for string values. init
 * must run with a Context before putString or getString, because prefs stays null until then.
 */
package com.taldabex.qdingsmart.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private SharedPreferences prefs;

    /**
     * The holder class is loaded, and the single instance built, on the first getInstance call.
     */
    static class InstanceHolder {
        public static final PrefsHelper INSTANCE = new PrefsHelper();
    }

    private PrefsHelper(){

    }

    public static PrefsHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Context context){
        prefs = context.getSharedPreferences("com.taldabex.qdingsmart.prefs", Context.MODE_PRIVATE);
    }

    public void putString(String key,String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key,value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public String getString(String key,String defaultValue){
        return prefs.getString(key,defaultValue);
    }

}
