/*
 * Stand-in for the camera SDK's snapshot callback com.tutk.IOTC.CameraListener, written from the
 * app's callers only.
 */
package com.tutk.IOTC;

public interface CameraListener {

	/** Called from the camera's thread once Camera.setSnapshot has written its file. */
	void OnSnapshotComplete();
}
