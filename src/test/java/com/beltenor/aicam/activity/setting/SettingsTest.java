/*
 * Runs the camera settings screens end to end under Robolectric: a test opens the Portal, waits
 * for a stored camera's row to read connected, taps into the settings hub and then into one
 * settings row, changes values and reopens the row to see what the camera reports back. setUp
 * points the camera.sim.file system property at a temporary copy of stubs/cameras.json with its
 * first delayMs cut to 40, and stores one camera. The helpers record each activity built by start
 * in screens, so close can drive it through pause, stop and destroy. Host.await returns a boolean
 * for a condition, and the tests assert it.
 */
package com.beltenor.aicam.activity.setting;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.TimeZoon.TimeZoonActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.TimeUtil;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.kalay.EventSettingsActivity;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.SensitivityActivity;
import com.tutk.kalay.Host;
import com.tutk.kalay.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J10: each camera setting read from the camera, shown, changed from the settings screens and shown again as the camera holds it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Holds the controller of each activity built by start; close removes the entry and destroys
	 * the activity, and the rotation test recreates through it. Activities built directly with
	 * buildActivity, such as the Portal, are not in it.
	 */
	private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	/** The stand-in cameras of stubs/cameras.json, answering faster. */
	@Before
	public void setUp() throws Exception {
		// The copy leaves the checked-in stubs file unchanged and is deleted when the JVM exits.
		Path cameras = Files.createTempFile("cameras", ".json");
		cameras.toFile().deleteOnExit();
		// replaceFirst changes only the first "delayMs": n entry to 40; any later delays in the
		// file stay as written.
		Files.write(cameras, new String(Files.readAllBytes(Paths.get("stubs/cameras.json")), UTF_8)
				.replaceFirst("\"delayMs\": \\d+", "\"delayMs\": 40").getBytes(UTF_8));
		// tearDown clears this property so later test classes do not read the temporary file.
		System.setProperty("camera.sim.file", cameras.toString());
		Host.reset();
		// This is the camera hub(0) opens; admin123 is the old password the password-change test
		// types.
		Host.storeCamera("TSTA1B2C3D4E5F6G7H8J", "Front door", "admin123");
	}

	@After
	public void tearDown() {
		System.clearProperty("camera.sim.file");
	}

	/** The settings hub, opened from the camera's row (stored order) in the list as the user opens it. */
	private SettingActivity hub(int i) throws Exception {
		// A new Portal is built on every call; its current tab activity is the device list whose
		// rows are searched.
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		DeviceInfoFragment list = (DeviceInfoFragment) portal.getLocalActivityManager().getCurrentActivity();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.cam_list_ll);
		// Waits until row i exists and reads connected before its settings button is tapped; rows
		// follow the stored order, so the second stored camera is row 1.
		assertTrue(Host.await(() -> rows.getChildCount() > i && text(rows.getChildAt(i), R.id.device_status).equals(list.getString(R.string.connected))));
		rows.getChildAt(i).findViewById(R.id.btn_setting).performClick();
		// start checks that the click asked for SettingActivity and builds it from that Intent,
		// keeping its controller for close.
		SettingActivity hub = start(SettingActivity.class, portal);
		assertTrue(loaded(hub));
		return hub;
	}

	/** The screen a settings row opens, after it has read its values. */
	private <T extends Activity> T row(Activity from, int row, Class<T> type) throws Exception {
		// Each settings row is an included layout, so the click goes to its inner
		// setting_item_rel.
		from.findViewById(row).findViewById(R.id.setting_item_rel).performClick();
		T screen = start(type, from);
		// The result of loaded is not asserted here; callers that need values wait for them with
		// Host.await.
		loaded(screen);
		return screen;
	}

	/** Starts the activity the last click asked for. */
	private <T extends Activity> T start(Class<T> type, Activity from) {
		// getNextStartedActivity removes the recorded Intent it returns, so each call takes the
		// next start; if nothing was started, next is null and getComponent throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, next).setup();
		screens.put(c.get(), c);
		return c.get();
	}

	/** Leaves a screen as Back does. */
	private void close(Activity a) {
		// finish comes first so the activity is finishing when its controller pauses, stops and
		// destroys it; remove returns null for an activity not built by start, and the chained
		// pause then throws.
		a.finish();
		screens.remove(a).pause().stop().destroy();
	}


	/** Waits for the screen's loading view to go: the camera has answered. */
	private static boolean loaded(Activity a) throws InterruptedException {
		// A GONE loading view means the screen's request has been answered.
		return Host.await(() -> a.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static boolean selected(Activity a, int id) {
		return a.findViewById(id).isSelected();
	}

	private static boolean toast(Activity a, int id) throws InterruptedException {
		// Only the latest toast is compared, so a toast shown after the expected one makes the
		// wait fail.
		return Host.await(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a view of the dialog on top. */
	private static void dialogClick(int id) {
		// Uses the most recently shown dialog, so it must follow the click that opened that
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void hubSwitchesPushAndPirAndReboots() throws Exception {
		SettingActivity hub = hub(0);
		View push = hub.findViewById(R.id.r_push), pir = hub.findViewById(R.id.r_pir);
		// This camera starts with push and PIR both selected and the PIR row visible.
		assertTrue(Host.await(() -> push.findViewById(R.id.iv_checkbox).isSelected() && pir.findViewById(R.id.iv_checkbox).isSelected()));
		assertEquals(View.VISIBLE, pir.getVisibility());
		// Each tap sends its new state; waiting for loaded before close means the camera has
		// answered both.
		push.performClick();
		pir.performClick();
		assertTrue(loaded(hub));
		close(hub);

		// A fresh hub reads the states from the camera, so both reading unselected shows the
		// camera kept them.
		SettingActivity again = hub(0);
		assertTrue(Host.await(() -> !again.findViewById(R.id.r_push).findViewById(R.id.iv_checkbox).isSelected()
				&& !again.findViewById(R.id.r_pir).findViewById(R.id.iv_checkbox).isSelected()));
		again.findViewById(R.id.l_reboot).performClick();
		// Reboot runs only after OK in the confirmation dialog, and the hub then finishes.
		dialogClick(R.id.ok_button);
		assertTrue(Host.await(again::isFinishing));
	}

	@Test
	public void networkSystemInfoAndSdCardAreShownAndTheCardFormattedAfterConfirmation() throws Exception {
		SettingActivity hub = hub(0);
		SettingDetailActivity net = row(hub, R.id.l_network, SettingDetailActivity.class);
		// The network screen fills its fields from the camera's reply; the expected addresses are
		// those this camera answers with.
		assertTrue(Host.await(() -> text(net, R.id.detail_dec1).equals("192.168.1.21")));
		assertEquals("8.8.8.8", text(net, R.id.detail_dec6));
		close(net);
		SettingDetailActivity info = row(hub, R.id.l_systeminfo, SettingDetailActivity.class);
		assertEquals("IPC-200", text(info, R.id.detail_dec1));
		assertEquals("1.2.3.4", text(info, R.id.detail_dec2));
		close(info);
		SettingDetailActivity sd = row(hub, R.id.l_sdcard, SettingDetailActivity.class);
		// Before formatting, free space (detail_dec4) reads 12000M and the total (detail_dec1)
		// reads 30000M.
		assertTrue(Host.await(() -> text(sd, R.id.detail_dec4).equals("12000M")));
		assertEquals("30000M", text(sd, R.id.detail_dec1));
		sd.findViewById(R.id.btn_format).performClick();
		// Format is sent only after OK in the confirmation dialog, then the success toast is
		// awaited.
		dialogClick(R.id.ok_button);
		assertTrue(toast(sd, R.string.format_sucess));
		close(sd);
		SettingDetailActivity again = row(hub, R.id.l_sdcard, SettingDetailActivity.class);
		// Reopened after formatting, detail_dec4 equals the 30000M total.
		assertTrue(Host.await(() -> text(again, R.id.detail_dec4).equals("30000M")));
	}

	@Test
	public void recordModeIsSetAndARefusedSetShowsTheCameraMode() throws Exception {
		SettingActivity hub = hub(0);
		SettingDetailActivity rec = row(hub, R.id.l_luxian, SettingDetailActivity.class);
		// The three checkboxes are the record modes; this camera starts with the second selected.
		assertTrue(Host.await(() -> selected(rec, R.id.detail_checkbox2)));
		// Tapping the third sends the mode; waiting for loaded means the camera answered before
		// the screen closes.
		rec.findViewById(R.id.detail_checkbox3).performClick();
		assertTrue(loaded(rec));
		close(rec);
		SettingDetailActivity again = row(hub, R.id.l_luxian, SettingDetailActivity.class);
		// The reopened screen reads the mode from the camera and shows only the third selected.
		assertTrue(Host.await(() -> selected(again, R.id.detail_checkbox3)));
		assertFalse(selected(again, R.id.detail_checkbox2));
		close(again);
		close(hub);

		// no SD card: the camera refuses to record, the screen goes back to the mode it holds
		Host.storeCamera("TSTB2C3D4E5F6G7H8J9K", "Garden", "garden1");
		// The second stored camera is row 1 of the list and starts in the first mode.
		SettingDetailActivity garden = row(hub(1), R.id.l_luxian, SettingDetailActivity.class);
		assertTrue(Host.await(() -> selected(garden, R.id.detail_checkbox1)));
		garden.findViewById(R.id.detail_checkbox2).performClick();
		// The refused set raises the failure toast and the screen goes back to the first mode, the
		// one the camera still reports.
		assertTrue(toast(garden, R.string.failed_setting));
		assertTrue(Host.await(() -> selected(garden, R.id.detail_checkbox1)));
		assertFalse(selected(garden, R.id.detail_checkbox2));
	}

	@Test
	public void recordModeScreenTurnedWhileTheCameraIsSilentShowsNoTimeoutOfTheOldScreen() throws Exception {
		Host.storeCamera("TSTC3D4E5F6G7H8J9K0L", "Garage", "garage1"); // listed, not answering
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		DeviceInfo garage = InitCamActivity.DeviceList.get(1);
		// hub() would wait for a connected row, which this silent camera never shows, so the
		// detail screen is started directly with the camera's ids.
		SettingDetailActivity.startActivity(portal, 4, garage.UUID, garage.getDev_uid(), 0);
		SettingDetailActivity rec = start(SettingDetailActivity.class, portal);
		// The dialog on top before the tap is kept, so any dialog shown afterwards can be
		// detected.
		Dialog before = ShadowDialog.getLatestDialog();
		rec.findViewById(R.id.detail_checkbox3).performClick();
		screens.get(rec).recreate(); // the phone is turned: the screen is destroyed and made anew
		// 21 s of looper time runs whatever the old and new screens queued; assertSame then shows
		// that neither raised a new dialog.
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void hubReopenedBeforeItsCameraIsListedTakesThePushTap() {
		// the app restarted on this screen: no camera is listed yet
		Intent again = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
				.putExtra("uuid", "0").putExtra("uid", "TSTA1B2C3D4E5F6G7H8J");
		// Built straight from an Intent with uuid and uid extras and no Portal, so no camera is
		// listed; the push tap must still leave its checkbox selected.
		SettingActivity hub = Robolectric.buildActivity(SettingActivity.class, again).setup().get();
		hub.findViewById(R.id.r_push).performClick();
		assertTrue(hub.findViewById(R.id.r_push).findViewById(R.id.iv_checkbox).isSelected());
	}

	@Test
	public void passwordChangeChecksItsFieldsAndReconnectsWithTheNewPassword() throws Exception {
		SettingActivity hub = hub(0);
		SettingDetailActivity pwd = row(hub, R.id.l_pwd, SettingDetailActivity.class);
		EditText old = (EditText) pwd.findViewById(R.id.edit1), pw = (EditText) pwd.findViewById(R.id.edit2), confirm = (EditText) pwd.findViewById(R.id.edit3);
		View save = pwd.findViewById(R.id.navigationbar_right);
		// With all fields empty, the save only raises the empty-password toast.
		save.performClick();
		assertTrue(toast(pwd, R.string.password_cannot_empt));
		old.setText("admin123");
		pw.setText("newpass1");
		confirm.setText("newpass2");
		save.performClick();
		// The new password and its confirmation differ, so the not-same toast is shown.
		assertTrue(toast(pwd, R.string.help_config_page_new_password_dialog_not_same_err));
		old.setText("wrong");
		confirm.setText("newpass1");
		save.performClick();
		// The fields agree but the old password is wrong; the modify-fail toast shows and the
		// screen stays open.
		assertTrue(toast(pwd, R.string.modify_fail));
		assertFalse(pwd.isFinishing());

		old.setText("admin123");
		save.performClick();
		// With the right old password, success closes the screen, stores newpass1 as the first
		// saved device's view password, and the first camera's channel 0 connects again.
		assertTrue(toast(pwd, R.string.modify_sucess));
		assertTrue(pwd.isFinishing());
		assertEquals("newpass1", DbHelperUtil.getInstance().findAll(DeviceInfo.class).get(0).getView_pwd());
		assertTrue(Host.await(() -> InitCamActivity.CameraList.get(0).isChannelConnected(0)));
	}

	@Test
	public void dateTimeZoneAndFormatAreSetByHandAndSentToTheCamera() throws Exception {
		SettingActivity hub = hub(0);
		SettingDetailActivity date = row(hub, R.id.l_datetime, SettingDetailActivity.class);
		// The camera starts at GMT+00:00 with the YYYYMMDD format.
		assertTrue(Host.await(() -> text(date, R.id.tvTimezone).startsWith("GMT+00:00")));
		assertEquals("YYYYMMDD", text(date, R.id.tvForamt));

		date.findViewById(R.id.setting_timezoom).performClick();
		Intent ask = shadowOf(date).getNextStartedActivityForResult().intent;
		TimeZoonActivity zones = Robolectric.buildActivity(TimeZoonActivity.class, ask).setup().get();
		// The zone is found by its value "480" rather than by a fixed position; 480 minutes is 8
		// hours, which the label shows as GMT+08:00.
		int beijing = Arrays.asList(zones.getResources().getStringArray(R.array.timezoom_value)).indexOf("480");
		((ListView) zones.findViewById(R.id.lvTimeZone)).performItemClick(null, beijing, beijing);
		// The zone list was started for a result, and Robolectric does not return it on its own,
		// so the result is handed back by hand.
		shadowOf(date).receiveResult(ask, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
		assertTrue(text(date, R.id.tvTimezone).startsWith("GMT+08:00"));

		date.findViewById(R.id.setting_setformat).performClick();
		// Format option 2 shows MMDDYYYY.
		dialogClick(R.id.checkbox_fmt2);
		assertEquals("MMDDYYYY", text(date, R.id.tvForamt));

		date.findViewById(R.id.setting_setdate).performClick();
		View month = ShadowDialog.getLatestDialog().findViewById(R.id.circleMonthView);
		// Idling lets the dialog lay out, so the month view has a width to compute taps from.
		ShadowLooper.idleMainLooper();
		// Cell height is the column width capped at 48 dp in pixels; for example, a 480 px view at
		// density 1 gives min(68.6, 48) = 48.
		float cell = Math.min(month.getWidth() / 7f, 48 * month.getResources().getDisplayMetrics().density);
		tap(month, month.getWidth() / 7f * 3.5f, cell * 4.1f); // a day of the third week
		// The chosen day is read back from tvDate rather than fixed, so the check holds whatever
		// month the dialog opens on.
		String day = text(date, R.id.tvDate);

		date.findViewById(R.id.setting_settime).performClick();
		// The picker's first child holds the wheels with separators between them, hence indexes 0,
		// 2 and 4; its second child holds the buttons.
		ViewGroup picker = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.timeV), wheels = (ViewGroup) picker.getChildAt(0);
		((NumberPicker) wheels.getChildAt(0)).setValue(8); // hour : minute : second
		((NumberPicker) wheels.getChildAt(2)).setValue(15);
		((NumberPicker) wheels.getChildAt(4)).setValue(0);
		((ViewGroup) picker.getChildAt(1)).getChildAt(1).performClick(); // OK
		assertEquals("08:15:00", text(date, R.id.tvTime));

		// Sync sends the zone, format, date and time set by hand to the camera; the reopened
		// screen must show them as the camera reports them.
		date.findViewById(R.id.setting_syntime).performClick();
		assertTrue(toast(date, R.string.syncTime_succe));
		close(date);
		SettingDetailActivity again = row(hub, R.id.l_datetime, SettingDetailActivity.class);
		assertTrue(Host.await(() -> text(again, R.id.tvTimezone).startsWith("GMT+08:00")));
		assertEquals("MMDDYYYY", text(again, R.id.tvForamt));
		assertEquals(day, text(again, R.id.tvDate));
		// Only the prefix is compared, which leaves the seconds free from 0 to 9 as the camera's
		// clock runs on.
		assertTrue(text(again, R.id.tvTime).startsWith("08:15:0"));

		// the phone's time and zone, taken from the zone list by the phone's offset
		TimeZone phone = TimeZone.getDefault();
		try {
			// The default zone is set for the tap and restored in finally so later tests keep the
			// JVM's zone; checkbox_phone must pick the list entry at +05:30.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
			again.findViewById(R.id.checkbox_phone).performClick();
			assertTrue(text(again, R.id.tvTimezone).startsWith("GMT+05:30"));
		} finally {
			TimeZone.setDefault(phone);
		}
	}

	@Test
	public void localTimeIsSentAsTheUtcBytesOfItsZone() {
		// 2026-03-01 05:30 at GMT+08:00 is 2026-02-28 21:30 UTC: year (LE), month, day, weekday, hour, minute, second
		assertArrayEquals(new byte[] { (byte) 0xEA, 0x07, 2, 28, 0, 21, 30, 0 }, AndroidUtils.getUTCDateTime("2026-03-01 05:30:00", "GMT+08:00", true, true));
		// Adding 3 h 30 to 22:00:05 passes midnight on 31 December, so day, month and year roll
		// over together to 01:30:05 on 1 January of the next year.
		assertArrayEquals(new byte[] { (byte) 0xEB, 0x07, 1, 1, 0, 1, 30, 5 }, AndroidUtils.getUTCDateTime("2026-12-31 22:00:05", "GMT-03:30", true, true));
	}

	@Test
	public void weekdayOfAnOrdinaryMonthAndAnUnreadableDate() {
		assertEquals(0, AndroidUtils.getWeekByYMD(2026, 3, 1)); // 1 March 2026, a Sunday
		// The slash-separated date is expected to yield 0.
		assertEquals(0, TimeUtil.formatLongDate("2026/03/01"));
	}

	/**
	 * Sends a down and, 50 ms later in event time, an up at the same point, which the view
	 * receives as a tap at (x, y).
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void displayFlipOnScreenTextAndVideoStandardAreSetBesideTheLivePreview() throws Exception {
		SettingActivity hub = hub(0);
		SettingDisplayActivity display = row(hub, R.id.l_display, SettingDisplayActivity.class);
		// The display screen starts with PAL selected, the stored name in the text field and
		// vertical flip off.
		assertTrue(Host.await(() -> selected(display, R.id.btn_pal) && text(display, R.id.ed_display_name).equals("Front door")));
		assertFalse(selected(display, R.id.checkbox_v));

		// Flip and the video standard are each sent on tap and awaited with loaded; the name and
		// the first slider go together with btn_modify.
		display.findViewById(R.id.checkbox_v).performClick();
		assertTrue(loaded(display));
		((EditText) display.findViewById(R.id.ed_display_name)).setText("Porch");
		((SeekBar) display.findViewById(R.id.sb_hori_0)).setProgress(30);
		display.findViewById(R.id.btn_modify).performClick();
		assertTrue(toast(display, R.string.tips_edit_camera_success));
		display.findViewById(R.id.btn_htsc).performClick();
		assertTrue(loaded(display));
		close(display);

		SettingDisplayActivity again = row(hub, R.id.l_display, SettingDisplayActivity.class);
		assertTrue(Host.await(() -> selected(again, R.id.btn_htsc) && text(again, R.id.ed_display_name).equals("Porch")));
		assertTrue(selected(again, R.id.checkbox_v));
		assertFalse(selected(again, R.id.btn_pal));
		// The reopened screen shows the slider value 30 in tv_pro_0, so the camera kept it.
		assertEquals("30", text(again, R.id.tv_pro_0));
	}

	@Test
	public void motionDetectionLevelChosenInSensitivityReachesTheCamera() throws Exception {
		SettingActivity hub = hub(0);
		EventSettingsActivity events = row(hub, R.id.l_mid_setting, EventSettingsActivity.class);
		// Motion detection starts on at Medium, which the sensitivity list shows as checked
		// position 1.
		assertTrue(selected(events, R.id.swMain));
		assertEquals("Medium", text(events, R.id.tvSens));

		events.findViewById(R.id.layoutSens).performClick();
		Intent ask = shadowOf(events).getNextStartedActivityForResult().intent;
		SensitivityActivity levels = Robolectric.buildActivity(SensitivityActivity.class, ask).setup().get();
		ListView list = (ListView) levels.findViewById(R.id.lvDevType);
		assertEquals(1, list.getCheckedItemPosition());
		// Position 2 is High; the result is handed back by hand as in the zone test.
		list.performItemClick(null, 2, 2);
		shadowOf(events).receiveResult(ask, shadowOf(levels).getResultCode(), shadowOf(levels).getResultIntent());
		assertEquals("High", text(events, R.id.tvSens));
		// The left bar button leaves the event screen, and the reopened screen still showing High
		// means the level reached the camera.
		events.findViewById(R.id.iv_bar_left).performClick();
		close(events);

		EventSettingsActivity again = row(hub, R.id.l_mid_setting, EventSettingsActivity.class);
		assertEquals("High", text(again, R.id.tvSens));
		// Turning motion detection off is sent on tap and toasts success; a new screen then reads
		// it back as off.
		again.findViewById(R.id.swMain).performClick();
		assertTrue(toast(again, R.string.tips_edit_camera_success));
		close(again);
		EventSettingsActivity off = row(hub, R.id.l_mid_setting, EventSettingsActivity.class);
		assertFalse(selected(off, R.id.swMain));
	}
}
