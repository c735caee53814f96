/*
 * Stand-in for the camera SDK's hardware-decoder monitor callbacks com.tutk.IOTC.MediaCodecListener,
 * written from the app's callers only. MediaCodecMonitor calls them.
 */
package com.tutk.IOTC;

public interface MediaCodecListener {

	/** The monitor cannot decode the stream. */
	void Unavailable();

	/** The monitor has shown its first decoded frame. */
	void monitorIsReady();

	/** The user pinch-zoomed the monitor to this scale. */
	void zoomSurface(float scale);
}
