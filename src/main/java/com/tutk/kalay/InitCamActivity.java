package com.tutk.kalay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.baidu.push.BaiduPush;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.kalay.camera.MyCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the camera list screen. Holds the app's cameras: CameraList.get(i) is the camera of the
 * stored device DeviceList.get(i). onCreate fills both lists from the database (table device).
 */
public abstract class InitCamActivity extends Activity implements IRegisterIOTCListener {

	private static final String TAG = "InitCamActivity";

	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	/** Cleared when a new Wi-Fi network is sent to a camera. */
	public static boolean noResetWiFi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCameraList();
	}

	/**
	 * Lists every stored device in the order it was added, each with its camera. A device already
	 * in the lists keeps its camera (and its connection), so the lists never hold a UID twice.
	 */
	private void initCameraList() {
		List<DeviceInfo> rows = DbHelperUtil.getInstance().findAll(DeviceInfo.class);
		List<MyCamera> cameras = new ArrayList<MyCamera>();
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		if (rows != null) {
			for (DeviceInfo row : rows) {
				int i = indexOfUID(row.getDev_uid());
				if (i >= 0) {
					cameras.add(CameraList.get(i));
					devices.add(DeviceList.get(i));
					continue;
				}
				MyCamera camera = new MyCamera(row.getDev_nickname(), row.getDev_uid(), row.getView_acc(), row.getView_pwd());
				camera.LastAudioMode = 1;
				row.UUID = camera.getUUID();
				cameras.add(camera);
				devices.add(row);
			}
		}
		CameraList.clear();
		CameraList.addAll(cameras);
		DeviceList.clear();
		DeviceList.addAll(devices);
		Log.i(TAG, "devices in the database: " + DeviceList.size());
	}

	private static int indexOfUID(String uid) {
		for (int i = 0; i < DeviceList.size() && i < CameraList.size(); i++) {
			if (DeviceList.get(i).getDev_uid().equalsIgnoreCase(uid)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * After a push bind: maps every stored camera on the push server, so its alerts reach this
	 * phone.
	 */
	public static void checkMappingList(Context context) {
		List<DeviceInfo> rows = DbHelperUtil.getInstance().findAll(DeviceInfo.class);
		if (rows == null) {
			return;
		}
		for (DeviceInfo row : rows) {
			BaiduPush.mapping(context, row.getDev_uid());
		}
	}

	/**
	 * The text for a camera event type. Type 0 is every event when searching, and a full-time
	 * recording in a list of events; an unknown type gives "".
	 */
	public static String getEventType(Context context, int eventType, boolean isSearch) {
		int resId;
		switch (eventType) {
		case 0:
			resId = isSearch ? R.string.evttype_all : R.string.evttype_fulltime_recording;
			break;
		case 1:
			resId = R.string.evttype_motion_detection;
			break;
		case 2:
			resId = R.string.evttype_video_lost;
			break;
		case 3:
			resId = R.string.evttype_io_alarm;
			break;
		case 4:
			resId = R.string.evttype_motion_pass;
			break;
		case 5:
			resId = R.string.evttype_video_resume;
			break;
		case 6:
			resId = R.string.evttype_io_alarm_pass;
			break;
		case 16:
			resId = R.string.evttype_expt_reboot;
			break;
		case 17:
			resId = R.string.evttype_sd_fault;
			break;
		case 18:
			resId = R.string.evttype_fulltime_recording;
			break;
		case 19:
			resId = R.string.evttype_pir;
			break;
		default:
			return "";
		}
		return context.getText(resId).toString();
	}

	/** Stores a snapshot the camera hands over (path ends with '/'). */
	public abstract void saveMyBitmap(String filepath, String filename, byte[] bis);

	// The list shows no video and no talk channel, and keeps no debug data.

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {
	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data) {
	}
}
