/*
 * Stand-in for the cameras themselves (no part of the SDK): each SimDevice is one simulated camera
 * read from the data file named by the system property camera.sim.file (default stubs/cameras.json).
 * It keeps the camera's state, answers IO-control requests as the camera does and draws its picture.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

final class SimDevice {

	/** Timing of all cameras (data file keys delayMs, timeoutMs, rebootMs, fps). */
	static long delayMs, timeoutMs, rebootMs;
	static int fps = 10;
	private static Map<String, SimDevice> devices;
	private static String loaded;
	/** Pan and tilt steps per PTZ command 0..9: stop, up, down, left, up-left, down-left, right, up-right, down-right, auto. */
	private static final int[] DX = { 0, 0, 0, -1, -1, -1, 1, 1, 1, 1 }, DY = { 0, -1, 1, 0, -1, 1, 0, -1, 1, 0 };

	static class Wifi {
		String ssid, password = "";
		int mode = 1, enctype = 4, signal = 80;
	}

	static class Rec {
		/** "yyyy-MM-dd HH:mm:ss" in UTC, or minutes from now such as "-90". */
		String start, end;
		int type;
		transient long t0, t1;
	}

	// the data file's keys
	String uid, password = "", name = "", model = "", vendor = "", firmware = "0.0.0.0", hardware = "", serial = "";
	/** pushService false: the camera refuses to change its push switch. */
	boolean online = true, pushService = true, lan, pir, ptz;
	String ip = "", mask = "", gateway = "", mac = "", dns1 = "", dns2 = "", ap = "";
	int port, audioFormat = 138, videoCodec = 78;
	List<Wifi> wifi = new ArrayList<>();
	String wifiCurrent;
	int sdTotalMB, sdFreeMB;
	List<Rec> recordings = new ArrayList<>();
	// settings, changed by set requests
	int quality = 3, videoMode, environment, recordMode, motion = 50, push = 1, pirOn;
	int osdNameShow = 1, osdNameX = 20, osdNameY = 20, osdTimeShow = 1, osdTimeX = 20, osdTimeY = 880;
	String osdName = "", timeZone = "0";
	int dateFormat, timeFormat;

	private transient JsonElement source;
	private transient long clockOffset, downUntil, wifiJoinAt, ptzX, ptzY, ptzSince;
	private transient int wifiState, wifiResult, ptzCmd;
	private transient String wifiJoining;
	/** The connections that reached this camera; a reboot drops them. */
	final transient Set<Camera> sessions = ConcurrentHashMap.newKeySet();

	static synchronized SimDevice get(String uid) {
		return uid == null ? null : all().get(uid.toUpperCase(Locale.ROOT));
	}

	/** The cameras of the data file; naming another file (tests) starts over from it. */
	static synchronized Map<String, SimDevice> all() {
		String file = System.getProperty("camera.sim.file", "stubs/cameras.json");
		if (!file.equals(loaded)) {
			loaded = file;
			devices = new LinkedHashMap<>();
			try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
				delayMs = root.has("delayMs") ? root.get("delayMs").getAsLong() : 300;
				timeoutMs = root.has("timeoutMs") ? root.get("timeoutMs").getAsLong() : 5000;
				rebootMs = root.has("rebootMs") ? root.get("rebootMs").getAsLong() : 3000;
				fps = root.has("fps") ? root.get("fps").getAsInt() : 10;
				for (JsonElement e : root.getAsJsonArray("cameras")) {
					SimDevice d = parse(e);
					devices.put(d.uid.toUpperCase(Locale.ROOT), d);
				}
			} catch (IOException e) {
				Log.w("SimDevice", "camera data file " + file + " not read", e);
			}
		}
		return devices;
	}

	private static SimDevice parse(JsonElement e) {
		SimDevice d = new Gson().fromJson(e, SimDevice.class);
		d.source = e;
		for (Rec r : d.recordings) {
			r.t0 = time(r.start);
			r.t1 = time(r.end);
		}
		d.wifiState = d.wifiCurrent == null ? 0 : 1;
		return d;
	}

	private static long time(String s) {
		if (s.matches("-?\\d+")) {
			return System.currentTimeMillis() + Long.parseLong(s) * 60000;
		}
		try {
			return TimeZoneUtils.format("yyyy-MM-dd HH:mm:ss", "UTC").parse(s).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("recording time " + s, e);
		}
	}

	boolean isUp() {
		return online && System.currentTimeMillis() >= downUntil;
	}

	/** The camera's clock. */
	long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	/** The camera's zone as a Java id; the camera stores it as minutes east of UTC. */
	private String tzId() {
		if (!timeZone.matches("-?\\d+")) {
			return timeZone;
		}
		int m = Integer.parseInt(timeZone);
		return String.format(Locale.ENGLISH, "GMT%s%02d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60);
	}

	private Wifi network(String ssid) {
		for (Wifi w : wifi) {
			if (w.ssid.equals(ssid)) {
				return w;
			}
		}
		return null;
	}

	/** Joining a network: 1 joined, 3 wrong password, -1 no such network in reach. */
	synchronized int join(String ssid, String pwd, boolean now) {
		Wifi w = network(ssid);
		int result = w == null ? -1 : w.password.equals(pwd) ? 1 : 3;
		if (now) {
			wifiState = result;
			wifiCurrent = result == 1 ? ssid : null;
		} else {
			wifiState = 2;
			wifiJoining = ssid;
			wifiResult = result;
			wifiJoinAt = System.currentTimeMillis() + 3 * delayMs;
		}
		return result;
	}

	/** -1 failed, 0 not on Wi-Fi, 1 joined, 2 joining, 3 wrong password. */
	private int wifiState() {
		if (wifiJoinAt != 0 && System.currentTimeMillis() >= wifiJoinAt) {
			wifiJoinAt = 0;
			wifiState = wifiResult;
			wifiCurrent = wifiResult == 1 ? wifiJoining : null;
		}
		return wifiState;
	}

	/** The recording playing at time t, or else the next one after it. */
	synchronized Rec recordingFrom(long t) {
		Rec found = null;
		for (Rec r : recordings) {
			if (r.t1 > t && (found == null || r.t0 < found.t0)) {
				found = r;
			}
		}
		return found;
	}

	/** Reboots in rebootMs; a factory reset first goes back to the data file's state. */
	synchronized void reboot(boolean factory) {
		SimDevice next = factory ? parse(source) : this;
		next.downUntil = System.currentTimeMillis() + rebootMs;
		if (factory) {
			devices.put(uid.toUpperCase(Locale.ROOT), next);
		}
		for (Camera c : sessions) {
			c.lost();
		}
		sessions.clear();
	}

	private synchronized void ptz(int cmd, long at) {
		long dt = at - ptzSince;
		ptzX += DX[ptzCmd] * dt / 20;
		ptzY += DY[ptzCmd] * dt / 20;
		ptzSince = at;
		ptzCmd = cmd >= 0 && cmd < DX.length ? cmd : 0;
	}

	/** The picture at camera time t: a scene seen through the flip/mirror setting, with the on-screen name and time. */
	Bitmap draw(long t, boolean playback) {
		int w = 640 - (Math.max(1, Math.min(5, quality)) - 1) * 80, h = w * 9 / 16;
		ptz(ptzCmd, System.currentTimeMillis());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		c.save();
		c.scale((videoMode & 2) != 0 ? -1 : 1, (videoMode & 1) != 0 ? -1 : 1, w / 2f, h / 2f);
		c.drawColor(playback ? 0xFF33506E : 0xFF6A9BC8);
		p.setColor(0xFF4C7A34);
		c.drawRect(0, h * 2 / 3f - ptzY % h, w, h, p);
		p.setColor(0xFFF2D24B);
		c.drawCircle(Math.floorMod(w / 5 - ptzX, w), h / 4f - ptzY % h, h / 10f, p);
		c.restore();
		p.setColor(Color.WHITE);
		p.setTextSize(h / 14f);
		if (osdNameShow == 1) {
			c.drawText(osdName.isEmpty() ? name : osdName, osdNameX * w / 1000f, osdNameY * h / 1000f + p.getTextSize(), p);
		}
		if (osdTimeShow == 1) {
			String pattern = TimeZoneUtils.DATE[Math.min(dateFormat, 2)] + (timeFormat == 0 ? " HH:mm:ss" : " hh:mm:ss a");
			c.drawText(TimeZoneUtils.format(pattern, tzId()).format(t), osdTimeX * w / 1000f, osdTimeY * h / 1000f + p.getTextSize(), p);
		}
		if (playback) {
			c.drawText("PLAYBACK", w - p.measureText("PLAYBACK") - 10, p.getTextSize() + 10, p);
		}
		return bmp;
	}

	static byte[] encode(Bitmap bmp, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(format, 80, out);
		return out.toByteArray();
	}

	private static ByteBuffer buf(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static void text(ByteBuffer b, int off, String s, int max) {
		byte[] t = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(t, 0, b.array(), off, Math.min(t.length, max - 1));
	}

	private static void reply(List<Object[]> out, int type, ByteBuffer b) {
		out.add(new Object[] { type, b.array() });
	}

	private static void result(List<Object[]> out, int reqType, int result) {
		reply(out, reqType + 1, buf(8).putInt(0, result));
	}

	/** Answers one request of type with payload q; the replies (type, bytes) are added to out. */
	synchronized void io(Camera cam, int ch, int type, byte[] q, List<Object[]> out) {
		ByteBuffer in = ByteBuffer.wrap(q).order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer b;
		switch (type) {
		case IOTYPE_USER_IPCAM_SETRECORD_REQ:
			// with no SD card there is nothing to record to: only "off" is taken
			boolean canRecord = sdTotalMB > 0 || in.getInt(4) == 0;
			recordMode = canRecord ? in.getInt(4) : recordMode;
			result(out, type, canRecord ? 0 : -1);
			break;
		case IOTYPE_USER_IPCAM_GETRECORD_REQ:
			reply(out, type + 1, buf(12).putInt(0, ch).putInt(4, recordMode));
			break;
		case IOTYPE_USER_IPCAM_LISTEVENT_REQ: {
			long from = new STimeDay(Arrays.copyOfRange(q, 4, 12)).getTimeInMillis();
			long to = new STimeDay(Arrays.copyOfRange(q, 12, 20)).getTimeInMillis();
			List<Rec> found = new ArrayList<>();
			for (Rec r : recordings) {
				if (r.t0 >= from && r.t0 <= to && (q[20] == 0 || r.type == q[20])) {
					found.add(r);
				}
			}
			found.sort((x, y) -> Long.compare(x.t0, y.t0));
			int packets = Math.max(1, (found.size() + 29) / 30);
			for (int i = 0; i < packets; i++) {
				List<Rec> part = found.subList(i * 30, Math.min(found.size(), i * 30 + 30));
				b = buf(12 + 12 * part.size()).putInt(0, ch).putInt(4, found.size());
				b.put(8, (byte) i).put(9, (byte) (i == packets - 1 ? 1 : 0)).put(10, (byte) part.size());
				for (int k = 0; k < part.size(); k++) {
					Rec r = part.get(k);
					b.position(12 + 12 * k);
					b.put(new STimeDay(r.t0).toByteArray()).put((byte) r.type).put((byte) 0)
							.putShort((short) Math.min(Short.MAX_VALUE, (r.t1 - r.t0) / 1000));
				}
				reply(out, IOTYPE_USER_IPCAM_LISTEVENT_RESP, b);
			}
			break;
		}
		case IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ:
			boolean valid = q[4] >= 1 && q[4] <= 5;
			quality = valid ? q[4] : quality;
			result(out, type, valid ? 0 : -1);
			break;
		case IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ:
			reply(out, type + 1, buf(8).putInt(0, ch).put(4, (byte) quality));
			break;
		case IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ:
			motion = in.getInt(4);
			result(out, type, 0);
			break;
		case IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ:
			reply(out, type + 1, buf(8).putInt(0, ch).putInt(4, motion));
			break;
		case IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ:
			reply(out, type + 1, buf(16).putInt(0, ch).putInt(4, audioFormat).put(8, (byte) 8));
			break;
		case IOTYPE_USER_IPCAM_DEVINFO_REQ: {
			String[] v = (firmware + ".0.0.0").split("\\.");
			int version = Integer.parseInt(v[0]) << 24 | Integer.parseInt(v[1]) << 16 | Integer.parseInt(v[2]) << 8 | Integer.parseInt(v[3]);
			b = buf(48).putInt(32, version).putInt(36, 1).putInt(40, sdTotalMB).putInt(44, sdFreeMB);
			text(b, 0, model, 16);
			text(b, 16, vendor, 16);
			reply(out, type + 1, b);
			break;
		}
		case IOTYPE_USER_IPCAM_SETPASSWORD_REQ:
			boolean match = Packet.byteArrayToString(q, 0, 32).equals(password);
			password = match ? Packet.byteArrayToString(q, 32, 32) : password;
			result(out, type, match ? 0 : -1);
			break;
		case IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
			b = buf(4 + 36 * wifi.size()).putInt(0, wifi.size());
			for (int i = 0; i < wifi.size(); i++) {
				Wifi w = wifi.get(i);
				text(b, 4 + 36 * i, w.ssid, 33);
				b.position(4 + 36 * i + 32);
				b.put((byte) w.mode).put((byte) w.enctype).put((byte) w.signal).put((byte) (w.ssid.equals(wifiCurrent) ? 1 : 0));
			}
			reply(out, IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, b);
			break;
		case IOTYPE_USER_IPCAM_SETWIFI_REQ: {
			String ssid = Packet.byteArrayToString(q, 0, 32);
			if (!ssid.isEmpty()) {
				join(ssid, Packet.byteArrayToString(q, 32, 64), false);
			}
			result(out, type, ssid.isEmpty() ? -1 : 0);
			break;
		}
		case IOTYPE_USER_IPCAM_GETWIFI_REQ: {
			Wifi w = wifiState() == 1 ? network(wifiCurrent) : null;
			b = buf(108);
			if (w != null) {
				text(b, 0, w.ssid, 33);
				text(b, 32, w.password, 64);
				b.put(96, (byte) w.mode).put(97, (byte) w.enctype).put(98, (byte) w.signal).put(99, (byte) 1);
			}
			reply(out, type + 1, b);
			break;
		}
		case IOTYPE_USER_IPCAM_GET_WIFISTATUS_REQ:
			reply(out, type + 1, buf(8).putInt(0, wifiState()));
			break;
		case IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ:
			environment = q[4];
			result(out, type, 0);
			break;
		case IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ:
			reply(out, type + 1, buf(8).putInt(0, ch).put(4, (byte) environment));
			break;
		case IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ:
			videoMode = q[4];
			result(out, type, 0);
			break;
		case IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ:
			reply(out, type + 1, buf(8).putInt(0, ch).put(4, (byte) videoMode));
			break;
		case IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ:
			if (sdTotalMB > 0) {
				recordings.clear();
				sdFreeMB = sdTotalMB;
			}
			result(out, type, sdTotalMB > 0 ? 0 : -1);
			break;
		case IOTYPE_USER_IPCAM_PTZ_COMMAND:
			if (ptz) {
				ptz(q[0], System.currentTimeMillis());
			}
			break;
		case IOTYPE_USER_IPCAM_GET_SYSTIME_REQ:
			b = buf(64).put(new STimeDay(now()).toByteArray()).put(40, (byte) dateFormat).put(41, (byte) timeFormat);
			text(b, 8, timeZone, 32);
			reply(out, type + 1, b);
			break;
		case IOTYPE_USER_IPCAM_SET_SYSTIME_REQ:
			clockOffset = new STimeDay(q).getTimeInMillis() - System.currentTimeMillis();
			timeZone = Packet.byteArrayToString(q, 8, 32);
			dateFormat = q[40];
			timeFormat = q[41];
			result(out, type, 0);
			break;
		case IOTYPE_USER_IPCAM_GET_OSD_REQ:
			b = buf(48).put(0, (byte) osdNameShow).putShort(4, (short) osdNameX).putShort(6, (short) osdNameY)
					.put(40, (byte) osdTimeShow).putShort(44, (short) osdTimeX).putShort(46, (short) osdTimeY);
			text(b, 8, osdName.isEmpty() ? name : osdName, 32);
			reply(out, type + 1, b);
			break;
		case IOTYPE_USER_IPCAM_SET_OSD_REQ:
			osdNameShow = q[0];
			osdNameX = in.getShort(4);
			osdNameY = in.getShort(6);
			osdName = Packet.byteArrayToString2(q, 8, 32);
			osdTimeShow = q[40];
			osdTimeX = in.getShort(44);
			osdTimeY = in.getShort(46);
			result(out, type, 0);
			break;
		case IOTYPE_USER_IPCAM_GET_DISKINFO_REQ:
			reply(out, type + 1, buf(16).putInt(0, sdTotalMB * 1024).putInt(4, sdFreeMB * 1024)
					.put(8, (byte) (sdTotalMB > 0 ? 1 : 0)).put(9, (byte) (sdTotalMB > 0 && recordMode != 0 ? 1 : 0)));
			break;
		case IOTYPE_USER_IPCAM_GET_DEVINFO_REQ:
			b = buf(136).put(128, (byte) 1).put(129, (byte) (pir ? 1 : 0)).put(130, (byte) 1).put(131, (byte) 1)
					.put(132, (byte) (ptz ? 1 : 0)).put(135, (byte) (wifi.isEmpty() ? 0 : 1));
			text(b, 0, firmware, 32);
			text(b, 32, hardware, 32);
			text(b, 64, serial, 32);
			text(b, 96, model, 32);
			reply(out, type + 1, b);
			break;
		case IOTYPE_USER_IPCAM_GET_PIR_REQ:
			reply(out, type + 1, buf(4).put(0, (byte) pirOn));
			break;
		case IOTYPE_USER_IPCAM_SET_PIR_REQ:
			pirOn = pir ? q[0] : pirOn;
			result(out, type, pir ? 0 : -1);
			break;
		case IOTYPE_USER_IPCAM_GET_NETSTATUS_REQ:
			b = buf(104).put(0, (byte) (wifiState() == 1 ? 1 : 0));
			text(b, 4, ip, 16);
			text(b, 20, mask, 16);
			text(b, 36, gateway, 16);
			text(b, 52, mac, 20);
			text(b, 72, dns1, 16);
			text(b, 88, dns2, 16);
			reply(out, type + 1, b);
			break;
		case IOTYPE_USER_IPCAM_CTRL_REBOOT_REQ:
		case IOTYPE_USER_IPCAM_CTRL_DEFAULT_REQ:
			result(out, type, 0);
			cam.later(() -> reboot(type == IOTYPE_USER_IPCAM_CTRL_DEFAULT_REQ));
			break;
		case IOTYPE_USER_IPCAM_GET_SYSTEM_REQ:
			reply(out, type + 1, buf(4).put(0, (byte) dateFormat).put(1, (byte) timeFormat).put(2, (byte) push));
			break;
		case IOTYPE_USER_IPCAM_SET_SYSTEM_REQ:
			push = pushService ? q[0] : push;
			result(out, type, pushService ? 0 : -1);
			break;
		case IOTYPE_USER_IPCAM_GET_RECPIC_REQ: {
			long t = new STimeDay(Arrays.copyOfRange(q, 4, 12)).getTimeInMillis();
			Rec r = recordingFrom(t);
			if (r == null || r.t0 > t) {
				result(out, type, -1);
				break;
			}
			byte[] pic = encode(draw(t, true), Bitmap.CompressFormat.JPEG);
			reply(out, type + 1, buf(12).putShort(4, (short) r.type).putInt(8, pic.length));
			for (int off = 0, i = 0; off < pic.length; off += 1024, i++) {
				int n = Math.min(1024, pic.length - off);
				b = buf(4 + n).putShort(0, (short) i).putShort(2, (short) n);
				System.arraycopy(pic, off, b.array(), 4, n);
				reply(out, type + 2, b);
			}
			break;
		}
		default:
			Log.w("SimDevice", uid + ": no answer to IO-control type " + type);
		}
	}
}
