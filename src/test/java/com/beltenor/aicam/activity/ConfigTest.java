/*
 * Robolectric tests of the portal's config tab, its upgrade check, crash reporting and the gallery
 * button. Each test starts the portal activity with start(), drives its views by clicks, and
 * asserts on shared preferences, dialogs, toasts and started intents. The upgrade and crash tests
 * first write a properties file with serve() and start CamServer on it, and tearDown stops it.
 * signedPackage builds a signed package and can mark its key as the installed app's key. The
 * ArchiveCertificates shadow gives the package manager the signer check for downloaded archives.
 * setUp resets Host and the crash singleton, so no test sees state left by another.
 */
package com.beltenor.aicam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltenor.aicam.bean.UserInfo;
import com.beltenor.aicam.http.FileUtils;
import com.beltenor.aicam.http.RequestMethod;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.utils.ReportCrashUtils;
import com.beltenor.aicam.utils.ZipUtils;
import com.tutk.kalay.Host;
import com.tutk.kalay.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.CamServer;

/** J15 config tab, J16 app upgrade (server stand-in), J17 crash reports, J19 gallery button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConfigTest.ArchiveCertificates.class)
public class ConfigTest {

	/**
	 * A fresh root for each test, holding server.properties, the keystores, the built package and
	 * the upload folder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Signing keys made for the test by alias, once (keytool is slow). */
	private static final Map<String, KeyStore.PrivateKeyEntry> KEYS = new HashMap<String, KeyStore.PrivateKeyEntry>();

	private Application app;
	/**
	 * The JVM-wide default handler as it was before the test. Starting the portal can replace it
	 * with crash logging, so tearDown puts this one back before later tests run.
	 */
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		app = RuntimeEnvironment.getApplication();
		handler = Thread.getDefaultUncaughtExceptionHandler();
		// Clearing the static instance makes the next portal start build the crash reporter anew
		// instead of reusing one from an earlier test.
		ReflectionHelpers.setStaticField(ReportCrashUtils.class, "instance", null);
	}

	@After
	public void tearDown() {
		// Stops the server that serve() started, then restores the handler saved in setUp.
		CamServer.stop();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * Row 0 is the Wi-Fi auto-preview switch: off by default, and one click stores true. Once a
	 * camera is stored, the next start goes straight to the live view.
	 */
	@Test
	public void autoPreviewSwitchIsStoredAndOpensLiveViewAtNextStart() throws Exception {
		View wifi = row(configTab(start()), 0).findViewById(R.id.iv_checkbox);
		assertFalse(wifi.isSelected());
		wifi.performClick();
		// The selected state is checked only after the queued main-thread work has run.
		ShadowLooper.idleMainLooper();
		assertTrue(wifi.isSelected());
		assertEquals(true, SharedPreferencesUtils.getParam(app, "start_wifi_switch", false));

		Host.storeCamera("TSTA1B2C3D4E5F6G7H8J", "Front door", "admin123");
		assertTrue(autoEntered());
	}

	/**
	 * Cases traced in order: switch on with no camera gives no entry; camera present but only
	 * mobile data active gives none; the mobile switch on as well gives entry; no active network
	 * at all gives none.
	 */
	@Test
	public void autoEntryNeedsItsNetworkSwitchAndACamera() throws Exception {
		SharedPreferencesUtils.setParam(app, "start_wifi_switch", true);
		assertFalse("no camera", autoEntered());
		Host.storeCamera("TSTA1B2C3D4E5F6G7H8J", "Front door", "admin123");
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED);
		// The type name is set by hand so the info also reads "MOBILE" by name, not only by its
		// type constant.
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		shadowOf(network).setActiveNetworkInfo(mobile);
		assertFalse("the Wi-Fi switch on mobile data", autoEntered());
		SharedPreferencesUtils.setParam(app, "start_mobile_switch", true);
		assertTrue(autoEntered());
		shadowOf(network).setActiveNetworkInfo(null);
		assertFalse("no network", autoEntered());
	}

	/**
	 * Row 2 is the password switch. Three characters fail on length. A mismatch shows an error and
	 * keeps the dialog open. Nine typed against eight confirmed is accepted and stored as eight,
	 * so the first field keeps at most eight characters. A second click asks for the password: a
	 * wrong one leaves it stored, the right one clears it to "".
	 */
	@Test
	public void appPasswordIsSetAndClearedThroughItsDialogs() throws Exception {
		View toggle = row(configTab(start()), 2).findViewById(R.id.iv_checkbox);
		toggle.performClick();
		Dialog set = ShadowDialog.getLatestDialog();
		enter(set, "123", "123");
		assertEquals(app.getString(R.string.help_config_page_new_password_dialog_password_length_err), ShadowToast.getTextOfLatestToast());
		enter(set, "1234", "1243");
		assertEquals(app.getString(R.string.help_config_page_new_password_dialog_not_same_err), ShadowToast.getTextOfLatestToast());
		assertTrue(set.isShowing());
		enter(set, "123456789", "12345678");
		assertFalse(set.isShowing());
		assertEquals("at most 8 characters", "12345678", SharedPreferencesUtils.getParam(app, "userPwd", ""));
		ShadowLooper.idleMainLooper();
		assertTrue(toggle.isSelected());

		toggle.performClick();
		Dialog check = ShadowDialog.getLatestDialog();
		enter(check, "1234", null);
		assertEquals(app.getString(R.string.help_config_page_new_password_dialog_password_check_err), ShadowToast.getTextOfLatestToast());
		assertEquals("12345678", SharedPreferencesUtils.getParam(app, "userPwd", ""));
		enter(check, "12345678", null);
		assertEquals("", SharedPreferencesUtils.getParam(app, "userPwd", ""));
		ShadowLooper.idleMainLooper();
		assertFalse(toggle.isSelected());
	}

	/**
	 * Rows 4 to 7 each open AboutActivity with their own title and text. The back key then asks to
	 * exit, and cancel leaves the tab running.
	 */
	@Test
	public void textPagesOpenAndBackAsksToExit() throws Exception {
		PortalActivity portal = start();
		SystemConfigFragment config = configTab(portal);
		int[][] pages = {{R.string.help, R.string.help_dec}, {R.string.about, 0}, {R.string.serverT, R.string.serviceTerm_dec},
				{R.string.privacyTerm, R.string.privacyTerm_dec}};
		for (int i = 0; i < 4; i++) {
			row(config, 4 + i).findViewById(R.id.setting_item_rel).performClick();
			// The intent the click started is turned into a real AboutActivity so its views can be
			// read.
			AboutActivity page = Robolectric.buildActivity(AboutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
			assertEquals(app.getString(pages[i][0]), text(page.getActionBar().getCustomView(), R.id.navigationbar_title));
			// A 0 in pages marks the About page, whose text is the version label followed by
			// "1.0".
			assertEquals(pages[i][1] == 0 ? app.getString(R.string.currentVersion) + "1.0" : app.getString(pages[i][1]),
					text(page.getWindow().getDecorView(), R.id.tx_dec));
		}

		portal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.exit), text(exit.getWindow().getDecorView(), R.id.dig_dec));
		exit.findViewById(R.id.cancel_button).performClick();
		assertFalse(exit.isShowing());
		assertFalse(config.isFinishing());
	}

	/**
	 * Version "2" is offered against an installed package whose key matches, with the real MD5.
	 * Accepting downloads the package into the upgradeApp cache, and the installer's intent points
	 * at that same file with the APK type.
	 */
	@Test
	public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
		File pkg = signedPackage("app", true);
		serve("2", pkg, "");
		PortalActivity portal = start();
		assertEquals(app.getString(R.string.upgrade_dec), text(offered().getWindow().getDecorView(), R.id.dig_dec));
		Intent install = acceptUpgrade(portal);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(pkg.getName(), install.getData().getLastPathSegment());
		assertEquals(FileUtils.getFileMD5(pkg), FileUtils.getFileMD5(new File(FileUtils.getCacheDir("upgradeApp"), pkg.getName())));
	}

	/**
	 * Version "1" counts as no upgrade: no dialog shows, and any package left in the upgradeApp
	 * cache is deleted. The deletion is polled because it happens off the main thread.
	 */
	@Test
	public void equalVersionClearsCachedPackages() throws Exception {
		serve("1", tmp.newFile("upgrade.apk"), "");
		File stale = new File(FileUtils.getCacheDir("upgradeApp"), "old.apk");
		Files.write(stale.toPath(), new byte[] {1, 2, 3});
		start();
		assertTrue(Host.await(() -> !stale.exists()));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Three failures are checked. First, a given checksum replaces the real one. Second,
	 * signedPackage("other", false) rewrites the same upgrade.apk with another key while the
	 * installed key stays "app". Third, the package is removed after the offer, so the download
	 * fails and the install_fail toast shows. The first two delete the downloaded file and start
	 * no installer.
	 */
	@Test
	public void badPackageIsDeletedAndNeverInstalled() throws Exception {
		File pkg = signedPackage("app", true);
		File downloaded = new File(FileUtils.getCacheDir("upgradeApp"), pkg.getName());
		serve("2", pkg, "00112233445566778899aabbccddeeff");
		assertNull("bad checksum", acceptUpgrade(start()));
		assertFalse(downloaded.exists());

		signedPackage("other", false);
		serve("2", pkg, "");
		assertNull("signed with another key", acceptUpgrade(start()));
		assertFalse(downloaded.exists());

		start();
		Dialog dialog = offered();
		pkg.delete();
		dialog.findViewById(R.id.ok_button).performClick();
		assertTrue(Host.await(() -> app.getString(R.string.install_fail).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void crashIsLoggedAndUploadedAtNextStart() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
		serve("", tmp.newFile(), "");
		start();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("config test crash");
		});
		crashing.start();
		crashing.join();
		File crashDir = new File(FileUtils.getCrashPath(""));
		assertEquals(1, crashDir.list().length);

		start();
		assertTrue(Host.await(() -> CamServer.uploadedFiles().size() == 1 && crashDir.list().length == 0));
		// The upload is a zip whose first entry is the log, read as UTF-8.
		try (ZipFile zip = new ZipFile(CamServer.uploadedFiles().get(0))) {
			String log = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), "UTF-8");
			assertTrue(log.contains("IllegalStateException: config test crash"));
		}
	}

	@Test
	public void zippingAMissingFolderDoesNotCrash() throws Exception {
		ZipUtils.zip(new File(tmp.getRoot(), "none").getPath(), new File(tmp.getRoot(), "none.zip").getPath());
	}

	@Test
	public void fileUploadTakesANumberFieldAndRefusesABadAddress() throws Exception {
		serve("", tmp.newFile(), "");
		File log = tmp.newFile("crash.log");
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("type", 4);
		assertNull(RequestMethod.uploadMethod("camserver:9091", UserInfo.class, log, fields));
		assertEquals(0, RequestMethod.uploadMethod("http://www.camserver.example:9091/cms/fileUpload!upload", UserInfo.class, log, fields).ret);
		assertEquals(1, CamServer.uploadedFiles().size());
	}

	@Test
	public void moreButtonOpensGallery() throws Exception {
		start().findViewById(R.id.meun_more).performClick();
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, sent.getAction());
		assertTrue(sent.getSelector().hasCategory(Intent.CATEGORY_APP_GALLERY));
		assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	/**
	 * Runs the portal through create, start, resume and visible, and returns it ready for clicks.
	 */
	private PortalActivity start() {
		return Robolectric.buildActivity(PortalActivity.class).setup().get();
	}

	/**
	 * Tabs are activities hosted by the local activity manager, so after the click the current one
	 * is the config screen.
	 */
	private static SystemConfigFragment configTab(PortalActivity portal) {
		portal.findViewById(R.id.meun_config).performClick();
		return (SystemConfigFragment) portal.getLocalActivityManager().getCurrentActivity();
	}

	/** Row i of the config tab: 0-2 the switches (Wi-Fi, mobile, password), 4-7 the text pages. */
	private static View row(SystemConfigFragment config, int i) {
		// Relies on the layout nesting content, then scroll view, then the row container; a layout
		// change shifts the indices used by the tests.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) config.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) scroll.getChildAt(0)).getChildAt(i);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Types into a password dialog (the check dialog has one field) and presses OK. */
	private static void enter(Dialog dialog, String password, String confirm) {
		if (confirm == null) {
			((TextView) dialog.findViewById(R.id.ed_check_password)).setText(password);
		} else {
			((TextView) dialog.findViewById(R.id.ed_new_password)).setText(password);
			((TextView) dialog.findViewById(R.id.ed_confirm_password)).setText(confirm);
		}
		// OK is pressed whether or not the dialog accepts the input, so the caller reads the
		// result from a toast, the preferences or the dialog's visibility.
		dialog.findViewById(R.id.ok_button).performClick();
	}

	/** Starts the Portal: did it open the live view? */
	private boolean autoEntered() {
		// Intents left from earlier starts are dropped first, so only this start counts.
		shadowOf(app).clearNextStartedActivities();
		start();
		// Every started intent is drained, because the portal may start others before or after the
		// live view.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && DetailActivity.class.getName().equals(next.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static Dialog offered() throws InterruptedException {
		// The offer appears only after the server's answer arrives, so the dialog is polled for.
		assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	/** Accepts the offered upgrade, waits for the download: the installer's intent, or null when none was started. */
	private Intent acceptUpgrade(PortalActivity portal) throws Exception {
		shadowOf(app).clearNextStartedActivities();
		offered().findViewById(R.id.ok_button).performClick();
		ProgressBar bar = (ProgressBar) portal.findViewById(R.id.progressV);
		// A hidden bar at 100 marks a finished download. Idling afterwards runs any install step
		// posted to the main thread before the intents are scanned.
		assertTrue(Host.await(() -> bar.getVisibility() == View.GONE && bar.getProgress() == 100));
		ShadowLooper.idleMainLooper();
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (Intent.ACTION_VIEW.equals(next.getAction())) {
				return next;
			}
		}
		return null;
	}

	/** The server stand-in offering version code with the package pkg (checksum "" = its real MD5). */
	private void serve(String code, File pkg, String checksum) throws IOException {
		// Writes the four keys the server reads. An empty code is used by tests that need only the
		// upload folder.
		File data = new File(tmp.getRoot(), "server.properties");
		Files.write(data.toPath(), ("version.code=" + code + "\nversion.package=" + pkg.getAbsolutePath() + "\nversion.checksum="
				+ checksum + "\nupload.dir=" + new File(tmp.getRoot(), "uploads").getAbsolutePath() + "\n").getBytes("UTF-8"));
		CamServer.start(data);
	}

	/**
	 * This app's package (the build's compiled manifest and resources) signed with a key made for the test; with
	 * installedKey the installed app counts as signed with that key, as on a phone.
	 */
	private File signedPackage(String alias, boolean installedKey) throws Exception {
		// Keys are cached by alias in a static map, so keytool runs at most once per alias in the
		// JVM. It makes an EC key pair valid for two days in a PKCS12 store.
		KeyStore.PrivateKeyEntry key = KEYS.get(alias);
		if (key == null) {
			File store = new File(tmp.getRoot(), alias + ".p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
					store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", alias, "-keyalg", "EC", "-dname",
					"CN=" + alias, "-validity", "2").redirectErrorStream(true).start();
			// The tool's output is drained so it can't block on a full pipe, and exit code 0 is
			// required.
			keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
			assertEquals(0, keytool.waitFor());
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, "secret".toCharArray());
			}
			key = (KeyStore.PrivateKeyEntry) keys.getEntry(alias, new KeyStore.PasswordProtection("secret".toCharArray()));
			KEYS.put(alias, key);
		}
		if (installedKey) {
			// Overwrites the installed package's signatures with this key's certificate, which the
			// upgrade check compares against.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
					new Signature[] {new Signature(key.getCertificate().getEncoded())};
		}
		Properties build = new Properties();
		// The Android Gradle plugin's unit-test config names the build's resource package. Signing
		// it with JarSigner gives a v1-signed archive, always written to the same upgrade.apk.
		build.load(ConfigTest.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties"));
		File pkg = new File(tmp.getRoot(), "upgrade.apk");
		try (ZipFile unsigned = new ZipFile(build.getProperty("android_resource_apk")); OutputStream out = new FileOutputStream(pkg)) {
			new JarSigner.Builder(key).build().sign(unsigned, out);
		}
		return pkg;
	}

	/**
	 * The package manager's view of an archive's signers. The framework's own parser reads the archive, but its
	 * jar-signature check needs a native zip reader Robolectric lacks: the jar (v1) signers are read here with
	 * java.util.jar as the platform checks them (every entry signed, all by the same signers, else no package).
	 */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class ArchiveCertificates extends ShadowApplicationPackageManager {
		@Implementation
		@Override
		protected PackageInfo getPackageArchiveInfo(String path, int flags) {
			// The parent is called without GET_SIGNATURES so it only parses the archive; the
			// signers are then filled in below.
			PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
			if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) {
				return info;
			}
			Set<Signature> signers = null;
			try (JarFile jar = new JarFile(path, true)) {
				for (JarEntry entry : Collections.list(jar.entries())) {
					// META-INF holds the signature files themselves, and directories have no
					// content to sign.
					if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
						continue;
					}
					try (InputStream in = jar.getInputStream(entry)) {
						// JarFile checks an entry and fills its certificates only once the entry's
						// data has been read to the end.
						in.transferTo(OutputStream.nullOutputStream());
					}
					Set<Signature> entrySigners = new HashSet<Signature>();
					for (Certificate cert : entry.getCertificates() == null ? new Certificate[0] : entry.getCertificates()) {
						entrySigners.add(new Signature(cert.getEncoded()));
					}
					// An unsigned entry rejects the archive, as does a signer set that differs
					// from earlier entries. Example: one entry signed by "app" and another by
					// "other" gives null.
					if (entrySigners.isEmpty() || (signers != null && !signers.equals(entrySigners))) {
						return null;
					}
					signers = entrySigners;
				}
			} catch (IOException | SecurityException | CertificateEncodingException e) {
				return null;
			}
			// With no checked entries the signers stay null, and the archive counts as unsigned.
			info.signatures = signers == null ? null : signers.toArray(new Signature[0]);
			return signers == null ? null : info;
		}
	}
}
