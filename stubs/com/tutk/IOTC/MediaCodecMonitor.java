/*
 * Stand-in for the camera SDK's hardware-decoding monitor com.tutk.IOTC.MediaCodecMonitor, written
 * from the app's callers only. It is a SurfaceView because the app casts it to one, but it uses no
 * surface: it decodes each encoded frame of its channel and draws the last one in onDraw.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

public class MediaCodecMonitor extends SurfaceView implements IMonitor, IRegisterIOTCListener {

	private Camera camera;
	private volatile int channel = -1;
	private volatile Bitmap frame;
	private volatile int videoWidth, videoHeight;
	private float maxZoom = 1, zoom = 1;
	private int background = Color.BLACK;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private volatile MediaCodecListener codecListener;
	private MonitorClickListener clickListener;
	private GestureDetector gestures;
	private final ScaleGestureDetector pinch;

	public MediaCodecMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom = Math.max(1, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				if (codecListener != null) {
					codecListener.zoomSurface(zoom);
				}
				invalidate();
				return true;
			}
		});
	}

	/** Size of the last decoded frame; 0 before the first. */
	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public void attachCamera(Camera camera, int avChannel) {
		this.camera = camera;
		channel = avChannel;
		camera.registerIOTCListener(this);
	}

	@Override
	public void deattachCamera() {
		channel = -1;
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frmNo,
			byte[] frmInfo, boolean isIframe, int codecId) {
		if (avChannel != channel) {
			return;
		}
		// Decoding goes through BitmapFactory, which reads only still-image formats such as JPEG
		// or PNG, unlike the SDK class, which decodes the video stream with Android's MediaCodec.
		// So this stub can show only frames that arrive as encoded pictures, and it calls
		// Unavailable for each frame that BitmapFactory cannot read.
		Bitmap bmp = BitmapFactory.decodeByteArray(buf, 0, length);
		MediaCodecListener l = codecListener;
		if (bmp == null) {
			if (l != null) {
				l.Unavailable();
			}
			return;
		}
		boolean first = frame == null;
		frame = bmp;
		videoWidth = bmp.getWidth();
		videoHeight = bmp.getHeight();
		postInvalidate();
		if (l != null && first) {
			l.monitorIsReady();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(background);
		Bitmap f = frame;
		if (f != null) {
			canvas.save();
			canvas.scale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
			canvas.drawBitmap(f, null, new Rect(0, 0, getWidth(), getHeight()), paint);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		pinch.onTouchEvent(event);
		if (gestures != null) {
			gestures.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP && !pinch.isInProgress() && clickListener != null) {
			clickListener.OnClick();
		}
		return true;
	}

	@Override
	public void enableDither(boolean enable) {
		paint.setDither(enable);
	}

	@Override
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setMediaCodecListener(MediaCodecListener listener) {
		codecListener = listener;
	}

	@Override
	public void SetOnMonitorClickListener(MonitorClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void setMonitorBackgroundColor(int color) {
		background = color;
		postInvalidate();
	}

	/** Drops the frame on show; the next decoded one replaces it. */
	@Override
	public void cleanFrameQueue() {
		frame = null;
		postInvalidate();
	}

	@Override
	public void setOnGestureListener(GestureDetector detector) {
		gestures = detector;
	}

	@Override
	public void callSurfaceChange() {
		postInvalidate();
	}

	/** Writes the frame on show to path as PNG. */
	@Override
	public void snapshot(String path) {
		Bitmap f = frame;
		if (f == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			f.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w("MediaCodecMonitor", "snapshot not written to " + path, e);
		}
	}

	/** Forgets the decoded stream, as after a change of stream. */
	@Override
	public void resetCodec() {
		frame = null;
		videoWidth = videoHeight = 0;
		postInvalidate();
	}

	// This monitor shows encoded frames only; the other callbacks concern it not.
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean isListening) {
	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data) {
	}
}
