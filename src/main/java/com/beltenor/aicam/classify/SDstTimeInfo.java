/*
 * Packs month, week, day, hour and minute into bytes 0 to 4 of an 8-byte buffer, leaving bytes 5
 * to 7 at zero.
 */
package com.beltenor.aicam.classify;

public class SDstTimeInfo {
	private byte[] mBuf  = new byte[8];

	public SDstTimeInfo (byte Month, byte Week,byte Day, byte Hour, byte Minute ) {
		mBuf[0] = Month;
        mBuf[1] = Week;
        mBuf[2] = Day;
        mBuf[3] = Hour;
        mBuf[4] = Minute;
	}

}
