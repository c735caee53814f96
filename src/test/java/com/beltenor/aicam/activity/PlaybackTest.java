/*
 * Robolectric tests of SD-card playback and the event list, run against a simulated camera
 * described by a JSON file that the "camera.sim.file" property names. setUp writes that file with
 * one camera and its recordings, sets the default zone to UTC+8, resets Host and the default
 * EventBus, and mounts external storage with space. The tests read the ruler's private slots and
 * the camera's playRec and playPaused by reflection. drag and pickDay turn a target time or date
 * into touch events, and Host.await polls for results that arrive from the camera's side.
 */
package com.beltenor.aicam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenor.aicam.bean.SearchBean;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.view.ScreenItemView;
import com.hdl.ruler.RulerView;
import com.hdl.ruler.bean.TimeSlot;
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;
import com.tutk.kalay.Host;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J13 SD-card playback and J14 the event list, with the phone in UTC+8 and the camera's times in UTC. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	private static final String UID = "TSTA1B2C3D4E5F6G7H8J";
	/** 1 May 2024 in UTC+8: from 00:00 to 00:10 (motion) and from 17:00 to 17:05 (full-time). */
	private static final long DAY_FIRST = time("2024-04-30T16:00:00Z"), DAY_SECOND = time("2024-05-01T09:00:00Z");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The JVM-wide default zone before setUp changes it, restored in tearDown so other tests keep
	 * it.
	 */
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		File cams = tmp.newFile("cams.json");
		// Times are UTC; type 1 is motion and 0 full-time, matching DAY_FIRST's comment. Of the
		// absolute ones, only 16:00 Apr 30 and 09:00 May 1 fall on 1 May in UTC+8. 15:59 Apr 30 is
		// 23:59 on 30 April, and 16:00 May 1 is 00:00 on 2 May. The replaces turn single quotes
		// into JSON quotes and drop the comma rec() leaves before "]".
		Files.write(cams.toPath(), ("{'delayMs':50,'cameras':[{'uid':'" + UID + "','password':'admin123','name':'Front door',"
				+ "'sdTotalMB':30000,'sdFreeMB':1000,'recordings':["
				+ rec("2024-04-30 15:59:00", "2024-04-30 15:59:50", 0) + rec("2024-04-30 16:00:00", "2024-04-30 16:10:00", 1)
				+ rec("2024-05-01 09:00:00", "2024-05-01 09:05:00", 0) + rec("2024-05-01 16:00:00", "2024-05-01 16:05:00", 0)
				+ rec("-730", "-725", 1) + rec("-710", "-700", 0) + rec("-300", "-295", 1) + rec("-60", "-58", 1)
				+ "]}]}").replace('\'', '"').replace(",]", "]").getBytes());
		System.setProperty("camera.sim.file", cams.getPath());
		Host.reset();
		// A new default bus means screens from earlier tests no longer receive the posted
		// SearchBean events.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Space queries on external storage get these block counts, so snapshots and recordings
		// have room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
	}

	@After
	public void tearDown() {
		System.clearProperty("camera.sim.file");
		TimeZone.setDefault(zone);
	}

	@Test
	public void dayWithTwoRecordingsOnTheRulerOnePlayedPausedRecordedToTheEnd() throws Exception {
		PortalActivity portal = portal();
		// The camera's image in the list opens DetailActivity, which is built from that intent.
		portal.getLocalActivityManager().getCurrentActivity().findViewById(R.id.item_image).performClick();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(portal).getNextStartedActivity()).setup().get();
		// the tabs take no second tap within 500 ms of real time
		Thread.sleep(600);
		// Advances the looper's clock as well as running its queue.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		detail.findViewById(R.id.player_mode_playback).performClick();
		PlaybackNewActivity play = (PlaybackNewActivity) detail.getLocalActivityManager().getActivity("mode_player");
		RulerView ruler = (RulerView) play.findViewById(R.id.ruler_view);
		// today's recordings first
		assertTrue(Host.await(() -> !starts(ruler).isEmpty() || ShadowToast.getTextOfLatestToast() != null));

		detail.findViewById(R.id.searchBtn).performClick();
		// Picking 1 May leaves exactly two slots, per the dates traced in setUp.
		pickDay(ShadowDialog.getLatestDialog().findViewById(R.id.circleMonthView), 2024, 5, 1);
		assertTrue(Host.await(() -> starts(ruler).size() == 2));
		assertTrue(starts(ruler).contains(DAY_FIRST) && starts(ruler).contains(DAY_SECOND));

		// Five minutes into the first recording plays it from its start. A resolution such as
		// "640x480", whose width doesn't start with 0, shows decoded frames.
		drag(ruler, DAY_FIRST + 5 * 60000);
		TextView resolution = (TextView) play.findViewById(R.id.txtResolution);
		assertTrue(Host.await(() -> resolution.getText().toString().matches("[1-9]\\d*x\\d+")));
		assertEquals((Long) DAY_FIRST, playing());

		View pause = play.findViewById(R.id.playback_paly_ctrl_button);
		pause.performClick();
		// The button is disabled while the camera answers. Selected means paused, and it must
		// agree with the camera's playPaused.
		assertTrue(Host.await(() -> pause.isEnabled() && pause.isSelected() && (Boolean) ReflectionHelpers.getField(camera(), "playPaused")));
		pause.performClick();
		assertTrue(Host.await(() -> pause.isEnabled() && !pause.isSelected() && !(Boolean) ReflectionHelpers.getField(camera(), "playPaused")));

		// The snapshot lands under Snapshot/<uid>/REPLAY1, and the recording in an mp4 under
		// Record/<uid>/CH1 that must grow before the second click stops it.
		play.findViewById(R.id.playback_caperture_button).performClick();
		File ext = Environment.getExternalStorageDirectory();
		assertTrue(Host.await(() -> play.getString(R.string.tips_snapshot_ok).equals(((TextView) play.findViewById(R.id.recording_tip)).getText().toString())));
		assertEquals(1, new File(ext, "Snapshot/" + UID + "/REPLAY1").list().length);
		View record = play.findViewById(R.id.preview_toolbar_record);
		record.performClick();
		assertTrue(Host.await(() -> play.findViewById(R.id.layoutRecording).getVisibility() == View.VISIBLE));
		File[] records = new File(ext, "Record/" + UID + "/CH1").listFiles((d, n) -> n.endsWith(".mp4"));
		assertTrue(Host.await(() -> records[0].length() > 0));
		record.performClick();

		// Two seconds before the end of the five-minute second recording, playback runs out and
		// the end toast shows, while the same recording stays current.
		drag(ruler, DAY_SECOND + 5 * 60000 - 2000);
		assertTrue(Host.await(() -> {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the playing waits for the stop on a 1 s poll
			return Objects.equals(ShadowToast.getTextOfLatestToast(), play.getString(R.string.tips_play_record_end));
		}));
		assertEquals((Long) DAY_SECOND, playing());
	}

	@Test
	public void eventListOfTheLastTwelveHoursFilteredByTypeOpensTheEventPlayed() throws Exception {
		portal();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ScreenItemView live = new ScreenItemView();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, live, "a0").commitNow();
		View button = live.getView().findViewById(R.id.btn_eventlist);
		live.getView().findViewById(R.id.rl_online).performClick(); // the panel's play overlay
		assertTrue(Host.await(button::isEnabled));
		button.performClick();
		EventListActivity events = Robolectric.buildActivity(EventListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) events.findViewById(R.id.lstEventList);
		String motion = events.getString(R.string.evttype_motion_detection), fulltime = events.getString(R.string.evttype_fulltime_recording);
		assertTrue(Host.await(() -> labels(rows).size() == 3));
		// Three events fall in the last twelve hours, and the type filters narrow them to the two
		// motion rows or the one full-time row.
		assertEquals(List.of(motion, motion, fulltime), labels(rows));

		events.findViewById(R.id.tv_event_motiondetect).performClick();
		assertEquals(List.of(motion, motion), labels(rows));
		events.findViewById(R.id.tv_event_all).performClick();
		assertEquals(3, labels(rows).size());
		events.findViewById(R.id.tv_event_fulltime).performClick();
		assertEquals(List.of(fulltime), labels(rows));

		shadowOf(rows).performItemClick(0);
		Intent open = shadowOf(events).getNextStartedActivity();
		PlaybackNewActivity play = Robolectric.buildActivity(PlaybackNewActivity.class, open).setup().get();
		assertEquals(fulltime, ((TextView) play.findViewById(R.id.txtEventType)).getText().toString());
		// The event time travels as STimeDay bytes, so the playing start is compared in whole
		// seconds.
		long event = new STimeDay(open.getByteArrayExtra("event_time2")).getTimeInMillis();
		assertTrue(Host.await(() -> playing() != null && playing() / 1000 == event / 1000));
	}

	@Test
	public void unconnectedCameraIsConnectedByUidAndEventRecordsBecomeSlotsBoundByThePayload() throws Exception {
		InitCamActivity.CameraList.add(new MyCamera("Front door", UID, "admin", "admin123"));
		Intent intent = new Intent().putExtra("dev_uid", UID).putExtra("dev_uuid", camera().getUUID()).putExtra("view_acc", "admin")
				.putExtra("view_pwd", "admin123");
		EventListActivity events = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
		assertTrue(Host.await(() -> labels((ListView) events.findViewById(R.id.lstEventList)).size() == 3));
		camera().disconnect();
		PlaybackNewActivity play = Robolectric.buildActivity(PlaybackNewActivity.class, intent).setup().get();
		RulerView ruler = (RulerView) play.findViewById(R.id.ruler_view);
		assertTrue(Host.await(() -> !starts(ruler).isEmpty() || ShadowToast.getTextOfLatestToast() != null)); // today's list

		// 3 records announced, 2 sent: 0 s long (a minute on the ruler) and 90 s long
		ByteBuffer reply = ByteBuffer.allocate(12 + 2 * 12).order(ByteOrder.LITTLE_ENDIAN).put(9, (byte) 1).put(10, (byte) 3);
		reply.position(12);
		reply.put(new STimeDay(DAY_FIRST).toByteArray()).put((byte) 1).put((byte) 0).putShort((short) 0);
		reply.put(new STimeDay(DAY_SECOND).toByteArray()).put((byte) 0).put((byte) 0).putShort((short) 90);
		play.receiveIOCtrlData(camera(), 0, 793, reply.array());
		assertTrue(Host.await(() -> starts(ruler).contains(DAY_FIRST) && starts(ruler).contains(DAY_SECOND)));
		// A zero duration still gets a one-minute slot (60000 ms), while 90 seconds gives 90000
		// ms.
		for (TimeSlot slot : slots(ruler)) {
			if (slot.startTime == DAY_FIRST || slot.startTime == DAY_SECOND) {
				assertEquals(slot.startTime == DAY_FIRST ? 60000 : 90000, slot.endTime - slot.startTime);
			}
		}
	}

	@Test
	public void eventSearchOfADayKeepsTheChosenTypeAndTheNoResultRowOpensNothing() throws Exception {
		InitCamActivity.CameraList.add(new MyCamera("Front door", UID, "admin", "admin123"));
		EventListActivity events = Robolectric.buildActivity(EventListActivity.class, intent()).setup().get();
		ListView rows = (ListView) events.findViewById(R.id.lstEventList);
		String motion = events.getString(R.string.evttype_motion_detection), fulltime = events.getString(R.string.evttype_fulltime_recording);
		assertTrue(Host.await(() -> labels(rows).size() == 3));
		events.findViewById(R.id.tv_event_all).performClick();
		searchDay(2024, 5, 1);
		assertTrue(Host.await(() -> labels(rows).equals(List.of(fulltime, motion))));

		// motion only, then a day without events: the row under the motion row says so and opens nothing
		events.findViewById(R.id.tv_event_motiondetect).performClick();
		assertTrue(Host.await(() -> labels(rows).equals(List.of(motion))));
		searchDay(2024, 5, 3);
		assertTrue(Host.await(() -> rows.getFooterViewsCount() == 1 && labels(rows).size() == 1));
		shadowOf(rows).performItemClick(1);
		assertNull(shadowOf(events).getNextStartedActivity());
	}

	@Test
	public void playbackGoesOnThroughLeavingTheScreenAChosenCameraAndADayWithFewerRecordings() throws Exception {
		InitCamActivity.CameraList.add(new MyCamera("Front door", UID, "admin", "admin123"));
		DeviceInfo dev = Host.storeCamera(UID, "Front door", "admin123");
		dev.UUID = camera().getUUID();
		InitCamActivity.DeviceList.add(dev);
		// a screen for a camera no longer listed opens and closes
		Robolectric.buildActivity(PlaybackNewActivity.class, new Intent().putExtra("dev_uuid", "gone")).setup().destroy();
		ActivityController<PlaybackNewActivity> screen = Robolectric.buildActivity(PlaybackNewActivity.class, intent()).setup();
		PlaybackNewActivity play = screen.get();
		RulerView ruler = (RulerView) play.findViewById(R.id.ruler_view);
		// Sets which live-view camera the posted SearchBean(2) refers to. The pause and resume
		// below make the screen read it again.
		PreviewFragment.position = 0;
		EventBus.getDefault().post(new SearchBean(2)); // the camera chosen in the live view: read anew on return
		screen.pause().resume();
		assertTrue(Host.await(() -> !starts(ruler).isEmpty() || ShadowToast.getTextOfLatestToast() != null));
		Thread.sleep(600); // today's second list
		searchDay(2024, 5, 1);
		assertTrue(Host.await(() -> starts(ruler).size() == 2));
		drag(ruler, DAY_FIRST + 5 * 60000);
		View button = play.findViewById(R.id.playback_paly_ctrl_button);
		assertTrue(Host.await(() -> Objects.equals(playing(), DAY_FIRST) && button.isEnabled()));

		// the screen left while the camera is slow: its answer to the pause comes when no one listens
		ReflectionHelpers.callInstanceMethod(camera(), "later", ClassParameter.from(Runnable.class, (Runnable) () -> LockSupport.parkNanos(300000000)));
		screen.pause();
		assertTrue(Host.await(() -> (Boolean) ReflectionHelpers.getField(camera(), "playPaused")));
		Thread.sleep(100);
		screen.resume();
		// On return the button already shows the paused state the camera reached.
		assertTrue(button.isEnabled() && button.isSelected());
		button.performClick();
		assertTrue(Host.await(() -> button.isEnabled() && !button.isSelected() && !(Boolean) ReflectionHelpers.getField(camera(), "playPaused")));

		// a day with one recording, then the screen left and back: its slot stays, the playing goes on
		searchDay(2024, 4, 30);
		assertTrue(Host.await(() -> starts(ruler).size() == 1));
		screen.pause().resume();
		assertEquals(1, starts(ruler).size());
		assertEquals((Long) DAY_FIRST, playing());
	}

	private static String rec(String start, String end, int type) {
		// Leaves a trailing comma that setUp's ",]" replace removes after the last entry.
		return "{'start':'" + start + "','end':'" + end + "','type':" + type + "},";
	}

	private static long time(String iso) {
		return Instant.parse(iso).toEpochMilli();
	}

	/** The app's start with the camera stored: the list once its row shows it connected. */
	private static PortalActivity portal() throws Exception {
		Host.storeCamera(UID, "Front door", "admin123");
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		Activity list = portal.getLocalActivityManager().getCurrentActivity();
		assertTrue(Host.await(() -> {
			TextView status = list.findViewById(R.id.cam_list_ll).findViewById(R.id.device_status); // the row comes once the list is read
			return status != null && list.getString(R.string.connected).equals(status.getText().toString());
		}));
		return portal;
	}

	private static MyCamera camera() {
		return InitCamActivity.CameraList.get(0);
	}

	/** Start of the recording the camera plays, or null. */
	private static Long playing() {
		// playRec is null when nothing plays; its t0 is the recording's start in milliseconds.
		Object rec = ReflectionHelpers.getField(camera(), "playRec");
		return rec == null ? null : (Long) ReflectionHelpers.getField(rec, "t0");
	}

	@SuppressWarnings("unchecked")
	private static List<TimeSlot> slots(RulerView ruler) {
		return (List<TimeSlot>) ReflectionHelpers.getField(ruler, "slots");
	}

	private static List<Long> starts(RulerView ruler) {
		List<Long> starts = new ArrayList<>();
		for (TimeSlot slot : slots(ruler)) {
			starts.add(slot.startTime);
		}
		return starts;
	}

	/** The type label of each row on show. */
	private static List<String> labels(ListView rows) {
		// Measuring and laying out at 480x3000 makes the ListView create a child for each row.
		// Children without an event label, such as the footer, are skipped.
		ShadowLooper.idleMainLooper();
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 3000);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView label = (TextView) rows.getChildAt(i).findViewById(R.id.event);
			if (label != null) {
				labels.add(label.getText().toString());
			}
		}
		return labels;
	}

	private static void touch(View v, int action, float x, float y) {
		// A single-pointer event stamped now, recycled once dispatched.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the ruler until the time lies under its bar, lifts the finger and waits the half second before playing. */
	private static void drag(RulerView ruler, long time) {
		// Starts at x 0 and steps at most 100 px toward the target until it lies within one
		// pixel's time, giving up after 500 steps. Example: a 3,600,000 ms span over 720 px is
		// 5000 ms/px. A target 20 minutes later gives (−1,200,000)/5000 = −240, clamped to −100,
		// so the finger moves left to advance time.
		float msPerPx = (float) (Long) ReflectionHelpers.getField(ruler, "spanMillis") / ruler.getWidth();
		float x = 0;
		touch(ruler, MotionEvent.ACTION_DOWN, x, 10);
		for (int i = 0; i < 500 && Math.abs(time - ruler.getCurrentTimeMillis()) > msPerPx; i++) {
			x += Math.max(-100, Math.min(100, (ruler.getCurrentTimeMillis() - time) / msPerPx));
			touch(ruler, MotionEvent.ACTION_MOVE, x, 10);
		}
		touch(ruler, MotionEvent.ACTION_UP, x, 10);
		// 600 ms of looper time covers the half-second wait before playing starts.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	private static Intent intent() {
		return new Intent().putExtra("dev_uid", UID).putExtra("dev_uuid", camera().getUUID()).putExtra("view_acc", "admin")
				.putExtra("view_pwd", "admin123");
	}

	/** The search button's calendar (the screens hear it on the event bus), the day picked. */
	private static void searchDay(int year, int month, int day) {
		// SearchBean(1) opens the calendar dialog that the screens listen for on the bus.
		EventBus.getDefault().post(new SearchBean(1));
		pickDay(ShadowDialog.getLatestDialog().findViewById(R.id.circleMonthView), year, month, day);
	}

	/** Taps the calendar's "<" back to the month, then the day. */
	private static void pickDay(View calendar, int year, int month, int day) {
		ShadowLooper.idleMainLooper();
		Calendar c = Calendar.getInstance();
		float cw = calendar.getWidth() / 7f, ch = Math.min(cw, 48 * calendar.getResources().getDisplayMetrics().density);
		// Taps "<" once per month back from today. For example, from July 2024 to May 2024: 0*12 +
		// 6 + 1 − 5 = 2 taps. A later target month gives no taps.
		for (int n = (c.get(Calendar.YEAR) - year) * 12 + c.get(Calendar.MONTH) + 1 - month; n > 0; n--) {
			touch(calendar, MotionEvent.ACTION_DOWN, cw / 2, ch / 2);
			touch(calendar, MotionEvent.ACTION_UP, cw / 2, ch / 2);
		}
		c.clear();
		c.set(year, month - 1, 1);
		// Offset of the month's first day from the week's first day plus day − 1. For 1 May 2024,
		// a Wednesday, with Sunday first: (4 − 1 + 7) % 7 + 0 = cell 3, so column 3 of the first
		// row. Rows start 1.6 cell heights down, below the header.
		int cell = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7 + day - 1;
		float x = cw * (cell % 7 + 0.5f), y = ch * 1.6f + ch * (cell / 7 + 0.5f);
		touch(calendar, MotionEvent.ACTION_DOWN, x, y);
		touch(calendar, MotionEvent.ACTION_UP, x, y);
	}
}
