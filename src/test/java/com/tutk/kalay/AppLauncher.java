/*
 * start resolves the launcher activity through the package manager, then advances the main looper
 * one second at a time. At each step it shoots a newly shown dialog and follows any activity the
 * current one started. launch takes each activity through setup and shoots it. show lays the root
 * out at 480x800, draws it into a bitmap, saves a PNG and prints the visible texts that collect
 * gathers depth first. The shot counter numbers files across the whole run.
 */
package com.tutk.kalay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of a start, and no more: starts the activity the manifest names as MAIN/LAUNCHER as the
 * launcher does, lets the clock run, follows each activity the app starts, and for each screen shown writes
 * target/screens/N-Name.png and prints its visible text. Run: mvn -B test -Dtest=AppLauncher
 * (-Dlauncher.seconds=N for a longer run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * A relative path, resolved against the working directory of the test run.
	 */
	private final File dir = new File("target/screens");
	/**
	 * Incremented before each file name, so the first file is 1-....
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		Host.onWifi();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The first match is used, with the task flags a launcher adds when it starts an app.
		Intent intent = new Intent(main).setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Activity activity = launch(intent);
		Dialog lastDialog = null;
		// Defaults to 8 one-second steps when the property is unset.
		int seconds = Integer.getInteger("launcher.seconds", 8);
		for (int s = 0; s < seconds; s++) {
			// Moves the main looper's clock on by one second and runs whatever falls due.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// lastDialog compares by identity, so each dialog is shot once; a dismissed dialog is
			// skipped.
			if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
				lastDialog = dialog;
				show("dialog", dialog.getWindow().getDecorView());
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Only intents with an explicit component are followed; the earlier activity is left
			// as it is.
			if (next != null && next.getComponent() != null) {
				activity = launch(next);
			}
		}
		// A final shot of whichever activity is current after the last step.
		show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
	}

	private Activity launch(Intent intent) throws Exception {
		// The class is loaded by name; asSubclass throws a ClassCastException if it is not an
		// Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		show(cls.getSimpleName(), activity.getWindow().getDecorView());
		return activity;
	}

	private void show(String name, View root) throws Exception {
		// The size is fixed whatever the window's own size, so every picture is 480 by 800 pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example, a dialog as the third picture is written as 3-dialog.png.
		File file = new File(dir, (++shot) + "-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("== screen " + shot + ": " + name + " (" + file + ")");
		for (String text : texts) {
			System.out.println("   " + text);
		}
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out. A parent's text comes before its children's, in child order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
