package com.tutk.kalay;

import android.util.Log;

/**
 * Debug logging for the app. Nothing is written unless isDebug is set; the live panel also shows
 * its stream debug fields only while isDebug is set.
 */
public class Debug_Log {

	public static boolean isDebug = false;

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}
}
