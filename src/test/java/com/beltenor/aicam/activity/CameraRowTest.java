/*
 * Exercises the actions on a camera-list row and the screens they start: EditIpcActivity for
 * renaming, PushActivity for the push switch and SetWiFiActivity for the camera's Wi-Fi. Results
 * are handed back by hand. openList must run first, because it fills portal, list and rows, which
 * click, status, pushIntent and openWifi read. It also waits until each row's statusCode matches
 * the expected one. This class's own await advances the main looper 200 ms a round, because the
 * screens poll and time out through delayed messages.
 */
package com.beltenor.aicam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenor.aicam.activity.setting.EditIpcActivity;
import com.beltenor.aicam.activity.setting.PushActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.tutk.kalay.Host;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J7 row actions, J8 the camera's Wi-Fi (SetWiFiActivity), J9 the push switch (PushActivity), from the camera list's rows. */
@RunWith(RobolectricTestRunner.class)
public class CameraRowTest {

	private static final String FRONT = "TSTA1B2C3D4E5F6G7H8J", GARDEN = "TSTB2C3D4E5F6G7H8J9K";
	/**
	 * The fields are set by openList and read by the helpers for the rest of the test.
	 */
	private PortalActivity portal;
	private DeviceInfoFragment list;
	private ViewGroup rows;

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	@After
	public void tearDown() {
		// Only buttonsWaitForConnectionAndFollowTheCamera sets this property, and it is cleared
		// after every test so the others use the default cameras.
		System.clearProperty("camera.sim.file");
	}

	@Test
	public void renameRemoveAndWrongPassword() throws Exception {
		Host.storeCamera(FRONT, "Front door", "admin123");
		Host.storeCamera(GARDEN, "Garden", "wrong");
		// A one-byte thumbnail under Thumbnail/<uid>/Snapshot/Snapshot.png is written so that
		// removing the camera can be checked to delete it.
		File thumb = new File(Environment.getExternalStorageDirectory(), "Thumbnail/" + FRONT + "/Snapshot/Snapshot.png");
		thumb.getParentFile().mkdirs();
		Files.write(thumb.toPath(), new byte[] { 1 });
		// Front must reach state 2 and Garden, stored with a wrong password, state 5.
		openList(2, 5);

		// rename: EditIpcActivity answers 6, the row and the database take the new name
		click(0, R.id.btn_edit);
		// The edit screen is started by the portal, not the list, so the intent is taken from the
		// portal's shadow.
		Intent editIntent = shadowOf(portal).getNextStartedActivity();
		EditIpcActivity edit = Robolectric.buildActivity(EditIpcActivity.class, editIntent).setup().get();
		assertEquals("Front door", text(edit, R.id.edit1));
		((EditText) edit.findViewById(R.id.edit1)).setText("");
		// An empty name gives the nickname_cannot_empt toast and the screen stays open. "Porch"
		// then finishes it with result code 6.
		edit.findViewById(R.id.tv_confirm).performClick();
		assertEquals(edit.getString(R.string.nickname_cannot_empt), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.edit1)).setText("Porch");
		edit.findViewById(R.id.tv_confirm).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(6, shadowOf(edit).getResultCode());
		// the Portal (an ActivityGroup) hands the result to the list, its child that asked
		shadowOf(list).receiveResult(editIntent, 6, shadowOf(edit).getResultIntent());
		// Both the row and the database must hold the new name after the result is handed over.
		assertEquals("Porch", text(rows.getChildAt(0), R.id.device_name));
		assertEquals("Porch", stored(FRONT).getDev_nickname());

		// the camera goes away (a reboot): its refresh button reconnects it once it is back
		InitCamActivity.CameraList.get(0).commandSMsgAVIoctrlRebootReq();
		// A reboot request to the first camera makes its row read disconnected, and its refresh
		// button must bring it back to connected.
		assertTrue(await(() -> status(0).equals(list.getString(R.string.disconnected))));
		click(0, R.id.device_refresh);
		assertTrue(await(() -> status(0).equals(list.getString(R.string.connected))));

