package com.tutk.kalay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class Util {

	/**
	 * Talking to a camera records the phone's microphone, so it needs RECORD_AUDIO granted.
	 */
	public static boolean isHasPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO")
				== PackageManager.PERMISSION_GRANTED;
	}
}
