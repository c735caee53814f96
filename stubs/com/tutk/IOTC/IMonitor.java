/*
 * Stand-in for the camera SDK's video monitor interface com.tutk.IOTC.IMonitor, written from the
 * app's callers only (implemented by the app's MyMonitor and by MediaCodecMonitor).
 */
package com.tutk.IOTC;

import android.view.GestureDetector;

public interface IMonitor {

	void attachCamera(Camera camera, int avChannel);

	void deattachCamera();

	void enableDither(boolean enable);

	void setMaxZoom(float maxZoom);

	void setMediaCodecListener(MediaCodecListener listener);

	void SetOnMonitorClickListener(MonitorClickListener listener);

	void setMonitorBackgroundColor(int color);

	void cleanFrameQueue();

	void setOnGestureListener(GestureDetector detector);

	void callSurfaceChange();

	void snapshot(String path);

	void resetCodec();
}
