/*
 * Runs the app's push handling under Robolectric against a CamServer started in setUp, which keeps
 * each phone registration by OS with its token, udid and mapped UIDs. Tests store cameras with
 * store and set the running tasks or processes through ActivityManager shadows. They then deliver
 * Firebase messages to PushListenerService or Baidu broadcasts to the app. Notifications are
 * checked on the NotificationManager shadow, and broadcast deliveries idle the main looper first.
 * Server-side mapping and unmapping are checked only through Host.await conditions on phone(os),
 * not read once.
 */
package com.baidu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.FullScreenActivity;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.google.firebase.messaging.RemoteMessage;
import com.tutk.kalay.Host;
import com.tutk.kalay.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.CamServer;

/** J18: push alerts through the app's Firebase service and Baidu receiver, with the server stand-in as push server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Two 20-character UIDs; store names their cameras by the first four characters.
	 */
	private static final String FRONT = "TSTA1B2C3D4E5F6G7H8J";
	private static final String GARDEN = "TSTB2C3D4E5F6G7H8J9K";

	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		// Each test starts from Host.reset and a newly started CamServer, which tearDown stops
		// again.
		Host.reset();
		CamServer.start(new File("stubs/server/server.properties"));
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		CamServer.stop();
	}

	@Test
	public void firebaseAlertForStoredCameraIsNotifiedAndTapOpensTheApp() {
		store(FRONT, 0);
		store(GARDEN, 1);
		appTaskOnTop(PortalActivity.class);
		PushListenerService service = Robolectric.buildService(PushListenerService.class).create().get();

		service.onMessageReceived(firebase(GARDEN, "Motion"));
		// GARDEN is stored as device type 1, and its alert produces no notification at all.
		assertTrue("a type 1 device gets no alert", shadowOf(nm).getAllNotifications().isEmpty());

		service.onMessageReceived(firebase(FRONT, "Motion detected"));
		// The alert for the type 0 camera is posted under notification id 1.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
		assertEquals("Motion detected", shadowOf(n).getContentText().toString());
		// The tap intent names the camera, and opening PortalActivity with it shows
		// DeviceInfoFragment as the current local activity.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FRONT, tap.getStringExtra("dev_uid"));
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, tap).setup().get();
		assertTrue(portal.getLocalActivityManager().getCurrentActivity() instanceof DeviceInfoFragment);
	}

	@Test
	public void firebaseTokenRegistersAndAlertForRemovedCameraIsUnmapped() throws Exception {
		PushListenerService service = Robolectric.buildService(PushListenerService.class).create().get();
		service.onNewToken("fcm-token-1");
		GooglePush.mapping(app, GARDEN); // as the add-camera screen does
		// The registration appears under os "android" with the token from onNewToken and GARDEN
		// mapped.
		assertTrue(Host.await(() -> phone("android") != null && "fcm-token-1".equals(phone("android").token)
				&& phone("android").uids.contains(GARDEN)));
		assertEquals(TPNSManager.getUDID(app), phone("android").udid);

		// GARDEN was never stored in the database here, so its alert is handled as one for a
		// removed camera: it is unmapped on the server and not shown.
		service.onMessageReceived(firebase(GARDEN, "Motion"));
		assertTrue(Host.await(() -> phone("android").uids.isEmpty()));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void baiduBindRegistersMapsStoredCamerasAndUnmapsRemovedOne() throws Exception {
		store(FRONT, 0);
		store(GARDEN, 0);
		// The bind broadcast carries a user id and a channel id; the server receives them joined
		// as "user7@chan9", with both stored cameras mapped.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
				.putExtra(PushMessageReceiver.EXTRA_USER_ID, "user7").putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, "chan9"));
		assertTrue(Host.await(() -> phone("baidu") != null && "user7@chan9".equals(phone("baidu").token)
				&& phone("baidu").uids.size() == 2));

		// After GARDEN leaves the database, its next alert, sent inside a JSON message's
		// custom_content, unmaps only GARDEN.
		DbHelperUtil.getInstance().deleteCriteria(DeviceInfo.class, "dev_uid", GARDEN);
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE,
				"{\"custom_content\":" + payload(GARDEN, "Motion", "1") + "}"));
		assertTrue(Host.await(() -> phone("baidu").uids.size() == 1 && phone("baidu").uids.contains(FRONT)));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void baiduAlertUsesChosenToneAndIsSuppressedInLiveView() {
		// Through Baidu, a device of type 1 is still notified, unlike the Firebase case.
		store(FRONT, 1);
		app.getSharedPreferences("tone_shpreference", Context.MODE_PRIVATE).edit().putString("sound", "ring02.mp3").commit();
		appTaskOnTop(PortalActivity.class);

		baiduMessage(payload(FRONT, "Motion", "1"));
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
		assertEquals("Motion", shadowOf(n).getContentText().toString());
		// The "sound" preference name ring02.mp3 becomes the URI of raw resource ring02.
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.ring02, String.valueOf(n.sound));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FRONT, tap.getStringExtra("dev_uid"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Besides the notification, the last broadcast sent carries push_dev_uid for the screen in
		// front.
		assertEquals("the app in front is told too", FRONT, sent.get(sent.size() - 1).getStringExtra("push_dev_uid"));
		assertNotNull(Robolectric.buildActivity(DeviceInfoFragment.class, tap).setup().get().findViewById(R.id.cam_list_ll));

		// Cleared so that the next lookup of id 1 sees only the following message.
		nm.cancelAll();
		// Event type 2000 is not shown while the app's task has PortalActivity on top.
		baiduMessage(payload(FRONT, "Doorbell", "2000"));
		assertNull("type 2000 is not shown while the app is in front", shadowOf(nm).getNotification(1));

		// Position 0 is FRONT, the only stored camera, so it is now in live view and its Motion
		// alert is not shown.
		Robolectric.buildActivity(FullScreenActivity.class, new Intent().putExtra("position", 0)).setup();
		appTaskOnTop(FullScreenActivity.class);
		baiduMessage(payload(FRONT, "Motion", "1"));
		assertNull("not shown while that camera is in live view", shadowOf(nm).getNotification(1));

		// A notification-arrived broadcast is still shown, under id 0, during that live view. The
		// lower-case UID comes back upper-case in the text.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED)
				.putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, payload(FRONT.toLowerCase(), "Motion", "1")));
		ShadowLooper.idleMainLooper();
		assertEquals("Warning:Motion(" + FRONT + ")", shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());
	}

	@Test
	public void firebaseAlertWhileTheDatabaseFailsKeepsTheCameraMapped() throws Exception {
		store(FRONT, 0);
		GooglePush.mapping(app, FRONT);
		assertTrue(Host.await(() -> phone("android") != null && phone("android").uids.contains(FRONT)));
		DbHelperUtil.getInstance().getDbManager().close(); // the database fails while the alert arrives

		Robolectric.buildService(PushListenerService.class).create().get().onMessageReceived(firebase(FRONT, "Motion"));
		assertNotNull(shadowOf(nm).getNotification(1));
		GooglePush.mapping(app, GARDEN); // sent after any unmapping of FRONT
		assertTrue(Host.await(() -> phone("android").uids.contains(GARDEN)));
		// GARDEN's mapping was sent later, so finding it registered means any unmapping of FRONT
		// would already have arrived; FRONT still mapped shows the failed lookup kept the camera.
		assertTrue(phone("android").uids.contains(FRONT));
	}

	@Test
	public void alertsAreShownWhileTheAppIsInTheBackground() {
		store(FRONT, 0);
		store(GARDEN, 1);
		// With no task list set, the Firebase alert is still notified.
		Robolectric.buildService(PushListenerService.class).create().get().onMessageReceived(firebase(FRONT, "Motion"));
		assertNotNull("no app task, only the service", shadowOf(nm).getNotification(1));

		nm.cancelAll();
		appTaskOnTop(PortalActivity.class);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		// The process importance is set to cached while the task list still shows PortalActivity
		// on top. In that state a type 2000 alert is notified, unlike the in-front case.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		baiduMessage(payload(GARDEN, "Doorbell", "2000"));
		assertNotNull("the app's task is kept but another app is in front", shadowOf(nm).getNotification(1));
	}

	/** A camera stored as the add-camera screen stores it (for the user of "login_username", none here). */
	private static void store(String uid, int devType) {
		DeviceInfo dev = new DeviceInfo();
		dev.setDev_uid(uid);
		dev.setDev_nickname(uid.substring(0, 4));
		dev.setView_acc("admin");
		dev.setView_pwd("admin123");
		dev.setPhone("");
		dev.setEvent_notification(3);
		dev.setDev_type(devType);
		dev.setStatus("1");
		DbHelperUtil.getInstance().saveBindingId(dev);
	}

	/** The phone's part: its task list holds the app's task with this activity on top. */
	private void appTaskOnTop(Class<?> activity) {
		// Replaces the whole task list with this single task.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private static RemoteMessage firebase(String uid, String alert) {
		// Every Firebase test message carries uid, alert and event_type "1" as data.
		return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("uid", uid).addData("alert", alert)
				.addData("event_type", "1").build();
	}

	private static String payload(String uid, String alert, String eventType) {
		// Built by plain concatenation without escaping, so uid and alert must not contain quotes
		// or backslashes.
		return "{\"uid\":\"" + uid + "\",\"alert\":\"" + alert + "\",\"event_type\":\"" + eventType + "\",\"event_time\":\"1700000000\"}";
	}

	/** A pass-through message as Baidu's service delivers it, with the payload as custom content. */
	private void baiduMessage(String customContent) {
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra(PushMessageReceiver.EXTRA_MESSAGE, "Motion")
				.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent));
		// Idling the main looper lets the receiver's work run before the test asserts.
		ShadowLooper.idleMainLooper();
	}

	private static CamServer.Registration phone(String os) {
		// Returns the first registration for that OS, or null before any exists; the await
		// conditions check for null first.
		for (CamServer.Registration r : CamServer.registrations()) {
			if (r.os.equals(os)) {
				return r;
			}
		}
		return null;
	}
}
