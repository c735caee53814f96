/*
 * Stand-in for the camera SDK's listener interface com.tutk.IOTC.IRegisterIOTCListener, written from
 * the app's callers only. Every method is called from the camera's own thread.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {

	/** A decoded frame (software decoding); each call brings a new Bitmap. */
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe);

	/** An encoded frame (hardware decoding); frmInfo holds codec id, flags and timestamp. */
	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frmNo, byte[] frmInfo,
			boolean isIframe, int codecId);

	/** Once a second while a channel is shown. */
	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

	/** Result of startSpeaking: the talk channel, below 0 on failure, -99 for an audio format the camera lacks. */
	void retStartChannel(Camera camera, int avChannel, int ret);

	void retStartListen(Camera camera, int avChannel, Boolean isListening);

	void debugSessionInfo(Camera camera, int resultCode);

	void debugChannelInfo(Camera camera, int avChannel, int resultCode);

	void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data);
}
