/*
 * Stand-in for the camera SDK's LAN search answer com.tutk.IOTC.st_LanSearchInfo, written from the
 * app's callers only: NUL-padded UID and IP text, and the camera's port.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];
	public int port;
}
