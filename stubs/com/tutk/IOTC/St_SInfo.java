/*
 * Stand-in for the camera SDK's session info struct com.tutk.IOTC.St_SInfo, written from the app's
 * callers only; IOTCAPIs.IOTC_Session_Check fills it.
 */
package com.tutk.IOTC;

public class St_SInfo {
	/** 0 P2P, 1 relay, 2 LAN. */
	public int Mode;
	public int NatType;
}
