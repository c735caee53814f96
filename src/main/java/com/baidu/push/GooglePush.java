/*
 * Builds the GET requests that tie this phone to the push server and hands each one to a TPNSTask
 * to send. Every request starts from TPNSManager.URL and carries a command, os=android,
 * GOOGLE_APPID and the phone's UDID. register also sends the language and the Firebase token held
 * in GOOGLE_TOKEN, which PushListenerService stores before calling it. mapping and unmapping link
 * or unlink one camera uid, while syncMapping and unmappingAll replace the whole set with a Base64
 * JSON list. All state is static and shared, so the token must be stored before register runs.
 */
package com.baidu.push;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.kalay.camera.MyCamera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePush {
	
	private final static  String TAG=GooglePush.class.getSimpleName();
	public static String GOOGLE_APPID="YOUR_TPNS_APP_ID";

	/**
	 * Stays null until PushListenerService.onNewToken stores a token; register sends whatever
	 * value it holds at that moment.
	 */
	public static String GOOGLE_TOKEN = null;
	public static String GOOGLE_USERID = null;
	public static String GOOGLE_CHANNELID = null;

	public static final String PUSH_GOOGLE_SENDERID  = "YOUR_FCM_SENDER_ID";
	
	public static boolean mStartGoogle = false;
	
	/**
	 * The command is appended directly after TPNSManager.URL, so that URL must already end where a
	 * query parameter can begin. Each request kind passes its own code to TPNSTask: 0 here, 1 for
	 * mapping, 2 for unmapping and 3 for map sync.
	 */
	public static void register(Context context) {

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(TPNSManager.URL);
		stringBuilder.append("cmd=client&os=android&appid=");
		stringBuilder.append(GOOGLE_APPID);
		stringBuilder.append("&udid=");
		stringBuilder.append(TPNSManager.getUDID(context));
		stringBuilder.append("&lang=");
		stringBuilder.append(TPNSManager.getLanguage());
		stringBuilder.append("&token=");
		stringBuilder.append(GOOGLE_TOKEN);
		stringBuilder.append("&dev=0");

		TPNSTask task = new TPNSTask(context, 0);
		task.execute(stringBuilder.toString());
	}
	
	/**
	 * Links one camera uid to this phone with interval 0. The uid also goes to the task as a
	 * second argument after the URL.
	 */
	public static void mapping(Context context, String uid) {

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(TPNSManager.URL);
		stringBuilder.append("cmd=mapping&os=android&appid=");
		stringBuilder.append(GOOGLE_APPID);
		stringBuilder.append("&udid=");
		stringBuilder.append(TPNSManager.getUDID(context));
		stringBuilder.append("&uid=");
		stringBuilder.append(uid);
		stringBuilder.append("&interval=");
		stringBuilder.append("0");

		TPNSTask task = new TPNSTask(context, 1);
		task.execute(stringBuilder.toString(), uid);
	}
	
	/**
	 * Builds the same request as mapping, but with cmd=rm_mapping and task code 2.
	 */
	public static void unmapping(Context context, String uid) {

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(TPNSManager.URL);
		stringBuilder.append("cmd=rm_mapping&os=android&appid=");
		stringBuilder.append(GOOGLE_APPID);
		stringBuilder.append("&udid=");
		stringBuilder.append(TPNSManager.getUDID(context));
		stringBuilder.append("&uid=");
		stringBuilder.append(uid);
		stringBuilder.append("&interval=");
		stringBuilder.append("0");

		TPNSTask task = new TPNSTask(context, 2);
		task.execute(stringBuilder.toString(), uid);
	}
	
	/**
	 * Sends the full set of cameras that should push to this phone. Only devices in
	 * DeviceInfoFragment.DeviceList with notification mode 1 are listed; for example, uid A in
	 * mode 1 and uid B in mode 0 give [{"uid":"A"}]. A JSONException from put is caught and
	 * logged, and no request is sent.
	 */
	public static void syncMapping(Context context) {

		StringBuilder stringBuilder;
		JSONArray jsonArray = null;
		JSONObject jsonObj;
		try {
			jsonArray = new JSONArray();
			 
	        for (DeviceInfo items : DeviceInfoFragment.DeviceList) {
	        	if (items.getNotification_mode() == 1) {
	        		jsonObj = new JSONObject();
	        		jsonObj.put("uid", items.getDev_uid());
	                jsonArray.put(jsonObj);
	        	}
	        }
	     Log.i(TAG, "jsonArray = " + jsonArray.toString());
		String uidString = null;
			
			// NO_WRAP keeps the encoding on one line so it fits in the query string; "[]" becomes
			// "W10=". Uri.encode escapes its '+', '/' and '=', so a '+' is not read as a space.
			uidString = android.util.Base64.encodeToString(jsonArray.toString().getBytes(), Base64.NO_WRAP);
			stringBuilder = new StringBuilder();
			stringBuilder.append(TPNSManager.URL);
			stringBuilder.append("cmd=mapsync&os=android&appid=");
			stringBuilder.append(GOOGLE_APPID);
			stringBuilder.append("&udid=");
			stringBuilder.append(TPNSManager.getUDID(context));
			stringBuilder.append("&map=");
			stringBuilder.append(Uri.encode(uidString));

			TPNSTask task = new TPNSTask(context, 3);
			task.execute(stringBuilder.toString());			

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Starts one rm_mapping request for each camera in CameraList, then a map sync with an empty
	 * list.
	 */
	public static void unmappingAll(Context context) {

		for (MyCamera camera : DeviceInfoFragment.CameraList) {
			unmapping(context, camera.getUID());			
		}

		StringBuilder stringBuilder;
		JSONArray jsonArray = null;
		jsonArray = new JSONArray();
		
		String uidString = null;
		
		// An empty map clears all mappings on the server
		uidString = android.util.Base64.encodeToString(jsonArray.toString().getBytes(), Base64.NO_WRAP);
		stringBuilder = new StringBuilder();
		stringBuilder.append(TPNSManager.URL);
		stringBuilder.append("cmd=mapsync&os=android&appid=");
		stringBuilder.append(GOOGLE_APPID);
		stringBuilder.append("&udid=");
		stringBuilder.append(TPNSManager.getUDID(context));
		stringBuilder.append("&map=");
		stringBuilder.append(uidString);
		stringBuilder.append("&interval=");
		stringBuilder.append("0");

		TPNSTask task = new TPNSTask(context, 3);
		task.execute(stringBuilder.toString());			
	}

}
