/*
 * Stand-in for the camera SDK's log helper com.tutk.Logger.Glog, written from the app's calls only:
 * it writes to the Android log.
 */
package com.tutk.Logger;

import android.util.Log;

public class Glog {

	public static void D(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void I(String tag, String msg) {
		Log.i(tag, msg);
	}
}
