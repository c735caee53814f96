/*
 * Stand-in for the camera SDK's IO-control definitions com.tutk.IOTC.AVIOCTRLDEFs, written from the
 * app's callers only. Reply types equal the numbers the app writes as literals; each request type is
 * its reply type minus one. Messages are little-endian; times are STimeDay records in UTC.
 */
package com.tutk.IOTC;

import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 0x310;
	public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 0x312;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x318;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x319;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x31A;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x31B;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x320;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x322;
	public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x324;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x326;
	public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x32A;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 0x330;
	public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x332;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x340;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x341;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x342;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x343;
	public static final int IOTYPE_USER_IPCAM_GETWIFI_REQ = 0x346;
	public static final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ = 0x360;
	public static final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ = 0x362;
	public static final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ = 0x370;
	public static final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ = 0x372;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x380;
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;
	// the camera maker's own types
	public static final int IOTYPE_USER_IPCAM_GET_SYSTIME_REQ = 0x30000000;
	public static final int IOTYPE_USER_IPCAM_SET_SYSTIME_REQ = 0x30000002;
	public static final int IOTYPE_USER_IPCAM_GET_OSD_REQ = 0x30000008;
	public static final int IOTYPE_USER_IPCAM_SET_OSD_REQ = 0x3000000A;
	public static final int IOTYPE_USER_IPCAM_GET_DISKINFO_REQ = 0x3000000C;
	public static final int IOTYPE_USER_IPCAM_GET_DEVINFO_REQ = 0x3000000E;
	public static final int IOTYPE_USER_IPCAM_GET_PIR_REQ = 0x30000010;
	public static final int IOTYPE_USER_IPCAM_SET_PIR_REQ = 0x30000012;
	public static final int IOTYPE_USER_IPCAM_GET_NETSTATUS_REQ = 0x30000014;
	public static final int IOTYPE_USER_IPCAM_CTRL_REBOOT_REQ = 0x30000016;
	public static final int IOTYPE_USER_IPCAM_CTRL_DEFAULT_REQ = 0x30000018;
	public static final int IOTYPE_USER_IPCAM_GET_SYSTEM_REQ = 0x3000001A;
	public static final int IOTYPE_USER_IPCAM_SET_SYSTEM_REQ = 0x3000001C;
	public static final int IOTYPE_USER_IPCAM_GET_RECPIC_REQ = 0x3000001E;
	public static final int IOTYPE_USER_IPCAM_GET_WIFISTATUS_REQ = 0x30000021;

	/** Commands of IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, echoed in its reply. */
	public static final int AVIOCTRL_RECORD_PLAY_START = 1;
	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 2;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 3;
	public static final int AVIOCTRL_RECORD_PLAY_END = 4;

	/** Last device info read by the settings screen, shown by the system info screen. */
	public static String model, ipcVersion, comp, total, free;

	/** year (short), month, day, weekday, hour, minute, second: a UTC time in 8 bytes. */
	public static class STimeDay {
		private final byte[] buf = new byte[8];

		/** Takes the first 8 bytes of data. */
		public STimeDay(byte[] data) {
			System.arraycopy(data, 0, buf, 0, 8);
		}

		public STimeDay(long utcMillis) {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(utcMillis);
			System.arraycopy(Packet.shortToByteArray_Little((short) c.get(Calendar.YEAR)), 0, buf, 0, 2);
			buf[2] = (byte) (c.get(Calendar.MONTH) + 1);
			buf[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
			buf[4] = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
			buf[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
			buf[6] = (byte) c.get(Calendar.MINUTE);
			buf[7] = (byte) c.get(Calendar.SECOND);
		}

		public byte[] toByteArray() {
			return buf.clone();
		}

		public long getTimeInMillis() {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.clear();
			c.set(Packet.byteArrayToShort_Little(buf, 0), buf[2] - 1, buf[3], buf[5], buf[6], buf[7]);
			return c.getTimeInMillis();
		}

		private String format(String pattern, String tzId) {
			return TimeZoneUtils.format(pattern, tzId).format(getTimeInMillis());
		}

		/** The phone-local time as a file-name-safe key, e.g. "20240501_103000". */
		public String getLocalTime2() {
			return format("yyyyMMdd_HHmmss", TimeZone.getDefault().getID());
		}

		/** The phone-local time as "date time AM/PM". */
		public String getLocalTime3() {
			return format("yyyy-MM-dd hh:mm:ss a", TimeZone.getDefault().getID());
		}

		/** {year, month, day, hour, minute, second} in zone tzId, zero-padded. */
		public String[] localDateTime(String tzId) {
			return format("yyyy MM dd HH mm ss", tzId).split(" ");
		}

		public String dispTime(String tzId, boolean is24h) {
			return format(is24h ? "HH:mm:ss" : "hh:mm:ss a", tzId);
		}
	}

	/** One record of IOTYPE_USER_IPCAM_LISTEVENT_RESP: STimeDay, type, status, length in seconds (short). */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}

	/** One network of IOTYPE_USER_IPCAM_LISTWIFIAP_RESP: ssid[32], mode, enctype, signal, status. */
	public static class SWifiAp {
		public byte[] ssid;
		public byte mode, enctype, signal, status;
		/** Row marker of the app's list; -1 when the row is not chosen. */
		public int index = -1;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			this.ssid = ssid;
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		public static int getTotalSize() {
			return 36;
		}
	}

	/** A daylight-saving switch time: month, week, day, hour, minute. */
	public static class SDstTimeInfo {
		public byte Month, Week, Day, Hour, Minute;
	}

	public static SDstTimeInfo byteArrayToSDstTimeInfo(byte[] b, int off) {
		SDstTimeInfo t = new SDstTimeInfo();
		t.Month = b[off];
		t.Week = b[off + 1];
		t.Day = b[off + 2];
		t.Hour = b[off + 3];
		t.Minute = b[off + 4];
		return t;
	}
}
