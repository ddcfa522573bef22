/*
 * Global static slot for the application Context, filled in by the OpenDoorManager constructor.
 */
package com.welvetec.opendoor;

import android.content.Context;

/**
 * 持有ApplicationContext
 */
public class AppContextHolder {
    public static Context sContext = null;
}
