package com.tutk.kalay.camera;

import android.graphics.Bitmap;

/**
 * A camera's row in the device list: told the camera's state, with a new thumbnail or null.
 */
public interface IState {

	void getState(int state, Bitmap thumbNail);
}
