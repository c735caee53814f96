/*
 * Stand-in for the camera SDK's Camera class com.tutk.IOTC.Camera, written from the app's callers
 * only. A Camera is one connection to a simulated camera (SimDevice, from the camera data file);
 * every callback comes from the connection's own worker thread.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

public class Camera {

	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int DEFAULT_AV_CHANNEL = 0;
	/** The other states receiveSessionInfo and receiveChannelInfo report. */
	static final int CONNECTING = 1, DISCONNECTED = 3, WRONG_PASSWORD = 5, TIMEOUT = 6, CONNECT_FAILED = 8;
	private static final String TAG = "Camera";
	/** Connected sessions by session id. */
	static final Map<Integer, Camera> SESSIONS = new ConcurrentHashMap<>();
	private static final AtomicInteger SIDS = new AtomicInteger();

	/** Shown by the live view's debug panel: session id, AV channel, last IO-control type and its send result. */
	public int debugSID = -1, debugavIndex = -1, debugavIOType, debugavIOret;

	private final CopyOnWriteArrayList<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
	private ScheduledExecutorService worker;
	/** The camera reached; null while not connected. */
	volatile SimDevice dev;
	/** 0 none, 1 connecting, 2 connected, else the failure state. */
	private volatile int session;
	/** Counts connect and disconnect calls, so the timers of an earlier attempt do nothing. */
	private int attempt;
	/** The channels up. */
	private final Set<Integer> channels = ConcurrentHashMap.newKeySet();
	/** Passwords of started channels that wait for the session. */
	private final Map<Integer, String> starts = new ConcurrentHashMap<>();
	/** IO-control requests {channel, type, data} waiting for their channel. */
	private final List<Object[]> commands = new ArrayList<>();
	private final Map<Integer, ScheduledFuture<?>> shows = new ConcurrentHashMap<>();
	private volatile int audioInCodec;
	/** The phone plays the camera's sound / the camera plays the phone's. */
	private volatile boolean listening, speaking;
	private volatile boolean firstFrame;
	private volatile long showStart;
	private volatile CameraListener cameraListener;
	private OutputStream recorder;
	private String thumbnail;
	private int recordChannel;
	/** SD-card playback: its channel, the recording and the position in it. */
	private volatile int playChannel = -1;
	private volatile SimDevice.Rec playRec;
	private volatile long playAt;
	private volatile boolean playPaused;

	/** The cameras on this LAN that answer a search. */
	public static st_LanSearchInfo[] SearchLAN() {
		List<st_LanSearchInfo> found = new ArrayList<>();
		for (SimDevice d : SimDevice.all().values()) {
			if (d.lan && d.isUp()) {
				st_LanSearchInfo s = new st_LanSearchInfo();
				System.arraycopy(d.uid.getBytes(), 0, s.UID, 0, Math.min(d.uid.length(), s.UID.length - 1));
				System.arraycopy(d.ip.getBytes(), 0, s.IP, 0, Math.min(d.ip.length(), s.IP.length - 1));
				s.port = d.port;
				found.add(s);
			}
		}
		return found.toArray(new st_LanSearchInfo[0]);
	}

	/** Ends every session. */
	public static void uninit() {
		for (Camera c : SESSIONS.values()) {
			c.disconnect();
		}
	}

	private synchronized ScheduledExecutorService worker() {
		if (worker == null) {
			worker = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "camera link");
				t.setDaemon(true);
				return t;
			});
		}
		return worker;
	}

	private static Runnable guarded(Runnable r) {
		return () -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				Log.e(TAG, "camera callback failed", e);
			}
		};
	}

	private void post(long delayMs, Runnable r) {
		worker().schedule(guarded(r), delayMs, TimeUnit.MILLISECONDS);
	}

	void later(Runnable r) {
		post(0, r);
	}

	private void fire(Consumer<IRegisterIOTCListener> call) {
		for (IRegisterIOTCListener l : listeners) {
			call.accept(l);
		}
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return listeners.addIfAbsent(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return listeners.remove(listener);
	}

	public void SetCameraListener(CameraListener listener) {
		cameraListener = listener;
	}

	/** Reports 1, then 2 once the camera answers, 8 for a UID no camera has, 6 when it does not answer in time. */
	public void connect(String uid) {
		int a;
		synchronized (this) {
			if (session == CONNECTING) {
				return;
			}
			if (session == CONNECTION_STATE_CONNECTED) {
				later(() -> fire(l -> l.receiveSessionInfo(this, CONNECTION_STATE_CONNECTED)));
				return;
			}
			session = CONNECTING;
			a = ++attempt;
		}
		SimDevice d = SimDevice.get(uid);
		long since = System.currentTimeMillis();
		later(() -> fire(l -> l.receiveSessionInfo(this, CONNECTING)));
		post(SimDevice.delayMs, () -> reach(a, d, since));
	}

	private void reach(int a, SimDevice d, long since) {
		int state;
		synchronized (this) {
			if (a != attempt) {
				return;
			}
			if (d != null && d.isUp()) {
				state = CONNECTION_STATE_CONNECTED;
				dev = d;
				debugSID = SIDS.incrementAndGet();
				SESSIONS.put(debugSID, this);
				d.sessions.add(this);
			} else if (d != null && System.currentTimeMillis() - since < SimDevice.timeoutMs) {
				post(SimDevice.delayMs, () -> reach(a, d, since));
				return;
			} else {
				state = d == null ? CONNECT_FAILED : TIMEOUT;
			}
			session = state;
		}
		fire(l -> {
			l.receiveSessionInfo(this, state);
			l.debugSessionInfo(this, state);
		});
		for (int ch : starts.keySet()) {
			if (state == CONNECTION_STATE_CONNECTED) {
				open(ch);
			} else {
				starts.remove(ch);
				fire(l -> l.receiveChannelInfo(this, ch, state));
			}
		}
	}

	/** Reports 2 on receiveChannelInfo once the session is up, or 5 for a wrong password. */
	public void start(int avChannel, String viewAccount, String viewPassword) {
		starts.put(avChannel, viewPassword == null ? "" : viewPassword);
		if (session == CONNECTION_STATE_CONNECTED) {
			post(SimDevice.delayMs / 2, () -> open(avChannel));
		}
	}

	private void open(int ch) {
		int state;
		synchronized (this) {
			String pwd = starts.remove(ch);
			if (pwd == null || session != CONNECTION_STATE_CONNECTED) {
				return;
			}
			state = !pwd.equals(dev.password) ? WRONG_PASSWORD
					: ch == DEFAULT_AV_CHANNEL || ch == playChannel ? CONNECTION_STATE_CONNECTED : CONNECT_FAILED;
			if (state == CONNECTION_STATE_CONNECTED) {
				channels.add(ch);
				debugavIndex = ch;
			} else {
				channels.remove(ch);
			}
		}
		fire(l -> {
			l.receiveChannelInfo(this, ch, state);
			l.debugChannelInfo(this, ch, state);
		});
		pump();
	}

	public void stop(int avChannel) {
		stopShow(avChannel);
		channels.remove(avChannel);
		if (avChannel == playChannel) {
			playChannel = -1;
		}
	}

	public void disconnect() {
		synchronized (this) {
			attempt++;
			session = 0;
			starts.clear();
			synchronized (commands) {
				commands.clear();
			}
			for (int ch : shows.keySet()) {
				stopShow(ch);
			}
			channels.clear();
			playChannel = -1;
			listening = speaking = false;
			SESSIONS.remove(debugSID);
			debugSID = debugavIndex = -1;
			if (dev != null) {
				dev.sessions.remove(this);
			}
			dev = null;
		}
		stopRecording();
	}

	/** The camera went away (rebooted): the session and its channels report 3. */
	void lost() {
		later(() -> {
			List<Integer> open = new ArrayList<>(channels);
			disconnect();
			fire(l -> l.receiveSessionInfo(this, DISCONNECTED));
			for (int ch : open) {
				fire(l -> l.receiveChannelInfo(this, ch, DISCONNECTED));
			}
		});
	}

	public boolean isSessionConnected() {
		return session == CONNECTION_STATE_CONNECTED;
	}

	public boolean isChannelConnected(int avChannel) {
		return channels.contains(avChannel);
	}

	/** Bit 0: the camera plays back its SD-card recordings on this channel. */
	public int getChannelServiceType(int avChannel) {
		SimDevice d = dev;
		return d != null && isChannelConnected(avChannel) && d.sdTotalMB > 0 ? 1 : 0;
	}

	public int getMSID() {
		return debugSID;
	}

	/** The stand-in's link never resends. */
	public int getbResend() {
		return 0;
	}

	/** Queued until the channel is up; the answer comes on receiveIOCtrlData. */
	public boolean sendIOCtrl(int avChannel, int type, byte[] data) {
		synchronized (commands) {
			commands.add(new Object[] { avChannel, type, data });
		}
		later(this::pump);
		return true;
	}

	public void removeAllCmd(int avChannel) {
		synchronized (commands) {
			commands.removeIf(c -> (Integer) c[0] == avChannel);
		}
	}

	/** Sends the queued requests whose channel is up (worker thread only). */
	private void pump() {
		while (true) {
			Object[] c = null;
			synchronized (commands) {
				for (Object[] x : commands) {
					if (isChannelConnected((Integer) x[0])) {
						c = x;
						break;
					}
				}
				if (c == null) {
					return;
				}
				commands.remove(c);
			}
			SimDevice d = dev;
			if (d == null) {
				return;
			}
			int ch = (Integer) c[0], type = (Integer) c[1];
			byte[] data = (byte[]) c[2];
			debugavIOType = type;
			debugavIOret = 0;
			fire(l -> l.debugIOCtrlData(this, ch, type, 0, data));
			List<Object[]> replies = new ArrayList<>();
			if (type == IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL) {
				playControl(d, data, replies);
			} else {
				d.io(this, ch, type, data, replies);
			}
			for (Object[] r : replies) {
				fire(l -> l.receiveIOCtrlData(this, ch, (Integer) r[0], (byte[]) r[1]));
			}
		}
	}

	private static byte[] playReply(int command, int result) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(command).putInt(result).array();
	}

	/** Start gives the playback channel (1), or -1 when no recording is at or after the time asked. */
	private void playControl(SimDevice d, byte[] q, List<Object[]> out) {
		int cmd = Packet.byteArrayToInt_Little(q, 4), result = 0;
		if (cmd == AVIOCTRL_RECORD_PLAY_START) {
			long t = new STimeDay(Arrays.copyOfRange(q, 12, 20)).getTimeInMillis();
			SimDevice.Rec r = d.recordingFrom(t);
			if (r == null) {
				result = -1;
			} else {
				stop(playChannel);
				playRec = r;
				playAt = Math.max(0, t - r.t0);
				playPaused = false;
				result = playChannel = 1;
			}
		} else if (playChannel < 0) {
			result = -1;
		} else if (cmd == AVIOCTRL_RECORD_PLAY_PAUSE) {
			playPaused = !playPaused;
		} else if (cmd == AVIOCTRL_RECORD_PLAY_STOP) {
			stop(playChannel);
		}
		out.add(new Object[] { IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, playReply(cmd, result) });
	}

	/** Frames go to receiveFrameData (software decoding) or as JPEG to receiveFrameDataForMediaCodec. */
	public void startShow(int avChannel, boolean avNoClearBuf, boolean runSoftwareDecode, boolean b) {
		stopShow(avChannel);
		firstFrame = true;
		showStart = System.currentTimeMillis();
		long[] count = new long[2];
		shows.put(avChannel, worker().scheduleAtFixedRate(guarded(() -> tick(avChannel, runSoftwareDecode, count)), 0,
				1000 / SimDevice.fps, TimeUnit.MILLISECONDS));
	}

	public void stopShow(int avChannel) {
		ScheduledFuture<?> f = shows.remove(avChannel);
		if (f != null) {
			f.cancel(false);
		}
	}

	/** One frame; count holds the frames sent and the bytes of the current second. */
	private void tick(int ch, boolean soft, long[] count) {
		SimDevice d = dev;
		if (d == null || !isChannelConnected(ch)) {
			return;
		}
		long t = d.now();
		if (ch == playChannel) {
			SimDevice.Rec r = playRec;
			if (playPaused || r == null) {
				return;
			}
			t = r.t0 + playAt;
			if (t >= r.t1) {
				playPaused = true;
				fire(l -> l.receiveIOCtrlData(this, DEFAULT_AV_CHANNEL, IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP,
						playReply(AVIOCTRL_RECORD_PLAY_END, 0)));
				return;
			}
			playAt += 1000 / SimDevice.fps;
		}
		Bitmap bmp = d.draw(t, ch == playChannel);
		byte[] jpeg = SimDevice.encode(bmp, Bitmap.CompressFormat.JPEG);
		boolean key = count[0] % SimDevice.fps == 0;
		int frame = (int) ++count[0];
		count[1] += jpeg.length;
		record(ch, bmp, jpeg);
		byte[] info = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putShort((short) d.videoCodec)
				.put((byte) (key ? 1 : 0)).putInt(12, (int) t).array();
		for (IRegisterIOTCListener l : listeners) {
			if (soft) {
				l.receiveFrameData(this, ch, bmp, key);
			} else {
				l.receiveFrameDataForMediaCodec(this, ch, jpeg, jpeg.length, frame, info, key, d.videoCodec);
			}
		}
		if (frame % SimDevice.fps == 0) {
			long kbps = count[1] * 8 / 1000;
			count[1] = 0;
			fire(l -> l.receiveFrameInfo(this, ch, kbps, SimDevice.fps, 1, frame, 0));
		}
	}

	public boolean getIsFirstFrame() {
		return firstFrame;
	}

	public void setIsFirstFrame(boolean first) {
		firstFrame = first;
	}

	/** When the last startShow was called. */
	public long getIpCamStartTime() {
		return showStart;
	}

	public int getVideoCodecId(int avChannel) {
		SimDevice d = dev;
		return d != null && isChannelConnected(avChannel) ? d.videoCodec : 0;
	}

	public int getAudioOutputCodecId(int avChannel) {
		SimDevice d = dev;
		return d != null && isChannelConnected(avChannel) ? d.audioFormat : 0;
	}

	public int getAudioInputCodecId(int avChannel) {
		return audioInCodec;
	}

	/** The format the phone's voice is sent in. */
	public void setAudioInputCodecId(int avChannel, int codecId) {
		audioInCodec = codecId;
	}

	/** Reports on retStartListen whether the camera's sound comes. */
	public void startListening(int avChannel, boolean playAudio) {
		later(() -> {
			listening = isChannelConnected(avChannel);
			fire(l -> l.retStartListen(this, avChannel, listening));
		});
	}

	public void stopListening(int avChannel) {
		listening = false;
	}

	/** Reports on retStartChannel: the channel, -1 without a connection, -99 when the camera lacks the input format. */
	public void startSpeaking(int avChannel) {
		later(() -> {
			SimDevice d = dev;
			int ret = d == null || !isChannelConnected(avChannel) ? -1 : audioInCodec != d.audioFormat ? -99 : avChannel;
			speaking = ret >= 0;
			fire(l -> l.retStartChannel(this, avChannel, ret));
		});
	}

	public void stopSpeaking(int avChannel) {
		speaking = false;
	}

	/** Writes the shown stream to path as JPEG frames (Motion JPEG) until stopRecording. */
	public synchronized boolean startRecording(String path, boolean withAudio) {
		if (recorder != null || shows.isEmpty()) {
			return false;
		}
		try {
			recorder = new BufferedOutputStream(new FileOutputStream(path));
		} catch (IOException e) {
			Log.w(TAG, "cannot record to " + path, e);
			return false;
		}
		recordChannel = shows.containsKey(playChannel) ? playChannel : shows.keySet().iterator().next();
		return true;
	}

	public synchronized boolean stopRecording() {
		if (recorder == null) {
			return false;
		}
		try {
			recorder.close();
		} catch (IOException e) {
			Log.w(TAG, "recording not closed", e);
		}
		recorder = null;
		thumbnail = null;
		return true;
	}

	/** The recording's first frame is also written as a PNG beside it (same name, .png). */
	public synchronized void setThumbnailPath(String videoPath, Context context) {
		int dot = videoPath.lastIndexOf('.');
		thumbnail = (dot > 0 ? videoPath.substring(0, dot) : videoPath) + ".png";
	}

	private synchronized void record(int ch, Bitmap bmp, byte[] jpeg) {
		if (recorder == null || ch != recordChannel) {
			return;
		}
		try {
			recorder.write(jpeg);
			if (thumbnail != null) {
				try (OutputStream o = new FileOutputStream(thumbnail)) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
				}
				thumbnail = null;
			}
		} catch (IOException e) {
			Log.w(TAG, "recording stopped", e);
			stopRecording();
		}
	}

	/** Writes the channel's current picture to path as PNG, then calls OnSnapshotComplete. */
	public void setSnapshot(Context context, int avChannel, String path) {
		SimDevice d = dev;
		SimDevice.Rec r = playRec;
		if (d == null || !shows.containsKey(avChannel)) {
			return;
		}
		boolean playback = avChannel == playChannel && r != null;
		Bitmap bmp = d.draw(playback ? r.t0 + playAt : d.now(), playback);
		later(() -> {
			try (OutputStream o = new FileOutputStream(path)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
			} catch (IOException e) {
				Log.w(TAG, "snapshot not written to " + path, e);
				return;
			}
			CameraListener l = cameraListener;
			if (l != null) {
				l.OnSnapshotComplete();
			}
		});
	}
}
