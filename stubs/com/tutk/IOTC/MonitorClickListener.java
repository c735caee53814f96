/*
 * Stand-in for the camera SDK's monitor tap callback com.tutk.IOTC.MonitorClickListener, written from
 * the app's callers only.
 */
package com.tutk.IOTC;

public interface MonitorClickListener {

	void OnClick();
}
