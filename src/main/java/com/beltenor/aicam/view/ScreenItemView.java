/*
 * Runs one camera's live-view screen as a fragment. It takes its camera and device record from two
 * shared lists, using a number parsed from the fragment tag, connects the session, and attaches a
 * software or a hardware decoding monitor to the selected channel. Camera-library callbacks arrive
 * on other threads and are mostly turned into Messages for handler, which updates status,
 * statistics, talk results and command replies on the main thread. Portrait and landscape layouts
 * share the flags mIsListening, mIsSpeaking and mIsRecording, which each layout setup re-applies
 * to its fresh views. onPause stops the stream and saves a thumbnail, and onResume re-registers
 * and can restart it.
 */
package com.beltenor.aicam.view;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.EventListActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.kalay.Custom_OkPW_Dialog;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.EditDeviceActivity;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.Util;
import com.tutk.kalay.camera.MyCamera;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Implements the camera, decoder, monitor-click, snapshot and password-dialog listener interfaces
 * itself, so this one instance is what gets registered with the camera, both monitors and
 * Custom_OkPW_Dialog.
 */
public class ScreenItemView extends Fragment implements IRegisterIOTCListener,
		MediaCodecListener, MonitorClickListener, CameraListener, Custom_OkPW_Dialog.DialogListener {

	private static final String TAG = "ScreenItemView";
	
	/**
	 * msg.what code that retStartChannel posts to handler. It sits beside 96, 98 and 99, apart
	 * from the session and channel codes 1 to 8 and the command types that share the same switch.
	 */
	private static final int START_CHANNEL_RET = 97;

	private static final int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;
	private static final int PRESET_FIRST = 1;
	private static final int PRESET_SECOND = 2;
	private static final int PRESET_THIRD = 3;
	private static final int PRESET_FOURTH = 4;
	/**
	 * Stream quality levels. The quality buttons send only highest (1), medium (3) and lowest (5),
	 * and setQuality_btn highlights only those three.
	 */
	private static final int LEVEL_HIGHEST = 1;
	private static final int LEVEL_HIGH = 2;
	private static final int LEVEL_MEDIUM = 3;
	private static final int LEVEL_LOW = 4;
	private static final int LEVEL_LOWEST = 5;
	/**
	 * Private msg.what codes for handler: 96 rereads the debug fields, 98 reports a scanned
	 * snapshot, and 99 refreshes the stream statistics panel.
	 */
	private static final int STS_CHANGE_DEBUGINFO = 96;
	private static final int STS_SNAPSHOT_SCANED = 98;
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	
	// Rending type
	enum FrameMode {PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR};

	/**
	 * Set to the host activity in onCreate. It is used for toasts, snapshots and recording
	 * thumbnails, including from the recording worker thread.
	 */
	private Context mContext;

	// 图像宽度
	private int mVideoWidth;
	// 图像高度
	private int mVideoHeight;
	// video默认宽度
	private int mMiniVideoWidth;
	// video默认高度
	private int mMiniVideoHeight;
	// 监视监视器高度
	private int mMiniMonitorHeight;
	/**
	 * All three hold this fragment, stored in onCreate so anonymous listeners and delayed
	 * Runnables can pass it on.
	 */
	private MonitorClickListener mMonitorClickListener;
	private CameraListener mCameraListener;
	private Custom_OkPW_Dialog.DialogListener mDialogListener;
	
	/**
	 * The view currently inside container. The landscape setup replaces it with a fresh landscape
	 * inflation, and the return to portrait puts getView() back.
	 */
	private View rootView;
	/**
	 * Kept from onCreateView so later orientation changes can inflate a layout and swap it into
	 * container themselves.
	 */
	private LayoutInflater inflater;
	private ViewGroup container;
	
	private String uidPwd = "";
	private String NickName = "";
	/**
	 * Shared camera object taken from InitCamActivity.CameraList by id. It stays null when the
	 * list is missing or id lies past its end.
	 */
	private MyCamera myCamera = null;
	private DeviceInfo mDevice = null;
	/**
	 * Only the monitor that matches DeviceInfoFragment.isRunSoft is bound and attached. Each field
	 * is looked up again whenever a layout is built in its mode.
	 */
	private IMonitor mSoftMonitor = null;
	private IMonitor mHardMonitor = null;
	private boolean mIsSetting = false;
	private int OriginallyChannelIndex = -1;

	/**
	 * 选中channel
	 */
	private int mSelectedChannel = 0;
	
	/**
	 * 视频帧数
	 */
	private int mVideoFPS = 0;
	
	/**
	 * 视频宽带
	 */
	private long mVideoBPS = 0;
	
	/**
	 * 在线人数
	 */
	private int mOnlineNm = 0;
	
	/**
	 * 收到的帧数
	 */
	private int mFrameCount = 0;
	
	/**
	 * 错误帧数
	 */
	private int mIncompleteFrameCount = 0;
	
	/**
	 * 收到的帧频率
	 */
	private int mRecvFPS = 0;
	
	/**
	 * 是否开启了listen
	 */
	private boolean mIsListening = false;
	
	/**
	 * 是否开启了speaking
	 */
	private boolean mIsSpeaking = false;
	
	/**
	 * 录像？
	 */
	private boolean mIsRecording = false;
	
	/**
	 * True while the quality menu (video_quality_Layout) is open. The QVGA button toggles it, and
	 * deinittipbar, OnClick and delayRunQVGA clear it.
	 */
	private boolean mIsClickQVGA = false;
	
	/**
	 * 等待说话
	 */
	private boolean mIsWaitSpeaking = false;
	/**
	 * Last quality level requested by a button or reported in reply 803. It stays -1 until then
	 * and is re-highlighted whenever a layout is built.
	 */
	private int quality_send_level = -1;
	private LinearLayout video_quality_Layout;
	private TextView tvRecording;
	private Button btnMAX;
	private Button btnMID;
	private Button btnMIN;
	private ImageButton button_eventlist;
	private ImageButton button_snapshot;
	private ImageButton button_QVGA;
	private ImageButton button_recording;
	private ImageButton btn_sound;
	private ImageButton btn_FullScreen;
	private ImageButton btn_FullScreen_Hard;
	private TextView btn_ConnectionStatus;
	private RelativeLayout layout_loading;
	private RelativeLayout rl_online;
	private ImageView item_first_image;
	private ImageView item_bg_image;
	private ImageView play_img;
	private ProgressBar s_progressBar;
	private ImageButton btn_speaker;
	private TextView recording_tip;
	private ProgressBar recodingprogressBar;
	/**
	 * Static, so it keeps the last .mp4 name built by getFileNameWithTime2 for every instance of
	 * this class.
	 */
	private static String filename;
	private LinearLayout layoutRecording;
	/**
	 * Created anew for each successful recording start in hWaitForRecording, and stopped through
	 * stopThread by deInitiRecord.
	 */
	private ThreadTimer mThreadShowRecodTime;
	
	/**
	 * UI状态
	 */
	private String mConnStatus = "";
	
	/**
	 * 截屏图片的位置
	 */
	private String mImgFilePath = null;
	
	/**
	 * 第一次进来初始化？
	 */
	private boolean mIsInit = false;
	
	/**
	 * 是否全屏
	 */
	private boolean isFulllScreen = false;
	
	/**
	 * 等待第一帧
	 */
	private boolean isWaitForFirstI = false;
	
	/**
	 * When true, initOnCreate calls connect even if the session already reports connected.
	 */
	private boolean isNeedRecon = false;
	
	private boolean isChecking = false;
	
	/**
	 * Set once the hardware decoder reports a nonzero width. From then on
	 * receiveFrameDataForMediaCodec stops counting toward the software fallback.
	 */
	private boolean isCheckHW = false;
	
	/**
	 * Whether the landscape toolbar and title bar are visible. OnClick toggles it, and the
	 * landscape setup and the opening quality menu reset it to hidden.
	 */
	private boolean isShowToolBar = false;
	
	private RelativeLayout mSoftMonitorLayout;
	private RelativeLayout mHardMonitorLayout;
	private RelativeLayout layoutTitleBar;
	
	/**
	 * 轉向狀態下，顯示的工具列
	 */
	private RelativeLayout toolbar_layout;
	

	private TextView txtCMD;
	private TextView txtSID;
	private TextView txtOnlineNumber;
	private TextView txtShowBPS;
	private TextView txtShowFPS;
	private TextView txtShowCMD;
	private TextView txtShowSID;
	private TextView txtShowOnlineNumber;
	private TextView txtCodec;
	private TextView txtPerformance;
	private TextView txtBitRate;
	private TextView txtFrameRate;
	private TextView txtResolution;
	private TextView txtResolution1;
	private TextView txtDispFrmPreSeco;
	private TextView txtRecvFrmPreSec;
	private TextView txtIncompleteFrameCount;
	private TextView txtFrameCount;
	private TextView txtConnectionMode;
	private TextView txtConnectionSlash;
	private TextView txtConnectionStatus;
	private TextView txtShowFrameRatio;
	private TextView txtFrameCountSlash;
	private TextView txtRecvFrmSlash;
	private TextView txtOnlineNumberSlash;
	private TextView txtQuality;
	private EditText txt_title_port;
	/**
	 * compressImage compares a bitmap's pixel count with 1280 * 720 = 921600 to decide whether to
	 * downsample.
	 */
	private final int THUMBNAIL_LIMIT_HEIGHT = 720;
	private final int THUMBNAIL_LIMIT_WIDTH = 1280;
	private final int ALET_TIME = 30 * 60 * 1000;
	private LinearLayout linPnlCameraInfo;
	/**
	 * Counts the I-frames for which the hardware decoder still reports zero width. Above 5,
	 * Unavailable is posted. Each hardware layout setup and each first I-frame under hardware
	 * decoding reset it.
	 */
	private int checkForHw = 0;
	
	/**
	 * Static, so it is shared by every ScreenItemView. When true, onResume and the connected
	 * status start streaming without waiting for a tap on the rl_online overlay.
	 */
	public static boolean isAutoRunLive = false;
	/**
	 * State of the password-change flow in clickyes: the old password read from the device record,
	 * the new password sent to the camera, and the UID slot.
	 */
	private String tmp_oldpw = "";
	private String tmp_newpw = "";
	private String tmp_UID = "";
	/**
	 * Set only after a set-password request is sent, so handler ignores reply 819 otherwise.
	 */
	private boolean isModifyPassword = false;
	/**
	 * Assigned only in reScaleMonitor, from the screen's aspect. Other methods read it to choose
	 * portrait or landscape drawables, and OnClick reads it to decide whether a tap toggles the
	 * toolbars.
	 */
	private FrameMode mFrameMode = FrameMode.PORTRAIT;
	private SharedPreferences mCodecSettings;
	/**
	 * The fragment tag with the letters a to d removed. initOnCreate parses it into id.
	 */
	private String tag;
	private String eventType = "";

	/**
	 * Runs after startRecording returned on its worker thread. On success (0) it swaps the
	 * progress bar for the recording bar and starts a fresh ThreadTimer; on failure (1) it puts
	 * the controls back to not recording.
	 */
	private Handler hWaitForRecording = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The spinner shown by the record button is hidden on both outcomes, so every
			// recording attempt ends its wait here.
			recodingprogressBar.setVisibility(View.GONE);
			if (msg.what != 0) {
				mIsRecording = false;
				button_recording.setBackgroundResource(mFrameMode == FrameMode.PORTRAIT
						? R.drawable.btn_recording_switch_start : R.drawable.btn_land_recording_switch_start);
				button_snapshot.setEnabled(true);
				button_QVGA.setEnabled(true);
				return;
			}
			layoutRecording.setVisibility(View.VISIBLE);
			mThreadShowRecodTime = new ThreadTimer();
			mThreadShowRecodTime.start();
		}
	};

	private String mDevUID,mDevUUID;
	
	/**
	 * A public no-argument constructor lets the framework re-create the fragment. All per-camera
	 * state comes later from its tag.
	 */
	public ScreenItemView() {
		super();
	}
	
	/**
	 * Runs before onCreateView, so mContext and the three listener fields are set before
	 * initOnCreate and the click handlers use them.
	 */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Debug_Log.i(TAG, "==== onCreate run ====");
	    mContext = getActivity();
    	mMonitorClickListener = this;
    	mCameraListener = this;
    	mDialogListener = this;
    }
	
	/**
	 * Inflates the portrait layout, then runs the whole setup through initOnCreate before
	 * returning the view: camera lookup, connection and view binding.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug_Log.i(TAG, "==== onCreateView ====");
		this.inflater = inflater;
	    this.container = container;
		// attachToRoot is false because the fragment manager adds the returned view. Later layout
		// swaps add their views to container directly.
		rootView = inflater.inflate(R.layout.screenitem_portrait, container, false);
		initOnCreate();
	    return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Debug_Log.i(TAG, "==== onActivityCreated ====");
	}
	
	@Override
	public void onStart() {
		Debug_Log.i(TAG, "==== onStart====");
		super.onStart();
	}
	
	private void initOnCreate() {
	    mIsInit = true;
		tag = getTag();
		// Example: a tag of "b2" becomes "2" after the four replace calls, so id is 2 and the
		// third entries of both lists are used. Any character other than the letters a to d and
		// digits makes parseInt throw NumberFormatException.
		tag = tag.replace("a", "");
		tag = tag.replace("b", "");
		tag = tag.replace("c", "");
		tag = tag.replace("d", "");
		id = Integer.parseInt(tag);
		Debug_Log.i(TAG, "|||||||||||||||||||" + id);
		
		// Returns before any view is bound if the camera list is missing or too short. DeviceList
		// is then indexed with the same id without its own bound check.
		if (InitCamActivity.CameraList == null || id > InitCamActivity.CameraList.size() - 1) {
			return;
		}
		
		// Camera and device record are paired by position, so CameraList and DeviceList must hold
		// the devices in the same order.
		myCamera = InitCamActivity.CameraList.get(id);
		mDevice = DeviceInfoFragment.DeviceList.get(id);
		mDevUID = mDevice.getDev_uid();
		mDevUUID = mDevice.UUID;
		uidPwd = mDevice.getView_pwd();
		mConnStatus = mDevice.Status;
		mSelectedChannel = mDevice.getCamera_channel();
		OriginallyChannelIndex = mDevice.getCamera_channel();
		eventType = "";
		Debug_Log.i(TAG, "eventType = " + eventType);
		myCamera.bIsInLive = true;
		myCamera.registerIOTCListener(this);
		
		// eventType has just been set to empty, so this chain takes the middle branch and
		// isNeedRecon stays false. The "2000" branch turns both audio flags on for dev type 1 and
		// otherwise forces a reconnect, and any other value forces a reconnect.
		if (eventType.equalsIgnoreCase("2000")) {
			if (mDevice.getDev_type() == 1) {
				mIsListening = true;
				mIsSpeaking = true;
			} else {
				reMoveDelayRunIframe();
				isNeedRecon = true;
			}
		} else if (eventType.equalsIgnoreCase("")) {
			isNeedRecon = false;
		} else {
			reMoveDelayRunIframe();
			isNeedRecon = true;
		}
		
		if (myCamera != null) {
			Debug_Log.i(TAG, "==== myCamera != null ====");
			myCamera.registerIOTCListener(this);
			myCamera.removeAllCmd(mSelectedChannel);
			// Connects when the session is down, a reconnect is forced, or the device record
			// carries an empty status string. A null status does not match "" here.
			if (!myCamera.isSessionConnected() || isNeedRecon
					|| "".equals(mConnStatus)) {
				Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
				myCamera.connect(mDevUID);
			}
			initAudioFormat();
		}
		
		// Activity.runOnUiThread runs the action at once when it is already on the main thread, as
		// lifecycle calls are. So the views are bound before onCreateView returns.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
			}
		});
	}
	
	/**
	 * Pushes the audio codec stored in the device record to the camera for the selected channel,
	 * and only when the two differ. It is called at setup, on channel connect (code 2) and after
	 * reply 811 updates the record.
	 */
	private void initAudioFormat() {
		if (mDevice.getAudioformat() != myCamera
				.getAudioInputCodecId(mSelectedChannel)) {
			Debug_Log.i(TAG, "==== initAudioFormat ====  myCamera.getAudioInputCodecId = " + myCamera.getAudioInputCodecId(mSelectedChannel) + " AudioFormat = " + mDevice.getAudioformat());
			myCamera.setAudioInputCodecId(mSelectedChannel,
					mDevice.getAudioformat());
		}
	}

	/**
	 * Writes arr unchanged to path + fileName. path must end with a separator because the two
	 * strings are concatenated, e.g. "/a/" + "b.png". mkdir creates only the last directory level,
	 * and every exception is printed and swallowed, so the caller gets no sign of failure.
	 */
	public void saveMyBitmap(String path, String fileName, byte[] arr) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			File _file = new File(path + fileName);
			if (!_file.exists()) {
				_file.createNewFile();
			}
			fos = new FileOutputStream(_file);
			fos.write(arr);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//判断是否可以开始直播界面，然后取消进度条，隐藏了转向按钮；使可以允许点击；
	public void initLiveUI() {
		// The body runs once per stream start. isWaitForFirstI gates it, and only deinitLiveUI
		// clears it again. Decoder threads call this, so view changes go through runOnUiThread,
		// and two queries follow: audio output format on channel 0 and stream quality on the
		// device's channel.
		if (isWaitForFirstI == false) {
			isWaitForFirstI = true;
			// Under hardware decoding, the fallback counter restarts at every first frame.
			if (!DeviceInfoFragment.isRunSoft)
				checkForHw = 0;
			isAutoRunLive = false;
			// Cancels the frame timeout in delayRunIframe, whose run would otherwise close the
			// activity through quit.
			reMoveDelayRunIframe();
			reMoveprogress();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rl_online.setVisibility(View.GONE);
					button_recording.setEnabled(true);
					btn_sound.setEnabled(true);
					btn_speaker.setEnabled(true);
					button_snapshot.setEnabled(true);
					button_QVGA.setEnabled(true);
					button_eventlist.setEnabled(true);
				}
			});
			myCamera.commandGetAudioOutFormatWithChannel(0);
			myCamera.commandGetQVGAWithChannel(mDevice.getCamera_channel());
		}
	}

	/**
	 * Resets the screen to idle on the UI thread: controls disabled, overlay shown, and every
	 * audio, record and menu flag cleared. Because isWaitForFirstI is cleared too, the next
	 * I-frame runs initLiveUI's body again. Handler cases 1 to 8 and onResume call it.
	 */
	public void deinitLiveUI() {
		Debug_Log.i(TAG, "==== deinitLiveUI ====");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isWaitForFirstI == true) {
					isAutoRunLive = false;
					isWaitForFirstI = false;
				}
				reMoveprogress();
				recodingprogressBar.setVisibility(View.GONE);
				if (mFrameMode != FrameMode.PORTRAIT) {
					btn_sound.setBackgroundResource(R.drawable.btn_land_sound_switch);
					btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
					button_snapshot.setBackgroundResource(R.drawable.btn_land_snapshot_off_switch);
					button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
				} else {
					btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
					btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
					button_snapshot.setBackgroundResource(R.drawable.btn_snapshot_off_switch);
					button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
				}
				// Must run before mIsRecording is cleared below, because deInitiRecord does
				// nothing unless that flag is still true.
				deInitiRecord();
				button_recording.setEnabled(false);
				btn_sound.setEnabled(false);
				btn_speaker.setEnabled(false);
				button_snapshot.setEnabled(false);
				button_QVGA.setEnabled(false);
				btn_FullScreen_Hard.setEnabled(false);
				button_eventlist.setEnabled(false);
				mIsListening = false;
				mIsSpeaking = false;
				mIsRecording = false;
				mIsClickQVGA = false;
				mIsWaitSpeaking = false;
				rl_online.setVisibility(View.VISIBLE);
			}
		});

	}

	public void setLiveBgUI(String ConnStatus) {
		Debug_Log.i(TAG, "==== setLiveBgUI ====");
		// Picks the overlay by comparing ConnStatus with the localized status strings, so callers
		// must pass one of those exact strings. Anything unmatched, such as the disconnect text,
		// gets the refresh icon. null changes nothing.
		if (ConnStatus != null) {
			if (getText(R.string.connstus_connecting).toString()
					.equals(ConnStatus)) {
				s_progressBar.setVisibility(View.VISIBLE);
				rl_online.setVisibility(View.VISIBLE);
				play_img.setVisibility(View.GONE);
			} else if (getText(R.string.connstus_connected).toString()
					.equals(ConnStatus)) {
				button_eventlist.setEnabled(true);
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				play_img.setImageResource(R.drawable.btn_play_n);
				play_img.setVisibility(View.VISIBLE);
				// Shows the thumbnail that onPause saved for this device as the still picture. If
				// the file is missing or does not decode, the plain background is shown and
				// isGetSnapshot is cleared.
				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Thumbnail/" + mDevice.getDev_uid() + "/Snapshot/Snapshot.png");
				if (file.exists() == true) {
					Bitmap bitmap = BitmapFactory.decodeFile(file
							.getAbsolutePath());
					if (bitmap != null) {
						mDevice.isGetSnapshot = true;
						item_first_image.setImageBitmap(bitmap);
						item_first_image.setVisibility(View.VISIBLE);
						item_bg_image.setVisibility(View.GONE);
						Debug_Log.i(TAG, "==== imageView.setImageBitmap(bitmap); ====");
					} else {
						mDevice.isGetSnapshot = false;
						item_first_image.setVisibility(View.GONE);
						item_bg_image.setVisibility(View.VISIBLE);
					}
				} else {
					mDevice.isGetSnapshot = false;
					item_first_image.setVisibility(View.GONE);
					item_bg_image.setVisibility(View.VISIBLE);
				}
			} else if (getText(R.string.connstus_wrong_password).toString()
					.equals(ConnStatus)) {
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				item_first_image.setVisibility(View.GONE);
				item_bg_image.setVisibility(View.VISIBLE);
				play_img.setImageResource(R.drawable.btn_add_device_unknow);
				play_img.setVisibility(View.VISIBLE);
			} else {
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				item_first_image.setVisibility(View.GONE);
				item_bg_image.setVisibility(View.VISIBLE);
				play_img.setImageResource(R.drawable.btn_add_device_refresh);
				play_img.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Software-decoder callback for each decoded bitmap. Frames from other cameras or channels are
	 * ignored. Any size change, including the first frame because the stored size starts at 0,
	 * calls initLiveUI and rescales the surface.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe) {
		if (myCamera == camera && avChannel == mSelectedChannel){
			if(isIframe)
				initLiveUI();
			if (bmp.getWidth() != mVideoWidth
					|| bmp.getHeight() != mVideoHeight) {
				initLiveUI();
				mVideoWidth = bmp.getWidth();
				mVideoHeight = bmp.getHeight();
				reScaleMonitor();
				Debug_Log.i(TAG, "==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ====" + " mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight);
			}
		}
	}

	/**
	 * Hardware-decoder callback for each frame. The size is read back from the MediaCodecMonitor,
	 * not from the frame bytes, and it also drives the automatic fallback to software decoding.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] frame, int frameSize, 
			int frameNo, byte[] frameInfo, boolean isIframe, int codecId) {
		Debug_Log.i(TAG, "==== receiveFrameDataForMediaCodec ====" + " mVideoWidth = " + mVideoWidth );
		// Acts only when the hardware monitor's class is exactly MediaCodecMonitor; a subclass
		// would not match equals.
		if(mHardMonitor != null && mHardMonitor.getClass().equals(MediaCodecMonitor.class)){
			if (mVideoWidth != ((MediaCodecMonitor)mHardMonitor).getVideoWidth()
					|| mVideoHeight != ((MediaCodecMonitor)mHardMonitor).getVideoHeight()) {
				initLiveUI();
				mVideoWidth = ((MediaCodecMonitor)mHardMonitor).getVideoWidth();
				mVideoHeight = ((MediaCodecMonitor)mHardMonitor).getVideoHeight();
				reScaleMonitor();
			}
			// The full-screen button is enabled only once the decoder reports a width; until then
			// it stays disabled.
			if(mVideoWidth == 0 || mVideoWidth == 0){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btn_FullScreen_Hard.setEnabled(false);
					}
				});
			}else{
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btn_FullScreen_Hard.setEnabled(true);
					}
				});
			}
			
			// isWaitForFirstI is first set by the initLiveUI call at the end of this method, so
			// counting starts with the second I-frame. Once six zero-width I-frames have been
			// counted, checkForHw is 6, and every later zero-width frame, I-frame or not, posts
			// Unavailable. Only the first post acts, because Unavailable sets isRunSoft.
			if(isWaitForFirstI && !isCheckHW){
				if(mVideoWidth == 0 || mVideoWidth == 0){
					if(checkForHw>5){
						Debug_Log.i(TAG, "==== checkForHw >5 Run ====");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Unavailable();
							}
						});
					}
					if(isIframe){
						checkForHw++;
					}
				}else{
					isCheckHW = true;
					checkForHw =0;
				}
			}
			
			if(isIframe)
				initLiveUI();
		}
	}

	/**
	 * Keeps the latest statistics for handler's code 99, which reads them on the main thread.
	 * mRecvFPS is the difference between two reported frame counts, e.g. 300 then 325 gives 25.
	 * That equals frames per second only when reports arrive once a second.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		if(myCamera == camera && avChannel == mSelectedChannel){
			mRecvFPS = frameCount - mFrameCount;
			mVideoFPS = frameRate;
			mVideoBPS = bitRate;
			mOnlineNm = onlineNm;
			mFrameCount = frameCount;
			mIncompleteFrameCount = incompleteFrameCount;
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);
			Debug_Log.i(TAG, "==== receiveFrameInfo ===="
					+ " mVideoWidth = " + mVideoWidth + " mVideoHeight = "
					+ mVideoHeight + " frameRate = " + frameRate + " mVideoBPS = "
					+ mVideoBPS + " mRecvFPS = " + mRecvFPS);
		}
	}

	/**
	 * Forwards the session status code itself as msg.what, so handler's cases 1 to 8 receive these
	 * codes. The bundle is empty, so avChannel reads as 0 there, and case 2 matches only when
	 * channel 0 is selected.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Debug_Log.i(TAG, "==== receiveSessionInfo ====" + " stat = " + resultCode);
   		if(myCamera == camera){
   			Bundle bundle = new Bundle();
    		Message msg = handler.obtainMessage();
    		msg.what = resultCode;
    		msg.setData(bundle);
    		handler.sendMessage(msg);	
   		}
	}

	/**
	 * Channel status codes share the same what values as session codes. avChannel is added so case
	 * 2 can check that the reply is for the selected channel.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, final int resultCode) {
		Debug_Log.i(TAG, "==== receiveChannelInfo ====" + " chanel = " + avChannel);
		if(camera == myCamera && avChannel == mSelectedChannel){
    		Bundle bundle = new Bundle();
    		bundle.putInt("avChannel", avChannel);
    		Message msg = handler.obtainMessage();
    		msg.what = resultCode;
    		msg.setData(bundle);
    		handler.sendMessage(msg);
		}
	}

	/**
	 * Command replies are forwarded with their type as msg.what and the raw payload.
	 * reMoveprogress runs first and hides the spinner only if the first I-frame has already
	 * arrived.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, final int avIOCtrlMsgType, byte[] data) {
		Debug_Log.i(TAG, "==== receiveIOCtrlData ====" + " type = " + avIOCtrlMsgType);
		if(myCamera == camera){
			reMoveprogress();
   			Bundle bundle = new Bundle();
    		bundle.putInt("avChannel", avChannel);
    		bundle.putByteArray("data", data);
    		Message msg = handler.obtainMessage();
    		msg.what = avIOCtrlMsgType;
    		msg.setData(bundle);
    		handler.sendMessage(msg);
		}
	}

	/**
	 * Result of starting the talk channel. handler treats a negative ret as failure, with -99
	 * given its own message.
	 */
	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {
		Debug_Log.i(TAG, "==== retStartChannel ====" + " ret = " + ret);
		if (myCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("ret", ret);
			Message msg = handler.obtainMessage();
			msg.what = START_CHANNEL_RET;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean isListening) {
			
	}

	public void retStartListen(Camera camera, int avChannel, boolean isListening) {

	}

	/**
	 * The three debug callbacks each post code 96, which rereads the camera's debug fields rather
	 * than using these arguments.
	 */
	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
		if(myCamera == camera){
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
		if(myCamera == camera){
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data) {
		if(myCamera == camera){
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Falls back from hardware to software decoding once. The static isRunSoft is set for every
	 * screen and stored as "unavailable" in CodecSettings, both monitors are detached, and after
	 * one second the stream is restarted and the current orientation's layout rebuilt in software
	 * mode. Later calls do nothing while the flag stays true.
	 */
	@Override
	public void Unavailable() {
		Debug_Log.i(TAG, "==== Unavailable() return ====" + " type = " + DeviceInfoFragment.isRunSoft);
		if (!DeviceInfoFragment.isRunSoft) {
			isAutoRunLive = true;
			DeviceInfoFragment.isRunSoft = true;
			mCodecSettings = getActivity()
					.getSharedPreferences("CodecSettings", Context.MODE_PRIVATE);
			if (null != mCodecSettings)
				mCodecSettings.edit()
						.putBoolean("unavailable", DeviceInfoFragment.isRunSoft)
						.commit();
			if (mSoftMonitor != null)
				mSoftMonitor.deattachCamera();
			if (mHardMonitor != null)
				mHardMonitor.deattachCamera();
			Configuration cfg = getResources().getConfiguration();
			if (cfg.orientation == cfg.ORIENTATION_PORTRAIT) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (myCamera != null) {
							myCamera.stopShow(mSelectedChannel);
							// The one-second gap between stopShow and startShow comes from a
							// delayed post on handler, so the UI thread is never put to sleep.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									myCamera.startShow(mSelectedChannel, true,
											DeviceInfoFragment.isRunSoft, false);
									setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
								}
							}, 1000);

						}
					}
				});
			} else if (cfg.orientation == cfg.ORIENTATION_LANDSCAPE) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (myCamera != null) {
							myCamera.stopShow(mSelectedChannel);
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									myCamera.startShow(mSelectedChannel, true,
											DeviceInfoFragment.isRunSoft, false);
									setupViewInLandscapeLayout(DeviceInfoFragment.isRunSoft);
								}
							}, 1000);

						}
					}
				});
			}
		}
	}

	/**
	 * The monitor reports it is ready, so the spinner is hidden, but reMoveprogress still does
	 * nothing before the first I-frame.
	 */
	@Override
	public void monitorIsReady() {
		reMoveprogress();
	}

	@Override
	public void zoomSurface(float scale) {

	}

	/**
	 * Monitor tap. In landscape it slides the toolbar and title bar in or out and always closes
	 * the quality menu. In portrait, mFrameMode is PORTRAIT and the tap does nothing.
	 */
	@Override
	public void OnClick() {
		if (mFrameMode != FrameMode.PORTRAIT) {
			if (isShowToolBar) {
				isShowToolBar = false;
				if (toolbar_layout != null) {
					toolbar_layout.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.bottombar_slide_hide));
					toolbar_layout.setVisibility(View.INVISIBLE);
				}
				if (layoutTitleBar != null) {
					layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.topbar_slide_hide));
					layoutTitleBar.setVisibility(View.GONE);
				}
			} else {
				isShowToolBar = true;
				if (toolbar_layout != null) {
					toolbar_layout.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.bottombar_slide_show));
					toolbar_layout.setVisibility(View.VISIBLE);
				}
				if (layoutTitleBar != null) {
					layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.topbar_slide_show));
					layoutTitleBar.setVisibility(View.VISIBLE);
				}
			}
			video_quality_Layout.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
			mIsClickQVGA = false;
		}
	}
	
	private void setupViewInLandscapeLayout(boolean runSoftwareDecode) {
		Debug_Log.i(TAG, "==== setupViewInLandscapeLayout run ====" + " type = " + DeviceInfoFragment.isRunSoft);
		// The landscape layout takes the place of the current one in the container.
		container.removeView(rootView);
		// Only the controls that the landscape layout has are rebound. rl_online, s_progressBar,
		// recodingprogressBar and btn_FullScreen_Hard keep pointing at the detached portrait
		// views.
		rootView = inflater.inflate(R.layout.live_view_landscape, container, false);
		container.addView(rootView);
		mSoftMonitorLayout = (RelativeLayout) rootView.findViewById(R.id.softMonitorLayout);
		mHardMonitorLayout = (RelativeLayout) rootView.findViewById(R.id.hardMonitorLayout);
		toolbar_layout = (RelativeLayout) rootView.findViewById(R.id.toolbar_layout);
		isShowToolBar = false;
		toolbar_layout.setVisibility(View.INVISIBLE);
		layoutTitleBar = (RelativeLayout) rootView.findViewById(R.id.layoutTitleBar);
		layoutTitleBar.setVisibility(View.GONE);
		btn_sound = (ImageButton) rootView.findViewById(R.id.btn_sound);
		btn_speaker = (ImageButton) rootView.findViewById(R.id.btn_speaker);
		button_recording = (ImageButton) rootView.findViewById(R.id.button_recording);
		button_snapshot = (ImageButton) rootView.findViewById(R.id.button_snapshot);
		button_QVGA = (ImageButton) rootView.findViewById(R.id.button_QVGA);
		video_quality_Layout = (LinearLayout) rootView.findViewById(R.id.video_quality_Layout);
		layoutRecording = (LinearLayout) rootView.findViewById(R.id.layoutRecording);
		btnMAX = (Button) rootView.findViewById(R.id.btnMAX);
		btnMID = (Button) rootView.findViewById(R.id.btnMID);
		btnMIN = (Button) rootView.findViewById(R.id.btnMIN);
		recording_tip = (TextView) rootView.findViewById(R.id.recording_tip);
		tvRecording = (TextView) rootView.findViewById(R.id.tvRecording);

		btn_sound.setOnClickListener(BtnLandClick);
		btn_speaker.setOnClickListener(BtnLandClick);
		button_recording.setOnClickListener(BtnLandClick);
		button_snapshot.setOnClickListener(BtnLandClick);
		button_QVGA.setOnClickListener(BtnLandClick);
		btnMAX.setOnClickListener(BtnLandClick);
		btnMID.setOnClickListener(BtnLandClick);
		btnMIN.setOnClickListener(BtnLandClick);
		// The new views start in their default look, so recording, talking, listening and quality
		// state are re-applied from the flags.
		if (mIsRecording) {
			layoutRecording.setVisibility(View.VISIBLE);
			button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
			button_snapshot.setEnabled(false);
			button_QVGA.setEnabled(false);
		}
		// Talking is restarted on the camera only if it is on and no longer waiting for
		// retStartChannel. A pending start keeps its own spinner.
		if (mIsSpeaking && !mIsWaitSpeaking) {
			if (myCamera != null) {
				myCamera.startSpeaking(mSelectedChannel);
				btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
			}
		} else {
			recodingprogressBar.setVisibility(View.GONE);
			btn_speaker.setBackgroundResource(R.drawable.btn_land_call_on_switch);
		}

		if (mIsListening) {
			if (myCamera != null) {
				myCamera.startListening(mSelectedChannel, mIsListening);
				btn_sound.setBackgroundResource(R.drawable.btn_lv_sound_s_h);
			}
		}

		if (quality_send_level != -1) {
			setQuality_btn(quality_send_level);
		}

		// Binds mHardMonitor to this layout's view and makes this fragment its MediaCodecListener,
		// so size reports and the fallback check resume under the new layout.
		if (!runSoftwareDecode) {
			checkForHw = 0;
			mHardMonitor = (IMonitor)rootView.findViewById(R.id.hardMonitor);
			mHardMonitor.SetOnMonitorClickListener(this);
			mHardMonitor.setMaxZoom(10.0f);
			mHardMonitor.enableDither(myCamera.mEnableDither);
			mHardMonitor.attachCamera(myCamera, mSelectedChannel);
			mSoftMonitorLayout.setVisibility(View.GONE);
			mHardMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitor.SetOnMonitorClickListener(this);
			mHardMonitor.setMediaCodecListener(this);
		} else {
			mSoftMonitor = (IMonitor) rootView.findViewById(R.id.softMonitor);
			mSoftMonitor.setMaxZoom(10.0f);
			mSoftMonitor.enableDither(myCamera.mEnableDither);
			mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);
			mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
			mSoftMonitor.SetOnMonitorClickListener(this);
			mSoftMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitorLayout.setVisibility(View.GONE);
		}
		
		// Rescaling also records the landscape mFrameMode that later drawable choices read, but
		// only once a video size is known.
		reScaleMonitor();
	}

	/**
	 * Binds every portrait view, wires BtnClick, shows mConnStatus on the status badge, and
	 * re-applies the audio, recording and quality flags before attaching the monitor for the
	 * chosen decoder. It runs at creation, on return to portrait and after a software fallback, so
	 * it must work when run again on the same views.
	 */
	private void setupViewInPortraitLayout(boolean runSoftwareDecode) {
		Debug_Log.i(TAG, "==== setupViewInPortraitLayout run ====" + " type = " + DeviceInfoFragment.isRunSoft);
		layout_loading = (RelativeLayout) rootView.findViewById(R.id.layout_loading);
		rl_online = (RelativeLayout) rootView.findViewById(R.id.rl_online);
		item_first_image = (ImageView) rootView.findViewById(R.id.item_first_image);
		item_bg_image = (ImageView) rootView.findViewById(R.id.item_bg_image);
		play_img = (ImageView) rootView.findViewById(R.id.play_img);
		// With isAutoRunLive the overlay is hidden up front, because the stream will start without
		// a tap.
		if (isAutoRunLive) {
			rl_online.setVisibility(View.GONE);
		} else {
			rl_online.setVisibility(View.VISIBLE);
		}
		s_progressBar = (ProgressBar) rootView.findViewById(R.id.s_progressBar);
		reMoveprogress();
		mIsSetting = true;

		mSoftMonitorLayout = (RelativeLayout) rootView.findViewById(R.id.softMonitorLayout);
		mHardMonitorLayout = (RelativeLayout) rootView.findViewById(R.id.hardMonitorLayout);

		recodingprogressBar = (ProgressBar)rootView.findViewById(R.id.recodingprogressBar);
		btn_sound = (ImageButton) rootView.findViewById(R.id.btn_sound);
		btn_speaker = (ImageButton) rootView.findViewById(R.id.btn_speaker);
		button_recording = (ImageButton) rootView.findViewById(R.id.button_recording);
		button_snapshot = (ImageButton) rootView.findViewById(R.id.button_snapshot);
		button_QVGA = (ImageButton) rootView.findViewById(R.id.button_QVGA);
		btn_FullScreen = (ImageButton) rootView.findViewById(R.id.btn_FullScreen);
		btn_FullScreen_Hard = (ImageButton) rootView.findViewById(R.id.btn_FullScreen_Hard);
		button_eventlist = (ImageButton) rootView.findViewById(R.id.btn_eventlist);
		rootView.findViewById(R.id.portrait_toolbar_layout).setVisibility(View.VISIBLE);
		video_quality_Layout = (LinearLayout) rootView.findViewById(R.id.video_quality_Layout);
		layoutRecording = (LinearLayout) rootView.findViewById(R.id.layoutRecording);
		btnMAX = (Button) rootView.findViewById(R.id.btnMAX);
		btnMID = (Button) rootView.findViewById(R.id.btnMID);
		btnMIN = (Button) rootView.findViewById(R.id.btnMIN);
		recording_tip = (TextView) rootView.findViewById(R.id.recording_tip);
		tvRecording = (TextView) rootView.findViewById(R.id.tvRecording);
		btn_ConnectionStatus = (TextView) rootView.findViewById(R.id.btn_ConnectionStatus);
		btn_ConnectionStatus.bringToFront();
		txtResolution = (TextView) rootView.findViewById(R.id.txtResolution);
		txtResolution1 = (TextView) rootView.findViewById(R.id.txtResolution1);

		linPnlCameraInfo = (LinearLayout) rootView.findViewById(R.id.pnlCameraInfo);
		linPnlCameraInfo.setVisibility(View.GONE);

		txtShowFPS = (TextView) rootView.findViewById(R.id.txtShowFPS);
		txtShowBPS = (TextView) rootView.findViewById(R.id.txtShowBPS);
		txtShowOnlineNumber = (TextView) rootView.findViewById(R.id.txtShowOnlineNumber);
		txtShowSID = (TextView) rootView.findViewById(R.id.txtShowSID);
		txtShowCMD = (TextView) rootView.findViewById(R.id.txtShowCMD);
		txtShowFrameRatio = (TextView) rootView.findViewById(R.id.txtShowFrameRatio);
		txtFrameCountSlash = (TextView) rootView.findViewById(R.id.txtFrameCountSlash);
		txtConnectionMode = (TextView) rootView.findViewById(R.id.txtConnectionMode);
		txtCodec = (TextView) rootView.findViewById(R.id.txtCodec);
		txtResolution = (TextView) rootView.findViewById(R.id.txtResolution);
		txtFrameRate = (TextView) rootView.findViewById(R.id.txtFrameRate);
		txtBitRate = (TextView) rootView.findViewById(R.id.txtBitRate);
		
		txtOnlineNumber = (TextView) rootView.findViewById(R.id.txtOnlineNumber);
		txtSID = (TextView) rootView.findViewById(R.id.txtSID);
		txtCMD = (TextView) rootView.findViewById(R.id.txtCMD);
		txtFrameCount = (TextView) rootView.findViewById(R.id.txtFrameCount);
		txtIncompleteFrameCount = (TextView) rootView.findViewById(R.id.txtIncompleteFrameCount);
		
		
		txtConnectionMode.setText("");
		// Controls start disabled until the first I-frame. When it has already arrived, as on
		// return from landscape, they keep the state initLiveUI gave them.
		if (isWaitForFirstI == false) {
			button_recording.setEnabled(false);
			btn_sound.setEnabled(false);
			btn_speaker.setEnabled(false);
			button_snapshot.setEnabled(false);
			button_QVGA.setEnabled(false);
			button_eventlist.setEnabled(false);
		}

		btn_sound.setOnClickListener(BtnClick);
		btn_speaker.setOnClickListener(BtnClick);
		button_recording.setOnClickListener(BtnClick);
		button_snapshot.setOnClickListener(BtnClick);
		button_QVGA.setOnClickListener(BtnClick);
		btn_FullScreen.setOnClickListener(BtnClick);
		btn_FullScreen_Hard.setOnClickListener(BtnClick);
		button_eventlist.setOnClickListener(BtnClick);
		btnMAX.setOnClickListener(BtnClick);
		btnMID.setOnClickListener(BtnClick);
		btnMIN.setOnClickListener(BtnClick);
		rl_online.setOnClickListener(BtnClick);

		// The badge colour follows the same status strings as setLiveBgUI. Any unmatched text gets
		// the connecting style.
		if (btn_ConnectionStatus != null) {
			if (getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
			} else if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
			} else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_wrongpw);
			} else {
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
			}
		}
		btn_ConnectionStatus.setText(mConnStatus);

		if (mIsRecording) {
			layoutRecording.setVisibility(View.VISIBLE);
			button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
			button_snapshot.setEnabled(false);
			button_QVGA.setEnabled(false);
		}

		if (mIsSpeaking && !mIsWaitSpeaking) {
			if (myCamera != null) {
				myCamera.startSpeaking(mSelectedChannel);
				btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
			}
		} else {
			recodingprogressBar.setVisibility(View.GONE);
			btn_speaker.setBackgroundResource(R.drawable.btn_call_on_switch);
		}

		if (mIsListening) {
			if (myCamera != null) {
				myCamera.startListening(mSelectedChannel, mIsListening);
				btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_h);
			}
		}

		if (quality_send_level != -1) {
			setQuality_btn(quality_send_level);
		}

		if (!runSoftwareDecode) {
			checkForHw = 0;
			mHardMonitor = (IMonitor)rootView.findViewById(R.id.hardMonitor);
			mHardMonitor.setMediaCodecListener(this);
			mHardMonitor.SetOnMonitorClickListener(this);
			mHardMonitor.setMaxZoom(10.0f);
			mHardMonitor.enableDither(myCamera.mEnableDither);
			mHardMonitor.attachCamera(myCamera, mSelectedChannel);
			mSoftMonitorLayout.setVisibility(View.GONE);
			mHardMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitor.cleanFrameQueue();
			
			// The surface takes the full screen width now. Its height must wait until the layout
			// has been measured, below.
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			final SurfaceView surfaceView = (SurfaceView) mHardMonitor;

			surfaceView.getLayoutParams().width = width;
			// wait until the monitor layout has been measured, then fit the surface to it
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Re-posts itself every 200 ms until the layout has a measured height.
					// Example: a 600 px tall layout sets mMiniMonitorHeight and the surface height
					// to 600, and reScaleMonitor later uses that value as the portrait height cap.
					if(mHardMonitorLayout.getMeasuredHeight() == 0){
						handler.postDelayed(this, 200);
					}else{
						mMiniMonitorHeight = mHardMonitorLayout.getMeasuredHeight();
						surfaceView.getLayoutParams().height = mHardMonitorLayout.getMeasuredHeight();
						mMiniVideoHeight = surfaceView.getLayoutParams().height;
						mMiniVideoWidth = surfaceView.getLayoutParams().width;
						surfaceView.setLayoutParams(surfaceView.getLayoutParams());
					}
				}
			});
			
		} else {
			mSoftMonitor = (IMonitor) rootView.findViewById(R.id.softMonitor);
			mSoftMonitor.SetOnMonitorClickListener(this);
			mSoftMonitor.setMaxZoom(10.0f);
			mSoftMonitor.enableDither(myCamera.mEnableDither);
			mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);
			mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
			mSoftMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitorLayout.setVisibility(View.GONE);
		}
		
		reScaleMonitor();
	}
	
	/**
	 * Sizes the active surface from the screen, not from the video's aspect. Example: on a
	 * 1080x1920 portrait screen with mMiniMonitorHeight 600, a 1920 px tall surface becomes
	 * 1080x600. In landscape the surface takes the whole screen. Nothing happens until a video
	 * size is known.
	 */
	private void reScaleMonitor() {
		if (mVideoHeight == 0 || mVideoWidth == 0) {
			return;
		}
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		SurfaceView surfaceView = null;

		if (DeviceInfoFragment.isRunSoft) {
			surfaceView = (SurfaceView) mSoftMonitor;
		} else {
			surfaceView = (SurfaceView) mHardMonitor;
		}
		
		// mHardMonitorLayout is checked even in software mode, as a sign that some layout has been
		// bound.
		if (surfaceView == null || mHardMonitorLayout == null)
			return;
		Debug_Log.i(TAG, "==== reScaleMonitor run ====" + " screenHeight = " + screenHeight + " screenWidth = " + screenWidth);
		if (screenHeight >= screenWidth) {
			mFrameMode = FrameMode.PORTRAIT;
			surfaceView.getLayoutParams().width = screenWidth;

			if (mMiniMonitorHeight < surfaceView.getLayoutParams().height) {
				Debug_Log.i(TAG, "==== mMiniMonitorHeight run ====" + " " + mMiniMonitorHeight );
				surfaceView.getLayoutParams().height = mMiniMonitorHeight;
			}
		} else {
			// Both landscape branches give the surface the whole screen. They differ only in the
			// recorded mode: COL_MAJOR when the surface was wider than the screen.
			if (surfaceView.getLayoutParams().width > screenWidth){
				mFrameMode = FrameMode.LANDSCAPE_COL_MAJOR;
				surfaceView.getLayoutParams().width = screenWidth;
				surfaceView.getLayoutParams().height = screenHeight;				
			} else {
				mFrameMode = FrameMode.LANDSCAPE_ROW_MAJOR;
				surfaceView.getLayoutParams().width = screenWidth;
				surfaceView.getLayoutParams().height = screenHeight;
			}
		}
		mMiniVideoHeight = surfaceView.getLayoutParams().height;
		mMiniVideoWidth = surfaceView.getLayoutParams().width;
		Debug_Log.i(TAG, "==== mMiniVideoHeight ====" + " " + mMiniVideoHeight + " ==== mMiniVideoWidth ====" + " " + mMiniVideoWidth + " mFrameMode = " + mFrameMode);
		final SurfaceView view1 = surfaceView;
		// Re-setting the same LayoutParams object triggers a new layout pass. It is posted because
		// decoder threads also call this method.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view1.setLayoutParams(view1.getLayoutParams());
			}
		});
	}
	
	/**
	 * True only when external storage is mounted; snapshots are skipped otherwise.
	 */
	private static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Re-encodes at JPEG quality 5 and decodes the result. Images above 921600 pixels are decoded
	 * at a quarter of each side, e.g. 1920x1080 becomes 480x270. On any exception the original
	 * bitmap is returned.
	 */
	private Bitmap compressImage(Bitmap image) {

		Bitmap tempBitmap = image;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 5, baos);
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());
			if (image.getWidth() * image.getHeight() > THUMBNAIL_LIMIT_HEIGHT
					* THUMBNAIL_LIMIT_WIDTH) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;
				tempBitmap = BitmapFactory.decodeStream(isBm, null, opts);
			} else {
				tempBitmap = BitmapFactory.decodeStream(isBm, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempBitmap;
	}

	/**
	 * Leaves the live screen. LastAudioMode records 1 if listening, 2 if talking without
	 * listening, or 0, then the host activity is finished.
	 */
	private void quit(int ret) {
		Debug_Log.i(TAG, "==== onKeyDown KEYCODE_BACK myCamera = " + myCamera );
		reMoveprogress();
		if (myCamera != null) {
			myCamera.bIsInLive = false;
			if(mIsListening) {
	            myCamera.LastAudioMode = 1;
	        } else if (mIsSpeaking){
	            myCamera.LastAudioMode = 2;
	        } else {
				myCamera.LastAudioMode = 0;
			} 
		}
		getActivity().finish();
	}

	/**
	 * Builds a name of the form yyyyMMdd_HHmmss.png from local time with zero padding, e.g. hour 9
	 * and minute 5 give "0905". The name stops at the second, so two calls within one second
	 * return the same name.
	 */
	private static String getFileNameWithTime() {// 得到当前时间的方法
		Calendar c = Calendar.getInstance();// 可以对每个时间域单独修改
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mDay = c.get(Calendar.DATE);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		int mMils = c.get(Calendar.MILLISECOND);
		StringBuffer sb = new StringBuffer();
		sb.append(mYear);
		if (mMonth < 10)
			sb.append('0');
		sb.append(mMonth);
		if (mDay < 10)
			sb.append('0');
		sb.append(mDay);
		sb.append('_');
		if (mHour < 10)
			sb.append('0');
		sb.append(mHour);
		if (mMinute < 10)
			sb.append('0');
		sb.append(mMinute);
		if (mSec < 10)
			sb.append('0');
		sb.append(mSec);
		sb.append(".png");
		return sb.toString();
	}
	/**
	 * Same pattern with .mp4, and it also stores the name in the static filename.
	 */
	private static String getFileNameWithTime2() {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mDay = c.get(Calendar.DATE);
		int mHour = c.get(Calendar.HOUR_OF_DAY);
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		int mMils = c.get(Calendar.MILLISECOND);
		StringBuffer sb = new StringBuffer();
		sb.append(mYear);
		if (mMonth < 10)
			sb.append('0');
		sb.append(mMonth);
		if (mDay < 10)
			sb.append('0');
		sb.append(mDay);
		sb.append('_');
		if (mHour < 10)
			sb.append('0');
		sb.append(mHour);
		if (mMinute < 10)
			sb.append('0');
		sb.append(mMinute);
		if (mSec < 10)
			sb.append('0');
		sb.append(mSec);
		sb.append(".mp4");
		filename = sb.toString();
		return sb.toString();
	}

	/**
	 * Sends the level as a stream request, then restarts the stream: stopShow on the UI thread,
	 * both monitors detached, and 500 ms later startShow and reattach in the current decoder mode.
	 * It returns at once while no video width is known.
	 */
	public void btn_change_quality(int level) {
		if(mVideoWidth == 0 && mVideoWidth == 0)
			return;
			
		if (myCamera != null) {
			myCamera.commandSetStreamReq(mSelectedChannel, (byte) level);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myCamera.stopShow(mSelectedChannel);
				}
			});
		}

		if (mSoftMonitor != null)
			mSoftMonitor.deattachCamera();
		if (mHardMonitor != null)
			mHardMonitor.deattachCamera();

		// Reattaches whichever monitor field matches isRunSoft when the delay ends, so a layout
		// setup must already have bound that field.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (DeviceInfoFragment.isRunSoft) {
					myCamera.startShow(mSelectedChannel, true,
							DeviceInfoFragment.isRunSoft, false);
					mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);
					mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
					mSoftMonitor.SetOnMonitorClickListener(mMonitorClickListener);
				} else {
					myCamera.startShow(mSelectedChannel, true,
							DeviceInfoFragment.isRunSoft, false);
					mHardMonitor.attachCamera(myCamera, mSelectedChannel);
					mHardMonitor.SetOnMonitorClickListener(mMonitorClickListener);
				}
			}
		}, 500);
	}

	/**
	 * Click handler for the landscape controls. It mirrors BtnClick with landscape drawables, adds
	 * the rename dialog, and also hides the toolbars when the quality menu opens.
	 */
	private View.OnClickListener BtnLandClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Renames the device. An empty name shows an error and leaves the dialog open. A name
			// equal to the current one, ignoring case, is not written. Any other name is saved
			// through DbHelperUtil.
			case R.id.tvTitle: {
				if (mDevice == null)
					return;

				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(getActivity(), R.style.HoloAlertDialog));
				final AlertDialog dlg = builder.create();
				dlg.setIcon(android.R.drawable.ic_menu_more);

				LayoutInflater inflater = dlg.getLayoutInflater();
				View view = inflater.inflate(R.layout.modify_dev_name, null);
				dlg.setView(view);

				TextView title = (TextView) view.findViewById(R.id.txt_titiletip);
				title.setText(getText(R.string.txtName));

				final EditText edtDevName = (EditText) view.findViewById(R.id.edtText);
				Button btnOK = (Button) view.findViewById(R.id.btnOK);
				Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String newDevName = edtDevName.getText().toString();
						
						if (newDevName.length() == 0) {
							Custom_Ok_Dialog dlg1 = new Custom_Ok_Dialog(
									getActivity(),
									getText(R.string.tips_all_field_can_not_empty)
											.toString(),
									getText(R.string.ok).toString());
							dlg1.setCanceledOnTouchOutside(true);
							Window window = dlg1.getWindow();
							window.setWindowAnimations(R.style.setting_dailog_animstyle);
							dlg1.show();
							if (!edtDevName.isFocused()) {
								edtDevName.requestFocus();
								dlg1.dismiss();
							}
							return;
						}

						if (!newDevName.equalsIgnoreCase(mDevice.getDev_nickname())) {
							mDevice.setDev_nickname(newDevName);
							DbHelperUtil.getInstance().update(mDevice);
						}
						dlg.dismiss();
					}
				});

				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

				dlg.show();

			}
				break;
			case R.id.btn_sound:
				deinittipbar();
				// The button is disabled for 500 ms so repeated taps cannot start and stop
				// listening in quick succession.
				btn_sound.setEnabled(false);
				// For dev type 0, listening and talking exclude each other, so switching listening
				// on or off also stops talking.
				if (mIsListening) {
					myCamera.stopListening(mSelectedChannel);
					mIsListening = false;
					if(mDevice.getDev_type() == 0){
						myCamera.stopSpeaking(mSelectedChannel);
						mIsSpeaking = false;
					}
					btn_sound
							.setBackgroundResource((R.drawable.btn_land_sound_switch));
				} else {
					if(mDevice.getDev_type() == 0){
						mIsSpeaking = false;
						myCamera.stopSpeaking(mSelectedChannel);
						btn_speaker
								.setBackgroundResource((R.drawable.btn_land_call_on_switch));
					}
					mIsListening = true;
					myCamera.startListening(mSelectedChannel, mIsListening);
					btn_sound
							.setBackgroundResource((R.drawable.btn_lv_sound_s_h));
				}
				handler.postDelayed(new Runnable() { // re-enable the button after 0.5 sec
							@Override
							public void run() {
								btn_sound.setEnabled(true);
							}
						}, 500);

				break;

			case R.id.button_recording:

				deinittipbar();
				if (mIsRecording) {
					deInitiRecord();
				} else {
					// getAvailaleSize gives megabytes, or -1 below API 18, and -1 also fails this
					// 300 MB check, so recording is refused there.
					if (getAvailaleSize() > 300) {
                        recodingprogressBar.setVisibility(View.VISIBLE);
						// Recording proceeds only for two video codec ids. Any other id hides the
						// spinner and shows recording_tips_format.
						if (myCamera.getVideoCodecId(mSelectedChannel) == 78
								|| myCamera.getVideoCodecId(mSelectedChannel) == 80) {
							button_snapshot.setEnabled(false);
							button_QVGA.setEnabled(false);
							mIsRecording = true;
							myCamera.startListening(mSelectedChannel,
									mIsListening);
							button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
							// Record, the device UID and CHn are created one level at a time.
							// Channel 0 gives .../Record/<uid>/CH1/<time>.mp4. A failed mkdir is
							// ignored here.
							File rootFolder = new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/Record/");
							File uidFolder = new File(
									rootFolder.getAbsolutePath() + File.separator
											+ mDevUID);
							File targetFolder = new File(
									uidFolder.getAbsolutePath() + File.separator
											+ "CH" + (mSelectedChannel + 1));
							if (!rootFolder.exists()) {
								try {
									rootFolder.mkdir();
								} catch (SecurityException e) {

								}
							}
							if (!uidFolder.exists()) {
								try {
									uidFolder.mkdir();
								} catch (SecurityException e) {

								}
							}
							if (!targetFolder.exists()) {
								try {
									targetFolder.mkdir();
								} catch (SecurityException e) {

								}
							}
							String file = getFileNameWithTime2();
							final String videoPath = targetFolder.getAbsolutePath() + File.separator + file;
							// The thumbnail path is the video path with "mp4" replaced by "png".
							// The time-based name has only digits and '_' before the extension, so
							// only the extension changes.
							mImgFilePath = targetFolder.getAbsolutePath() + File.separator + file.replace("mp4", "png");
							// startRecording runs off the UI thread. Only on success is the camera
							// listener cleared and hWaitForRecording told to show the timer; on
							// failure it is told to undo the start. mIsRecording is already true
							// before this thread runs.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if(myCamera!=null && myCamera.startRecording(videoPath, true)){
										myCamera.SetCameraListener(null);
										myCamera.setThumbnailPath(videoPath,mContext);
										hWaitForRecording.sendEmptyMessage(0);
									} else {
										hWaitForRecording.sendEmptyMessage(1);
									}
								}
							}).start();
						} else {
                            recodingprogressBar.setVisibility(View.GONE);
							Toast.makeText(
									mContext,
									R.string.recording_tips_format,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								mContext,
								R.string.recording_tips_size,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			// Without mounted storage nothing happens. Recording sets the camera listener to null,
			// so each snapshot sets this fragment again before setSnapshot, and OnSnapshotComplete
			// can then reach it.
			case R.id.button_snapshot:
				deinittipbar();
				if (isSDCardValid()) {
					File rootFolder = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/Snapshot/");
					File uidFolder = new File(rootFolder.getAbsolutePath()
							+ File.separator + mDevUID);
					File targetFolder = new File(uidFolder.getAbsolutePath()
							+ File.separator + "CH"
							+ (mSelectedChannel + 1));
					if (!rootFolder.exists()) {
						try {
							rootFolder.mkdir();
						} catch (SecurityException e) {

						}
					}
					if (!uidFolder.exists()) {
						try {
							uidFolder.mkdir();
						} catch (SecurityException e) {

						}
					}
					if (!targetFolder.exists()) {
						try {
							targetFolder.mkdir();
						} catch (SecurityException e) {

						}
					}
					mImgFilePath = targetFolder.getAbsolutePath()
							+ File.separator + getFileNameWithTime();
					if(myCamera != null){
						myCamera.SetCameraListener(mCameraListener);
					    myCamera.setSnapshot(mContext, mSelectedChannel, mImgFilePath);
					}
				}
				break;
			// Starting to talk has two phases. mIsWaitSpeaking stays true and the spinner shows
			// until retStartChannel reports through START_CHANNEL_RET, which also re-enables the
			// button. Stopping is immediate. For dev type 0, talking turns listening off.
			case R.id.btn_speaker:
				deinittipbar();
				btn_speaker.setEnabled(false);
				if (mIsSpeaking) {
					recodingprogressBar.setVisibility(View.GONE);

					if (mDevice.getDev_type() == 0) {
						mIsListening = false;
						myCamera.stopListening(mSelectedChannel);
					}

					mIsSpeaking = false;
					mIsWaitSpeaking = false;
					myCamera.stopSpeaking(mSelectedChannel);
					btn_speaker
							.setBackgroundResource((R.drawable.btn_land_call_on_switch));
					btn_speaker.setEnabled(true);

				} else {
					if(Util.isHasPermission(mContext))
					{
						recodingprogressBar.setVisibility(View.VISIBLE);
						if (mDevice.getDev_type() == 0) {
							mIsListening = false;
	                        myCamera.stopListening(mSelectedChannel);
	
							btn_sound
									.setBackgroundResource((R.drawable.btn_land_sound_switch));
						}
						mIsSpeaking = true;
						mIsWaitSpeaking = true;
						// Any earlier talk session is stopped before a new one starts.
						myCamera.stopSpeaking(mSelectedChannel);
						myCamera.startSpeaking(mSelectedChannel);
					}
					else
					{
						Toast.makeText(getActivity(), getText(R.string.txt_permission),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Asks the activity for landscape only if it is not already requested.
			// onConfigurationChanged rebuilds the layout when the rotation reaches this fragment.
			case R.id.btn_FullScreen:
			case R.id.btn_FullScreen_Hard:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
							getActivity().setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				});
				break;
			// Each quality button records its level before btn_change_quality runs, so a zero
			// result in reply 801 can highlight it.
			case R.id.btnMAX:
				quality_send_level = LEVEL_HIGHEST;//全局变量
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			case R.id.btnMID:
				quality_send_level = LEVEL_MEDIUM;//全局变量
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			case R.id.btnMIN:
				quality_send_level = LEVEL_LOWEST;//全局变量
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			// Opening the menu schedules delayRunQVGA to close it after 2 seconds. Any earlier
			// schedule is removed first, so repeated taps do not stack closings.
			case R.id.button_QVGA:
				if (mIsClickQVGA) {
					deinittipbar();
					button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
					mIsClickQVGA = false;
					reMoveDelayRunQVGA();
				} else {
					isShowToolBar = false;
					if (toolbar_layout != null) {
						toolbar_layout.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.bottombar_slide_hide));
						toolbar_layout.setVisibility(View.INVISIBLE);
					}
					if (layoutTitleBar != null) {
						layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.topbar_slide_hide));
						layoutTitleBar.setVisibility(View.GONE);
					}
					deinittipbar();
					inittipbar();
					button_QVGA.setBackgroundResource(R.drawable.btn_lv_qvga_h);
					mIsClickQVGA = true;
					reMoveDelayRunQVGA();
					handler.postDelayed(delayRunQVGA, 2000);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Click handler for the portrait controls. Besides the shared buttons, it handles the overlay
	 * tap, the event list and the device editor.
	 */
	private View.OnClickListener BtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The overlay tap depends on mConnStatus: ignored while connecting, restarts the
			// stream when connected, asks for a password after a rejected one, and reconnects in
			// any other state.
			case R.id.rl_online:
				if (btn_ConnectionStatus != null) {
					if (getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {
						return;
					}
					if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
						s_progressBar.setVisibility(View.VISIBLE);
						rl_online.setVisibility(View.VISIBLE);
						play_img.setVisibility(View.GONE);
						if(mSoftMonitor != null)
							mSoftMonitor.deattachCamera();
						if(mHardMonitor != null)
							mHardMonitor.deattachCamera();
						
						// The zero-delay post lets the detach finish in this message before the
						// restart runs in the next one.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (DeviceInfoFragment.isRunSoft) {
									myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
									mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
								} else {
									myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
									mHardMonitor.attachCamera(myCamera, mSelectedChannel);
								}
							}
						}, 0);
						return;
					}
					
					if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								new ContextThemeWrapper(getActivity(),
										R.style.HoloAlertDialog));
						final AlertDialog dlg = builder.create();
						dlg.setIcon(android.R.drawable.ic_menu_more);

						LayoutInflater inflater = dlg.getLayoutInflater();
						View view = inflater.inflate(R.layout.modify_dev_password, null);
						dlg.setView(view);

						TextView title = (TextView) view.findViewById(R.id.txt_titiletip);
						title.setText(getText(R.string.txt_input_password));

						final EditText edtPassword = (EditText) view.findViewById(R.id.edtText);
						Button btnOK = (Button) view.findViewById(R.id.btnOK);
						Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

						btnOK.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String newPassWord = edtPassword.getText()
										.toString();
								// The typed password is stored in the record as it stands and used
								// at once by a fresh connect.
								mDevice.setView_pwd(newPassWord);
								DbHelperUtil.getInstance().update(mDevice);
								myCamera.disconnect();
								myCamera.connect(mDevice.getDev_uid());
								dlg.dismiss();
							}
						});

						btnCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});

						dlg.show();
					} else if (myCamera != null) {
						// Disconnects now and again in the posted step just before connecting, so
						// the new session starts from a closed one.
						myCamera.disconnect();
						if(mSoftMonitor != null)
							mSoftMonitor.deattachCamera();
						if(mHardMonitor != null)
							mHardMonitor.deattachCamera();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								myCamera.disconnect();
								myCamera.connect(mDevUID);
							}
						}, 0);
					}
				}

				break;

			case R.id.btn_sound:
				deinittipbar();
				btn_sound.setEnabled(false);
				if (mIsListening) {
					myCamera.stopListening(mSelectedChannel);
					mIsListening = false;
					if(mDevice.getDev_type() == 0){
						myCamera.stopSpeaking(mSelectedChannel);
						mIsSpeaking = false;
					}
					btn_sound.setBackgroundResource((R.drawable.btn_tb_sound_switch));
				} else {
					if(mDevice.getDev_type() == 0){
						mIsSpeaking = false;
						myCamera.stopSpeaking(mSelectedChannel);
						btn_speaker.setBackgroundResource((R.drawable.btn_call_on_switch));
					}
					mIsListening = true;
					myCamera.startListening(mSelectedChannel, mIsListening);
					btn_sound.setBackgroundResource((R.drawable.btn_tb_sound_h));
				}
				handler.postDelayed(new Runnable() { // re-enable the button after 0.5 sec
							@Override
							public void run() {
								btn_sound.setEnabled(true);
							}
						}, 500);
				break;
			case R.id.button_recording:

				deinittipbar();
				if (mIsRecording) {
					deInitiRecord();
				} else {
					if (getAvailaleSize() > 300) {
						recodingprogressBar.setVisibility(View.VISIBLE);
						if (myCamera.getVideoCodecId(mSelectedChannel) == 78
								|| myCamera.getVideoCodecId(mSelectedChannel) == 80) {
							button_snapshot.setEnabled(false);
							button_QVGA.setEnabled(false);
							mIsRecording = true;
							myCamera.startListening(mSelectedChannel,
									mIsListening);
							button_recording.setBackgroundResource(R.drawable.btn_lv_record_stop);
							File rootFolder = new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/Record/");
							File uidFolder = new File(
									rootFolder.getAbsolutePath() + File.separator
											+ mDevUID);
							File targetFolder = new File(
									uidFolder.getAbsolutePath() + File.separator
											+ "CH" + (mSelectedChannel + 1));
							if (!rootFolder.exists()) {
								try {
									rootFolder.mkdir();
								} catch (SecurityException e) {

								}
							}
							if (!uidFolder.exists()) {
								try {
									uidFolder.mkdir();
								} catch (SecurityException e) {

								}
							}
							if (!targetFolder.exists()) {
								try {
									targetFolder.mkdir();
								} catch (SecurityException e) {

								}
							}
							String file = getFileNameWithTime2();
							final String videoPath = targetFolder.getAbsolutePath() + File.separator + file;
							mImgFilePath = targetFolder.getAbsolutePath() + File.separator + file.replace("mp4", "png");
							new Thread(new Runnable() {
								@Override
								public void run() {
									if(myCamera!=null && myCamera.startRecording(videoPath, true)){
										myCamera.SetCameraListener(null);
										myCamera.setThumbnailPath(videoPath,mContext);
										hWaitForRecording.sendEmptyMessage(0);
									} else {
										hWaitForRecording.sendEmptyMessage(1);
									}
								}
							}).start();
						} else {
							recodingprogressBar.setVisibility(View.GONE);
							Toast.makeText(
									mContext,
									R.string.recording_tips_format,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								mContext,
								R.string.recording_tips_size,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.button_snapshot:
				deinittipbar();
				if (isSDCardValid()) {
					File rootFolder = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/Snapshot/");
					File uidFolder = new File(rootFolder.getAbsolutePath()
							+ File.separator + mDevUID);
					File targetFolder = new File(uidFolder.getAbsolutePath()
							+ File.separator + "CH"
							+ (mSelectedChannel + 1));
					if (!rootFolder.exists()) {
						try {
							rootFolder.mkdir();
						} catch (SecurityException e) {

						}
					}
					if (!uidFolder.exists()) {
						try {
							uidFolder.mkdir();
						} catch (SecurityException e) {

						}
					}
					if (!targetFolder.exists()) {
						try {
							targetFolder.mkdir();
						} catch (SecurityException e) {

						}
					}
					mImgFilePath = targetFolder.getAbsolutePath()
							+ File.separator + getFileNameWithTime();
					if(myCamera != null){
					    myCamera.SetCameraListener(mCameraListener);
					    myCamera.setSnapshot(mContext, mSelectedChannel, mImgFilePath);
					}
				}
				break;
			case R.id.btn_speaker:
				deinittipbar();
				btn_speaker.setEnabled(false);
				if (mIsSpeaking) {
					recodingprogressBar.setVisibility(View.GONE);

					if (mDevice.getDev_type() == 0) {
						mIsListening = false;
						myCamera.stopListening(mSelectedChannel);
					}

					mIsSpeaking = false;
					mIsWaitSpeaking = false;
					myCamera.stopSpeaking(mSelectedChannel);
					btn_speaker.setBackgroundResource((R.drawable.btn_call_on_switch));
					btn_speaker.setEnabled(true);

				} else {
					if(Util.isHasPermission(mContext))
					{
						recodingprogressBar.setVisibility(View.VISIBLE);
						if (mDevice.getDev_type() == 0) {
							mIsListening = false;
							myCamera.stopListening(mSelectedChannel);
							btn_sound.setBackgroundResource((R.drawable.btn_tb_sound_switch));
						}
						mIsSpeaking = true;
						mIsWaitSpeaking = true;
						myCamera.stopSpeaking(mSelectedChannel);
						myCamera.startSpeaking(mSelectedChannel);
					}
					else
					{
						Toast.makeText(getActivity(), getText(R.string.txt_permission),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.btn_FullScreen:
			case R.id.btn_FullScreen_Hard:
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
							getActivity().setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				});
				break;
			case R.id.btnMAX:
				quality_send_level = LEVEL_HIGHEST;//全局变量
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			case R.id.btnMID:
				quality_send_level = LEVEL_MEDIUM;//全局变量
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			case R.id.btnMIN:
				quality_send_level = LEVEL_LOWEST;//全局变量
				btn_change_quality(quality_send_level);
				deinittipbar();
				break;
			// Opens the event list with this device's fields, channel 0, and request code 3.
			case R.id.btn_eventlist:
				Bundle extras = new Bundle();
				extras.putString("dev_uid", mDevice.getDev_uid());
		    	extras.putString("dev_uuid", mDevice.UUID);
		    	extras.putString("dev_nickname", mDevice.getDev_nickname());
		        extras.putString("conn_status", mConnStatus);
		        extras.putString("view_acc", mDevice.getView_acc());
		        extras.putString("view_pwd", mDevice.getView_pwd());
		        extras.putInt("camera_channel", 0);
		                
		        Intent intent = new Intent();
		        intent.putExtras(extras);
		        intent.setClass(getActivity(), EventListActivity.class);
				startActivityForResult(intent, 3);
				break;
			case R.id.button_QVGA:
				if (mIsClickQVGA) {
					deinittipbar();
					button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
					mIsClickQVGA = false;
					reMoveDelayRunQVGA();
				} else {
					deinittipbar();
					inittipbar();
					button_QVGA.setBackgroundResource(R.drawable.btn_lv_qvga_h);
					mIsClickQVGA = true;
					reMoveDelayRunQVGA();
					handler.postDelayed(delayRunQVGA, 2000);
				}
				break;
			// Opens the device editor with the record's current fields and channel, request code
			// 2.
			case R.id.bar_right_imgBtn:
				Bundle extra = new Bundle();
		    	extra.putString("dev_uid",mDevice.getDev_uid());
		        extra.putString("dev_uuid", mDevice.UUID);
		    	extra.putString("dev_nickname", mDevice.getDev_nickname());
		        extra.putString("conn_status", mDevice.Status);
		        extra.putString("view_acc", mDevice.getView_acc());
		        extra.putString("view_pwd", mDevice.getView_pwd());
		        extra.putInt("camera_channel", mDevice.getCamera_channel());
		        
		        Intent detail = new Intent();
		        detail.putExtras(extra);
		        detail.setClass(getActivity(), EditDeviceActivity.class);
		        startActivityForResult(detail, 2);
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Detaches both monitors, then rebuilds the layout for the new orientation. Returning to
	 * portrait puts the fragment's own view back into container before rebinding it.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Debug_Log.i(TAG, "==== onConfigurationChanged run ====");
		if (mSoftMonitor != null)
			mSoftMonitor.deattachCamera();
		if (mHardMonitor != null)
			mHardMonitor.deattachCamera();
		 
		Configuration cfg = getResources().getConfiguration();
		if (cfg.orientation == cfg.ORIENTATION_LANDSCAPE) {
			setupViewInLandscapeLayout(DeviceInfoFragment.isRunSoft);
		} else if(cfg.orientation == cfg.ORIENTATION_PORTRAIT) {
			// Back from landscape: the fragment's own portrait view is put back first.
			if (rootView != getView()) {
				container.removeView(rootView);
				rootView = getView();
				container.addView(rootView);
			}
			setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
		}
	}

	/**
	 * Main-thread dispatcher for everything the callbacks post, bound to the creating thread's
	 * Looper. msg.what carries session or channel codes 1 to 8, command types such as 801, 803,
	 * 811 and 819, or the private codes 96 to 99.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int avChannel = bundle.getInt("avChannel");
			byte[] data = bundle.getByteArray("data");
			// Keys missing from the bundle read as 0 for avChannel, null for data and -1 for ret.
			int starChannelRet = bundle.getInt("ret", -1);
			final St_SInfo stSInfo = new St_SInfo();
			switch (msg.what) {
			// The live controls are reset on every code 1. The status text changes only when the
			// session or the selected channel is not already up.
			case 1:
				Debug_Log.i(TAG,"==== CONNECTION_STATE_CONNECTING run ==== ");
				deinitLiveUI();
				if (myCamera.isSessionConnected() && myCamera.isChannelConnected(mSelectedChannel)) {
				} else {
					mConnStatus = getText(R.string.connstus_connecting).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
				}
				break;
			// Counts as connected only when the session and the selected channel are both up. If
			// only the session is up, the AV channel is started with the stored view account and
			// password instead.
			case 2:
				Debug_Log.i(TAG,"==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + isAutoRunLive);
				if (myCamera.isSessionConnected() && avChannel == mSelectedChannel
						&& myCamera.isChannelConnected(mSelectedChannel)) {
					initAudioFormat();
					mConnStatus = getText(R.string.connstus_connected).toString();
					if (btn_ConnectionStatus != null) {
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
					}
					
				// With isAutoRunLive the stream starts at once. The early return skips
				// setLiveBgUI, so the play overlay is not shown.
				if (isAutoRunLive) {
					isAutoRunLive = false;
					rl_online.setVisibility(View.GONE);
					if(mSoftMonitor != null)
						mSoftMonitor.deattachCamera();
					if(mHardMonitor != null)
						mHardMonitor.deattachCamera();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (DeviceInfoFragment.isRunSoft) {
								myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
								mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
							} else {
								myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
								mHardMonitor.attachCamera(myCamera, mSelectedChannel);
							}
						}
					}, 0);
					return;
				} else {
					setLiveBgUI(mConnStatus);
				}
				} else {
					if (myCamera.isSessionConnected()) {
						myCamera.start(Camera.DEFAULT_AV_CHANNEL, mDevice.getView_acc(),mDevice.getView_pwd());
					}
				}
				break;
			// Codes 3, 4, 6 and 8 all show the disconnect text. Code 5 shows the wrong-password
			// text, which gives the overlay the icon whose tap opens the password prompt.
			case 3:
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);
				break;
			case 4:
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);
				break;
			case 5:
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_wrong_password).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);
				break;
			case 6:
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);
				break;
			case 8:
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if (btn_ConnectionStatus != null) {
					btn_ConnectionStatus.setText(mConnStatus);
					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
				}
				setLiveBgUI(mConnStatus);
				break;
			// Debug-only. The SID and command fields are reread from the camera object.
			case STS_CHANGE_DEBUGINFO:
				if (Debug_Log.isDebug) {
					if(txtSID != null)txtSID.setText(String.valueOf(myCamera.debugSID) + "," + String.valueOf(myCamera.debugavIndex) + "  ");
					if(txtCMD != null)txtCMD.setText(String.valueOf(myCamera.debugavIOType) + "," + String.valueOf(myCamera.debugavIOret) + "  ");
				}
				break;
			// A negative ret turns talking off and shows a tip for 2 seconds: -99 gets the format
			// text, and anything else gets the channel-failure text. Zero or more shows the
			// talking icon and ends the wait.
			case START_CHANNEL_RET:
				Debug_Log.i(TAG,"==== START_CHANNEL_RET run ====" + " starChannelRet = " + starChannelRet);
				recodingprogressBar.setVisibility(View.GONE);
				btn_speaker.setEnabled(true);
				if (starChannelRet < 0) {
					mIsSpeaking = false;
					if (mFrameMode == FrameMode.PORTRAIT)
						btn_speaker.setBackgroundResource((R.drawable.btn_call_on_switch));
					else
						btn_speaker.setBackgroundResource((R.drawable.btn_land_call_on_switch));
					if(starChannelRet == -99){
						recording_tip.setText(getText(R.string.recording_tips_format));
					}
					else{
						recording_tip.setText(getText(R.string.tips_failed_create_channel));
					}
					recording_tip.setVisibility(View.VISIBLE);
					reMoveDelayRun();
					handler.postDelayed(delayRun, 2000);
				} else {
					if (mFrameMode == FrameMode.PORTRAIT)
						btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
					else
						btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_s_h);
					mIsWaitSpeaking = false;
					mIsSpeaking = true;
				}
				break;
			// Posted after the media scanner has indexed a snapshot; shows the success tip for 2
			// seconds.
			case STS_SNAPSHOT_SCANED:
				recording_tip.setText(getText(R.string.tips_snapshot_ok));
				recording_tip.setVisibility(View.VISIBLE);
				reMoveDelayRun();
				handler.postDelayed(delayRun, 2000);
				break;
			// In debug mode the full statistics panel is filled, including a session check for the
			// connection mode. Otherwise only the resolution line is shown, and only after the
			// first I-frame.
			case STS_CHANGE_CHANNEL_STREAMINFO:
				Debug_Log.i(TAG, "\n==== txtResolution : " + mVideoWidth + "x" + mVideoHeight
					+ "\n==== AudioInputCodecId audioformat : "	+ String.format("AIN : 0x%02X", myCamera.getAudioInputCodecId(mSelectedChannel))  
					+ "\n==== AudioOutputCodecId " + String.format("AOUT : 0x%02X", myCamera.getAudioOutputCodecId(mSelectedChannel))
					+ "\n==== VideoCodecId run ==== " + String.format("VOUT : 0x%02X", myCamera.getVideoCodecId(mSelectedChannel)));
				if (Debug_Log.isDebug) {
					IOTCAPIs.IOTC_Session_Check(myCamera.getMSID(), stSInfo);
					txtResolution1.setVisibility(View.GONE);
					linPnlCameraInfo.setVisibility(View.VISIBLE);
					if (isWaitForFirstI && txtResolution != null)
					txtResolution.setText(String.valueOf(mVideoWidth) + "x"
							+ String.valueOf(mVideoHeight) + "  ");
					if (txtFrameRate != null)
					txtFrameRate.setText(String.valueOf(mVideoFPS) + "  ");
					if (txtBitRate != null)
					txtBitRate.setText(String.valueOf(mVideoBPS) + "Kbps");
					
					if (txtOnlineNumber != null)
					txtOnlineNumber.setText(String.valueOf(mOnlineNm) + "  ");
					if (txtSID != null)
					txtSID.setText(String.valueOf(myCamera.debugSID) + "," + String.valueOf(myCamera.debugavIndex) + "  ");
					if (txtCMD != null)
					txtCMD.setText(String.valueOf(myCamera.debugavIOType) + "," + String.valueOf(myCamera.debugavIOret) + "  ");
					
					if (txtFrameCount != null)
					txtFrameCount.setText(String.valueOf(mFrameCount) + "  ");
					if (txtIncompleteFrameCount != null)
					txtIncompleteFrameCount.setText(String.valueOf(mIncompleteFrameCount) + "  ");
					if (txtConnectionMode != null)
					txtConnectionMode.setText(getSessionMode(myCamera != null ? stSInfo.Mode : -1) + " C: " + IOTCAPIs.IOTC_Get_Nat_Type() + ", D: " + stSInfo.NatType + ",R" + myCamera.getbResend() + "   ");
					if (txtCodec != null)
					txtCodec.setText((DeviceInfoFragment.isRunSoft ) ? " SW" : " HW");
				} else {
					txtResolution1.setVisibility(View.VISIBLE);
					linPnlCameraInfo.setVisibility(View.GONE);
					if (isWaitForFirstI && txtResolution1 != null)
					txtResolution1.setText(String.valueOf(mVideoWidth) + "x" + String.valueOf(mVideoHeight) + "   ");
				}
				break;
			// The payload holds the channel and the audio format as little-endian ints at bytes 0
			// and 4, and a sample byte at 8. The format is saved to the record and pushed to the
			// camera.
			case 811:
				int audiochannel = Packet.byteArrayToInt_Little(data, 0);
				int format = Packet.byteArrayToInt_Little(data, 4);
				int sample = data[8];
				Debug_Log.i(TAG, "==== setAudioInputCodecId ====" + " ch = " + audiochannel
						+ " audioformat = " + format + " sample = " + sample);
				mDevice.setAudioformat(format);
				DbHelperUtil.getInstance().update(mDevice);
				initAudioFormat();
				break;
			case 803: // IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP
				// The level is byte 4 of the reply. It becomes quality_send_level, so later
				// layouts highlight it.
				int videoQuality = data[4];
				Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = "+ videoQuality);
				quality_send_level = videoQuality;
				setQuality_btn(videoQuality);
				break;
			// Only a zero result in the first four bytes re-highlights the level that was
			// requested.
			case 801: // IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP
				byte[] bSize = new byte[4];
				System.arraycopy(data, 0, bSize, 0, 4);
				int ret_GETSTREAM = Packet.byteArrayToInt_Little(bSize);
				Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + ret_GETSTREAM);
				if (ret_GETSTREAM == 0) {
					setQuality_btn(quality_send_level);
				}
				break;
			case 1089:
				Packet.byteArrayToInt_Little(data, 0);
				break;
			case 1091:
				Packet.byteArrayToInt_Little(data, 0);
				Packet.byteArrayToInt_Little(data, 4);
				break;
			// The 20-second timeout and the loading view end first. A zero result stores the new
			// password and reconnects, and its OK sets isAutoRunLive and taps the overlay to
			// resume. Any other result resets tmp_newpw to the old password and shows a mismatch
			// message.
			case 819: // IOTYPE_USER_IPCAM_SETPASSWORD_RESP
				reMoveDelayRunDlg();
				layout_loading.setVisibility(View.GONE);
				if (isModifyPassword) {
					byte[] bcbSize = new byte[4];
					System.arraycopy(data, 0, bcbSize, 0, 4);
					int result = Packet.byteArrayToInt_Little(bcbSize);
					Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + result);
					if (result == 0) {
						mDevice.setView_pwd(tmp_newpw);
						DbHelperUtil.getInstance().update(mDevice);
						myCamera.disconnect();
						myCamera.connect(mDevice.getDev_uid());
						final Custom_Ok_Dialog dlg1 = new Custom_Ok_Dialog(
								getActivity(),
								getText(R.string.txt_Change_Password_Success)
										.toString(),
								getText(R.string.ok).toString());
						dlg1.setCanceledOnTouchOutside(true);
						Window window = dlg1.getWindow();
						window.setWindowAnimations(R.style.setting_dailog_animstyle);
						dlg1.show();
						Button btn_ok = (Button) dlg1.findViewById(R.id.btnSingle);
						btn_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dlg1.dismiss();
								isAutoRunLive = true;
								rl_online.performClick();
							}
						});
					} else {
						tmp_newpw = tmp_oldpw;
						Custom_Ok_Dialog dlg1 = new Custom_Ok_Dialog(
								getActivity(),
								getText(R.string.tips_new_passwords_do_not_match)
										.toString(),
								getText(R.string.ok).toString());
						dlg1.setCanceledOnTouchOutside(true);
						Window window = dlg1.getWindow();
						window.setWindowAnimations(R.style.setting_dailog_animstyle);
						dlg1.show();
					}
				}
				break;
			default:
				break;
			}

		};

	};

	/**
	 * Stops the stream on a worker thread, first saving a snapshot to
	 * Thumbnail/<uid>/Snapshot/Snapshot.png if a frame was shown; setLiveBgUI shows that file next
	 * time. On this thread it unregisters, stops audio, ends recording, detaches both monitors and
	 * clears the flags, then asks for sensor portrait if the screen was landscape.
	 */
	@Override
	public void onPause() {
		super.onPause();
		reMoveDelayRunIframe();
		mIsInit = false;

		if (myCamera != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (isWaitForFirstI) {
						File rootFolder = new File(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath() + "/Thumbnail/");
						File uidFolder = new File(rootFolder.getAbsolutePath()
								+ File.separator + myCamera.getUID());
						File targetFolder = new File(
								uidFolder.getAbsolutePath() + File.separator
										+ "Snapshot");
						if (!rootFolder.exists()) {
							try {
								rootFolder.mkdir();
							} catch (SecurityException e) {

							}
						}
						if (!uidFolder.exists()) {
							try {
								uidFolder.mkdir();
							} catch (SecurityException e) {

							}
						}
						if (!targetFolder.exists()) {
							try {
								targetFolder.mkdir();
							} catch (SecurityException e) {

							}
						}
						String thumbnail_path = targetFolder.getAbsoluteFile()
								+ File.separator + "Snapshot.png";
						myCamera.setSnapshot(mContext, mSelectedChannel, thumbnail_path);
						Debug_Log.i(TAG, "==== onPause setSnapshot ====");
					}

					Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()");
					myCamera.stopShow(mSelectedChannel);
					Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()111");
				}
			}).start();
			Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()222");
			// These run at once on this thread, possibly before the worker has reached stopShow.
			myCamera.bIsInLive = false;
			myCamera.unregisterIOTCListener(this);
			myCamera.stopSpeaking(mSelectedChannel);
			myCamera.stopListening(mSelectedChannel);
		}

		if (mIsRecording) {
			deInitiRecord();
		}

		if (mSoftMonitor != null)
			mSoftMonitor.deattachCamera();
		if (mHardMonitor != null)
			mHardMonitor.deattachCamera();
		mIsListening = false;
		mIsSpeaking = false;
		mIsRecording = false;
		mIsWaitSpeaking = false;
		isAutoRunLive = false;
		if (mFrameMode != FrameMode.PORTRAIT) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			});
		}

	}

	/**
	 * Re-registers and resets the UI to idle. With isAutoRunLive it hides the overlay and starts
	 * the stream. Otherwise it waits for an overlay tap.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Debug_Log.i(TAG, "==== onResume ====");
		if (myCamera != null) {
			myCamera.bIsInLive = true;
			deinitLiveUI();
			setLiveBgUI(mConnStatus);
			if (myCamera != null) {
			myCamera.registerIOTCListener(this);
			Debug_Log.i(TAG,"LiveView 0x1ff, onResume----->startShow()" + " isAutoRunLive = " + isAutoRunLive);
			if (isAutoRunLive) {
				if (eventType.equalsIgnoreCase("2000")) {
					if (mDevice.getDev_type() == 1) {
						mIsListening = true;
						mIsSpeaking = true;
					}
				}
				rl_online.setVisibility(View.GONE);
				// startShow gets true as its second argument only when mIsInit and
				// DeviceInfoFragment.mStartShowWithoutIOCtrl are both true, and the shared flag is
				// then cleared so this applies once.
				if (mIsInit == true && DeviceInfoFragment.mStartShowWithoutIOCtrl == true) {
					myCamera.startShow(mSelectedChannel, true,DeviceInfoFragment.isRunSoft, false);
					DeviceInfoFragment.mStartShowWithoutIOCtrl = false;							
				} else {
					Debug_Log.i(TAG,"LiveView 0x1ff, onResume----->startShow()");
					myCamera.startShow(mSelectedChannel, false,DeviceInfoFragment.isRunSoft, false);
				}
			} else {
				rl_online.setVisibility(View.VISIBLE);
			}
			// onPause cleared the audio flags, so this replays audio only for flags set since
			// then, such as by the eventType check above.
			if (mIsListening && mFrameMode == FrameMode.PORTRAIT) {
				myCamera.startListening(mSelectedChannel, mIsListening);
				btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_h);
			} else if (mIsListening && mFrameMode != FrameMode.PORTRAIT) {
				myCamera.startListening(mSelectedChannel, mIsListening);
			} else {
				btn_sound.setBackgroundResource(R.drawable.btn_tb_sound_switch);
			}

			if (mIsSpeaking && mFrameMode == FrameMode.PORTRAIT) {
				mIsWaitSpeaking = true;
				myCamera.startSpeaking(mSelectedChannel);
				btn_speaker.setBackgroundResource(R.drawable.btn_lv_talking_h);
			} else if (mIsSpeaking && mFrameMode != FrameMode.PORTRAIT) {
				mIsWaitSpeaking = true;
				myCamera.startSpeaking(mSelectedChannel);
			}
		}

		// Attaches the monitor for the current decoder mode. That field must already have been
		// bound by a layout setup.
		if(DeviceInfoFragment.isRunSoft)
			mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
		else 
			mHardMonitor.attachCamera(myCamera, mSelectedChannel);
		}
	}

	/**
	 * Disconnects the shared camera when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("dev","===========onause=============");
		Debug_Log.i(TAG,"==== onDestroy ===="+tag);

		if (myCamera != null) {
			myCamera.disconnect();
		}
	}
	
	/**
	 * Maps the session mode to text: 0 gives connmode_p2p, 1 connmode_relay, 2 connmode_lan, and
	 * anything else, such as -1, connmode_none.
	 */
	private String getSessionMode(int mode) {
		String result = "";
		if (mode == 0) {
			result = getText(R.string.connmode_p2p).toString();
		} else if (mode == 1) {
			result = getText(R.string.connmode_relay).toString();
		} else if(mode == 2) {
			result = getText(R.string.connmode_lan).toString();
		} else {
			result = getText(R.string.connmode_none).toString();
		}
		return result;
	}

	/**
	 * Does nothing unless recording. Otherwise it restores the controls, stops recording on a
	 * worker thread, stops the timer and shows live_record_end for 2 seconds. The record button,
	 * deinitLiveUI, onPause and the timer's three-minute limit call it.
	 */
	private void deInitiRecord() {
		if (mIsRecording) {
			if (mFrameMode == FrameMode.PORTRAIT) {
				button_recording.setBackgroundResource(R.drawable.btn_recording_switch_start);
			} else {
				button_recording.setBackgroundResource(R.drawable.btn_land_recording_switch_start);
			}
			recodingprogressBar.setVisibility(View.GONE);

			button_snapshot.setEnabled(true);
			button_QVGA.setEnabled(true);
			layoutRecording.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						myCamera.stopRecording();
					} catch (Exception  e) {
						e.printStackTrace();
					}
				}
			}).start();
			if (mThreadShowRecodTime != null) {
				mThreadShowRecodTime.stopThread();
			}
			mIsRecording = false;
			recording_tip.setText(getText(R.string.live_record_end));
			recording_tip.setVisibility(View.VISIBLE);
			reMoveDelayRun();
			handler.postDelayed(delayRun, 2000);
		}
	}

	private void inittipbar() {
		video_quality_Layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes the quality menu and any tip and hides the small progress bar. The two branches
	 * differ only in the QVGA drawable, and any button that calls this also ends a visible talk or
	 * record spinner.
	 */
	private void deinittipbar() {
		if (mFrameMode == FrameMode.PORTRAIT) {
			recodingprogressBar.setVisibility(View.GONE);
			video_quality_Layout.setVisibility(View.GONE);
			recording_tip.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
			mIsClickQVGA = false;
		} else {
			recodingprogressBar.setVisibility(View.GONE);
			video_quality_Layout.setVisibility(View.GONE);
			recording_tip.setVisibility(View.GONE);
			button_QVGA.setBackgroundResource(R.drawable.btn_land_qvga_switch);
			mIsClickQVGA = false;
		}
	}

	// 可用空间，单位MB；低于API 18时返回-1
	private long getAvailaleSize() {
		long size = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			// Example: 1,000,000 free blocks of 4096 bytes give 4,096,000,000 / 1024 / 1024 = 3906
			// MB after integer division.
			size = availableBlocks * blockSize / 1024 / 1024;
		}
		return size;
	}

	/**
	 * Each of these helpers removes pending posts of one Runnable field from handler.
	 * removeCallbacks matches by identity, so those fields must keep the same objects.
	 */
	private void reMoveDelayRunIframe() {
		if (delayRunIframe != null) {
			Debug_Log.i(TAG, "==== reMoveDelayRunIframe ====");
			handler.removeCallbacks(delayRunIframe);
		}
	}

	private void reMoveDelayRun() {
		if (delayRun != null) {
			Debug_Log.i(TAG, "==== reMoveDelayRun ====");
			handler.removeCallbacks(delayRun);
		}
	}

	private void reMoveDelayRunQVGA() {
		if (delayRunQVGA != null) {
			Debug_Log.i(TAG, "==== reMoveDelayRunQVGA ====");
			handler.removeCallbacks(delayRunQVGA);
		}
	}

	private void reMoveDelayRunDlg() {
		if (delayRunDlg != null) {
			Debug_Log.i(TAG, "==== reMoveDelayRunDlg ====");
			handler.removeCallbacks(delayRunDlg);
		}
	}

	/**
	 * Frame timeout: shows a toast and leaves the screen through quit. initLiveUI, initOnCreate
	 * and onPause cancel it.
	 */
	private Runnable delayRunIframe = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunIframe Run ====");
			Toast.makeText(getActivity(),
					getText(R.string.txtTimeout).toString(),
					Toast.LENGTH_SHORT).show();
			quit(1);
		}
	};

	/**
	 * Hides the tip two seconds after it was shown. The reMoveDelayRun calls before each post
	 * restart that wait.
	 */
	private Runnable delayRun = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRun Run ====");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					recording_tip.setVisibility(View.GONE);
				}
			});
		}
	};

	/**
	 * Closes the quality menu if it is still open, always with the portrait QVGA drawable.
	 */
	private Runnable delayRunQVGA = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunQVGA Run ====");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mIsClickQVGA) {
						video_quality_Layout.setVisibility(View.GONE);
						button_QVGA.setBackgroundResource(R.drawable.btn_qvga_switch);
						mIsClickQVGA = false;
					}
				}
			});
		}
	};

	/**
	 * Fires 20 seconds after a password change is submitted if no 819 reply has cancelled it. It
	 * hides the loading views and shows a timeout dialog.
	 */
	private Runnable delayRunDlg = new Runnable() {
		@Override
		public void run() {
			Debug_Log.i(TAG, "==== delayRunDlg Run ====");
			mIsSetting = false;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					s_progressBar.setVisibility(View.GONE);
					layout_loading.setVisibility(View.GONE);
				}
			});
			Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(),
					getText(R.string.txtTimeout).toString(),
					getText(R.string.ok).toString());
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.setting_dailog_animstyle);
			dlg.show();
		}
	};

	/**
	 * The spinner is hidden only once the first I-frame has arrived.
	 */
	private void reMoveprogress() {
		Debug_Log.i(TAG, "==== reMoveprogress ====");
		// mIsSetting is cleared on every call, whatever the spinner's state.
		mIsSetting = false;
		if (s_progressBar != null && s_progressBar.getVisibility() == View.VISIBLE
				&& isWaitForFirstI == true) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					s_progressBar.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Highlights one of the three quality buttons in bg_hightlight and whitens the others. Any
	 * level other than highest or medium, such as 2 or 4 reported by the device, highlights the
	 * lowest button.
	 */
	private void setQuality_btn(int videoQuality) {
		switch (videoQuality) {
		case LEVEL_HIGHEST:
			btnMID.setTextColor(getResources().getColor(R.color.white));
			btnMIN.setTextColor(getResources().getColor(R.color.white));
			btnMAX.setTextColor(getResources().getColor(
					R.color.bg_hightlight));
			break;
		case LEVEL_MEDIUM:
			btnMID.setTextColor(getResources().getColor(
					R.color.bg_hightlight));
			btnMIN.setTextColor(getResources().getColor(R.color.white));
			btnMAX.setTextColor(getResources().getColor(R.color.white));
			break;
		case LEVEL_LOWEST:
			btnMID.setTextColor(getResources().getColor(R.color.white));
			btnMIN.setTextColor(getResources().getColor(
					R.color.bg_hightlight));
			btnMAX.setTextColor(getResources().getColor(R.color.white));
			break;
		default:
			btnMID.setTextColor(getResources().getColor(R.color.white));
			btnMIN.setTextColor(getResources().getColor(
					R.color.bg_hightlight));
			btnMAX.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	/**
	 * Asks the media scanner to index mImgFilePath. Its completion posts 98 to handler so the tip
	 * is shown on the main thread.
	 */
	@Override
	public void OnSnapshotComplete() {
		MediaScannerConnection.scanFile(getActivity(), new String[] { mImgFilePath }, new String[] { "image/*" },
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Debug_Log.i("ExternalStorage", "Scanned " + path + ":");
						Debug_Log.i("ExternalStorage", "-> uri=" + uri);
						Message msg = handler.obtainMessage();
						msg.what = STS_SNAPSHOT_SCANED;
						handler.sendMessage(msg);
					}
				});
	}

	private int id;

	/**
	 * Opens the change-password dialog with the stored password as the old one. Each rejected
	 * entry closes this dialog and opens a Custom_OkPW_Dialog, and its OK leads back here through
	 * the registered listener. Cancel finishes the host activity.
	 */
	@Override
	public void clickyes(int request) {
		Debug_Log.i(TAG, "==== clickyes ====");
		// The refusal dialogs of this form hand their OK back to this screen.
		Custom_OkPW_Dialog.registDialogListener(mDialogListener);
		isModifyPassword = false;
		tmp_oldpw = mDevice.getView_pwd();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), R.style.HoloAlertDialog));
		final AlertDialog dlg = builder.create();
		dlg.setIcon(android.R.drawable.ic_menu_more);

		LayoutInflater inflater = dlg.getLayoutInflater();
		View view = inflater.inflate(R.layout.modify_security_code, null);
		dlg.setView(view);
		dlg.setCanceledOnTouchOutside(false);

        final EditText edtOldPassword = (EditText) view.findViewById(R.id.edtOldPassword);
		final EditText edtNewPassword = (EditText) view.findViewById(R.id.edtNewPassword);
		final EditText edtConfirmPassword = (EditText) view.findViewById(R.id.edtConfirmPassword);
        // Each of the three fields gets a ByteLimitWatcher with a limit of 15 and the same
        // txt_Change_Password toast.
        edtOldPassword.addTextChangedListener(new ByteLimitWatcher(edtOldPassword,new ByteLimitWatcher.ByteLimitTextWatcher() {

                  @Override
                  public void overLimit() {
                      AndroidUtils.showToast(getActivity(), getString(R.string.txt_Change_Password));
                  }
              }, 15));
      edtNewPassword.addTextChangedListener(new ByteLimitWatcher(edtNewPassword,new ByteLimitWatcher.ByteLimitTextWatcher() {

                @Override
                public void overLimit() {
                    AndroidUtils.showToast(getActivity(), getString(R.string.txt_Change_Password));
                }
            }, 15));
      edtConfirmPassword.addTextChangedListener(new ByteLimitWatcher(edtConfirmPassword,new ByteLimitWatcher.ByteLimitTextWatcher() {

                  @Override
                  public void overLimit() {
                      AndroidUtils.showToast(getActivity(), getString(R.string.txt_Change_Password));
                  }
              }, 15));

		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading view and the 20-second timeout start before validation, and each
				// rejection below cancels them again.
				layout_loading.setVisibility(View.VISIBLE);
				reMoveDelayRunDlg();
				handler.postDelayed(delayRunDlg, 20000);
				String oldPwd = edtOldPassword.getText().toString();
				String newPwd = edtNewPassword.getText().toString();
				String confirmPwd = edtConfirmPassword.getText().toString();
				Debug_Log.i(TAG, "==== CheckPw easy password ====");
				// Checks in this order, and the first failure wins: any field empty; old password
				// not equal, ignoring case, to the stored one; new and confirm different; new
				// equal to old; new length outside 1 to 15.
				if (oldPwd.length() == 0 || newPwd.length() == 0
						|| confirmPwd.length() == 0) {
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					Custom_OkPW_Dialog dlg1 = new Custom_OkPW_Dialog(
							getActivity(),
							getText(R.string.tips_all_field_can_not_empty)
									.toString(),
							getText(R.string.ok).toString());
					dlg1.setCanceledOnTouchOutside(true);
					Window window = dlg1.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg1.show();
				} else if (!oldPwd.equalsIgnoreCase(tmp_oldpw)) {
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					Custom_OkPW_Dialog dlg1 = new Custom_OkPW_Dialog(
							getActivity(),
							getText(R.string.tips_old_password_is_wrong)
									.toString(),
							getText(R.string.ok).toString());
					dlg1.setCanceledOnTouchOutside(true);
					Window window = dlg1.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg1.show();
				} else if (!newPwd.equalsIgnoreCase(confirmPwd)) {
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					Custom_OkPW_Dialog dlg1 = new Custom_OkPW_Dialog(
							getActivity(),
							getText(R.string.tips_new_passwords_do_not_match)
									.toString(),
							getText(R.string.ok).toString());
					dlg1.setCanceledOnTouchOutside(true);
					Window window = dlg1.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg1.show();
				}else if (oldPwd.equalsIgnoreCase(confirmPwd)) {
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					Custom_OkPW_Dialog dlg1 = new Custom_OkPW_Dialog(
							getActivity(),
							getText(R.string.tips_old_password_is_sametonewpwd)
									.toString(),
					getText(R.string.ok).toString());
			dlg1.setCanceledOnTouchOutside(true);
			Window window = dlg1.getWindow();
			window.setWindowAnimations(R.style.setting_dailog_animstyle);
			dlg1.show();
		} else if (newPwd.length() < 1 || newPwd.length() > 15) {
			reMoveDelayRunDlg();
			layout_loading.setVisibility(View.GONE);
			dlg.dismiss();
			Custom_OkPW_Dialog dlg1 = new Custom_OkPW_Dialog(
					getActivity(),
					getText(R.string.txt_Change_Password)
							.toString(),
					getText(R.string.ok).toString());
			dlg1.setCanceledOnTouchOutside(true);
			Window window = dlg1.getWindow();
			window.setWindowAnimations(R.style.setting_dailog_animstyle);
			dlg1.show();
		} else {
					// Sends the request and sets isModifyPassword, so handler acts on reply 819.
					// tmp_newpw is applied to the record only when that reply reports success.
					if(myCamera != null){
						myCamera.commandSetPasswordWithOld(oldPwd, newPwd);
						tmp_newpw = newPwd;
						isModifyPassword = true;
						Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
					}
					dlg.dismiss();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
				dlg.dismiss();
			}
		});

		dlg.show();

	}
	
	/**
	 * Busy-polls the clock. Each time a second or more has passed, it adds the gap to mTime and
	 * shows it as mm:ss. Gaps of two seconds or more are not counted, including the first pass,
	 * when mLastTime is still 0. stopThread clears mIsRunning to end the loop.
	 */
	private class ThreadTimer extends Thread {

		public void ThreadTimer() {
		}

		public void stopThread() {
			mIsRunning = false;
		}

		long mCurrentTime = 0;
		long mLastTime = 0;
		long mTime = 0;
		String mShow;
		/**
		 * volatile, so the loop sees a stopThread call made on the main thread.
		 */
		public volatile boolean mIsRunning = false;

		/**
		 * Formatting in UTC makes mTime read as a duration: 65000 ms shows "01:05".
		 */
		Time time = new Time("UTC");

		@Override
		public void run() {
			mIsRunning = true;
			while (mIsRunning) {
				mCurrentTime = System.currentTimeMillis();

				// Example: passes 1003 ms apart add 1003. On the first pass the gap is the whole
				// current epoch time, so nothing is added.
				if (mCurrentTime - mLastTime >= 1000) {
					if ((mCurrentTime - mLastTime) >= 2000) {
						// first tick or a long gap: do not count it
						mTime += 0;
					} else {
						mTime += (mCurrentTime - mLastTime);
					}
					time.set(mTime);
					mShow = time.format("%M:%S");

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvRecording.setText(mShow);
							// stop recording after 3 minutes
							if (mTime >= 180000 && mIsRecording == true) {
								deInitiRecord();
							}
						}
					});

					// mLastTime moves only when a tick is shown, so each gap is measured from the
					// last shown tick.
					mLastTime = mCurrentTime;
				}
			}
		}
	}
}
