/*
 * Tests the multi-tile live view, reached the way a user goes. openGrid builds PortalActivity,
 * waits until the list knows each camera's state, opens DetailActivity from row 0's picture, then
 * clicks a split button. Each tile is a child fragment of the container fragment and is found by
 * its tag: b-prefixed in the four-tile grid, c-prefixed in the nine-tile grid. The helpers read a
 * tile's status text, visibilities and streaming state from its view. Started DetailActivity and
 * LanSerchActivity controllers are kept in opened for tearDown; the portal is not.
 */
package com.beltenor.aicam.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.aicam.activity.DetailActivity;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.PreviewFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.tutk.kalay.Host;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.LanSerchActivity;
import com.tutk.kalay.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J12: the 4/9/16-tile grids of the live view, each tile showing the camera its tag names. */
@RunWith(RobolectricTestRunner.class)
public class MultiViewTest {

	/**
	 * Filled in the order screens open. tearDown destroys the newest first, so a later screen goes
	 * before the one beneath it.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private ActivityController<PortalActivity> portal;
	private PreviewFragment preview;

	@Before
	public void setUp() throws Exception {
		// Host.reset runs before every test.
		Host.reset();
	}

	@After
	public void tearDown() {
		// Walks backwards so each screen is paused, stopped and destroyed before the screen that
		// opened it.
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
	}

	@Test
	public void fourTilesShowTwoCamerasTheAddTileAndSelectOpensSingleView() throws Exception {
		Host.storeCamera("TSTA1B2C3D4E5F6G7H8J", "Front door", "admin123");
		Host.storeCamera("TSTB2C3D4E5F6G7H8J9K", "Garden", "garden1");
		// 2 is the number of list rows openGrid waits for before going on.
		openGrid(R.id.preview_toolbar_four_screen_button, 2);

		// both cameras are connected already: each tile starts its video by itself
		assertTrue(Host.await(() -> streaming("b0") && streaming("b1")));
		// A tile's status text is the camera name, a bar, then the connection text.
		assertEquals("Garden|" + preview.getString(R.string.connstus_connected), status("b1"));
		assertEquals("Front door|" + preview.getString(R.string.connstus_connected), status("b0"));

		// tile 2 adds a camera into its own place, tile 3 has none
		assertEquals(R.drawable.btn_addv, shadowOf(((ImageView) tile("b2").findViewById(R.id.play_img)).getDrawable()).getCreatedFromResId());
		tile("b2").findViewById(R.id.rl_online).performClick();
		Intent add = shadowOf(preview).getNextStartedActivity();
		assertEquals(LanSerchActivity.class.getName(), add.getComponent().getClassName());
		// The search screen gets the tile's own tag as key, and the next test shows the added
		// camera landing in that tile.
		assertEquals("b2", add.getStringExtra("key"));
		// Tile b3 shows only its loading layout, with no tappable cover.
		assertTrue(visible("b3", R.id.layout_loading) && !visible("b3", R.id.rl_online));

		tile("b1").findViewById(R.id.btn_select).performClick();
		// Idling the main looper runs the pending fragment transaction, so the container holds
		// ScreenV1Fragment and the static PreviewFragment.position is 1.
		ShadowLooper.idleMainLooper();
		assertTrue(preview.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ScreenV1Fragment);
		assertEquals(1, PreviewFragment.position);
	}

	@Test
	public void cameraAddedFromTheEmptyTileAppearsInIt() throws Exception {
		Host.storeCamera("TSTA1B2C3D4E5F6G7H8J", "Front door", "admin123");
		// With one stored camera, b1 is the first empty tile.
		openGrid(R.id.preview_toolbar_four_screen_button, 1);
		assertTrue(Host.await(() -> visible("b1", R.id.rl_online)));
		tile("b1").findViewById(R.id.rl_online).performClick();
		Intent search = shadowOf(preview).getNextStartedActivity();
		ActivityController<LanSerchActivity> lan = Robolectric.buildActivity(LanSerchActivity.class, search).setup();
		// Kept in opened so tearDown destroys the search screen as well.
		opened.add(lan);
		// The manual button starts another activity, whose result is fed back below.
		lan.get().findViewById(R.id.btn_manual).performClick();

		// what the add-camera screen stores and hands back
		DeviceInfo garden = Host.storeCamera("TSTB2C3D4E5F6G7H8J9K", "Garden", "garden1");
		// These keys are what the add screen's result is expected to carry; db_id is the id of the
		// row just stored.
		Bundle stored = new Bundle();
		stored.putString("dev_nickname", "Garden");
		stored.putString("dev_uid", "TSTB2C3D4E5F6G7H8J9K");
		stored.putString("view_acc", "admin");
		stored.putString("view_pwd", "garden1");
		stored.putLong("db_id", garden.getId());
		// receiveResult replays RESULT_OK for the intent the manual button started, after which
		// the search screen is finishing.
		shadowOf(lan.get()).receiveResult(shadowOf(lan.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtras(stored));
		assertTrue(lan.get().isFinishing());

		// The result appended Garden, so the camera list holds 2.
		assertEquals(2, InitCamActivity.CameraList.size());
		assertTrue(Host.await(() -> ("Garden|" + preview.getString(R.string.connstus_connected)).equals(status("b1"))));
		// back on the list: the new camera has its row and connects
		portal.pause().resume();
		ViewGroup rows = (ViewGroup) portal.get().getLocalActivityManager().getCurrentActivity().findViewById(R.id.cam_list_ll);
		assertTrue(Host.await(() -> rows.getChildCount() == 2 && InitCamActivity.DeviceList.get(1).statusCode == 2));
	}

	@Test
	public void tileTakesItsCameraFromItsTagAndAsksForAWrongPassword() throws Exception {
		Host.storeCamera("TSTA1B2C3D4E5F6G7H8J", "Front door", "admin123");
		Host.storeCamera("TSTB2C3D4E5F6G7H8J9K", "Garden", "wrong");
		// openGrid accepts statusCode 5 as well as 2, so the wrong-password camera counts as
		// known.
		openGrid(R.id.preview_toolbar_nine_screen_button, 2);

		// the tile knows the refusal from the list and asks for the password at once
		assertEquals("Garden|" + preview.getString(R.string.connstus_wrong_password), status("c1"));
		// Only c0's camera name is checked, not its connection text.
		assertTrue(status("c0").startsWith("Front door|"));
		// The refused camera's tile shows btn_add_device_unknow, unlike btn_addv on the empty c2.
		assertEquals(R.drawable.btn_add_device_unknow, shadowOf(((ImageView) tile("c1").findViewById(R.id.play_img)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_addv, shadowOf(((ImageView) tile("c2").findViewById(R.id.play_img)).getDrawable()).getCreatedFromResId());
		// c8, the last of the nine tiles, is still loading.
		assertTrue(visible("c8", R.id.layout_loading));

		// The latest dialog is the password prompt that the tile opened without any click.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.ed_check_password)).setText("garden1");
		dialog.findViewById(R.id.ok_button).performClick();
		// OK writes the new password to the stored row at once, before the reconnect is awaited.
		assertEquals("garden1", ((DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", "TSTB2C3D4E5F6G7H8J9K")).getView_pwd());
		// reconnected: the tile offers its play icon, and a tap starts the video
		assertTrue(Host.await(() -> ("Garden|" + preview.getString(R.string.connstus_connected)).equals(status("c1")) && visible("c1", R.id.play_img)));
		// Here the video starts only after the cover is tapped, unlike the tiles that were already
		// connected when the grid opened.
		tile("c1").findViewById(R.id.rl_online).performClick();
		assertTrue(Host.await(() -> streaming("c1")));
	}

	@Test
	public void tilesLeaveTheirThumbnailAndKeepPlayingAfterAnotherTileFallsBackToSoftwareDecoding() throws Exception {
		// Mounted storage lets the tiles write their thumbnails on pause.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.storeCamera("TSTA1B2C3D4E5F6G7H8J", "Front door", "admin123");
		Host.storeCamera("TSTB2C3D4E5F6G7H8J9K", "Garden", "garden1");
		DeviceInfoFragment.isRunSoft = false; // the phone's hardware decoder is tried first
		try {
			// isRunSoft is false for the whole grid; finally restores the static for later tests.
			openGrid(R.id.preview_toolbar_four_screen_button, 2);
			assertTrue(Host.await(() -> streaming("b0") && streaming("b1")));
			// Garden's decoder gives up: all tiles decode in software from now on
			Fragment grid = preview.getSupportFragmentManager().findFragmentById(R.id.container);
			((ScreenItemFragment) grid.getChildFragmentManager().findFragmentByTag("b1")).Unavailable();
			assertTrue(Host.await(() -> visible("b1", R.id.softMonitorLayout)));

			// opened.get(0) is the DetailActivity. Pausing it is what should make each camera's
			// tile leave a thumbnail.
			opened.get(0).pause();
			for (String uid : new String[] { "TSTA1B2C3D4E5F6G7H8J", "TSTB2C3D4E5F6G7H8J9K" }) {
				File thumbnail = new File(Environment.getExternalStorageDirectory(), "Thumbnail/" + uid + "/Snapshot/Snapshot.png");
				assertTrue("thumbnail written when leaving", Host.await(() -> thumbnail.length() > 0));
			}
			Thread.sleep(300); // the writes finish
			// After resume, b0 shows its software monitor layout as well, not only b1.
			opened.get(0).resume();
			assertTrue(Host.await(() -> visible("b0", R.id.softMonitorLayout)));
		} finally {
			DeviceInfoFragment.isRunSoft = true;
		}
	}

	/** From the camera list as the user goes: row 0's picture opens the live view, then the split button. */
	private void openGrid(int splitButton, int cameras) throws Exception {
		// the list stays: destroying it ends the app (System.exit)
		portal = Robolectric.buildActivity(PortalActivity.class).setup();
		// The list is the portal's current local activity.
		DeviceInfoFragment list = (DeviceInfoFragment) portal.get().getLocalActivityManager().getCurrentActivity();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.cam_list_ll);
		// each camera's state is known (connected or refused), as the tiles read it
		assertTrue(Host.await(() -> rows.getChildCount() == cameras
				&& InitCamActivity.DeviceList.stream().allMatch(d -> d.statusCode == 2 || d.statusCode == 5)));
		// Row 0's picture opens the live view on the first camera.
		rows.getChildAt(0).findViewById(R.id.item_image).performClick();
		// The intent the portal recorded is built into DetailActivity and kept in opened.
		ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
				shadowOf(portal.get()).getNextStartedActivity()).setup();
		opened.add(detail);
		preview = (PreviewFragment) detail.get().getLocalActivityManager().getCurrentActivity();
		preview.findViewById(splitButton).performClick();
		// The split button replaces the container's fragment. Idling the main looper runs that
		// transaction so tile lookups can find it.
		ShadowLooper.idleMainLooper();
	}

	private View tile(String tag) {
		// Every lookup goes through whichever fragment the container holds now; a missing tag
		// makes getView fail with a NullPointerException.
		Fragment grid = preview.getSupportFragmentManager().findFragmentById(R.id.container);
		return grid.getChildFragmentManager().findFragmentByTag(tag).getView();
	}

	private String status(String tag) {
		return ((TextView) tile(tag).findViewById(R.id.btn_ConnectionStatus)).getText().toString();
	}

	private boolean visible(String tag, int id) {
		return tile(tag).findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The first picture came: the cover is gone and the tile offers its single view. */
	private boolean streaming(String tag) {
		// rl_online is the tile's cover, and btn_select is expected to show once video plays.
		return !visible(tag, R.id.rl_online) && visible(tag, R.id.btn_select);
	}

}
