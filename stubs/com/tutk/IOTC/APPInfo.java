/*
 * Stand-in for the camera SDK's licence check com.tutk.IOTC.APPInfo, written from the app's calls only.
 * The stand-in holds no licence key, so the check always refuses.
 */
package com.tutk.IOTC;

import android.content.Context;

public class APPInfo {

	/** True only for an app licensed with the SDK's key; this stand-in has none. */
	public static boolean checkAPPInfo(Context context) {
		return false;
	}
}
