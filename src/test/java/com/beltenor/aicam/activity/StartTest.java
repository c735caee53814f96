/*
 * Drives the splash screen under Robolectric, advancing main-looper time to check when it starts
 * the Portal: after the countdown, at once on skip, or only once the stored app password is typed
 * correctly. Robolectric's shadows record started activities, dialogs and toasts, and each test
 * reads them from there. setUp calls Host.reset before every test so each case starts from the
 * same Host state.
 */
package com.beltenor.aicam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.tutk.kalay.Host;
import com.tutk.kalay.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J1: the splash counts down (or is skipped) and opens the Portal on its Device tab; a stored app password is asked first. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so state left by an earlier case is not seen by the next; JUnit
		// does not fix the order of tests.
		Host.reset();
	}

	@Test
	public void countdownOpensPortalOnDeviceTab() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// After 1.1 s of looper time the label is expected to read 4 and nothing may have started
		// yet, so the first tick must not open the Portal.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals("4", ((TextView) splash.findViewById(R.id.txt)).getText().toString());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Five more seconds finish the countdown, so the Portal must have been started and the
		// splash finished, leaving nothing to go back to.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(PortalActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The Portal is built from the very Intent the splash sent, so its first tab and title
		// come from what that Intent carries.
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, next).setup().get();
		assertTrue(portal.getLocalActivityManager().getCurrentActivity() instanceof DeviceInfoFragment);
		assertEquals(portal.getString(R.string.device),
				((TextView) portal.getActionBar().getCustomView().findViewById(R.id.navigationbar_title)).getText().toString());
	}

	@Test
	public void skipOpensPortalAtOnce() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The skip click must start the Portal within the click itself, before any looper time
		// passes.
		splash.findViewById(R.id.skipTv).performClick();
		assertEquals(PortalActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity consumes each recorded start, so a second Portal start from the
		// countdown would show up here as non-null.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertNull("the countdown must not open the Portal a second time", shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void storedPasswordIsAskedFirstAndWrongOneRefused() {
		// The password is stored before the splash is built because the splash checks for it
		// during setup.
		SharedPreferencesUtils.setParam(org.robolectric.RuntimeEnvironment.getApplication(), "userPwd", "4321");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Ten seconds pass while the dialog is open and nothing may start, so the countdown waits
		// on the password.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertNull("no countdown before the password", shadowOf(splash).getNextStartedActivity());

		((EditText) dialog.findViewById(R.id.ed_check_password)).setText("1111");
		// A wrong password keeps the dialog showing and raises the check-error toast.
		dialog.findViewById(R.id.ok_button).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(splash.getString(R.string.help_config_page_new_password_dialog_password_check_err), ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.ed_check_password)).setText("4321");
		// The matching password closes the dialog; only after that does the countdown run and open
		// the Portal.
		dialog.findViewById(R.id.ok_button).performClick();
		assertTrue(!dialog.isShowing());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(PortalActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
