/*
 * Static logging wrapper that sends debug and error messages to Android Log under one shared tag,
 * and drops every message while the OPEN switch is false.
 */
package com.welvetec.opendoor;

import android.util.Log;

public class Logdeal {
    public Logdeal() {
    }

    public static String TAG = "QC202&QC204";
    public static boolean OPEN = true;

    public static void setSwitch(boolean open) {
        OPEN = open;
    }

    public static void D(String info) {
        if (OPEN)
            Log.d(TAG, info);
    }

    /**
     * Prefixes the message with the type name and a colon, so D("Net", "ok") logs "Net:ok".
     */
    public static void D(String msgTypeName, String info) {
        if (OPEN)
            Log.d(TAG, msgTypeName +":" + info);
    }

    public static void D(String msgTypeName, String info, Throwable tr) {
        if (OPEN)
            Log.d(TAG, msgTypeName +":" + info, tr);
    }

    public static void E(String msgTypeName, String info) {
        if (OPEN)
            Log.e(TAG, msgTypeName +":" + info);
    }

    public static void E(String msgTypeName, String info, Throwable tr) {
        if (OPEN)
            Log.e(TAG, msgTypeName +":" + info, tr);
    }
}
