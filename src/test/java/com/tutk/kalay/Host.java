package com.tutk.kalay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.tutk.IOTC.Camera;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a test needs around the app: what the phone gives it and Robolectric leaves out (a network with its
 * type name), a fresh start of the app's process-wide state between tests (Robolectric keeps static fields),
 * stored cameras, and time for the camera stand-in's own thread to answer.
 */
public final class Host {

	private Host() {
	}

	/** As a fresh process: no camera session, empty camera lists, a new database, the stand-in cameras reloaded. */
	public static void reset() throws IOException {
		Camera.uninit();
		InitCamActivity.CameraList.clear();
		InitCamActivity.DeviceList.clear();
		DbHelperUtil db = ReflectionHelpers.getStaticField(DbHelperUtil.class, "dbHelper");
		if (db != null) {
			db.getDbManager().close();
			ReflectionHelpers.setStaticField(DbHelperUtil.class, "dbHelper", null);
		}
		// xUtils keeps the first Application it was given: the database must be this test's
		ReflectionHelpers.setStaticField(org.xutils.x.Ext.class, "app", RuntimeEnvironment.getApplication());
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Host.class.getClassLoader(), "com.tutk.IOTC.SimDevice"), "loaded", null);
		onWifi();
	}

	public static void onWifi() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(manager).setActiveNetworkInfo(wifi);
	}

	/** A camera stored in the app's database as the add-camera screen stores it. */
	public static DeviceInfo storeCamera(String uid, String name, String password) {
		DeviceInfo dev = new DeviceInfo();
		dev.setDev_uid(uid);
		dev.setDev_nickname(name);
		dev.setView_acc("admin");
		dev.setView_pwd(password);
		dev.setPhone("");
		DbHelperUtil.getInstance().save(dev);
		return dev;
	}

	/**
	 * Lets the stand-in's thread and the main looper, its clock moving on with real time (the screens post
	 * delayed steps), run until the condition holds (at most 20 s).
	 */
	public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
