/*
 * Builds the byte bodies of a camera's IO-control requests and hands them to sendIOCtrl from the
 * Camera base class. body supplies a zero-filled buffer, text writes string fields into it, and
 * send or sendChannel deliver it. send always goes to DEFAULT_AV_CHANNEL, while commands taking a
 * channel put it both in the body and in the sendIOCtrl call. The object also carries per-camera
 * app state: a per-instance UUID, the IState row callback, the last audio mode and live-view
 * flags, all set by other screens.
 */
package com.tutk.kalay.camera;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The app's camera: one device of the list with its name, and the requests the app sends it. Each
 * command sends one IO-control request (little-endian); the answer comes on receiveIOCtrlData.
 */
public class MyCamera extends Camera {

	public String mUID;
	private final String mName;
	/**
	 * Generated once per object, so two MyCamera objects for the same UID still get different ids;
	 * InitCamActivity copies it into the device row's UUID field.
	 */
	private final String mUUID = UUID.randomUUID().toString();
	/** The device list row showing this camera. */
	public IState iState;
	/** 0 none, 1 listening, 2 talking when the live view was left. */
	public int LastAudioMode;
	public boolean bIsInLive;
	public int mInLiveChannel;
	public boolean mEnableDither;
	private int mEventCount;

	public MyCamera(String name, String uid, String viewAcc, String viewPwd) {
		mName = name;
		mUID = uid;
	}

	public String getUID() {
		return mUID;
	}

	/** This object's own id, unique per instance. */
	public String getUUID() {
		return mUUID;
	}

	public String getName() {
		return mName;
	}

	public void resetEventCount() {
		mEventCount = 0;
	}

	public boolean getPlaybackSupported(int channel) {
		// Tests only bit 0 of the channel's service type: 0b1101 gives true, 0b1100 gives false.
		return (getChannelServiceType(channel) & 1) != 0;
	}

	private static ByteBuffer body(int size) {
		// ByteBuffer.allocate zero-fills, so every field a command leaves unset is sent as 0. The
		// absolute puts used by the callers never move the position, so array() always returns all
		// size bytes.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Puts s in a NUL-padded field of size bytes at off. */
	private static ByteBuffer text(ByteBuffer b, int off, String s, int size) {
		// A null string is sent as an empty field, which stays all zero.
		byte[] t = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
		// Copies at most size-1 bytes, so the field's last byte stays 0 and the text stays
		// NUL-terminated; a 40-byte password in a 32-byte field keeps its first 31 bytes.
		System.arraycopy(t, 0, b.array(), off, Math.min(t.length, size - 1));
		return b;
	}

	private void send(int type, ByteBuffer b) {
		// The request goes to DEFAULT_AV_CHANNEL whatever channel the body names.
		sendIOCtrl(DEFAULT_AV_CHANNEL, type, b.array());
	}

	/** A request holding only the channel. */
	private void sendChannel(int channel, int type) {
		// 8 bytes: the channel as an int at offset 0, then four zero bytes.
		sendIOCtrl(channel, type, body(8).putInt(0, channel).array());
	}

	public void commandGetAudioOutFormatWithChannel(int channel) {
		sendChannel(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ);
	}

	public void commandGetQVGAWithChannel(int channel) {
		sendChannel(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ);
	}

	public void commandSetStreamReq(int channel, byte quality) {
		// Same layout as sendChannel with the quality byte at offset 4.
		sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, body(8).putInt(0, channel).put(4, quality).array());
	}

	public void commandSetPasswordWithOld(String oldPwd, String newPwd) {
		// 64 bytes: the old password in bytes 0..31 and the new one in 32..63, each cut to 31
		// bytes.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, text(text(body(64), 0, oldPwd, 32), 32, newPwd, 32));
	}

	public void commandGetMotionDetect() {
		sendChannel(DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ);
	}

