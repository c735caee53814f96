/*
 * Runs the phone camera preview and decodes QR codes from its frames. onResume opens the camera
 * once CAMERA is granted and asks for it at most once; onPause releases it. The surface callbacks
 * and openCamera attach the preview whenever both camera and surface exist, whichever comes first.
 * Each frame goes from onPreviewFrame to a DecodeTask, with mDecoding set before the task and
 * cleared in onPostExecute. The first decoded text sets mFound, closes the camera and starts
 * AddDeviceActivity, and onActivityResult relays its answer.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.AddDeviceActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * Reads a camera's UID from its QR code through the phone camera's preview, then goes on as the
 * LAN list does: AddDeviceActivity with SCAN_RESULT = the UID. Its result (RESULT_OK with the new
 * camera's extras, 21 for a duplicate, or cancelled) is handed back to the caller as it is.
 */
public class qr_codeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "qr_codeActivity";
	/**
	 * The two request codes keep the permission answer apart from AddDeviceActivity's answer.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 1;
	private static final int REQUEST_ADD_DEVICE = 0;

	private SurfaceHolder mHolder;
	private boolean mHasSurface = false;
	private boolean mAskedPermission = false;
	private Camera mCamera;
	/**
	 * Read on each open and passed to DecodeTask to lay the frame bytes out.
	 */
	private int mPreviewWidth, mPreviewHeight;
	private boolean mDecoding = false;
	/**
	 * Set by the first successful scan and never cleared, so this screen decodes at most one code.
	 */
	private boolean mFound = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.base_navigationbar);
		TextView bar_title = (TextView) findViewById(R.id.navigationbar_title);
		bar_title.setText(getText(R.string.qr_scan_title));
		ImageView base_left_button = (ImageView) findViewById(R.id.iv_bar_left);
		base_left_button.setVisibility(View.VISIBLE);
		base_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(R.layout.qr_code);

		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		mHolder = preview.getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from AddDeviceActivity must not reopen the camera once a code was read.
		if (mFound) {
			return;
		}
		if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else if (!mAskedPermission) {
			// Asked once: the permission dialog pauses and resumes this screen.
			mAskedPermission = true;
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, REQUEST_CAMERA_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA_PERMISSION) {
			return;
		}
		// An empty grantResults, from an interrupted request, counts as a denial and closes the
		// screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			Toast.makeText(this, getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// Released before super.onPause so the camera is free whenever the screen leaves the
		// front; onResume opens it again.
		closeCamera();
		super.onPause();
	}

	/**
	 * Opens the back camera and starts its preview; each preview frame comes to onPreviewFrame.
	 * The preview is drawn on the surface once it exists.
	 */
	private void openCamera() {
		// Guards against a second open when both onResume and the permission callback call this.
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open() returns null when there is no back camera and throws RuntimeException
			// when the camera is busy or refused; both end in the toast and a cancelled result.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "camera open failed: " + e);
		}
		if (mCamera == null) {
			Toast.makeText(this, getText(R.string.qr_camera_error), Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only when the device lists it; otherwise the default focus mode
		// stays.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		// Read after setParameters, so this is the size in effect for the frames.
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mPreviewWidth = size.width;
		mPreviewHeight = size.height;
		// Rotates only the on-screen preview; the frame bytes keep the sensor's layout, so
		// decoding uses the preview size as it is.
		mCamera.setDisplayOrientation(90);
		// Without a surface yet, surfaceCreated attaches the display later.
		if (mHasSurface) {
			setPreviewDisplay();
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	private void setPreviewDisplay() {
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			Log.e(TAG, "preview display: " + e);
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is removed first so that no frame is delivered while the camera is
			// stopped and released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			setPreviewDisplay();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag changes here; the camera itself is released in onPause.
		mHasSurface = false;
	}

	/**
	 * Preview frames are NV21; one frame at a time is decoded off the UI thread, the others are
	 * dropped meanwhile.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// While a decode runs, new frames are dropped rather than queued.
		if (mDecoding || mFound || data == null) {
			return;
		}
		mDecoding = true;
		// The size is captured now, with this frame, rather than read when the task runs.
		new DecodeTask(mPreviewWidth, mPreviewHeight).execute(data);
	}

	private class DecodeTask extends AsyncTask<byte[], Void, String> {
		private final int width, height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected String doInBackground(byte[]... frames) {
			try {
				// The luminance (Y) plane is the first width*height bytes of an NV21 frame.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frames[0], width, height, 0, 0,
						width, height, false);
				// Most frames hold no readable code; QRCodeReader then throws ReaderException,
				// null is returned, and the next frame is tried.
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException e) {
				return null;
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException from the luminance source or the reader is logged
				// with the frame length and counts as no code.
				Log.e(TAG, "frame of " + frames[0].length + " bytes is not " + width + "x" + height);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String text) {
			// Cleared even when nothing was found, so the next preview frame can start a decode.
			mDecoding = false;
			// Results that arrive after the screen began finishing or after a code was taken are
			// ignored.
			if (text != null && !mFound && !isFinishing()) {
				// Surrounding whitespace in the code's text is dropped, e.g. " ABC\n" becomes
				// "ABC".
				onScanned(text.trim());
			}
		}
	}

	private void onScanned(String uid) {
		Log.i(TAG, "scanned " + uid);
		mFound = true;
		// The preview stops before AddDeviceActivity covers this screen.
		closeCamera();
		Intent intent = new Intent(this, AddDeviceActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("SCAN_RESULT", uid);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_ADD_DEVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ADD_DEVICE) {
			// The result code and data are forwarded unchanged, including RESULT_CANCELED with
			// null data.
			setResult(resultCode, data);
			finish();
		}
	}
}
