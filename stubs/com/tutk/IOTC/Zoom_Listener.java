/*
 * Stand-in for the camera SDK's com.tutk.IOTC.Zoom_Listener, written from the app's callers only.
 */
package com.tutk.IOTC;

import android.view.MotionEvent;
import android.view.View;

public interface Zoom_Listener {

	void OnClick_Zoom();

	void HorizontalScrollTouch(View v, MotionEvent event);
}