		// wrong password: the refresh button asks for it (4 characters at least), saves it and reconnects
		click(1, R.id.device_refresh);
		// Garden's refresh button opens a password dialog because its stored password is wrong.
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.ed_check_password)).setText("abc");
		// "abc" has 3 characters, so it gives the length-error toast and the stored password stays
		// "wrong".
		ask.findViewById(R.id.ok_button).performClick();
		assertEquals(list.getString(R.string.help_config_page_new_password_dialog_password_length_err), ShadowToast.getTextOfLatestToast());
		assertEquals("wrong", stored(GARDEN).getView_pwd());
		((EditText) ask.findViewById(R.id.ed_check_password)).setText("garden1");
		ask.findViewById(R.id.ok_button).performClick();
		assertEquals("garden1", stored(GARDEN).getView_pwd());
		assertTrue(await(() -> status(1).equals(list.getString(R.string.connected))));

		// remove: confirmed, the camera is let go, its database row and thumbnail deleted
		com.tutk.kalay.camera.MyCamera front = InitCamActivity.CameraList.get(0);
		// The first camera object is kept beforehand, because after removal it is no longer in
		// CameraList and its session must be checked as closed.
		click(0, R.id.device_list_remove);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
		assertEquals(list.getString(R.string.tips_remove_camera_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows.getChildCount());
		assertEquals("Garden", text(rows.getChildAt(0), R.id.device_name));
		assertEquals(1, InitCamActivity.CameraList.size());
		assertFalse(front.isSessionConnected());
		assertNull(stored(FRONT));
		assertFalse(thumb.exists());
	}

	@Test
	public void buttonsWaitForConnectionAndFollowTheCamera() throws Exception {
		// a camera without Wi-Fi whose push service refuses a change, and one nobody has
		File sim = File.createTempFile("cams", ".json");
		sim.deleteOnExit();
		Files.write(sim.toPath(), ("{\"delayMs\":100,\"cameras\":[{\"uid\":\"TSTD0000000000000001\",\"password\":\"pw1234\","
				+ "\"name\":\"Shed\",\"push\":1,\"pushService\":false}]}").getBytes(StandardCharsets.UTF_8));
		System.setProperty("camera.sim.file", sim.getPath());
		// Reset runs after the property is set and before storing, so the cameras are stored only
		// after the new file is in place.
		Host.reset();
		Host.storeCamera("TSTD0000000000000001", "Shed", "pw1234");
		Host.storeCamera("XXXX0000000000000000", "Unknown", "admin");
		openList(2, 8);
		// Shed's Wi-Fi button must turn GONE once the camera is connected.
		assertTrue(await(() -> rows.getChildAt(0).findViewById(R.id.btn_wifi).getVisibility() == View.GONE));

		// On the unknown camera's row, each of the four buttons must give the retry_con toast and
		// start nothing.
		for (int button : new int[] { R.id.btn_push, R.id.btn_wifi, R.id.btn_setting, R.id.btn_edit }) {
			click(1, button);
			assertEquals(list.getString(R.string.retry_con), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(portal).getNextStartedActivity());
		}

		// the refused set: failed_setting and the switch goes back on
		PushActivity push = openPush(0);
		// The tap clears the switch at once. The refused set then ends with failed_setting and the
		// switch selected again.
		push.findViewById(R.id.detail_checkbox1).performClick();
		assertFalse(push.findViewById(R.id.detail_checkbox1).isSelected());
		assertTrue(await(() -> push.findViewById(R.id.layout_loading).getVisibility() == View.GONE));
		assertEquals(push.getString(R.string.failed_setting), ShadowToast.getTextOfLatestToast());
		assertTrue(push.findViewById(R.id.detail_checkbox1).isSelected());
	}

	@Test
	public void pushSwitchShowsAndSetsTheCamerasState() throws Exception {
		Host.storeCamera(FRONT, "Front door", "admin123");
		openList(2);
		PushActivity push = openPush(0);
		// The push screen shows the camera's nickname, and turning the switch off must hold after
		// the loading view goes away.
		assertEquals("Front door", text(push, R.id.detail_dec1));
		push.findViewById(R.id.detail_checkbox1).performClick();
		assertTrue(await(() -> push.findViewById(R.id.layout_loading).getVisibility() == View.GONE));
		assertFalse(push.findViewById(R.id.detail_checkbox1).isSelected());
		push.finish();
		// the camera now reports push off
		PushActivity again = Robolectric.buildActivity(PushActivity.class, pushIntent(0)).setup().get();
		// A fresh push screen from a new row click must show the switch off after 500 ms.
		idle(500);
		assertFalse(again.findViewById(R.id.detail_checkbox1).isSelected());
	}

	@Test
	public void pushScreenReopenedBeforeItsCameraIsListedTakesTheTap() {
		// the app restarted on this screen: no camera is listed yet
		Intent again = new Intent(RuntimeEnvironment.getApplication(), PushActivity.class).putExtra("uuid", "0").putExtra("uid", FRONT);
		// No list is opened, so CameraList has no entry for this uid. The tap must still leave the
		// switch selected.
		PushActivity push = Robolectric.buildActivity(PushActivity.class, again).setup().get();
		push.findViewById(R.id.detail_checkbox1).performClick();
		assertTrue(push.findViewById(R.id.detail_checkbox1).isSelected());
	}

	@Test
	public void wifiIsChosenSentAndFollowedUntilJoined() throws Exception {
		Host.storeCamera(FRONT, "Front door", "admin123");
		openList(2);
		SetWiFiActivity wifi = openWifi();
		ListView networks = (ListView) wifi.findViewById(R.id.lvWiFi);
		// The camera reports two networks. The top tip names HomeNet and ends with connect before
		// anything is sent.
		assertTrue(await(() -> networks.getCount() == 2 && text(wifi, R.id.tv_top_tip).contains("HomeNet")));
		assertTrue(text(wifi, R.id.tv_top_tip).endsWith(wifi.getString(R.string.connect)));
		shadowOf(networks).performItemClick(1);
		assertEquals("Neighbour", text(wifi, R.id.edtSSID));
		((EditText) wifi.findViewById(R.id.edtPW)).setText("other-pass");
		// Sending shows the loading view, and the tip must go through connect_ing to connect,
		// after which the loading view is hidden.
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		assertEquals(View.VISIBLE, wifi.findViewById(R.id.layout_loading).getVisibility());
		assertTrue(await(() -> text(wifi, R.id.tv_top_tip).endsWith(wifi.getString(R.string.connect_ing))));
		assertTrue(await(() -> text(wifi, R.id.tv_top_tip).endsWith(wifi.getString(R.string.connect))));
		assertEquals(View.GONE, wifi.findViewById(R.id.layout_loading).getVisibility());
		wifi.finish();

		// A new Wi-Fi screen must name Neighbour, so the join stuck.
		SetWiFiActivity again = openWifi();
		assertTrue(await(() -> text(again, R.id.tv_top_tip).contains("Neighbour")));
	}

	@Test
	public void wifiChoiceIsDroppedWhenARefreshNoLongerListsIt() throws Exception {
		Host.storeCamera(FRONT, "Front door", "admin123");
		openList(2);
		SetWiFiActivity wifi = openWifi();
		ListView networks = (ListView) wifi.findViewById(R.id.lvWiFi);
		assertTrue(await(() -> networks.getCount() == 2));
		shadowOf(networks).performItemClick(1);
		// the camera no longer sees its home network
		List<?> seen = ReflectionHelpers.getField(ReflectionHelpers.getField(InitCamActivity.CameraList.get(0), "dev"), "wifi");
		// The camera's private dev.wifi list is reached by reflection and its first network
		// removed. After a refresh one network is left, and index 0 is Neighbour.
		seen.remove(0);
		wifi.findViewById(R.id.btn_refreshWifi).performClick();
		assertTrue(await(() -> networks.getCount() == 1));
		shadowOf(networks).performItemClick(0);
		assertEquals("Neighbour", text(wifi, R.id.edtSSID));
	}

	@Test
	public void wifiInputIsCheckedAndEachStateTold() throws Exception {
		Host.storeCamera(FRONT, "Front door", "admin123");
		openList(2);
		SetWiFiActivity wifi = openWifi();
		assertTrue(await(() -> ((ListView) wifi.findViewById(R.id.lvWiFi)).getCount() == 2));
		String shown = text(wifi, R.id.tv_top_tip);

		// Sending with no SSID gives the txt_select_Wifi dialog.
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		assertEquals(wifi.getString(R.string.txt_select_Wifi), text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
		EditText ssid = (EditText) wifi.findViewById(R.id.edtSSID), pwd = (EditText) wifi.findViewById(R.id.edtPW);
		// The 34-character SSID is cut to 31 with a toast carrying 31, and a 70-character password
		// is cut to 63.
		ssid.setText("S234567890123456789012345678901234");
		assertEquals(31, text(wifi, R.id.edtSSID).length());
		assertEquals(wifi.getString(R.string.device_input_tip, 31), ShadowToast.getTextOfLatestToast());
		pwd.setText(new String(new char[70]).replace('\0', 'p'));
		assertEquals(63, text(wifi, R.id.edtPW).length());

		// an empty password is asked about first: yes sends nothing, no sends it (HomeNet has one)
		ssid.setText("HomeNet");
		// With HomeNet and an empty password, btnOK sends nothing, so the tip is unchanged after
		// 500 ms. btnCancel sends it and the tip ends with connect_pwd.
		pwd.setText("");
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(wifi.getString(R.string.txtWifiPasswordInNeed), text(ask, R.id.txtMessage));
		ask.findViewById(R.id.btnOK).performClick();
		idle(500);
		assertEquals(shown, text(wifi, R.id.tv_top_tip));
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		assertTrue(await(() -> text(wifi, R.id.tv_top_tip).endsWith(wifi.getString(R.string.connect_pwd))));

		// a network the camera cannot reach fails
		ssid.setText("Nowhere");
		// An SSID the camera does not see ends with connect_error and the loading view hidden.
		pwd.setText("whatever1");
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		assertTrue(await(() -> text(wifi, R.id.tv_top_tip).endsWith(wifi.getString(R.string.connect_error))));
		assertEquals(View.GONE, wifi.findViewById(R.id.layout_loading).getVisibility());
	}

	/** As Host.await, with the main looper's clock going along (the screens poll and time out by delayed messages). */
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds, which is 80 s of looper time and at least 20 s of sleeping, before
		// giving up with false.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Lets the camera stand-in and the main looper run for ms milliseconds. */
	private static void idle(long ms) throws InterruptedException {
		// The end time is on the wall clock, while each round of await also advances the looper
		// 200 ms. For 500 ms of wall time the looper clock moves well beyond 500 ms.
		long end = System.currentTimeMillis() + ms;
		await(() -> System.currentTimeMillis() >= end);
	}

	/** Opens the list and waits for each row's connection state (2 connected, 5 wrong password, 8 no such camera). */
	private void openList(int... states) throws Exception {
		portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		list = (DeviceInfoFragment) portal.getLocalActivityManager().getCurrentActivity();
		rows = (ViewGroup) list.findViewById(R.id.cam_list_ll);
		// Only true once the row count equals the number of states and each DeviceList entry's
		// statusCode matches its state in order.
		assertTrue(await(() -> {
			for (int i = 0; i < states.length; i++) {
				if (rows.getChildCount() != states.length || InitCamActivity.DeviceList.get(i).statusCode != states[i]) {
					return false;
				}
			}
			return true;
		}));
		// Drains every start queued so far on the portal, so later reads of getNextStartedActivity
		// only see what a row click started.
		while (shadowOf(portal).getNextStartedActivity() != null) {
			// the Portal's permission request
		}
	}

	private PushActivity openPush(int row) throws Exception {
		PushActivity push = Robolectric.buildActivity(PushActivity.class, pushIntent(row)).setup().get();
		// Waits until the switch shows selected, that is until the camera's push state has been
		// shown.
		assertTrue(await(() -> push.findViewById(R.id.detail_checkbox1).isSelected()));
		return push;
	}

	private Intent pushIntent(int row) {
		// Each call clicks the row's push button again, so every call yields a new intent.
		click(row, R.id.btn_push);
		return shadowOf(portal).getNextStartedActivity();
	}

	private SetWiFiActivity openWifi() {
		// Always works on row 0.
		click(0, R.id.btn_wifi);
		return Robolectric.buildActivity(SetWiFiActivity.class, shadowOf(portal).getNextStartedActivity()).setup().get();
	}

	private void click(int row, int id) {
		rows.getChildAt(row).findViewById(id).performClick();
	}

	private String status(int row) {
		return text(rows.getChildAt(row), R.id.device_status);
	}

	private static DeviceInfo stored(String uid) {
		// Returns whatever searchBykey finds for the uid. renameRemoveAndWrongPassword expects
		// null once the camera is removed.
		return (DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", uid);
	}

	private static String text(Object parent, int id) {
		// Also accepts a Dialog, so dialog messages can be read the same way as activity and row
		// views.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
