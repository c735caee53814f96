/*
 * Drives the single-camera live view end to end under Robolectric, against a simulated camera link
 * whose cameras come from a JSON file named by the camera.sim.file system property. setUp writes
 * that file before each test. Each test stores cameras, fills InitCamActivity's static camera and
 * device lists (through addCameras or through the portal list), and opens DetailActivity through
 * open. open also registers a listener proxy that copies PTZ command bytes and talk-channel
 * results into the ptz and talk lists. Frames, camera replies and file writes arrive on other
 * threads, so assertions poll with Host.await; helpers read the monitor's bitmap by reflection and
 * synthesise touches on round pads.
 */
package com.beltenor.aicam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltenor.aicam.activity.DetailActivity;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.FullScreenActivity;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.PreviewFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.view.MyMonitor;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.kalay.Host;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J11: live view of one camera (DetailActivity → PreviewFragment → ScreenV1Fragment), its controls and full screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

	/**
	 * Camera UIDs used both in the simulator file and in the stored rows. The tests rely on FRONT
	 * landing at position 0 and OLD at position 1 of InitCamActivity's lists.
	 */
	private static final String FRONT = "TSTA1B2C3D4E5F6G7H8J", OLD = "TSTD4E5F6G7H8J9K0L1M";
	/**
	 * Copy-on-write lists, because the listener proxy appends from callback threads while the test
	 * thread polls their sizes. ptz keeps the first payload byte of each PTZ command, and talk
	 * keeps the third argument of each retStartChannel call.
	 */
	private final List<Integer> ptz = new CopyOnWriteArrayList<>(), talk = new CopyOnWriteArrayList<>();
	/**
	 * The fields below are set by open on each opening. Tests use them to pause or destroy the
	 * activity and to reach the current preview and its software monitor.
	 */
	private ActivityController<DetailActivity> detail;
	private PreviewFragment preview;
	private MyMonitor monitor;

	@Before
	public void setUp() throws Exception {
		// the front door camera (H.264) and an older MPEG-4 camera
		File sim = File.createTempFile("cameras", ".json");
		// The temporary file only needs to outlive the test run; it is removed when the JVM exits.
		sim.deleteOnExit();
		try (FileWriter w = new FileWriter(sim)) {
			// FRONT is marked with ptz; OLD carries its own videoCodec value, and the recording
			// test expects that value to be refused with the format tip.
			w.write("{\"delayMs\":100,\"cameras\":[{\"uid\":\"" + FRONT + "\",\"password\":\"admin123\",\"name\":\"Front door\",\"ptz\":true},"
					+ "{\"uid\":\"" + OLD + "\",\"password\":\"old1\",\"name\":\"Old\",\"videoCodec\":76}]}");
		}
		// The simulator finds its cameras through this property; tearDown clears it again after
		// each test.
		System.setProperty("camera.sim.file", sim.getPath());
		Host.reset();
		// Marks external storage as mounted, because the tests look for thumbnail, snapshot and
		// record files under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		System.clearProperty("camera.sim.file");
	}

	/**
	 * Follows the user's path: the portal row's picture starts DetailActivity, frames must keep
	 * changing, the full-screen button passes position 0, pausing leaves a thumbnail, and full
	 * screen then draws too.
	 */
	@Test
	public void rowThumbnailOpensLiveViewWithFramesOnTheMonitorThenFullScreen() throws Exception {
		Host.storeCamera(FRONT, "Front door", "admin123");
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		DeviceInfoFragment list = (DeviceInfoFragment) portal.getLocalActivityManager().getCurrentActivity();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.cam_list_ll);
		// Waits for the single row and for the device's statusCode to reach 2 before clicking, so
		// the live view opens on a linked camera.
		assertTrue(Host.await(() -> rows.getChildCount() == 1 && InitCamActivity.DeviceList.get(0).statusCode == 2));
		rows.getChildAt(0).findViewById(R.id.item_image).performClick();
		// Under Robolectric the list only records the intent it starts; open then builds
		// DetailActivity from that intent.
		open(shadowOf(list).getNextStartedActivity());

		Bitmap first = frame(monitor);
		assertEquals(480, first.getWidth());
		// frame returns the monitor's current bitmap object. A later read that is a different
		// object than the first one shows that new frames keep arriving.
		assertTrue("frames keep coming", Host.await(() -> frame(monitor) != first));
		assertEquals(preview.getString(R.string.connstus_connected),
				((TextView) preview.findViewById(R.id.btn_ConnectionStatus)).getText().toString());
		// the camera's audio format (reply 811) is stored
		assertTrue(Host.await(() -> DbHelperUtil.getInstance().findAll(DeviceInfo.class).get(0).getAudioformat() == 138));

		preview.findViewById(R.id.btn_FullScreen).performClick();
		Intent full = shadowOf(preview).getNextStartedActivity();
		// The full-screen intent carries the camera's index into InitCamActivity's lists, which is
		// 0 for the only camera here.
		assertEquals(0, full.getIntExtra("position", -1));
		// Pausing the live view is the step after which a non-empty Snapshot.png is expected under
		// the camera's thumbnail folder; the poll allows for the write finishing later.
		detail.pause();
		assertTrue("thumbnail written when leaving", Host.await(() -> new File(Environment.getExternalStorageDirectory(),
				"Thumbnail/" + FRONT + "/Snapshot/Snapshot.png").length() > 0));
		FullScreenActivity fs = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
		MyMonitor fsMonitor = fs.findViewById(R.id.softMonitor);
		// Like the preview's monitor, the full-screen monitor needs a sized surface before it
		// draws, so an 800x480 size is emitted.
		shadowOf(fsMonitor).getFakeSurfaceHolder().emitSurfaceChanged(1, 800, 480);
		assertTrue(Host.await(() -> frame(fsMonitor) != null && fs.findViewById(R.id.button_recording).isEnabled()));
	}

	@Test
	public void recordingNeedsSpaceAndARecordableCodecAndWritesMp4() throws Exception {
		addCameras();
		openAt(0);
		View record = preview.findViewById(R.id.preview_toolbar_record);
		File folder = new File(Environment.getExternalStorageDirectory(), "Record/" + FRONT + "/CH1");
		// ShadowStatFs counts 4096-byte blocks, so 76800 × 4096 = 314,572,800 bytes. At this
		// amount of space the click gives the size toast and creates no record folder.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 76800, 76800, 76800); // 300 MB
		record.performClick();
		assertEquals(preview.getString(R.string.recording_tips_size), ShadowToast.getTextOfLatestToast());
		assertFalse(folder.exists());

		// 256 blocks more (256 × 4096 = 1,048,576 bytes, one more MB) is enough for recording to
		// start.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 77056, 77056, 77056); // 301 MB
		record.performClick();
		View recording = preview.findViewById(R.id.layoutRecording);
		// Recording starts asynchronously. The test waits for the banner and for exactly two files
		// in the channel folder: the .mp4 and a .png of the same name.
		assertTrue(Host.await(() -> recording.getVisibility() == View.VISIBLE && folder.exists() && folder.list().length == 2));
		// File names are eight digits, an underscore and six digits, then the extension.
		File mp4 = folder.listFiles((d, n) -> n.matches("\\d{8}_\\d{6}\\.mp4"))[0];
		TextView timer = preview.findViewById(R.id.tvRecording);
		// The timer text must read 00:0 followed by one digit, that is, under ten seconds when
		// checked.
		assertTrue(Host.await(() -> mp4.length() > 0 && new File(mp4.getPath().replace(".mp4", ".png")).length() > 0
				&& timer.getText().toString().matches("00:0\\d")));
		// A second click stops recording. The banner hides and the end tip is set within the click
		// itself, with no wait.
		record.performClick();
		assertEquals(View.GONE, recording.getVisibility());
		assertEquals(preview.getString(R.string.live_record_end), ((TextView) preview.findViewById(R.id.recording_tip)).getText().toString());
		// Two equal lengths read 300 ms apart show that nothing is still appending to the file
		// after the stop.
		Thread.sleep(300);
		long size = mp4.length();
		Thread.sleep(300);
		assertEquals("recording stopped", size, mp4.length());

		// The first live view is fully closed before OLD is opened at position 1.
		detail.pause().stop().destroy();
		openAt(1);
		preview.findViewById(R.id.preview_toolbar_record).performClick();
		// The codec check refuses OLD before any record folder is made for it.
		assertEquals(preview.getString(R.string.recording_tips_format), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Record/" + OLD).exists());
	}

	@Test
	public void snapshotWritesPngAndStreamQualityLevelsChangeThePicture() throws Exception {
		addCameras();
		openAt(0);
		// quality_send_level is static, so it is read without a fragment instance. It must equal 3
		// before the capture below.
		assertTrue("level read from the camera (803)", Host.await(() -> ThreeFragment.quality_send_level == 3));
		preview.findViewById(R.id.preview_toolbar_capture).performClick();
		TextView tip = preview.findViewById(R.id.recording_tip);
		// The snapshot tip is awaited before the folder is listed, and the PNG is expected to be
		// there once the tip shows.
		assertTrue(Host.await(() -> tip.getVisibility() == View.VISIBLE));
		assertEquals(preview.getString(R.string.tips_snapshot_ok), tip.getText().toString());
		File[] png = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + FRONT + "/CH1").listFiles();
		assertTrue(png[0].getName().matches("\\d{8}_\\d{6}\\.png"));
		// A picture taken at level 3 is 480 wide, the same width the balance row below expects for
		// level 3.
		assertEquals(480, BitmapFactory.decodeFile(png[0].getPath()).getWidth());

		preview.findViewById(R.id.preview_tab_stream_select_layout).performClick();
		// Each row holds the button id, the level that must be sent, and the frame width expected
		// afterwards: fluent sends 5 and gives 320, balance sends 3 and gives 480, clear sends 1
		// and gives 640.
		int[][] levels = { { R.id.preview_fluent_stream_image, 5, 320 }, { R.id.preview_balance_stream_image, 3, 480 },
				{ R.id.preview_clear_stream_image, 1, 640 } };
		for (int[] level : levels) {
			// The stream buttons appear after the tab click, so each id is awaited before it is
			// clicked.
			assertTrue(Host.await(() -> preview.findViewById(level[0]) != null));
			preview.findViewById(level[0]).performClick();
			// The width change shows the simulated camera switched streams. The level is checked
			// only after the new width arrives.
			assertTrue(Host.await(() -> frame(monitor) != null && frame(monitor).getWidth() == level[2]));
			assertEquals(level[1], ThreeFragment.quality_send_level);
		}
	}

	@Test
	public void ptzPadsSendTheirCommandsAndTalkNeedsTheMicrophone() throws Exception {
		addCameras();
		openAt(0);
		preview.findViewById(R.id.preview_tab_ptz_layout).performClick();
		// The PTZ pads live in the TwoFragment that the tab adds to the preview's support fragment
		// manager; its root view holds one pad per child.
		ViewGroup pads = (ViewGroup) preview.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof TwoFragment).findFirst().get().getView();
		// press computes its touch points from the pad's width, so it waits until layout gives the
		// first pad a non-zero width.
		assertTrue(Host.await(() -> pads.getChildAt(0).findViewById(R.id.rmv).getWidth() > 0));
		// The first pad gets eight sector touches plus its centre, and the second gets four plus
		// its centre: 14 press-and-release pairs in all.
		press(pads.getChildAt(0).findViewById(R.id.rmv), 8);
		press(pads.getChildAt(1).findViewById(R.id.rmv), 4);
		// The 14 pairs give 28 recorded commands, because each command byte is followed by a 0 in
		// the list asserted below.
		assertTrue(Host.await(() -> ptz.size() == 28));
		assertEquals(Arrays.asList(8, 0, 2, 0, 5, 0, 3, 0, 4, 0, 1, 0, 7, 0, 6, 0, 9, 0, 26, 0, 23, 0, 25, 0, 24, 0, 35, 0), ptz);

		preview.findViewById(R.id.preview_tab_talk_layout).performClick();
		// Talk also waits for the audio format reply to reach the device row, not only for the
		// button to exist.
		assertTrue(Host.await(() -> preview.findViewById(R.id.preview_talk_button) != null
				&& InitCamActivity.DeviceList.get(0).getAudioformat() == 138));
		View talkButton = preview.findViewById(R.id.preview_talk_button);
		talkButton.performClick();
		// Without RECORD_AUDIO granted, the click shows the permission toast and leaves the button
		// unselected.
		assertEquals(preview.getString(R.string.txt_permission), ShadowToast.getTextOfLatestToast());
		assertFalse(talkButton.isSelected());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		talkButton.performClick();
		// retStartChannel delivers a third argument of 0 for the channel that opened.
		assertTrue(Host.await(() -> talk.size() == 1));
		assertEquals("talk channel opened", 0, (int) talk.get(0));
		assertTrue(talkButton.isSelected());

		talkButton.performClick();
		assertFalse(talkButton.isSelected());
		InitCamActivity.CameraList.get(0).disconnect(); // the link drops: no talk channel can be made
		talkButton.performClick();
		TextView tip = preview.findViewById(R.id.recording_tip);
		// After the link drops, the attempt still yields a second retStartChannel call, shows the
		// failed-channel tip and leaves the button unselected.
		assertTrue(Host.await(() -> talk.size() == 2 && tip.getVisibility() == View.VISIBLE && !talkButton.isSelected()));
		assertEquals(preview.getString(R.string.tips_failed_create_channel), tip.getText().toString());
	}

	@Test
	public void aLiveViewFallingBackToSoftwareDecodingKeepsToItsOwnScreenBesideAnother() throws Exception {
		addCameras();
		DeviceInfoFragment.isRunSoft = false; // the phone's hardware decoder is tried first
		// isRunSoft is a static field, so finally sets it back to true; otherwise later tests
		// would inherit the hardware path.
		try {
			// Position 0 is opened directly rather than through open, so no listener proxy is
			// registered and the hardware monitor is in use.
			PreviewFragment first = (PreviewFragment) Robolectric.buildActivity(DetailActivity.class, new Intent(
					RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("position", 0)).setup().get()
					.getLocalActivityManager().getCurrentActivity();
			MediaCodecMonitor hard = first.findViewById(R.id.hardMonitor);
			// A positive video width shows that the hardware monitor is decoding.
			assertTrue(Host.await(() -> hard.getVideoWidth() > 0));
			// A second live view, for OLD, is set up alongside; the first must still switch to its
			// own software monitor afterwards.
			Robolectric.buildActivity(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
					.putExtra("position", 1)).setup();
			// the first one's decoder gives up: it turns to its own software monitor
			((ScreenV1Fragment) first.getSupportFragmentManager().findFragmentById(R.id.container)).Unavailable();
			assertTrue(Host.await(() -> first.findViewById(R.id.softMonitorLayout).isShown()));
			MyMonitor soft = first.findViewById(R.id.softMonitor);
			// The software monitor needs a sized surface before it draws its first frame.
			shadowOf(soft).getFakeSurfaceHolder().emitSurfaceChanged(1, 480, 270);
			assertTrue(Host.await(() -> frame(soft) != null));
		} finally {
			DeviceInfoFragment.isRunSoft = true;
		}
	}

	@Test
	public void fullScreenPasswordChangeChecksTheOldOneAgainstTheStoredPassword() throws Exception {
		addCameras();
		// Full screen is built from an intent with only position 0. It finds its camera in the
		// lists that addCameras filled.
		FullScreenActivity fs = Robolectric.buildActivity(FullScreenActivity.class, new Intent().putExtra("position", 0)).setup().get();
		fs.clickyes(0); // the change-password dialog
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtOldPassword)).setText("admin123");
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText("front456");
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("front456");
		// The old password matches the stored admin123, so front456 is expected to reach the
		// stored row; the poll reads it back from the database.
		dialog.findViewById(R.id.btnOK).performClick();
		assertTrue(Host.await(() -> "front456".equals(DbHelperUtil.getInstance().findAll(DeviceInfo.class).get(0).getView_pwd())));
	}

	/** The camera lists as the device list leaves them for the stored cameras. */
	private void addCameras() {
		Host.storeCamera(FRONT, "Front door", "admin123");
		Host.storeCamera(OLD, "Old", "old1");
		// Builds one MyCamera per stored row and copies the camera's UUID onto the row. Both lists
		// are appended in the same loop, so one index points to a camera and its row.
		for (DeviceInfo row : DbHelperUtil.getInstance().findAll(DeviceInfo.class)) {
			MyCamera camera = new MyCamera(row.getDev_nickname(), row.getDev_uid(), row.getView_acc(), row.getView_pwd());
			row.UUID = camera.getUUID();
			InitCamActivity.CameraList.add(camera);
			InitCamActivity.DeviceList.add(row);
		}
	}

	/**
	 * Shorthand for opening DetailActivity at an index into InitCamActivity's lists.
	 */
	private void openAt(int position) throws Exception {
		open(new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("position", position));
	}

	/** Opens the live view and waits for its first frames, recording the PTZ requests and talk results the camera gets. */
	private void open(Intent intent) throws Exception {
		// Falls back to 0, the first camera, when the intent carries no position.
		int position = intent.getIntExtra("position", 0);
		// The proxy is registered before the activity is built, so callbacks that come soon after
		// the live view opens are already captured.
		InitCamActivity.CameraList.get(position).registerIOTCListener((IRegisterIOTCListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IRegisterIOTCListener.class }, (probe, method, a) -> {
					// For debugIOCtrlData, the third argument is the IO control type and the fifth
					// is the payload. Only PTZ commands are kept, by their first byte.
					if (method.getName().equals("debugIOCtrlData") && (int) a[2] == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND) {
						ptz.add((int) ((byte[]) a[4])[0]);
					} else if (method.getName().equals("retStartChannel")) {
						talk.add((int) a[2]);
					}
					// equals answers by identity and hashCode returns 0, so collections holding
					// the listener can find it; every other call returns null.
					return method.getName().equals("equals") ? (Object) (probe == a[0]) : method.getName().equals("hashCode") ? (Object) 0 : null;
				}));
		// setup takes the activity through create, start, resume and visible.
		detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		preview = (PreviewFragment) detail.get().getLocalActivityManager().getCurrentActivity();
		monitor = preview.findViewById(R.id.softMonitor);
		// the system sizes the monitor's surface once it is laid out; MyMonitor draws only after that
		shadowOf(monitor).getFakeSurfaceHolder().emitSurfaceChanged(1, 480, 270);
		// The live view counts as ready once the record button is enabled and the monitor holds a
		// bitmap.
		assertTrue(Host.await(() -> preview.findViewById(R.id.preview_toolbar_record).isEnabled() && frame(monitor) != null));
	}

	private static Bitmap frame(MyMonitor monitor) {
		// videoBitmap is read by reflection from MyMonitor.
		return ReflectionHelpers.getField(monitor, "videoBitmap");
	}

	/** Presses and releases each sector of a round pad, then its centre. */
	private static void press(View pad, int sectors) {
		// Touch points lie on a circle whose radius is a third of the pad's width, centred on the
		// pad.
		float r = pad.getWidth() / 3f;
		for (int i = 0; i <= sectors; i++) {
			// Angles step by 360/sectors and start one step in. For 4 sectors that gives 90°,
			// 180°, 270° and 360°; the pass with i equal to sectors touches the centre instead.
			double a = Math.toRadians((i + 1) * 360.0 / sectors);
			float x = pad.getWidth() / 2f + (i == sectors ? 0 : (float) (r * Math.cos(a)));
			float y = pad.getHeight() / 2f + (i == sectors ? 0 : (float) (r * Math.sin(a)));
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				// Down and up share one timestamp and meta state 0, so each pair is an instant
				// tap.
				pad.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
			}
		}
	}

}