	/** sensitivity 0 (off) to 100. */
	public void commandSetMotionDetectReq(int channel, int sensitivity) {
		// The sensitivity is written as a full int at offset 4 with no range check.
		sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, body(8).putInt(0, channel).putInt(4, sensitivity).array());
	}

	public void commandGetDeviceInfo() {
		// Requests without parameters still send a 4-byte zero body.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, body(4));
	}

	public void commandListWifiApReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, body(4));
	}

	public void commandGetWifiReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ, body(4));
	}

	/** ssid[32], password[64], mode, enctype. */
	public void commandSetWifiReq(byte[] ssid, byte[] password, byte mode, byte enctype) {
		// 108 bytes: ssid 0..31, password 32..95, mode at 96, enctype at 97, the rest zero.
		ByteBuffer b = body(108).put(96, mode).put(97, enctype);
		// Capping at 31 and 63 bytes keeps a zero byte at the end of each field.
		System.arraycopy(ssid, 0, b.array(), 0, Math.min(ssid.length, 31));
		System.arraycopy(password, 0, b.array(), 32, Math.min(password.length, 63));
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, b);
	}

	public void commandGetWifiStatusReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_WIFISTATUS_REQ, body(4));
	}

	public void commandSMsgAVIoctrlGetVideoModeReq(int channel) {
		sendChannel(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ);
	}

	/** mode: 0 normal, 1 flip, 2 mirror, 3 both. */
	public void commandSetVideoModeReq(int channel, int mode) {
		// The cast keeps only the low byte, so a mode of 258 arrives as 2.
		sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ, body(8).putInt(0, channel).put(4, (byte) mode).array());
	}

	public void commandSMsgAVIoctrlGetEnvironmentReq(int channel) {
		sendChannel(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ);
	}

	/** mode: 0 PAL, 1 NTSC. */
	public void commandSMsgAVIoctrlSetEnvironmentReq(int channel, int mode) {
		sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ, body(8).putInt(0, channel).put(4, (byte) mode).array());
	}

	public void commandSMsgAVIoctrlGetRecordReq(int channel) {
		sendChannel(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ);
	}

	public void commandSetRecordReq(int channel, int recordType) {
		// 12 bytes: channel and recordType as ints, then four zero bytes.
		sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ, body(12).putInt(0, channel).putInt(4, recordType).array());
	}

	public void commandFormatExtStorageReq(int storage) {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, body(8).putInt(0, storage));
	}

	/** Pan/tilt: 0 stop, 1 up, 2 down, 3 left, 4 up-left, 5 down-left, 6 right, 7 up-right, 8 down-right, 9 auto. */
	public void commandSMsgAVIoctrlPtzCmd(int command, int channel) {
		// Command byte at offset 0 and channel byte at offset 5; bytes 1..4 and 6..7 stay zero.
		sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, body(8).put(0, (byte) command).put(5, (byte) channel).array());
	}

	/** Recordings starting from startMs to stopMs (UTC millis); eventType 0 asks for all. */
	public void commandListEventReq(long startMs, long stopMs, int eventType, int channel) {
		ByteBuffer b = body(24).putInt(0, channel);
		// Relative puts start here, after the channel. With 8-byte STimeDay values, as the other
		// commands copy, start lands at 4, stop at 12 and the event type at 20. Bytes 21..23 stay
		// zero.
		b.position(4);
		b.put(new AVIOCTRLDEFs.STimeDay(startMs).toByteArray()).put(new AVIOCTRLDEFs.STimeDay(stopMs).toByteArray()).put((byte) eventType);
		sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, b.array());
	}

	/** command is one of AVIOCTRL_RECORD_PLAY_*; time is the STimeDay to play from. */
	public void commandRecordPlayControl(int channel, int command, int param, byte[] time) {
		ByteBuffer b = body(24).putInt(0, channel).putInt(4, command).putInt(8, param);
		// Copies exactly 8 bytes; a time array shorter than 8 throws
		// ArrayIndexOutOfBoundsException and nothing is sent.
		System.arraycopy(time, 0, b.array(), 12, 8);
		sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, b.array());
	}

	/** The recorded picture at timeMs: a header, then the JPEG in parts. */
	public void commandGetRecPicReq(int channel, long timeMs) {
		ByteBuffer b = body(12).putInt(0, channel);
		// The 8-byte timestamp fills offsets 4..11 after the channel.
		System.arraycopy(new AVIOCTRLDEFs.STimeDay(timeMs).toByteArray(), 0, b.array(), 4, 8);
		sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_RECPIC_REQ, b.array());
	}

	public void commandSMsgAVIoctrlGetSystemTimeReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTIME_REQ, body(4));
	}

	/** time: the UTC STimeDay; zone as the camera keeps it; date and time format codes. */
	public void commandSMsgAVIoctrlSetSystemTimeReq(byte[] time, String timeZone, int dateFmt, int timeFmt) {
		// Layout: time 0..7, zone 8..39 (at most 31 bytes), date format at 40, time format at 41.
		// The zone and time fields do not overlap, so the order of the two writes does not matter.
		ByteBuffer b = text(body(64), 8, timeZone, 32).put(40, (byte) dateFmt).put(41, (byte) timeFmt);
		System.arraycopy(time, 0, b.array(), 0, 8);
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SYSTIME_REQ, b);
	}

	public void SMsgAVIoctrlGetOsdReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_OSD_REQ, body(4));
	}

	/** Positions are decimal text in thousandths of the picture. */
	public void commandSMsgAVIoctrlSetOsdReq(int bNameShow, String nameX, String nameY, String name, int bTimeShow,
			String timeX, String timeY) {
		// Short.parseShort throws NumberFormatException for null, non-numeric or out-of-range text
		// such as "40000", and then nothing is sent. Layout: name flag at 0, name X/Y at 4 and 6,
		// name 8..39, time flag at 40, time X/Y at 44 and 46.
		ByteBuffer b = body(48).put(0, (byte) bNameShow).putShort(4, Short.parseShort(nameX)).putShort(6, Short.parseShort(nameY))
				.put(40, (byte) bTimeShow).putShort(44, Short.parseShort(timeX)).putShort(46, Short.parseShort(timeY));
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_OSD_REQ, text(b, 8, name, 32));
	}

	public void commandSMsgAVIoctrlGetDiskInfoReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_DISKINFO_REQ, body(4));
	}

	public void SMsgAVIoctrlGetDevInfoReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_DEVINFO_REQ, body(4));
	}

	public void commandSMsgAVIoctrlGetPirReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_PIR_REQ, body(4));
	}

	public void commandSMsgAVIoctrlSetPirReq(int enable) {
		// The enable value is sent as one byte at offset 0.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_PIR_REQ, body(4).put(0, (byte) enable));
	}

	public void commandSMsgAVIoctrlGetNetStatReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_NETSTATUS_REQ, body(4));
	}

	public void commandSMsgAVIoctrlRebootReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_CTRL_REBOOT_REQ, body(4));
	}

	public void commandSMsgAVIoctrlDefaultReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_CTRL_DEFAULT_REQ, body(4));
	}

	public void commandSMsgAVIoctrlGetSystemReq() {
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_SYSTEM_REQ, body(4));
	}

	public void commandSMsgAVIoctrlSetSystemReq(int bPushEnable) {
		// The push flag is sent as one byte at offset 0.
		send(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_SYSTEM_REQ, body(4).put(0, (byte) bPushEnable));
	}
}
