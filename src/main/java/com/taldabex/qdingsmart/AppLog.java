/*
 * Sends debug messages to the Android log under one fixed tag, and a static switch set through
 * setEnabled turns off both logging methods for the whole process.
 */
package com.taldabex.qdingsmart;

import android.util.Log;

public class AppLog
{
	private static String TAG = "QDSmart";

	private static boolean enabled = true;

	/**
	 * 开启或关闭log打印
	 * */
	public static void setEnabled(boolean enabled)
	{
		AppLog.enabled = enabled;
	}

	public static void debug(String msg)
	{
		if (enabled)
		{
			Log.d(TAG, msg);
		}
	}

	public static void debugWithTag(String tag, String msg)
	{
		if (enabled)
		{
			Log.d(TAG, tag + ":" + msg);
		}
	}

}
