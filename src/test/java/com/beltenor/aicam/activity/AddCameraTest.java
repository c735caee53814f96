/*
 * Drives the camera-adding screens under Robolectric against a CamServer that each test starts
 * from a shared properties file and stops afterwards. Each test builds a screen with open(). It
 * reads the intent that screen started for a result with next(). Once a screen finishes, back()
 * hands its result code and intent to the screen that started it, so the chain is walked as the
 * app would walk it. Background work is waited for with Host.await. Wi-Fi and location are faked
 * through shadows by scanning, rescan and onNetwork, and tearDown clears the system properties and
 * the ApService that some tests set.
 */
package com.beltenor.aicam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tutk.IOTC.ApService;
import com.tutk.kalay.Host;
import com.tutk.kalay.LanSerchActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.SetDevTypeActivity;
import com.tutk.kalay.qr_codeActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import server.CamServer;

/** J3-J6: adding a camera by UID, from the LAN, by QR code and through the camera's access point. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

	/**
	 * Both UIDs are 20 characters long. The LAN search and the access-point flow are expected to
	 * hand FRONT to AddDeviceActivity, while GARDEN is only typed in or read from a QR code.
	 */
	private static final String FRONT = "TSTA1B2C3D4E5F6G7H8J";
	private static final String GARDEN = "TSTB2C3D4E5F6G7H8J9K";
	/**
	 * JUnit makes a fresh instance for each test, so this stays null unless that test started the
	 * access-point service; tearDown closes it only when set.
	 */
	private ApService ap;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// addByUidFromPortal checks that a registration reaches this server, and tearDown stops it
		// so the next test can start it again.
		CamServer.start(new File("stubs/server/server.properties"));
	}

	@After
	public void tearDown() throws Exception {
		CamServer.stop();
		// Both properties are set by single tests and read by the app, so clearing them keeps a
		// stale camera file or access-point host from reaching the next test.
		System.clearProperty("camera.sim.file");
		System.clearProperty("camera.ap.host");
		if (ap != null) {
			ap.close();
		}
	}

	@Test
	public void addByUidFromPortal() throws Exception {
		// The portal keeps the device list as its current child activity, so the list is reached
		// through getLocalActivityManager and not built on its own.
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		DeviceInfoFragment list = (DeviceInfoFragment) portal.getLocalActivityManager().getCurrentActivity();
		// The right icon of the custom action bar makes the list start LanSerchActivity for a
		// result, which next() then checks by class name.
		portal.getActionBar().getCustomView().findViewById(R.id.iv_bar_right).performClick();
		Intent toLan = next(list, LanSerchActivity.class);
		LanSerchActivity lan = open(LanSerchActivity.class, toLan);
		lan.findViewById(R.id.btn_manual).performClick();
		Intent toAdd = next(lan, AddDeviceActivity.class);
		AddDeviceActivity add = open(AddDeviceActivity.class, toAdd);

		add.findViewById(R.id.layoutDeviceType).performClick();
		Intent toType = next(add, SetDevTypeActivity.class);
		SetDevTypeActivity type = open(SetDevTypeActivity.class, toType);
		// Item 1 is picked. back() hands SetDevTypeActivity's result to AddDeviceActivity, whose
		// label must then show dev_type_arr[1], and the saved DeviceInfo must carry dev_type 1.
		shadowOf((ListView) type.findViewById(R.id.lvDevType)).performItemClick(1);
		back(add, toType, type);
		assertEquals(add.getResources().getStringArray(R.array.dev_type_arr)[1], text(add, R.id.tvDeviceTypeNow));

		add(add, "Garden", GARDEN, "garden1");
		assertEquals(1, ((DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", GARDEN)).getDev_type());
		// The registration check needs exactly one registration on the server, and that one must
		// list GARDEN.
		assertTrue(Host.await(() -> CamServer.registrations().size() == 1 && CamServer.registrations().get(0).uids.contains(GARDEN)));

		// Results travel back in reverse order, from AddDevice to LAN and then from LAN to the
		// list, so the list learns of the new camera and shows one row that turns connected.
		back(lan, toAdd, add);
		back(list, toLan, lan);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.cam_list_ll);
		assertTrue(Host.await(() -> rows.getChildCount() == 1
				&& text(rows.getChildAt(0), R.id.device_status).equals(list.getString(R.string.connected))));
		assertEquals("Garden", text(rows.getChildAt(0), R.id.device_name));
	}

	@Test
	public void addFromLanList() throws Exception {
		LanSerchActivity lan = open(LanSerchActivity.class, new Intent());
		ListView found = (ListView) lan.findViewById(R.id.lv);
		assertTrue(Host.await(() -> found.getCount() == 1));
		// populateItems makes the shadow ListView create its row views; getChildAt(0) reads the
		// row's ip text from them.
		shadowOf(found).populateItems();
		assertEquals("192.168.1.21", text(found.getChildAt(0), R.id.ip));

		shadowOf(found).performItemClick(0);
		Intent toAdd = next(lan, AddDeviceActivity.class);
		AddDeviceActivity add = open(AddDeviceActivity.class, toAdd);
		// Tapping the found row fills the UID field with FRONT before anything is typed.
		assertEquals(FRONT, text(add, R.id.edtUID));
		add(add, "Front door", FRONT, "admin123");
		back(lan, toAdd, add);
		assertAdded(lan, FRONT);
	}

	@Test
	public void lanListDisablesKnownCamerasAndShowsNoDataWhenNothingFound() throws Exception {
		// FRONT is stored and the portal set up before the search, so the LAN screen already knows
		// FRONT and must show its row, and its adapter item, as disabled.
		Host.storeCamera(FRONT, "Front door", "admin123");
		Robolectric.buildActivity(PortalActivity.class).setup();
		LanSerchActivity lan = open(LanSerchActivity.class, new Intent());
		ListView found = (ListView) lan.findViewById(R.id.lv);
		assertTrue(Host.await(() -> found.getCount() == 1));
		shadowOf(found).populateItems();
		assertFalse(found.getChildAt(0).findViewById(R.id.uid).isEnabled());
		assertFalse(found.getAdapter().isEnabled(0));
		assertEquals(View.GONE, lan.findViewById(R.id.nodata).getVisibility());

		// A camera file with an empty list is pointed to by camera.sim.file, so the refresh from
		// the bar icon finds nothing and the nodata view must appear.
		File none = File.createTempFile("cameras", ".json");
		none.deleteOnExit();
		Files.write(none.toPath(), "{\"cameras\":[]}".getBytes());
		System.setProperty("camera.sim.file", none.getPath());
		// One second of main-looper time is run before the refresh click, so pending main-thread
		// work from the first search is out of the way.
		ShadowLooper.idleMainLooper(1, SECONDS);
		lan.findViewById(R.id.iv_bar_right).performClick();
		assertTrue(Host.await(() -> found.getCount() == 0));
		assertEquals(View.VISIBLE, lan.findViewById(R.id.nodata).getVisibility());
	}

	@Test
	public void addByQrCode() throws Exception {
		LanSerchActivity lan = open(LanSerchActivity.class, new Intent());
		lan.findViewById(R.id.btn_QRCode).performClick();
		// The first click only asks for CAMERA. The queued start is drained on the next line, so
		// the assertNull after the denial shows that the denial itself starts nothing.
		assertEquals(Manifest.permission.CAMERA, shadowOf(lan).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(lan).getNextStartedActivityForResult();
		// The request code is 1 and the answer is denied; the expected result is the
		// txt_permission toast and no started screen.
		lan.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(lan.getString(R.string.txt_permission), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lan).getNextStartedActivityForResult());

		// Once the permission is granted, the same click goes straight to qr_codeActivity.
		shadowOf(lan.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		lan.findViewById(R.id.btn_QRCode).performClick();
		Intent toQr = next(lan, qr_codeActivity.class);
		qr_codeActivity qr = open(qr_codeActivity.class, toQr);
		// The preview camera is read from the private field mCamera. A frame of its preview size
		// showing GARDEN is fed to the preview callback, and the test waits because the next
		// screen is not started at once.
		Camera camera = ReflectionHelpers.getField(qr, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(qrFrame(GARDEN, size.width, size.height));
		assertTrue(Host.await(() -> shadowOf(qr).peekNextStartedActivityForResult() != null));

		Intent toAdd = next(qr, AddDeviceActivity.class);
		AddDeviceActivity add = open(AddDeviceActivity.class, toAdd);
		assertEquals(GARDEN, text(add, R.id.edtUID));
		add(add, "Garden", GARDEN, "garden1");
		back(qr, toAdd, add);
		back(lan, toQr, qr);
		assertAdded(lan, GARDEN);
	}

	@Test
	public void addThroughCameraAccessPoint() throws Exception {
		// Coarse location is granted and the GPS provider enabled, the same setup as scanning().
		// Of the two scan results, HomeNet is secured and IPCAP_A1B2 is open, and the access-point
		// list is expected to show only one entry.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("IPCAP_A1B2", "", "[ESS]", -40, 2437)));
		// The phone starts on HomeNet, so the later switch to IPCAP_A1B2 is a change the screen
		// can see.
		onNetwork(wifi, "HomeNet");
		ap = new ApService(null, 8889); // the camera's setup service, reached on this machine
		ap.start();
		System.setProperty("camera.ap.host", "127.0.0.1");
		// The LAN screen is kept as a controller because it later gets the finished flow's intent
		// through newIntent.
		ActivityController<LanSerchActivity> lan = Robolectric.buildActivity(LanSerchActivity.class).setup();
		lan.get().findViewById(R.id.btn_wifi).performClick();
		ApScanActivity scan = open(ApScanActivity.class, shadowOf(lan.get()).getNextStartedActivity());
		ListView aps = (ListView) scan.findViewById(R.id.lvWiFi);
		assertTrue(Host.await(() -> aps.getCount() == 1));
		shadowOf(aps).performItemClick(0);
		// the phone's radio joins once the screen asked for it and waits to see it joined
		Handler poll = ReflectionHelpers.getField(scan, "handler");
		// Waits until the screen's handler has a message 2 queued. The configured network must
		// hold the SSID wrapped in quotes, as WifiConfiguration stores SSIDs.
		assertTrue(Host.await(() -> poll.hasMessages(2)));
		assertEquals("\"IPCAP_A1B2\"", wifi.getConfiguredNetworks().get(0).SSID);
		// Moving the connection to IPCAP_A1B2 and then running 2 s of looper time lets the queued
		// checks see the join and start AddWifiDeviceActivity.
		onNetwork(wifi, "IPCAP_A1B2");
		ShadowLooper.idleMainLooper(2, SECONDS);

		// The home-network screen lists only HomeNet of the two scan results, as the counts below
		// require.
		ActivityController<AddWifiDeviceActivity> home = Robolectric.buildActivity(AddWifiDeviceActivity.class,
				shadowOf(scan).getNextStartedActivity()).setup();
		ListView homes = (ListView) home.get().findViewById(R.id.lvWiFi);
		assertTrue(Host.await(() -> homes.getCount() == 1));
		shadowOf(homes).populateItems();
		assertEquals("HomeNet", text(homes.getChildAt(0), R.id.txtName));
		shadowOf(homes).performItemClick(0);
		// The password dialog is the latest one. OK must finish the screen with the
		// setting_success toast.
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.ed_check_password)).setText("secret123");
		password.findViewById(R.id.ok_button).performClick();
		assertTrue(Host.await(home.get()::isFinishing));
		assertEquals(app.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
		// The intent the home screen started is kept and given to the LAN controller after the
		// home screen is torn down; LAN must then start AddDeviceActivity with FRONT filled in.
		Intent toLan = shadowOf(home.get()).getNextStartedActivity();
		home.pause().stop().destroy();

		lan.newIntent(toLan);
		AddDeviceActivity add = open(AddDeviceActivity.class, next(lan.get(), AddDeviceActivity.class));
		assertEquals(FRONT, text(add, R.id.edtUID));
	}

	@Test
	public void searchAndScansRunInTheBackgroundAndReachTheListsOnTheMainThread() throws Exception {
		// With the AsyncTask executor paused, runAll runs the background work while the adapters
		// still hold 0 rows. Only idling the main looper brings the count to 1, which shows that
		// the results are posted to the main thread.
		scanning(ShadowScanResult.newInstance("HomeNet", "", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("IPCAP_A1B2", "", "[ESS]", -40, 2437));
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		for (Class<? extends Activity> screen : Arrays.asList(LanSerchActivity.class, ApScanActivity.class, AddWifiDeviceActivity.class)) {
			// LanSerchActivity keeps its results in R.id.lv, and both Wi-Fi screens use
			// R.id.lvWiFi.
			ListView found = (ListView) open(screen, new Intent()).findViewById(screen == LanSerchActivity.class ? R.id.lv : R.id.lvWiFi);
			background.runAll();
			assertEquals(0, found.getAdapter().getCount());
			ShadowLooper.idleMainLooper();
			assertEquals(1, found.getCount());
		}
	}

	@Test
	public void accessPointSetupKeepsTheTappedNetworksWhileScansChange() throws Exception {
		// Three networks are seen and the access-point list must show one entry, so the tap at
		// index 0 chooses IPCAP_A1B2.
		WifiManager wifi = scanning(ShadowScanResult.newInstance("HomeNet", "", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("Neighbour", "", "[WPA2-PSK-CCMP][ESS]", -70, 2462),
				ShadowScanResult.newInstance("IPCAP_A1B2", "", "[ESS]", -40, 2437));
		onNetwork(wifi, "HomeNet");
		ap = new ApService(null, 8889);
		ap.start();
		System.setProperty("camera.ap.host", "127.0.0.1");
		ApScanActivity scan = open(ApScanActivity.class, new Intent());
		ListView aps = (ListView) scan.findViewById(R.id.lvWiFi);
		assertTrue(Host.await(() -> aps.getCount() == 1));
		shadowOf(aps).performItemClick(0);
		Handler poll = ReflectionHelpers.getField(scan, "handler");
		assertTrue(Host.await(() -> poll.hasMessages(2)));
		// another camera's stronger hotspot is seen while the join is checked
		rescan(wifi, ShadowScanResult.newInstance("IPCAP_C3D4", "", "[ESS]", -30, 2412),
				ShadowScanResult.newInstance("IPCAP_A1B2", "", "[ESS]", -40, 2437),
				ShadowScanResult.newInstance("HomeNet", "", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("Neighbour", "", "[WPA2-PSK-CCMP][ESS]", -70, 2462));
		// The phone joins IPCAP_A1B2, not the stronger IPCAP_C3D4 that now heads the scan. The
		// next started screen must be AddWifiDeviceActivity.
		onNetwork(wifi, "IPCAP_A1B2");
		ShadowLooper.idleMainLooper(2, SECONDS);

		Intent toHome = shadowOf(scan).getNextStartedActivity();
		assertEquals(AddWifiDeviceActivity.class.getName(), toHome.getComponent().getClassName());
		AddWifiDeviceActivity home = open(AddWifiDeviceActivity.class, toHome);
		ListView homes = (ListView) home.findViewById(R.id.lvWiFi);
		assertTrue(Host.await(() -> homes.getCount() == 2));
		// The home list holds HomeNet and Neighbour, and index 1 is tapped. The rescan below
		// changes the scan order before OK, and the flow must still end with setting_success.
		shadowOf(homes).performItemClick(1);
		Dialog password = ShadowDialog.getLatestDialog();
		// the neighbour's network comes closer while its password is typed
		rescan(wifi, ShadowScanResult.newInstance("Neighbour", "", "[WPA2-PSK-CCMP][ESS]", -40, 2462),
				ShadowScanResult.newInstance("HomeNet", "", "[WPA2-PSK-CCMP][ESS]", -50, 2412));
		((EditText) password.findViewById(R.id.ed_check_password)).setText("other-pass");
		password.findViewById(R.id.ok_button).performClick();
		assertTrue(Host.await(home::isFinishing));
		assertEquals(home.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accessPointScanAsksForLocationOnceAndStopsWhenLeft() throws Exception {
		// ApScanActivity asks for a permission during setup. After a denial, a pause and resume
		// must not ask again, which assertSame checks by the request object being the same one.
		ActivityController<ApScanActivity> scan = Robolectric.buildActivity(ApScanActivity.class).setup();
		PermissionsRequest asked = shadowOf(scan.get()).getLastRequestedPermission();
		scan.get().onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		scan.pause().resume();
		assertSame(asked, shadowOf(scan.get()).getLastRequestedPermission());

		WifiManager wifi = scanning(ShadowScanResult.newInstance("IPCAP_A1B2", "", "[ESS]", -40, 2437));
		// The permission is granted by scanning() only now, so the scan is started by the bar's
		// refresh icon.
		scan.get().findViewById(R.id.iv_bar_right).performClick();
		ListView aps = (ListView) scan.get().findViewById(R.id.lvWiFi);
		assertTrue(Host.await(() -> aps.getCount() == 1));
		shadowOf(aps).performItemClick(0);
		Handler poll = ReflectionHelpers.getField(scan.get(), "handler");
		assertTrue(Host.await(() -> poll.hasMessages(2)));
		// Earlier starts are cleared, so the assertNull after destroy only concerns what the
		// queued message 2 might start once the join is seen.
		shadowOf(scan.get()).clearNextStartedActivities();
		scan.pause().stop().destroy();
		onNetwork(wifi, "IPCAP_A1B2");
		// Three seconds of looper time pass after the screen is destroyed. Neither a started
		// screen nor a showing dialog may appear.
		ShadowLooper.idleMainLooper(3, SECONDS);
		assertNull(shadowOf(scan.get()).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addDeviceRefusesEmptyFieldShortUidWrongPasswordAndDuplicate() throws Exception {
		Host.storeCamera(FRONT, "Front door", "admin123");
		Robolectric.buildActivity(PortalActivity.class).setup();
		LanSerchActivity lan = open(LanSerchActivity.class, new Intent());
		lan.findViewById(R.id.btn_manual).performClick();
		Intent toAdd = next(lan, AddDeviceActivity.class);
		AddDeviceActivity add = open(AddDeviceActivity.class, toAdd);

		((EditText) add.findViewById(R.id.edtNickName)).setText("Garden by the old apple tree, west");
		// The 34-character nickname is cut to 30, and the toast carries the number 30 through
		// device_input_tip.
		assertEquals(30, text(add, R.id.edtNickName).length());
		assertEquals(add.getString(R.string.device_input_tip, 30), ShadowToast.getTextOfLatestToast());
		// An empty UID gives tips_all_field_can_not_empty, and the 19-character
		// GARDEN.substring(1) gives tips_dev_uid_character, both read straight after the click.
		fill(add, "Garden", "", "garden1");
		assertEquals(add.getString(R.string.tips_all_field_can_not_empty), confirm(add));
		fill(add, "Garden", GARDEN.substring(1), "garden1");
		assertEquals(add.getString(R.string.tips_dev_uid_character), confirm(add));

		// A wrong password shows its dialog only after a wait, so message() is polled. The screen
		// stays open and nothing is stored for GARDEN.
		fill(add, "Garden", GARDEN, "wrong");
		add.findViewById(R.id.tv_confirm).performClick();
		assertTrue(Host.await(() -> message().equals(add.getString(R.string.connstus_wrong_password))));
		assertFalse(add.isFinishing());
		assertNull(DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", GARDEN));

		// FRONT in lower case still counts as the stored camera and is refused as duplicated.
		fill(add, "Front", FRONT.toLowerCase(), "admin123");
		assertEquals(add.getString(R.string.txt_add_camera_duplicated), confirm(add));
		// Dismissing the duplicate dialog leaves result code 21 on AddDevice. back() passes it to
		// LAN, which must finish with the same 21.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle).performClick();
		assertEquals(21, shadowOf(add).getResultCode());
		back(lan, toAdd, add);
		assertTrue(lan.isFinishing());
		assertEquals(21, shadowOf(lan).getResultCode());
	}

	/** Clicks confirm and returns the message of the dialog that it shows. */
	private static String confirm(Activity add) {
		// message() is read right after the click, so this only suits checks whose dialog appears
		// without waiting.
		add.findViewById(R.id.tv_confirm).performClick();
		return message();
	}

	/** Fills in the camera, confirms, and waits for the screen to close. */
	private static void add(Activity add, String name, String uid, String password) throws InterruptedException {
		// Confirming only starts the add, so this waits until the screen finishes.
		fill(add, name, uid, password);
		add.findViewById(R.id.tv_confirm).performClick();
		assertTrue(Host.await(add::isFinishing));
	}

	/** The LAN screen closed handing the new camera on to the list. */
	private static void assertAdded(Activity lan, String uid) {
		assertTrue(lan.isFinishing());
		// The LAN screen must return RESULT_OK with the new camera's UID under the extra dev_uid.
		assertEquals(Activity.RESULT_OK, shadowOf(lan).getResultCode());
		assertEquals(uid, shadowOf(lan).getResultIntent().getStringExtra("dev_uid"));
	}

	/** The message of the dialog shown last. */
	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns "" when no dialog exists or the last one is hidden, so callers inside Host.await
		// can compare with equals without a null check.
		TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.txtMessage);
		return message == null ? "" : message.getText().toString();
	}

	/** Location allowed and on, and the phone's radio seeing these networks. */
	private static WifiManager scanning(ScanResult... seen) {
		Application app = RuntimeEnvironment.getApplication();
		// Coarse location granted and the GPS provider on are set up before the scan results, for
		// the screens that list networks.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(seen));
		return wifi;
	}

	/** The phone's radio now sees these networks and tells the app so. */
	private static void rescan(WifiManager wifi, ScanResult... seen) {
		shadowOf(wifi).setScanResults(Arrays.asList(seen));
		// The SCAN_RESULTS_AVAILABLE_ACTION broadcast tells the app the list changed, and idling
		// the main looper lets its receivers run before the caller goes on.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		ShadowLooper.idleMainLooper();
	}

	/** The phone's Wi-Fi radio now on this network. */
	private static void onNetwork(WifiManager wifi, String ssid) {
		// A new WifiInfo with only the SSID set becomes the connection info that the app reads
		// back.
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** A preview frame (NV21: luminance plane, then neutral colour) showing the QR code of text. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// An NV21 frame is width×height luminance bytes plus half as many colour bytes. For
		// 640×480 that is 307200 + 153600 = 460800 bytes, all set to 128 first so the colour plane
		// is neutral.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		// Pixel i is at x = i % width and y = i / width. A set module becomes 0 (dark) and any
		// other pixel 255, and the code is encoded at the frame's own size so both line up.
		for (int i = 0; i < width * height; i++) {
			frame[i] = (byte) (code.get(i % width, i / width) ? 0 : 255);
		}
		return frame;
	}

	private static Intent next(Activity from, Class<?> to) {
		// Only starts made for a result are read, and the target class must match the one the
		// caller expects.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views and lists can
		// be used at once.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result of the finished activity back to the one that started it. */
	private static void back(Activity to, Intent started, Activity finished) {
		// The finished screen must already be finishing, and its result code and data go to the
		// starter as if the platform delivered them.
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static void fill(Activity add, String name, String uid, String password) {
		((EditText) add.findViewById(R.id.edtNickName)).setText(name);
		((EditText) add.findViewById(R.id.edtUID)).setText(uid);
		((EditText) add.findViewById(R.id.edtSecurityCode)).setText(password);
	}

	private static String text(Object in, int id) {
		// Finds the view in an Activity or inside a row View; any other type fails the cast.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
