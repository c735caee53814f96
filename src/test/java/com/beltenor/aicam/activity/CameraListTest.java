/*
 * Checks the camera list inside PortalActivity, built from cameras saved with Host.storeCamera. It
 * covers the rows' names, their status text for each connection outcome, the view shown when
 * nothing is stored, the status set by the server's UID check, and that a DeviceInfo with a
 * snapshot can be serialized. Statuses arrive after connecting, so each check polls with
 * Host.await.
 */
package com.beltenor.aicam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.kalay.Host;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.CamServer;

/** J2: the cameras stored in the database are listed, each connected through the camera SDK, each row showing its state. */
@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	@Test
	public void storedCamerasAreListedWithTheirState() throws Exception {
		Host.storeCamera("TSTA1B2C3D4E5F6G7H8J", "Front door", "admin123");
		// The second camera is saved with the password "wrong", so its row must read errorpassword
		// while the first reads connected, in the order they were stored.
		Host.storeCamera("TSTB2C3D4E5F6G7H8J9K", "Garden", "wrong");
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		DeviceInfoFragment list = (DeviceInfoFragment) portal.getLocalActivityManager().getCurrentActivity();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.cam_list_ll);

		assertTrue(Host.await(() -> rows.getChildCount() == 2
				&& status(rows, 0).equals(list.getString(R.string.connected))
				&& status(rows, 1).equals(list.getString(R.string.errorpassword))));
		assertEquals("Front door", ((TextView) rows.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
		assertEquals("Garden", ((TextView) rows.getChildAt(1).findViewById(R.id.device_name)).getText().toString());
		// The SDK-side list must hold one entry for each stored camera.
		assertEquals(2, InitCamActivity.CameraList.size());
		assertEquals(View.GONE, list.findViewById(R.id.layout_no_device).getVisibility());
	}

	@Test
	public void unknownCameraShowsOfflineAndEmptyListShowsAddView() throws Exception {
		// With nothing stored, both the no-device layout and the btnEmp button must be visible.
		PortalActivity empty = Robolectric.buildActivity(PortalActivity.class).setup().get();
		DeviceInfoFragment none = (DeviceInfoFragment) empty.getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, none.findViewById(R.id.layout_no_device).getVisibility());
		assertEquals(View.VISIBLE, none.findViewById(R.id.btnEmp).getVisibility());

		// Reset again inside the test before storing a UID that no camera answers, whose row must
		// read errorConnecting.
		Host.reset();
		Host.storeCamera("XXXX0000000000000000", "Unknown", "admin");
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		DeviceInfoFragment list = (DeviceInfoFragment) portal.getLocalActivityManager().getCurrentActivity();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.cam_list_ll);
		assertTrue(Host.await(() -> rows.getChildCount() == 1 && status(rows, 0).equals(list.getString(R.string.errorConnecting))));
	}

	@Test
	public void serverUidCheckMarksEachRow() throws Exception {
		File data = tmp.newFile("server.properties");
		// The server file lists only FRONT with the value 3. FRONT's row must read device_limit
		// and Garden's, which is absent from the file, must read not_storage.
		Files.write(data.toPath(), ("app.port=9091\npush.port=9092\nuid.TSTA1B2C3D4E5F6G7H8J=3\n").getBytes());
		CamServer.start(data);
		try {
			Host.storeCamera("TSTA1B2C3D4E5F6G7H8J", "Front door", "admin123");
			Host.storeCamera("TSTB2C3D4E5F6G7H8J9K", "Garden", "garden1");
			PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
			DeviceInfoFragment list = (DeviceInfoFragment) portal.getLocalActivityManager().getCurrentActivity();
			ViewGroup rows = (ViewGroup) list.findViewById(R.id.cam_list_ll);
			assertTrue(Host.await(() -> rows.getChildCount() == 2
					&& status(rows, 0).equals(list.getString(R.string.device_limit))
					&& status(rows, 1).equals(list.getString(R.string.not_storage))));

			// Tapping the image of Garden's row must open a dialog whose description is
			// device_unkown.
			rows.getChildAt(1).findViewById(R.id.item_image).performClick();
			assertEquals(list.getString(R.string.device_unkown),
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dec)).getText().toString());
		} finally {
			// Stopping in finally frees the server even when an assertion above fails.
			CamServer.stop();
		}
	}

	@Test
	public void cameraWithItsThumbnailCanBeSerialized() throws Exception {
		DeviceInfo dev = Host.storeCamera("TSTA1B2C3D4E5F6G7H8J", "Front door", "admin123");
		// A 4×4 ARGB bitmap is set as the snapshot. The test passes only if writeObject throws
		// nothing.
		dev.Snapshot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(dev);
	}

	private static String status(ViewGroup rows, int i) {
		// Reads the status text of row i in the list layout.
		return ((TextView) rows.getChildAt(i).findViewById(R.id.device_status)).getText().toString();
	}
}
