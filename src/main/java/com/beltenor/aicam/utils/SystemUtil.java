package com.beltenor.aicam.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Facts about the phone for crash reports.
 */
public class SystemUtil {

	/** The phone's model name. */
	public static String getSystemModel() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/** The phone's brand. */
	public static String getDeviceBrand() {
		return Build.BRAND == null ? "" : Build.BRAND;
	}

	/** The Android version, e.g. "9". */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	/**
	 * The phone's device id (IMEI), or "" when there is no context, no phone, no permission, or
	 * the system keeps it from apps.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		if (context == null) {
			return "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String id = tm.getDeviceId();
				return id == null ? "" : id;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
		return "";
	}
}
