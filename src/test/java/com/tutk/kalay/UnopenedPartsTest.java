package com.tutk.kalay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltenor.aicam.RePlayActivity;
import com.beltenor.aicam.activity.EventListActivity;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.SetWiFiActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.testAct;
import com.beltenor.aicam.view.MoveImageView;
import com.beltenor.aicam.view.ScreenItemView;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.kalay.camera.MyCamera;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/** J20: the screens nothing in the app opens, started as a host starts them. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedPartsTest {

	/**
	 * The camera uid that is stored; it is expected back in dev_uid extras and as the folder name
	 * under Snapshot/ and Record/.
	 */
	private static final String UID = "TSTA1B2C3D4E5F6G7H8J";

	@Before
	public void setUp() throws Exception {
		// Without this reset, cameras and database rows left by an earlier test would stay, and
		// connectedCamera's check for exactly one device would fail.
		Host.reset();
	}

	@Test
	public void deviceInfoScreenSendsEachRequestToItsCamera() throws Exception {
		MyCamera camera = connectedCamera();
		Set<Integer> answers = ConcurrentHashMap.newKeySet();
		// The listener is registered before the screen is built, so an answer that arrives once
		// the screen starts is not missed.
		camera.registerIOTCListener(answersTo(answers));
		Intent intent = new Intent().putExtra("dev_uuid", camera.getUUID()).putExtra("dev_uid", UID);
		DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();

		// All eight buttons are clicked before any waiting, so the check below passes only once
		// every listed answer type has arrived, in any order.
		for (int id : new int[] { R.id.btn_wifi_list, R.id.btn_network, R.id.btn_display, R.id.btn_record, R.id.btn_sdcard,
				R.id.btn_pwd, R.id.btn_systemInfo, R.id.btn_date }) {
			info.findViewById(id).performClick();
		}
		// list Wi-Fi, net status, video mode, set record, disk, password, device info, system
		List<Integer> replies = Arrays.asList(0x341, 0x30000015, 0x373, 0x311, 0x3000000D, 0x333, 0x3000000F, 0x3000001B);
		// Host.await returns false when time runs out, so a missing answer fails here instead of
		// hanging the test.
		assertTrue(Host.await(() -> answers.containsAll(replies)));

		info.findViewById(R.id.btn_wifi_connect).performClick();
		// getNextStartedActivity takes the recorded intent off the shadow's queue; no
		// SetWiFiActivity is actually launched.
		Intent wifi = shadowOf(info).getNextStartedActivity();
		assertEquals(SetWiFiActivity.class.getName(), wifi.getComponent().getClassName());
		assertEquals(UID, wifi.getStringExtra("dev_uid"));
		info.findViewById(R.id.btn_md).performClick();
		// The motion-detection button starts its screen for a result, so its intent is read from
		// the for-result queue.
		Intent md = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(EventSettingsActivity.class.getName(), md.getComponent().getClassName());
		// Feeds RESULT_OK back as if the settings screen had finished, which must make this screen
		// send a request answered with type 0x327.
		shadowOf(info).receiveResult(md, Activity.RESULT_OK, new Intent());
		assertTrue(Host.await(() -> answers.contains(0x327)));
	}

	@Test
	public void rePlayScreenShowsItsCameraAndPicksADate() throws Exception {
		connectedCamera();
		// Position 0 matches the single camera that connectedCamera left at index 0 of CameraList.
		ActivityController<RePlayActivity> screen = Robolectric.buildActivity(RePlayActivity.class, new Intent().putExtra("position", 0)).setup();
		RePlayActivity replay = screen.get();
		MediaCodecMonitor monitor = (MediaCodecMonitor) replay.findViewById(R.id.hardMonitor);
		assertTrue(Host.await(() -> monitor.getVideoWidth() > 0));

		replay.findViewById(R.id.playback_seek_bar_time_layout).performClick();
		// getLatestDialog returns the most recently created dialog, here the one that tapping the
		// time layout opens.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		screen.pause().stop().destroy();
		// unregisterIOTCListener returns false only when the screen was no longer registered, so
		// destroying the screen must have removed its listener.
		assertFalse("the camera keeps no listener of the screen gone", InitCamActivity.CameraList.get(0).unregisterIOTCListener(replay));
	}

	@Test
	public void livePanelAddedByAHostPlaysAndActsOnItsCamera() throws Exception {
		connectedCamera();
		// the phone: an SD card with room for a recording
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the external storage directory enough blocks to pass a free-space check before a
		// recording.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// A bare Activity serves as the host, because no screen of the app adds this panel.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow adds the fragment synchronously, so its views can be found on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new ScreenItemView(), "a0").commitNow();
		// The toolbar's root view is the host window's view tree, which holds the whole panel.
		View panel = host.findViewById(R.id.portrait_toolbar_layout).getRootView();
		View cover = panel.findViewById(R.id.rl_online);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.portrait_toolbar_layout).getVisibility());

		// the camera's state comes from the list: connected, the play icon waits for the tap that starts the video
		String connected = host.getString(R.string.connstus_connected);
		// The status label and the play icon are both required: being connected alone does not
		// start the video.
		assertTrue(Host.await(() -> connected.equals(text(panel, R.id.btn_ConnectionStatus)) && panel.findViewById(R.id.play_img).isShown()));
		// Tapping the cover starts the video; the cover hides once playback begins, and the
		// snapshot button becomes enabled.
		cover.performClick();
		assertTrue(Host.await(() -> cover.getVisibility() == View.GONE && panel.findViewById(R.id.button_snapshot).isEnabled()));

		File snapshots = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + UID + "/CH1");
		panel.findViewById(R.id.button_snapshot).performClick();
		// One click must give exactly one file in Snapshot/<uid>/CH1.
		assertTrue(Host.await(() -> snapshots.list() != null && snapshots.list().length == 1));
		File records = new File(Environment.getExternalStorageDirectory(), "Record/" + UID + "/CH1");
		// The first click starts recording; the wait ends once the indicator shows and the first
		// file under Record/<uid>/CH1 has data written to it.
		panel.findViewById(R.id.button_recording).performClick();
		assertTrue(Host.await(() -> panel.findViewById(R.id.layoutRecording).isShown()
				&& records.listFiles() != null && records.listFiles().length > 0 && records.listFiles()[0].length() > 0));
		// The second click stops the recording, which hides the indicator.
		panel.findViewById(R.id.button_recording).performClick();
		assertTrue(Host.await(() -> !panel.findViewById(R.id.layoutRecording).isShown()));

		panel.findViewById(R.id.btn_eventlist).performClick();
		Intent events = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(EventListActivity.class.getName(), events.getComponent().getClassName());
		assertEquals(UID, events.getStringExtra("dev_uid"));
		panel.findViewById(R.id.btn_FullScreen).performClick();
		// The full-screen button turns the screen by requesting landscape orientation on the host,
		// not by starting another activity.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
	}

	@Test
	public void livePanelUndoesARecordingThatCannotStartAndChangesThePassword() throws Exception {
		// Kept in a variable so that the test can call clickyes on the panel.
		ScreenItemView panel = new ScreenItemView();
		View root = playingPanel(panel);
		// a file stands where the recordings folder goes: the recording cannot start
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Record").createNewFile());
		root.findViewById(R.id.button_recording).performClick();
		// An enabled snapshot button and a hidden progress bar show that the panel undid the
		// recording it tried to start.
		assertTrue(Host.await(() -> root.findViewById(R.id.button_snapshot).isEnabled()));
		assertFalse(root.findViewById(R.id.recodingprogressBar).isShown());

		panel.clickyes(0); // a refusal dialog of the form hands back its OK: the form opens
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.edtOldPassword)).setText("admin123");
		((EditText) form.findViewById(R.id.edtNewPassword)).setText("door4567");
		((EditText) form.findViewById(R.id.edtConfirmPassword)).setText("door4567");
		// Submitting the form must end with the new password saved in the stored DeviceInfo, which
		// is looked up by dev_uid.
		form.findViewById(R.id.btnOK).performClick();
		assertTrue(Host.await(() -> "door4567".equals(((DeviceInfo) DbHelperUtil.getInstance()
				.searchBykey(DeviceInfo.class, "dev_uid", UID)).getView_pwd())));
	}

	@Test
	public void livePanelTurnsToLandscapeAndBack() throws Exception {
		View root = playingPanel(new ScreenItemView());
		// The panel's views were inflated with the host as their context, so the cast gives back
		// the host activity.
		Activity host = (Activity) root.getContext();
		root.findViewById(R.id.btn_FullScreen).performClick();
		// the screen turns; the host handles the change itself
		RuntimeEnvironment.setQualifiers("+land");
		host.onConfigurationChanged(host.getResources().getConfiguration());
		// The landscape layout has a title bar and no portrait toolbar; the check on the next
		// change back expects the reverse.
		assertTrue(host.findViewById(R.id.layoutTitleBar) != null && host.findViewById(R.id.portrait_toolbar_layout) == null);
		RuntimeEnvironment.setQualifiers("+port");
		host.onConfigurationChanged(host.getResources().getConfiguration());
		assertTrue(host.findViewById(R.id.layoutTitleBar) == null && host.findViewById(R.id.portrait_toolbar_layout).isShown());
	}

	/** The live panel added by a host for the connected first camera, its video started by a tap. */
	private static View playingPanel(ScreenItemView panel) throws Exception {
		connectedCamera();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, panel, "a0").commitNow();
		// After commitNow the fragment's view exists, so getView does not return null here.
		View root = panel.getView();
		String connected = host.getString(R.string.connstus_connected);
		assertTrue(Host.await(() -> connected.equals(text(root, R.id.btn_ConnectionStatus)) && root.findViewById(R.id.play_img).isShown()));
		root.findViewById(R.id.rl_online).performClick();
		// Once the snapshot button is enabled, the video is running and the panel is ready for its
		// toolbar actions.
		assertTrue(Host.await(() -> root.findViewById(R.id.button_snapshot).isEnabled()));
		return root;
	}

	@Test
	public void sltPortalSwapsItsTwoPages() {
		// Fully qualified, because the short name PortalActivity is imported from
		// com.beltenor.aicam.activity.
		com.tutk.kalay.slt.PortalActivity portal = Robolectric.buildActivity(com.tutk.kalay.slt.PortalActivity.class).setup().get();
		// Idling runs the fragment transaction that the portal posts, before its page is read.
		ShadowLooper.idleMainLooper();
		// An id of 0 makes text start at fragment_container itself and read the first TextView
		// reached through first children.
		assertEquals(portal.getString(R.string.slt_sip_title), text(portal.findViewById(R.id.fragment_container), 0));
		portal.findViewById(R.id.btn2).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(portal.getString(R.string.slt_setting_title), text(portal.findViewById(R.id.fragment_container), 0));
		portal.findViewById(R.id.btn1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(portal.getString(R.string.slt_sip_title), text(portal.findViewById(R.id.fragment_container), 0));
	}

	@Test
	public void testActImageFollowsTheTouch() {
		testAct act = Robolectric.buildActivity(testAct.class).setup().get();
		MoveImageView image = (MoveImageView) act.findViewById(R.id.ImageView01);
		long now = SystemClock.uptimeMillis();
		// A press at (50, 250) followed by a move to (100, 300).
		act.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 250, 0));
		act.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 300, 0));
		// The image must then have its left edge at the touch x of 100 and its bottom edge at the
		// touch y of 300.
		assertEquals(100, image.getLeft());
		assertEquals(300, image.getBottom());
		assertTrue(image.getWidth() > 0);
	}

	/** The first stored camera, connected by the camera list as the app connects it. */
	private static MyCamera connectedCamera() throws Exception {
		Host.storeCamera(UID, "Front door", "admin123");
		// Building the portal makes the camera list load the stored camera and connect it.
		Robolectric.buildActivity(PortalActivity.class).setup();
		// Waits until the list holds exactly one device whose statusCode is 2.
		assertTrue(Host.await(() -> InitCamActivity.DeviceList.size() == 1 && InitCamActivity.DeviceList.get(0).statusCode == 2));
		return InitCamActivity.CameraList.get(0);
	}

	private static String text(View root, int id) {
		// With an id of 0, the root itself is the starting view.
		View v = id == 0 ? root : root.findViewById(id);
		// Descends through first children until a TextView is reached; a view that is neither a
		// ViewGroup nor a TextView fails the cast.
		while (!(v instanceof TextView)) {
			v = ((android.view.ViewGroup) v).getChildAt(0);
		}
		return ((TextView) v).getText().toString();
	}

	/** A listener that notes the type of each answer the camera sends. */
	private static IRegisterIOTCListener answersTo(Set<Integer> answers) {
		return new IRegisterIOTCListener() {
			// Only the types of io-control answers are recorded; every other callback does
			// nothing.
			public void receiveIOCtrlData(Camera c, int ch, int type, byte[] data) {
				answers.add(type);
			}
			public void receiveFrameData(Camera c, int ch, Bitmap bmp, boolean iFrame) {
			}
			public void receiveFrameDataForMediaCodec(Camera c, int ch, byte[] buf, int len, int no, byte[] info, boolean iFrame, int codec) {
			}
			public void receiveFrameInfo(Camera c, int ch, long bitRate, int fps, int online, int frames, int incomplete) {
			}
			public void receiveSessionInfo(Camera c, int code) {
			}
			public void receiveChannelInfo(Camera c, int ch, int code) {
			}
			public void retStartChannel(Camera c, int ch, int ret) {
			}
			public void retStartListen(Camera c, int ch, Boolean listening) {
			}
			public void debugSessionInfo(Camera c, int code) {
			}
			public void debugChannelInfo(Camera c, int ch, int code) {
			}
			public void debugIOCtrlData(Camera c, int ch, int type, int result, byte[] data) {
			}
		};
	}

}
