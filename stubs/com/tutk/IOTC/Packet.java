/*
 * Stand-in for the camera SDK's byte helpers com.tutk.IOTC.Packet, written from the app's callers
 * only. Camera messages are little-endian; text fields are NUL-terminated.
 */
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;

public class Packet {

	public static int byteArrayToInt_Little(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	public static int byteArrayToInt_Little(byte[] b) {
		return byteArrayToInt_Little(b, 0);
	}

	public static short byteArrayToShort_Little(byte[] b, int off) {
		return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
	}

	/** The unsigned value of one byte. */
	public static int byteToInt(byte[] b, int off) {
		return b[off] & 0xFF;
	}

	/** The len bytes at off as text, up to the first NUL. */
	public static String byteArrayToString(byte[] b, int off, int len) {
		int end = off;
		while (end < off + len && b[end] != 0) {
			end++;
		}
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	/** As byteArrayToString; used for the user-written on-screen name. */
	public static String byteArrayToString2(byte[] b, int off, int len) {
		return byteArrayToString(b, off, len);
	}

	public static byte[] intToByteArray_Little(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static byte[] shortToByteArray_Little(short v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}
}
