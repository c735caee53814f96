/*
 * Receives Firebase messages for camera events and turns them into system notifications.
 * onNewToken stores each new token in GooglePush.GOOGLE_TOKEN and registers the phone with the
 * push server again. onMessageReceived reads uid, alert and event_type from the data payload and
 * looks the uid up in the local device database for the logged-in user. An unknown uid is unmapped
 * on the server, and a known one gets a notification through showNotificationCam unless its device
 * type is 1. The builders check DeviceInfoFragment.CameraList to soften or skip the alert for a
 * camera in live view, and each one posts under notification id 1.
 */
package com.baidu.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import java.util.Map;

import org.xutils.ex.DbException;

public class PushListenerService extends FirebaseMessagingService{
	
	private static final String TAG = "InitCamActivity";
	
	/**
	 * Set to the application context each time a data message arrives, before the lookups use it.
	 */
	private Context mcontext;

	/**
	 * A new token from Firebase: kept for the push-server requests, and this client registered.
	 */
	@Override
	public void onNewToken(String token) {
		Log.d(TAG, "onNewToken");
		GooglePush.GOOGLE_TOKEN = token;
		GooglePush.register(getApplicationContext());
	}
	 
	/**
	 * Only the data payload is read. A message with no data entries is ignored, and missing keys
	 * arrive here as null values.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		Log.d(TAG,"onMessageReceived");
		Map<String, String> data = remoteMessage.getData();
		if (data != null && data.size() > 0) {
			mcontext = getApplicationContext();
			String dev_uid = data.get("uid");
			String dev_alert = data.get("alert");
			String dev_type = data.get("event_type");

			boolean isExitsUID = isUIDExist(mcontext, dev_uid);
			Debug_Log.i(TAG, "isExitsUID = "+ isExitsUID);

			// The uid has no row for the current user, so the server mapping is removed and pushes
			// for it stop reaching this phone.
			if (!isExitsUID) {
				GooglePush.unmapping( mcontext,  dev_uid);				
			}else{
				
				// DVR devices (type 1) get no notification
				if (getDevType(mcontext, dev_uid) != 1) {
					showNotificationCam( mcontext,  dev_uid,  dev_alert,  dev_type, null);
				}

			}
			
		}
		
	}
	
	/**
	 * Matches both the uid and the logged-in user. A database error counts as found, so that the
	 * caller does not unmap a uid it could not look up.
	 */
	public boolean isUIDExist(Context context, String dev_uid) {

		boolean exist = false;
		try {
			String login_username = (String) SharedPreferencesUtils.getParam(
					context, "login_username", "");
			DeviceInfo deviceInfo = DbHelperUtil
					.getInstance()
					.getDbManager()
					.selector(DeviceInfo.class)
					.where("dev_uid", "=", dev_uid).and("phone", "=",
							login_username).findFirst();
			if (deviceInfo != null) {
				exist = true;
			}

		} catch (DbException e) {
			e.printStackTrace();
			exist = true;
		}

		return exist;
	}
	
