/*
 * Stand-in for the camera SDK's connection API com.tutk.IOTC.IOTCAPIs, written from the app's
 * callers only.
 */
package com.tutk.IOTC;

public class IOTCAPIs {

	/** 0 with the session's mode in info (2 LAN, 0 P2P), or -14 when sid is no open session. */
	public static int IOTC_Session_Check(int sid, St_SInfo info) {
		Camera c = Camera.SESSIONS.get(sid);
		SimDevice d = c == null ? null : c.dev;
		if (d == null) {
			return -14;
		}
		info.Mode = d.lan ? 2 : 0;
		return 0;
	}

	/** The phone's NAT type; the stand-in's link detects none (0). */
	public static int IOTC_Get_Nat_Type() {
		return 0;
	}
}
