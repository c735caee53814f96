package com.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

/**
 * Where the push server is and how this phone is named to it.
 */
public class TPNSManager {

	/**
	 * Base of every push-server request; ends with '?' so that "cmd=..." is appended directly.
	 * A setting: the system property "tpns.url" overrides the default server.
	 */
	public static String URL = System.getProperty("tpns.url", "http://push.camserver.example/tpns?");

	private static final String PREFS_NAME = "tpns";
	private static final String KEY_UDID = "udid";

	/**
	 * The id the push server knows this installation by: made once, then kept in the app's
	 * preferences, so mappings made earlier stay valid.
	 */
	public static synchronized String getUDID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String udid = prefs.getString(KEY_UDID, "");
		if (udid.length() == 0) {
			udid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_UDID, udid).commit();
		}
		return udid;
	}

	/**
	 * The phone's language, for the text of the alerts the server sends.
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