	/**
	 * Looks up by dev_uid alone, without the user check that isUIDExist applies. A uid with no row
	 * returns 0, so it is not treated as type 1 and still gets a notification.
	 */
	public int getDevType(Context context, String dev_uid) {
		int DevType = 0;
		DeviceInfo deviceInfo = (DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", dev_uid);
		if (deviceInfo != null) {
			DevType = deviceInfo.getDev_type();
		}
		
		return DevType;
	}
	
	/**
	 * Opens DeviceInfoFragment with dev_uid, event_type and event as extras. If the matching
	 * camera is in live view on the channel named by the event, the alert is reduced to lights
	 * only.
	 */
	private void showNotificationDvr(Context context, String dev_uid, String dev_alert, String dev_type, String event) {
		try {
			Debug_Log.i(TAG, "baidu push");
			NotificationManager nm;
			nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

			Bundle newData = new Bundle();
			newData.putString("dev_uid", dev_uid);
			newData.putString("event_type", dev_type);
			newData.putString("event", event);

			Intent newintent = new Intent(context, DeviceInfoFragment.class );
			newintent.putExtras(newData);
			newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Uses request code 0 with FLAG_UPDATE_CURRENT, so a newer notification's extras
			// replace those in the pending intent already posted.
			PendingIntent appIntent = PendingIntent.getActivity(context, 0,
																newintent,
																PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder notificationBuilder = new Notification.Builder(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notificationBuilder.setColor(0xFF2A3548).setSmallIcon(R.drawable.logo).
						setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            }else{
				notificationBuilder.setSmallIcon(R.drawable.logo).
						setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
			}
			notificationBuilder.setContentIntent(appIntent)
					.setTicker(dev_alert)
					.setAutoCancel(true)
					.setContentTitle(context.getText(com.hdl.elog.R.string.app_name))
					.setContentText(dev_alert)
					.setFullScreenIntent(null,true);
			Notification notification = notificationBuilder.build();
			// DEFAULT_ALL turns on the system sound, vibration and lights.
			notification.defaults =  Notification.DEFAULT_ALL;

			// The first two characters of the event give the channel
			int channel = 0;
			// An event must be longer than two characters. "03abc" gives channel 3, while "03"
			// alone stays channel 0. A non-numeric prefix throws, and the outer catch then drops
			// the notification.
			if (event.length() > 2) {
				channel = Integer.valueOf(event.substring(0, 2));
			}
			
			// Only the first camera whose uid matches, ignoring case, is checked.
			for (MyCamera camera : DeviceInfoFragment.CameraList) {
				Debug_Log.i(TAG, "uid = "+camera.mUID+" camera.bIsInLive = "+camera.bIsInLive);
				if (camera.mUID.equalsIgnoreCase(dev_uid)) {
					if (camera.bIsInLive) {
						if (camera.mInLiveChannel == channel) {
							notification.defaults = Notification.DEFAULT_LIGHTS;
						}
					}
					break;
				}
			}

			// The foreground state is only logged here and does not affect whether the
			// notification is posted.
			Boolean mIsForeground = isForeground(context);
			Debug_Log.i(TAG, "mIsForeground = "+mIsForeground);

			// The fixed id 1 replaces any earlier notification this app posted with id 1.
			nm.notify(1, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Refilled from preferences on every showNotification call.
	 */
	private String sound="";
	/**
	 * Picks a tone from the "sound" preference in tone_shpreference. The notification is skipped
	 * when the app is in the foreground and the event type is "2000", or when the camera is in
	 * live view.
	 */
	private void showNotification(Context context, String dev_uid, String dev_alert, String dev_type, Bitmap image) {
		SharedPreferences preferences = context.getSharedPreferences("tone_shpreference", Context.MODE_PRIVATE);
		 sound = preferences.getString("sound", "");
		Debug_Log.i(TAG, " sound = "+ sound);
		try {
			Debug_Log.i(TAG, "baidu push");
			NotificationManager nm;
			nm = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);

			Bundle newData = new Bundle();
			newData.putString("dev_uid", dev_uid);
			newData.putString("event_type", dev_type);

			Intent newintent = new Intent(context, DeviceInfoFragment.class );
			newintent.putExtras(newData);
			newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent appIntent = PendingIntent.getActivity(context, 0,
																newintent,
																PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder notificationBuilder = new Notification.Builder(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notificationBuilder.setColor(0xFF2A3548).setSmallIcon(R.drawable.logo).
						setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
			}else{
				notificationBuilder.setSmallIcon(R.drawable.logo).
						setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
			}
			notificationBuilder.setContentIntent(appIntent)
					.setTicker(dev_alert)
					.setAutoCancel(true)
					.setContentTitle(context.getText(com.hdl.elog.R.string.app_name))
					.setContentText(dev_alert)
					.setFullScreenIntent(null,true);
			Notification notification = notificationBuilder.build();
			// The name is matched ignoring case, so "RING02.MP3" selects ring02. An empty or
			// unknown name falls back to dingling.
			if (sound.equalsIgnoreCase("dingling.mp3")) {
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.dingling);
			}else if (sound.equalsIgnoreCase("ring01.mp3")) {
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring01);
			}else if (sound.equalsIgnoreCase("ring02.mp3")) {
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring02);
			}else if (sound.equalsIgnoreCase("ring03.wav")) {
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring03);
			}else{
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.dingling);
			}
			Boolean isInlive = false;
			for (MyCamera camera : DeviceInfoFragment.CameraList) {
				Debug_Log.i(TAG, "uid = "+camera.mUID+" camera.bIsInLive = "+camera.bIsInLive);
				if (camera.mUID.equalsIgnoreCase(dev_uid)) {
					if (camera.bIsInLive) {
						isInlive = true;
					}
					break;
				}
			}
			
			Boolean mIsForeground = isForeground(context);
			Debug_Log.i(TAG, "mIsForeground = "+mIsForeground);
			// The foreground check runs first. A live camera suppresses the notification for every
			// event type, not only "2000".
			if (mIsForeground&&dev_type.equals("2000")) {
				Debug_Log.i(TAG, "mIsForeground = "+mIsForeground+" et ="+2000);
				return;
			}else if (isInlive) {
				Debug_Log.i(TAG, "isInlive = "+isInlive);
				return;
			}else{
				nm.notify(1, notification);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens PortalActivity with SINGLE_TOP, so an instance already on top can receive the uid and
	 * event type instead of a new one being created. It posts in every case that does not throw.
	 */
	private void showNotificationCam(Context context, String dev_uid, String dev_alert, String dev_type, Bitmap image) {
		try {
			Log.i(TAG, "baidu push");
			NotificationManager nm;
			nm = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);

			Bundle newData = new Bundle();
			newData.putString("dev_uid", dev_uid);
			newData.putString("event_type", dev_type);

			Intent newintent = new Intent(context, PortalActivity.class);
			newintent.putExtras(newData);
			newintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent appIntent = PendingIntent.getActivity(context, 0, newintent,PendingIntent.FLAG_UPDATE_CURRENT);

			Notification.Builder notificationBuilder = new Notification.Builder(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notificationBuilder.setColor(0xFF2A3548).setSmallIcon(R.drawable.logo).
						setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
			}else{
				notificationBuilder.setSmallIcon(R.drawable.logo).
						setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
			}
			notificationBuilder.setContentIntent(appIntent)
					.setTicker(dev_alert)
					.setAutoCancel(true)
					.setContentTitle(context.getText(com.hdl.elog.R.string.app_name))
					.setContentText(dev_alert)
					.setFullScreenIntent(null,true);
			Notification notification = notificationBuilder.build();
			notification.defaults = Notification.DEFAULT_ALL;

			// While the camera is in live view, only flash the light
			for (MyCamera camera : DeviceInfoFragment.CameraList) {
				Log.i(TAG, "uid = "+camera.mUID+" camera.bIsInLive = "+camera.bIsInLive);
				if (camera.mUID.equalsIgnoreCase(dev_uid)) {
					if (camera.bIsInLive) {
						notification.defaults = Notification.DEFAULT_LIGHTS;
					}
					break;
				}
			}
			// Logged only; the notification is posted whether or not the app is in the foreground.
			Boolean mIsForeground = isForeground(context);
			Log.i(TAG, "showNotificationCam mIsForeground = "+mIsForeground);
			nm.notify(1, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when any running process named after the app's package has foreground importance, and
	 * false for a null context.
	 */
	private boolean isForeground(Context context) {
		boolean isForeground = false;
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// The app's own process, not its task: since Android 5.0 getRunningTasks returns the
			// caller's own tasks even while it is in the background, and none when no task is left.
			for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.processName.equals(context.getPackageName())) {
					isForeground = true;
				}
			}
		}
		return isForeground;
	}
	
}
