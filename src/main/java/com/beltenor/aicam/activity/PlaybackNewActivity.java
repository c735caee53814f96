/*
 * Plays back recordings stored on a remote camera for one chosen day, shows them as time slots on
 * a ruler, and offers pause, sound, snapshot and local recording. On create it finds the camera
 * whose UUID came in the intent and asks for the device time; the time-zone reply starts a search
 * of that day's events, and the list reply becomes TimeSlot entries on the ruler. Releasing the
 * ruler picks a slot and sends record-play commands whose 8-byte time comes from toByteArray; the
 * device's play-control replies open, pause, stop or end a playback channel and attach the monitor
 * view to it. Camera callbacks are forwarded as mHandler messages whose what is a private code, a
 * connection result or an IO-control type. mPlaybackChannel, mMediaState, selectPos and
 * vedioTimeSlot are shared by the lifecycle methods, click handlers and handler, and have to
 * change together.
 */
package com.beltenor.aicam.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.beltenor.aicam.bean.SearchBean;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.FileUtils;
import com.beltenor.aicam.utils.AndroidUtils;
import com.dsw.calendar.views.CallBackDate;
import com.hdl.ruler.RulerView;
import com.hdl.ruler.bean.OnBarMoveListener;
import com.hdl.ruler.bean.OnSelectedTimeListener;
import com.hdl.ruler.bean.TimeSlot;
import com.hdl.ruler.utils.CUtils;
import com.hdl.ruler.utils.DateUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SAvEvent;
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class PlaybackNewActivity extends SherlockActivity implements IRegisterIOTCListener, MediaCodecListener, CameraListener {

	private static final String TAG = "PlaybackActivity";

	/**
	 * Video view chosen by the setup methods, software or hardware; it draws frames only while
	 * attached to mCamera on mPlaybackChannel.
	 */
	private IMonitor monitor = null;
	/**
	 * Camera from DeviceInfoFragment.CameraList whose UUID matches mDevUUID; stays null if none
	 * matches, which is why most handlers check it first.
	 */
	private MyCamera mCamera = null;
	/**
	 * Set by the snapshot button and cleared in OnSnapshotComplete, so the saved tip appears only
	 * for a snapshot the user asked for.
	 */
	private boolean isClieck = false;
	/**
	 * Picture decoded from the last completed picture transfer; it is recycled before the next
	 * request and in onDestroy.
	 */
	private Bitmap bitmap;

	private String mDevUUID;
	private String mEvtUUID;
	/**
	 * 8-byte event time from the intent; when present it picks the day to search and the slot to
	 * play at once, matched byte for byte against each slot's buf.
	 */
	private byte[] mEvtTime2;

	/**
	 * AV channel opened for playback, taken from the START reply (1 to 31); -1 means none is open,
	 * and many checks use it to tell whether playback is running.
	 */
	private int mPlaybackChannel = -1;
	private int mCameraChannel;
	/**
	 * True while audio of the playback channel is on; startPlayVedio sets it back to false
	 * whenever it opens a new playback.
	 */
	private boolean mIsListening = false;
	private boolean unavailable = true;

	/**
	 * One of the MEDIA_STATE_ values below; OPENING is set when a START is sent, and only in that
	 * state is a START reply acted on.
	 */
	private int mMediaState = PlaybackNewActivity.MEDIA_STATE_STOPPED;
	private final static int MEDIA_STATE_STOPPED = 0;
	private final static int MEDIA_STATE_PLAYING = 1;
	private final static int MEDIA_STATE_PAUSED = 2;
	private final static int MEDIA_STATE_OPENING = 3;
	private final static int MEDIA_STATE_END = 4;

	private ImageView button_recording;

	private LinearLayout playback_tools_layout;

	private ImageView playback_caperture_button;

	private TextView recording_tip;

	/**
	 * Private mHandler codes; other what values reaching mHandler are connection results or
	 * IO-control types.
	 */
	private static final int STS_SNAPSHOT_SCANED = 98;

	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;

	/**
	 * Size of the last decoded frame, written by the frame callbacks and shown by the stream-info
	 * message as width x height.
	 */
	private int mVideoWidth;

	private int mVideoHeight;

	private TextView txtEventType;
	private TextView txtEventTime;
	private TextView txtFrameRate;
	private TextView txtResolution;
	private TextView txtBitRate;
	private TextView txtFrameCount;
	private TextView txtIncompleteFrameCount;
	private View refreshV;

	private ProgressBar progress;

	private ImageView btn_FullScreen;
	private ImageView btn_FullScreen_Hard;
	private RelativeLayout rl_monitor_layout;
	private RelativeLayout rl_monitor_wrap;
	private ImageView iv_back;
	private static final int Build_VERSION_CODES_ICE_CREAM_SANDWICH = 14;

	private LinearLayout layoutRecording;
	private ThreadTimer mThreadShowRecodTime;
	private ProgressBar recodingprogressBar;

	private CameraListener mCameraListener;
	private RelativeLayout layoutSoftMonitor;
	private RelativeLayout layoutHardMonitor;
	private String mDevUID;

	private int mEvtType;
	private String mDevNickname;
	private View view_cover;

	private String mViewAcc;
	private String mViewPwd;

	private ImageView playback_sound_button;

	private ImageView btnPlayPause;

	private RelativeLayout layout_loading;

	private TextView tvRecording;
	private RulerView rulerView;

	private final int THUMBNAIL_LIMIT_HEIGHT = 720;
	private final int THUMBNAIL_LIMIT_WIDTH = 1280;

	private ImageView iv_time_pic;
	/**
	 * Handler codes: UI_TIMEOUT fires 20 s after a search with no reply, PLAY_WHEN_STOPPED retries
	 * starting playback, GET_RECORD_PICTURE asks for the picture at the ruler time.
	 */
	private final int UI_TIMEOUT = 339;
	private final int PLAY_WHEN_STOPPED = 10000;
	private final int GET_RECORD_PICTURE = 9999;

	/**
	 * Path of the last snapshot or, while recording, the video path with a png extension;
	 * OnSnapshotComplete checks that this file exists.
	 */
	private String mImgFilePath = null;

	/**
	 * Reset to 0 when a new day is picked; while it is 0, UIonclick shows the loading layout.
	 */
	private int curPage = 0;
	private boolean hasMore = true;
	/**
	 * Slots for the searched day in the order the ruler gets them; selectPos indexes this list, so
	 * wherever it is cleared selectPos is set back to -1.
	 */
	private List<TimeSlot> vedioTimeSlot = new ArrayList<>();

	/**
	 * Time-zone id from the device time reply; slots are built from a list reply only when it is
	 * non-empty, and a new connection asks for it again while it is empty.
	 */
	private String timeZoomId;
	/**
	 * Bounds of the last day searched: local midnight and 23:59:59 of that day, in ms.
	 */
	private long startTime;
	private long stopTime;

	/**
	 * Set when another device is picked through the event bus; onResume then clears the slots and
	 * looks up the new camera.
	 */
	private boolean isChangeDev = false;
	/**
	 * Index into vedioTimeSlot of the slot to play, or -1; every play command needs it set because
	 * toByteArray reads that slot.
	 */
	private int selectPos = -1;
	/**
	 * True from sending a STOP in actionUp until the STOP reply, so dragging again meanwhile sends
	 * no second STOP.
	 */
	private boolean cmdStoping = false;
	/**
	 * True when onPause sent a PAUSE for playing video; onResume reads it once and clears it.
	 */
	private boolean pausedOnLeave = false;

	/**
	 * getIntentData runs before initData because initData matches cameras by mDevUUID.
	 * setupViewInPortraitLayout binds every view and the ruler, so handler code that touches views
	 * relies on it having run. The EventBus registration here is undone in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_new_portrait);
		Log.i("LDF", "==========onCreate=================");
		mCameraListener = this;
		getIntentData();
		initData();
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		display.getOrientation();
		setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
		// Temporary file that collects picture-transfer chunks until the whole picture has arrived
		// and can be decoded.
		fielName = FileUtils.getSdCardPath() + "pic8.bat";
		EventBus.getDefault().register(this);
	}

	/**
	 * Takes the first camera whose UUID equals mDevUUID ignoring case, registers this activity for
	 * IO-control and camera callbacks and asks for the device time; that reply is what starts the
	 * event search. It connects with mDevUID only when no session is up. If no camera matches,
	 * mCamera keeps whatever it held before.
	 */
	private void initData() {
		for (MyCamera mCam : DeviceInfoFragment.CameraList) {
			if (mDevUUID.equalsIgnoreCase(mCam.getUUID()) == false)
				continue;
			mCamera = mCam;
			mCamera.registerIOTCListener(PlaybackNewActivity.this);

			mCamera.SetCameraListener(PlaybackNewActivity.this);
			mCamera.resetEventCount();

			mCamera.commandSMsgAVIoctrlGetSystemTimeReq();

			if (!mCamera.isSessionConnected()) {
				mCamera.connect(mDevUID);
			}
			break;
		}
	}

	/**
	 * Without extras each string becomes empty, the ints -1 and the event fields null; with
	 * extras, a missing key gives Bundle's defaults instead, null for strings and 0 for ints.
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		mDevUUID = bundle != null ? bundle.getString("dev_uuid") : "";
		mDevUID = bundle != null ? bundle.getString("dev_uid") : "";
		mDevNickname = bundle != null ? bundle.getString("dev_nickname") : "";
		mCameraChannel = bundle != null ? bundle.getInt("camera_channel") : -1;
		mViewAcc = bundle != null ? bundle.getString("view_acc") : "";
		mViewPwd = bundle != null ? bundle.getString("view_pwd") : "";
		mEvtType = bundle != null ? bundle.getInt("event_type") : -1;
		mEvtUUID = bundle != null ? bundle.getString("event_uuid") : null;
		mEvtTime2 = bundle != null ? bundle.getByteArray("event_time2") : null;
	}

	/**
	 * EventBus calls this on the main thread for each SearchBean. msg 1 opens a date picker, msg 2
	 * switches device (taking effect in onResume through isChangeDev), msg 3 stretches the video
	 * to the full screen and msg 4 restores the portrait sizes; any other value is ignored.
	 */
	public void onEventMainThread(SearchBean event) {
		if (event.msg == 1) {
			AndroidUtils.DigCalendar(this, new CallBackDate() {
				@Override
				public void resultOk(Object year, Object month, Object day) {
					curPage = 0;
					vedioTimeSlot.clear();
					selectPos = -1;
					// The ruler gets the emptied list so old slots vanish before the new day's
					// reply arrives.
					rulerView.setVedioTimeSlot(vedioTimeSlot);
					// The picked date goes out as year-month-day, the form initEventList(String)
					// splits.
					initEventList(year + "-" + month + "-" + day);
				}
			});
		} else if (event.msg == 2) {
			DeviceInfo mDevice = DeviceInfoFragment.DeviceList.get(PreviewFragment.position);
			mDevUUID = mDevice.UUID;
			mDevUID = mDevice.getDev_uid();
			mDevNickname = mDevice.getDev_nickname();
			// A newly picked device always starts on channel 0.
			mCameraChannel = 0;
			mViewAcc = mDevice.getView_acc();
			mViewPwd = mDevice.getView_pwd();
			isChangeDev = true;
			Debug_Log.i(TAG, "mDevUUID = " + mDevUUID + " mDevUID = " + mDevUID + " mDevNickName = " + mDevNickname + " mCameraChannel = " + mCameraChannel + " mViewAcc = " + mViewAcc
					+ " isChangeDev = " + isChangeDev);
		} else if (event.msg == 3) {
			btn_FullScreen.setVisibility(View.GONE);
			iv_back.setVisibility(View.VISIBLE);
			// Wrapper and monitor both take the screen size and the top margin drops to 0, so the
			// video fills the screen from the top edge.
			rl_monitor_wrap.getLayoutParams().width = CUtils.getScreenWidth();
			rl_monitor_wrap.getLayoutParams().height = CUtils.getScreenHeight();
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) rl_monitor_layout.getLayoutParams();
			params.topMargin = 0;
			rl_monitor_layout.getLayoutParams().width = CUtils.getScreenWidth();
			rl_monitor_layout.getLayoutParams().height = CUtils.getScreenHeight();
			// The cover stays until the next frame, when receiveFrameData sees showCover and hides
			// it.
			view_cover.setVisibility(View.VISIBLE);
			showCover = true;
			// Brought to front so the back arrow and tools stay above the enlarged monitor.
			iv_back.bringToFront();
			playback_tools_layout.bringToFront();

		} else if (event.msg == 4) {
			btn_FullScreen.setVisibility(View.VISIBLE);
			iv_back.setVisibility(View.GONE);
			rl_monitor_wrap.getLayoutParams().width = CUtils.getScreenWidth();
			// Portrait sizes: wrapper 275 dp high, monitor 200 dp high with a 25 dp top margin.
			rl_monitor_wrap.getLayoutParams().height = CUtils.dip2px(275.0F);

			rl_monitor_layout.getLayoutParams().width = CUtils.getScreenWidth();
			rl_monitor_layout.getLayoutParams().height = CUtils.dip2px(200.0F);
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) rl_monitor_layout.getLayoutParams();
			params.topMargin = CUtils.dip2px(25.0F);

			view_cover.setVisibility(View.VISIBLE);
			showCover = true;
			playback_tools_layout.bringToFront();
		}
	}

	/**
	 * A STOP goes to the device only when a slot is selected, since toByteArray reads
	 * vedioTimeSlot at selectPos; the local channel is stopped in that branch either way.
	 * removeCallbacksAndMessages drops pending timeouts, retries and tip hides so none of them
	 * runs after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (mCamera != null) {
			Debug_Log.i("LDF", " ==== 242 onDestroy ====");
			mCamera.unregisterIOTCListener(this);
			if (mPlaybackChannel > 0) {
				Debug_Log.i(TAG, "==== quit stop====");
				if (vedioTimeSlot.size() > 0 && selectPos != -1) {
					mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, toByteArray());
				}
				mCamera.stop(mPlaybackChannel);
				mPlaybackChannel = -1;
			}
		}

		if (this.monitor != null) {
			this.monitor.deattachCamera();
		}
		// the recorded picture stays on show until the screen is gone
		if (bitmap != null) {
			bitmap.recycle();
		}
		mHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Pauses remote playback that is playing, disables the play button and stops audio. It then
		// drops the listener and the monitor and ends any recording, so nothing draws or records
		// while hidden.
		super.onPause();

		if (mCamera != null) {
			if (mCamera != null) {
				// Only a playing stream is paused; a paused or stopped one is left alone and
				// pausedOnLeave stays false.
				if (vedioTimeSlot.size() > 0 && selectPos != -1 && mMediaState == MEDIA_STATE_PLAYING) {
					mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0, toByteArray());
					pausedOnLeave = true;
				}

				if (btnPlayPause != null) {
					btnPlayPause.setSelected(false);
					btnPlayPause.setEnabled(false);
				}
			}

			mCamera.stopListening(mPlaybackChannel);
			mCamera.unregisterIOTCListener(this);

			if (this.monitor != null) {
				this.monitor.deattachCamera();
			}
			if (mIsRecording) {
				deInitiRecord(button_recording);
			}
		}
	}

	@Override
	protected void onResume() {
		// The listener is registered again because onPause removed it, and the monitor once a
		// playback channel exists. After a device switch, the old slots are cleared and initData
		// looks up the new camera.
		super.onResume();
		if (mPlaybackChannel >= 0) {
			this.monitor.enableDither(mCamera.mEnableDither);
			this.monitor.attachCamera(mCamera, mPlaybackChannel);
			this.monitor.setMediaCodecListener(this);
		}

		if (mCamera != null) {
			mCamera.registerIOTCListener(this);
		}
		// A reply to the pause sent on leaving that came while no listener was set is taken as
		// given: the playback is shown paused.
		if (pausedOnLeave && mMediaState == MEDIA_STATE_PLAYING) {
			mMediaState = MEDIA_STATE_PAUSED;
			btnPlayPause.setSelected(true);
			btnPlayPause.setEnabled(true);
		}
		pausedOnLeave = false;

		Log.i("LDF", " 316 onResume " + mPlaybackChannel + "  isChangeDev = " + isChangeDev);
		// initData registers on the new camera and asks for its time; that reply then searches the
		// event list for the new device.
		if (isChangeDev) {
			isChangeDev = false;
			vedioTimeSlot.clear();
			selectPos = -1;
			rulerView.setVedioTimeSlot(vedioTimeSlot);
			initData();
		}
	}

	/**
	 * Sends START for the selected slot at its stored time and marks the state OPENING; the START
	 * reply in mHandler then opens the channel. If no reply has set mPlaybackChannel after 5 s,
	 * the runnable goes back to STOPPED, shows a timeout toast and enables the button. The sound
	 * button and mIsListening are reset, so audio stays off until the user turns it on for the new
	 * channel.
	 */
	private void startPlayVedio() {
		if (mCamera != null) {
			// Without a selected slot no START is sent, and only the 5-second timeout puts the
			// state back.
			if (vedioTimeSlot.size() > 0 && selectPos != -1) {
				mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0, toByteArray());
			}

			mMediaState = MEDIA_STATE_OPENING;
			btnPlayPause.setEnabled(false);

			playback_sound_button.setSelected(false);
			mIsListening = false;

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mPlaybackChannel < 0 && mMediaState == MEDIA_STATE_OPENING) {
						mMediaState = MEDIA_STATE_STOPPED;

						Toast.makeText(PlaybackNewActivity.this, getText(R.string.tips_play_record_timeout), Toast.LENGTH_SHORT).show();
						if (btnPlayPause != null) {
							btnPlayPause.setSelected(true);
							btnPlayPause.setEnabled(true);
						}
					}
				}
			}, 5000);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * In landscape, Back requests portrait and is consumed; otherwise the key goes to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("LDF", " PlayBackNewActivty.inkeyDown = ");
			Configuration cfg = getResources().getConfiguration();
			if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Debug_Log.i(TAG, "==== onKeyDown SCREEN_ORIENTATION_SENSOR_PORTRAIT====");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds every portrait view and click listener, then picks the software or hardware monitor
	 * from runSoftwareDecode and hides the other one. If a playback channel is already open the
	 * chosen monitor is attached to it. It ends by wiring the ruler.
	 */
	private void setupViewInPortraitLayout(boolean runSoftwareDecode) {
		setContentView(R.layout.playback_new_portrait);
		txtEventType = (TextView) findViewById(R.id.txtEventType);
		txtEventTime = (TextView) findViewById(R.id.txtEventTime);
		txtResolution = (TextView) findViewById(R.id.txtResolution);
		txtFrameRate = (TextView) findViewById(R.id.txtFrameRate);
		txtBitRate = (TextView) findViewById(R.id.txtBitRate);
		txtFrameCount = (TextView) findViewById(R.id.txtFrameCount);
		txtIncompleteFrameCount = (TextView) findViewById(R.id.txtIncompleteFrameCount);
		playback_caperture_button = (ImageView) findViewById(R.id.playback_caperture_button);
		playback_caperture_button.setOnClickListener(btnOnClick);

		recording_tip = (TextView) findViewById(R.id.recording_tip);

		playback_sound_button = (ImageView) findViewById(R.id.playback_sound_button);
		playback_sound_button.setSelected(false);
		playback_sound_button.setOnClickListener(btnOnClick);

		btnPlayPause = (ImageView) findViewById(R.id.playback_paly_ctrl_button);
		btnPlayPause.setOnClickListener(btnOnClick);
		btnPlayPause.setSelected(false);

		button_recording = (ImageView) findViewById(R.id.preview_toolbar_record);
		button_recording.setOnClickListener(btnOnClick);
		progress = (ProgressBar) findViewById(R.id.progressBar);

		// Label for the event type passed in the intent.
		txtEventType.setText(DeviceInfoFragment.getEventType(this, mEvtType, false));

		btn_FullScreen = (ImageView) findViewById(R.id.btn_FullScreen);
		btn_FullScreen.setOnClickListener(clickFullScreen);

		btn_FullScreen_Hard = (ImageView) findViewById(R.id.btn_FullScreen_Hard);
		btn_FullScreen_Hard.setOnClickListener(clickFullScreen);

		layoutSoftMonitor = (RelativeLayout) findViewById(R.id.layoutSoftMonitor);
		layoutHardMonitor = (RelativeLayout) findViewById(R.id.layoutHardMonitor);
		rl_monitor_layout = (RelativeLayout) findViewById(R.id.rl_monitor_layout);
		rl_monitor_wrap = (RelativeLayout) findViewById(R.id.rl_monitor_wrap);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(btnOnClick);

		playback_tools_layout = (LinearLayout) findViewById(R.id.playback_tools_layout);
		if (runSoftwareDecode) {
			layoutSoftMonitor.setVisibility(View.VISIBLE);
			layoutHardMonitor.setVisibility(View.GONE);
			this.monitor = (IMonitor) findViewById(R.id.softMonitor);
		} else {
			layoutSoftMonitor.setVisibility(View.GONE);
			layoutHardMonitor.setVisibility(View.VISIBLE);
			this.monitor = (IMonitor) findViewById(R.id.hardMonitor);
		}

		if (mPlaybackChannel >= 0) {
			this.monitor.enableDither(mCamera.mEnableDither);
			this.monitor.attachCamera(mCamera, mPlaybackChannel);
			this.monitor.setMediaCodecListener(this);
		}

		// Across this class a selected play button means stopped or paused; OPENING counts as
		// playing so the button does not flip back during a start.
		if (mMediaState == MEDIA_STATE_OPENING || mMediaState == MEDIA_STATE_PLAYING) {
			btnPlayPause.setSelected(false);
		} else {
			btnPlayPause.setSelected(true);
		}

		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		refreshV = findViewById(R.id.refreshV);
		iv_time_pic = (ImageView) findViewById(R.id.iv_time_pic);

		recodingprogressBar = (ProgressBar) findViewById(R.id.recodingprogressBar);
		view_cover = findViewById(R.id.view_cover);
		tvRecording = (TextView) findViewById(R.id.tvRecording);
		layoutRecording = (LinearLayout) findViewById(R.id.layoutRecording);
		// Retry after a failed connection: drops the session, registers again and reconnects;
		// receiveSessionInfo then starts the default AV channel or shows refreshV again.
		refreshV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshV.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				if (mCamera != null) {

					mCamera.disconnect();
					mCamera.registerIOTCListener(PlaybackNewActivity.this);
					mCamera.connect(mDevUID);
				}
			}
		});
		initRuler();
	}

	/**
	 * Keeps currentTimeMillis in step with the ruler bar; only actionUp acts on it, choosing a
	 * slot and restarting playback.
	 */
	private void initRuler() {
		rulerView = (RulerView) findViewById(R.id.ruler_view);
		rulerView.setOnSelectedTimeListener(new OnSelectedTimeListener() {
			@Override
			public void onMinTime() {

			}

			@Override
			public void onMaxTime() {
			}

			@Override
			public void onDragging(long startTime, long endTime) {
			}
		});
		rulerView.setOnBarMoveListener(new OnBarMoveListener() {
			@Override
			public void onMoveExceedEndTime() {
				// Past either end the time is set to a bound of the first slot in the list, not to
				// the slot nearest the bar.
				if (vedioTimeSlot != null && vedioTimeSlot.size() > 0) {
					currentTimeMillis = vedioTimeSlot.get(0).getEndTimeMillis();
				}
			}

			@Override
			public void onMoveExceedStartTime() {
				if (vedioTimeSlot != null && vedioTimeSlot.size() > 0) {
					currentTimeMillis = vedioTimeSlot.get(0).getStartTimeMillis();
				}
			}

			@Override
			public void onMinScale() {
			}

			@Override
			public void onMaxScale() {
			}

			@Override
			public void onDragBar(boolean isLeftDrag, long currentTime) {
				currentTimeMillis = currentTime;
			}

			@Override
			public void onBarMoving(long currentTime) {
				currentTimeMillis = currentTime;
			}

			@Override
			public void onBarMoveFinish(long currentTime) {
				currentTimeMillis = currentTime;
			}

			@Override
			public void actionUp() {
				// On release, finds the slot that contains the ruler time and stores that time in
				// the slot for toByteArray. If playback is running, it sends one STOP; cmdStoping
				// blocks repeat STOPs until the STOP response clears it. PLAY_WHEN_STOPPED then waits
				// for the channel to be released before starting again. A release outside every
				// slot leaves selectPos and playback unchanged.
				mHandler.removeMessages(PLAY_WHEN_STOPPED);
				for (int i = 0; i < vedioTimeSlot.size(); i++) {
					TimeSlot timeSlot = vedioTimeSlot.get(i);
					// Both bounds are inclusive, so a release exactly on a slot's endTime still
					// selects that slot.
					if (currentTimeMillis >= timeSlot.startTime && currentTimeMillis <= timeSlot.endTime) {
						selectPos = i;
						timeSlot.currentTime = currentTimeMillis;
						if (mPlaybackChannel >= 0 && selectPos != -1 && !cmdStoping) {
							cmdStoping = true;
							mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, toByteArray());
						}
						mHandler.sendEmptyMessageDelayed(PLAY_WHEN_STOPPED, 500);
						break;
					}
				}
			}
		});
	}

	/**
	 * Latest ruler time in ms, written by every bar callback; actionUp and GET_RECORD_PICTURE
	 * compare it with slot bounds.
	 */
	private long currentTimeMillis;
	/**
	 * True from a record click until deInitiRecord runs or hWaitForRecording reports a failed
	 * start.
	 */
	private boolean mIsRecording = false;
	/**
	 * Bytes of the current picture transfer written so far; reset by the header message and
	 * compared with nTotal after each chunk.
	 */
	private int areadyRecSize = 0;
	private String fielName;
	/**
	 * True while view_cover should show until the next frame; receiveFrameData clears it.
	 */
	private boolean showCover = true;

	/**
	 * Asks the device for events between the two times on mCameraChannel and arms a 20-second
	 * UI_TIMEOUT; the list reply removes that timeout, and without it UIhandler shows a timeout
	 * dialog.
	 */
	private void searchEventList(long startTime, long stopTime) {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Log.i("LDF", " startiime = " + formatter.format(new Date(startTime)));
		Log.i("LDF", " stopTime = " + formatter.format(new Date(stopTime)));
		Log.i("LDF", " uid = " + mCamera.getUID());
		if (mCamera != null) {
			UIonclick(UI_TIMEOUT);
			mCamera.commandListEventReq(startTime, stopTime, 0, mCameraChannel);
		}
	}

	/**
	 * Removes any earlier copy of msg before sending a new one 20 s ahead, so repeated searches
	 * leave only one pending timeout.
	 */
	private void UIonclick(int msg) {
		if (curPage == 0) {
			layout_loading.setVisibility(View.VISIBLE);
		}
		this.mHandler.removeMessages(msg);
		this.mHandler.sendEmptyMessageDelayed(msg, 20000);
	}

	/**
	 * Only the mounted state counts, so with storage absent or read-only the snapshot button does
	 * nothing.
	 */
	private static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * @return free space on external storage in MB, or -1 below API 18
	 */
	private long getAvailaleSize() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			// Example: 100000 free blocks of 4096 bytes are 409600000 bytes, 400000 KB, then 390
			// MB after integer division, enough for the 300 MB recording check.
			return availableBlocks * blockSize / 1024 / 1024;

		} else {
			return -1;
		}
	}

	/**
	 * Does nothing unless recording. It resets the record controls at once, stops the recording on
	 * a new thread whose exceptions are only printed, stops the elapsed-time thread and shows the
	 * end tip for 2 s. Any pending hide of the tip is removed first so the tip always gets the
	 * full 2 s.
	 */
	private void deInitiRecord(View btnV) {
		if (mIsRecording) {
			btnV.setSelected(false);

			recodingprogressBar.setVisibility(View.GONE);

			playback_caperture_button.setEnabled(true);
			layoutRecording.setVisibility(View.GONE);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mCamera.stopRecording();
					} catch (Exception e) {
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
			mHandler.postDelayed(delayRun, 2000);
		}
	}

	private void reMoveDelayRun() {
		if (delayRun != null) {
			mHandler.removeCallbacks(delayRun);
		}
	}

	/**
	 * Builds yyyyMMdd_HHmmss.mp4 from the local clock, padding each field below 10 with one zero,
	 * so month 3 becomes 03. Two calls within the same second give the same name.
	 */
	private static String getFileNameWithTime2() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		int mYear = c.get(java.util.Calendar.YEAR);
		int mMonth = c.get(java.util.Calendar.MONTH) + 1;
		int mDay = c.get(java.util.Calendar.DATE);
		int mHour = c.get(java.util.Calendar.HOUR_OF_DAY);
		int mMinute = c.get(java.util.Calendar.MINUTE);
		int mSec = c.get(java.util.Calendar.SECOND);
		int mMills = c.get(java.util.Calendar.MILLISECOND);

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
		return sb.toString();
	}

	/**
	 * Clears the progress bar and tip before a record click decides what to show.
	 */
	private void deinittipbar() {
		recodingprogressBar.setVisibility(View.GONE);
		recording_tip.setVisibility(View.GONE);
	}

	/**
	 * Same pattern as getFileNameWithTime2 but with a .png extension; used to name snapshot files.
	 */
	private static String getFileNameWithTime() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		int mYear = c.get(java.util.Calendar.YEAR);
		int mMonth = c.get(java.util.Calendar.MONTH) + 1;
		int mDay = c.get(java.util.Calendar.DATE);
		int mHour = c.get(java.util.Calendar.HOUR_OF_DAY);
		int mMinute = c.get(java.util.Calendar.MINUTE);
		int mSec = c.get(java.util.Calendar.SECOND);
		int mMills = c.get(java.util.Calendar.MILLISECOND);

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
	 * Landscape form of the setup: it binds only the monitor layouts and progress bar and picks
	 * the monitor the same way. The stream text views are set to null, and the handler code that
	 * writes to them checks for null first.
	 */
	private void setupViewInLandscapeLayout(boolean runSoftwareDecode) {
		setContentView(R.layout.playback_landscape);

		this.txtEventType = null;
		this.txtEventTime = null;
		this.txtResolution = null;
		this.txtFrameRate = null;
		this.txtBitRate = null;
		this.txtFrameCount = null;
		this.txtIncompleteFrameCount = null;

		layoutSoftMonitor = (RelativeLayout) findViewById(R.id.layoutSoftMonitor);
		layoutHardMonitor = (RelativeLayout) findViewById(R.id.layoutHardMonitor);
		progress = (ProgressBar) findViewById(R.id.progressBar);

		if (runSoftwareDecode) {
			layoutSoftMonitor.setVisibility(View.VISIBLE);
			layoutHardMonitor.setVisibility(View.GONE);
			this.monitor = (IMonitor) findViewById(R.id.softMonitor);
		} else {
			layoutSoftMonitor.setVisibility(View.GONE);
			layoutHardMonitor.setVisibility(View.VISIBLE);
			this.monitor = (IMonitor) findViewById(R.id.hardMonitor);
		}

		if (mPlaybackChannel >= 0) {
			this.monitor.enableDither(mCamera.mEnableDither);
			this.monitor.attachCamera(mCamera, mPlaybackChannel);
			this.monitor.setMediaCodecListener(this);
		}
	}

	/**
	 * Only results for mCamera count. The posted runnable starts the default AV channel with the
	 * view account when connected, and otherwise hides loading and shows refreshV. The same result
	 * also goes to mHandler with what set to resultCode, where CONNECTED asks for the device time
	 * if timeZoomId is still empty and some other codes cancel the search timeout.
	 */
	@Override
	public void receiveSessionInfo(final Camera camera, final int resultCode) {
		if (mCamera == camera) {

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCamera == camera && resultCode != 1) {
						if ((resultCode == Camera.CONNECTION_STATE_CONNECTED) && (camera.isSessionConnected())) {
							camera.start(Camera.DEFAULT_AV_CHANNEL, mViewAcc, mViewPwd);
						} else {
							if (layout_loading != null) {
								layout_loading.setVisibility(View.GONE);
							}
							if (refreshV != null) {
								refreshV.setVisibility(View.VISIBLE);
							}
						}

					}
				}
			});

			Bundle bundle = new Bundle();
			Message msg = mHandler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same pattern for a channel result: connected hides the loading view, while any other result
	 * except 1 also shows refreshV. The result is also sent on to mHandler like the session
	 * result.
	 */
	@Override
	public void receiveChannelInfo(final Camera camera, final int sessionChannel, final int resultCode) {
		if (mCamera == camera) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCamera == camera && resultCode != 1) {
						if ((resultCode == Camera.CONNECTION_STATE_CONNECTED) && (camera.isSessionConnected())) {
							if (layout_loading != null) {
								layout_loading.setVisibility(View.GONE);
							}
						} else {
							if (layout_loading != null) {
								layout_loading.setVisibility(View.GONE);
							}

							if (refreshV != null) {
								refreshV.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});

			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			Message msg = mHandler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Forwards stream statistics only for the open playback channel; mHandler turns the message
	 * into the resolution label using the size stored by the frame callbacks.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		if (mCamera == camera) {
			if (avChannel == mPlaybackChannel) {
				Bundle bundle = new Bundle();
				bundle.putInt("sessionChannel", avChannel);
				bundle.putInt("videoFPS", frameRate);
				bundle.putLong("videoBPS", bitRate);
				bundle.putInt("frameCount", frameCount);
				bundle.putInt("inCompleteFrameCount", incompleteFrameCount);

				Message msg = mHandler.obtainMessage();
				msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Each IO-control reply from mCamera becomes a message whose what is the IO type and whose
	 * bundle holds the raw bytes under data, so mHandler's switch decodes it.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void retStartChannel(Camera camera, int ret, int type) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int conent, byte[] data) {

	}

	private void initEventList() {
		// An event opened from the event list shows its own day; otherwise today.
		Date date = mEvtTime2 != null ? new Date(new STimeDay(mEvtTime2).getTimeInMillis()) : new Date();
		// The day string is yyyy-MM-dd, the form initEventList(String) splits.
		DateFormat monthformatter = new SimpleDateFormat("yyyy-MM-dd");
		String monthdate = monthformatter.format(date);
		initEventList(monthdate);
	}

	/**
	 * Splits d on '-' into year, month and day, so it needs three numeric parts or it throws; the
	 * month is 1-based and becomes Calendar's 0-based month. Hour, minute and second are zeroed.
	 * Example: for day D, startTime is D 00:00:00 local and stopTime is 86399000 ms later, D
	 * 23:59:59; the search then goes out with those bounds.
	 */
	private void initEventList(String d) {
		String[] sd = d.split("-");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.valueOf(sd[0]));
		c.set(Calendar.MONTH, Integer.valueOf(sd[1]) - 1);
		c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(sd[2]));

		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		startTime = c.getTimeInMillis();
		stopTime = startTime + 24 * 60 * 60 * 1000 - 1000;
		searchEventList(startTime, stopTime);
	}

	private void UIremove(int msg) {
		this.mHandler.removeMessages(msg);
	}

	/**
	 * Runs when UI_TIMEOUT fires after 20 s without a list reply: hides loading and shows a
	 * timeout dialog whose two callbacks do nothing here.
	 */
	private void UIhandler() {
		layout_loading.setVisibility(View.GONE);
		AndroidUtils.DigSetError(this, getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {
			@Override
			public void resultOk() {

			}

			@Override
			public void resultCancel() {

			}
		});
	}

	/**
	 * The first frame after a layout change hides view_cover through mHandler. For the open
	 * playback channel a non-null bitmap updates the stored video size.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe) {
		Debug_Log.i("AAAA", "avChannel=" + avChannel + "------mPlay=" + mPlaybackChannel);

		if (showCover) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					view_cover.setVisibility(View.GONE);
					showCover = false;
				}
			});
		}

		if (mCamera == camera) {
			if (avChannel == mPlaybackChannel) {
				if (bmp != null) {
					mVideoWidth = bmp.getWidth();
					mVideoHeight = bmp.getHeight();
				}
			}
		}

	}

	/**
	 * With the hardware monitor the size is read from MediaCodecMonitor instead of a bitmap; the
	 * exact-class check does not match subclasses.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
		if (this.monitor != null) {
			if (this.monitor.getClass().equals(MediaCodecMonitor.class)) {
				mVideoWidth = ((MediaCodecMonitor) this.monitor).getVideoWidth();
				mVideoHeight = ((MediaCodecMonitor) this.monitor).getVideoHeight();
			}
		}

	}

	@Override
	public void Unavailable() {

	}

	/**
	 * Hides the progress bar through mHandler once the monitor reports ready.
	 */
	@Override
	public void monitorIsReady() {
		if (progress != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					progress.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void zoomSurface(float scale) {

	}

	@Override
	public void retStartListen(Camera camera, int ret, Boolean isListening) {

	}

	/**
	 * Posts the saved tip only when the file at mImgFilePath exists and the snapshot came from the
	 * button; isClieck is cleared whenever a path is set, whether or not the file exists.
	 */
	@Override
	public void OnSnapshotComplete() {
		Log.i("LDF", " OnSnapshotComplete == " + isClieck);
		if (mImgFilePath != null) {
			if ((new File(mImgFilePath)).exists() && isClieck) {
				Message msg = mHandler.obtainMessage();
				msg.what = STS_SNAPSHOT_SCANED;
				mHandler.sendMessage(msg);
			}
			isClieck = false;
		}
	}

	/**
	 * Removes a pending hide so a new snapshot tip stays its full 2 s.
	 */
	private void reMoveCut() {
		if (cutDelayRun != null) {
			mHandler.removeCallbacks(cutDelayRun);
		}
	}

	/**
	 * Requests landscape; both full-screen buttons share this listener, and Back or iv_back return
	 * to portrait.
	 */
	private View.OnClickListener clickFullScreen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	};

	/**
	 * One listener for all tool buttons, dispatched by view id.
	 */
	private View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				// The back arrow acts only while landscape is the requested orientation.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			case R.id.playback_paly_ctrl_button:
				// The button stays disabled until a play-control reply or the 5-second timeout
				// enables it again.
				btnPlayPause.setEnabled(false);
				// No channel yet means a start, done as in startPlayVedio except that sound is
				// left as it is.
				if (mPlaybackChannel < 0) {
					if (mCamera != null) {
						if (vedioTimeSlot.size() > 0 && selectPos != -1) {
							mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0, toByteArray());
						}
						mMediaState = MEDIA_STATE_OPENING;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (mPlaybackChannel < 0 && mMediaState == MEDIA_STATE_OPENING) {
									mMediaState = MEDIA_STATE_STOPPED;
									Toast.makeText(PlaybackNewActivity.this, getText(R.string.tips_play_record_timeout), Toast.LENGTH_SHORT).show();
									if (btnPlayPause != null) {
										btnPlayPause.setSelected(true);
										btnPlayPause.setEnabled(true);
									}
								}
							}
						}, 5000);
					}
					break;
				}
				// With a channel open a PAUSE is sent; the reply toggles between PLAYING and
				// PAUSED, so the same command both pauses and resumes.
				if (mCamera != null) {
					if (vedioTimeSlot.size() > 0 && selectPos != -1) {
						mCamera.commandRecordPlayControl(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE, 0, toByteArray());
					}
					if (btnPlayPause != null) {
						btnPlayPause.setSelected(false);
					}
				}
				break;
			case R.id.playback_sound_button:
				// Disabled for 500 ms after each tap so quick taps cannot send start and stop
				// listening back to back.
				playback_sound_button.setEnabled(false);
				if (mIsListening) {
					mCamera.stopListening(mPlaybackChannel);
					mIsListening = false;
					playback_sound_button.setSelected(false);
				} else {
					mIsListening = true;
					mCamera.startListening(mPlaybackChannel, mIsListening);
					playback_sound_button.setSelected(true);
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						playback_sound_button.setEnabled(true);
					}
				}, 500);
				break;
			case R.id.preview_toolbar_record:
				deinittipbar();
				if (mIsRecording) {
					deInitiRecord(v);
					break;
				}
				// Needs more than 300 MB free; below API 18 getAvailaleSize gives -1, so the size
				// toast is shown instead.
				if (getAvailaleSize() > 300) {
					recodingprogressBar.setVisibility(View.VISIBLE);
					// Only streams with codec id 78 or 80 can be recorded
					if (mCamera.getVideoCodecId(mCameraChannel) != 78 && mCamera.getVideoCodecId(mCameraChannel) != 80) {
						recodingprogressBar.setVisibility(View.GONE);
						Toast.makeText(PlaybackNewActivity.this, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
						break;
					}
					// Snapshots are blocked while recording; deInitiRecord or a failed start
					// enables the button again.
					playback_caperture_button.setEnabled(false);
					mIsRecording = true;
					mCamera.startListening(mCameraChannel, mIsListening);
					v.setSelected(true);

					// Folders are Record/<dev uid>/CH<channel+1> under external storage, made one
					// level at a time because File.mkdir creates only the last part; a failed
					// mkdir is not reported.
					File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
					File uidFolder = new File(rootFolder.getAbsolutePath() + File.separator + mDevUID);
					File targetFolder = new File(uidFolder.getAbsolutePath() + File.separator + "CH" + (mCameraChannel + 1));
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
					// Same folder and name as the video, with mp4 replaced by png.
					mImgFilePath = targetFolder.getAbsolutePath() + File.separator + file.replace("mp4", "png");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// startRecording runs off the UI thread. Only on success is the camera
							// listener cleared and the timer shown through hWaitForRecording; a
							// failure tells it to undo the start.
							if (mCamera != null && mCamera.startRecording(videoPath, true)) {
								mCamera.SetCameraListener(null);
								mCamera.setThumbnailPath(videoPath, PlaybackNewActivity.this);
								hWaitForRecording.sendEmptyMessage(0);
							} else {
								hWaitForRecording.sendEmptyMessage(1);
							}
						}
					}).start();
					break;
				}
				Toast.makeText(PlaybackNewActivity.this, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
				break;
			case R.id.playback_caperture_button:
				isClieck = true;
				recording_tip.setVisibility(View.GONE);
				if (isSDCardValid()) {
					// Snapshots go to Snapshot/<dev uid>/REPLAY<channel+1> under external storage,
					// each level made separately.
					File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
					File uidFolder = new File(rootFolder.getAbsolutePath() + File.separator + mDevUID);
					File targetFolder = new File(uidFolder.getAbsolutePath() + File.separator + "REPLAY" + (mCameraChannel + 1));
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
					mImgFilePath = targetFolder.getAbsolutePath() + File.separator + getFileNameWithTime();
					Log.d("temp", "++++++++++++0+++++++++++" + mImgFilePath);
					if (mCamera != null) {
						Log.i("LDF", "  playback_caperture_button  " + isClieck);
						// The camera listener is set again because a successful recording start
						// cleared it with null.
						mCamera.SetCameraListener(mCameraListener);
						mCamera.setSnapshot(PlaybackNewActivity.this, mPlaybackChannel, mImgFilePath);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs after startRecording returned: it hides the progress bar, and on success (0) starts the
	 * elapsed-time display; on failure (1) it puts the controls back to not recording.
	 */
	private Handler hWaitForRecording = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			recodingprogressBar.setVisibility(View.GONE);
			if (msg.what != 0) {
				mIsRecording = false;
				button_recording.setSelected(false);
				playback_caperture_button.setEnabled(true);
				return;
			}
			layoutRecording.setVisibility(View.VISIBLE);
			mThreadShowRecodTime = new ThreadTimer();
			mThreadShowRecodTime.start();
		};

	};

	/**
	 * Hides the tip; posted 2 s after a recording ends.
	 */
	private Runnable delayRun = new Runnable() {

		@Override
		public void run() {
			recording_tip.setVisibility(View.GONE);
		}
	};

	/**
	 * Hides the tip 2 s after a snapshot is saved; kept apart from delayRun so each can be
	 * cancelled on its own.
	 */
	private Runnable cutDelayRun = new Runnable() {

		@Override
		public void run() {
			recording_tip.setVisibility(View.GONE);
		}
	};

	/**
	 * Counts recording time on its own thread and pushes it as minutes:seconds to tvRecording
	 * until stopThread. The count grows only by gaps of 1 to 2 s; a gap of 2 s or more, including
	 * the first pass where mLastTime is 0, adds nothing. Example: ticks 1000 ms and then 1003 ms
	 * after the previous one add 2003 ms. At 180000 ms, three minutes, the posted runnable ends
	 * the recording.
	 */
	private class ThreadTimer extends Thread {
		String mShow;
		long mCurrentTime = 0, mLastTime = 0, mTime = 0;
		public volatile boolean mIsRunning = false;
		Time time = new Time();

		public void ThreadTimer() {
		}

		public void stopThread() {
			mIsRunning = false;
		}

		@Override
		public void run() {
			mIsRunning = true;

			while (mIsRunning) {
				mCurrentTime = System.currentTimeMillis();
				if (mCurrentTime - mLastTime >= 1000) {
					if (mCurrentTime - mLastTime >= 2000) {
						mTime += 0;
					} else {
						mTime += mCurrentTime - mLastTime;
					}
					time.set(mTime);
					mShow = time.format("%M:%S");
					// Label update and the three-minute limit run through mHandler, 100 ms after
					// each tick.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							tvRecording.setText(mShow);
							if (mTime >= 180000 && mIsRecording) {
								deInitiRecord(button_recording);
							}
						}
					}, 100);
					mLastTime = mCurrentTime;
				}
			}
		}
	}

	/**
	 * Private codes are checked first, then IO-control types and connection results in the switch.
	 * Messages sent without a bundle give an empty one from getData, so data is null for them.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");

			if (msg.what == STS_SNAPSHOT_SCANED) {
				recording_tip.setText(getText(R.string.tips_snapshot_ok));
				recording_tip.setVisibility(View.VISIBLE);
				reMoveCut();
				mHandler.postDelayed(cutDelayRun, 2000);
			} else if (msg.what == STS_CHANGE_CHANNEL_STREAMINFO) {
				int videoFPS = bundle.getInt("videoFPS");
				long videoBPS = bundle.getLong("videoBPS");
				int frameCount = bundle.getInt("frameCount");
				int inCompleteFrameCount = bundle.getInt("inCompleteFrameCount");

				// Only the resolution is shown; frames of 1280 by 720 give 1280x720.
				if (txtResolution != null) {
					txtResolution.setText(String.valueOf(mVideoWidth) + "x" + String.valueOf(mVideoHeight));
				}
			} else if (msg.what == UI_TIMEOUT) {
				UIhandler();
			} else if (msg.what == PLAY_WHEN_STOPPED) {
				// Removing first keeps a single pending retry even when actionUp and the list
				// reply have both sent one.
				mHandler.removeMessages(PLAY_WHEN_STOPPED);
				if (mPlaybackChannel < 0) {
					startPlayVedio();
				} else {
					mHandler.sendEmptyMessageDelayed(PLAY_WHEN_STOPPED, 1000);
				}

			} else if (msg.what == GET_RECORD_PICTURE) {
				// Asks for the picture of the slot containing the ruler time; it arrives as the
				// header and chunk messages below. The old bitmap is taken out of the view before
				// it is recycled.
				mHandler.removeMessages(GET_RECORD_PICTURE);
				for (int i = 0; i < vedioTimeSlot.size(); i++) {
					TimeSlot timeSlot = vedioTimeSlot.get(i);
					if (currentTimeMillis >= timeSlot.startTime && currentTimeMillis <= timeSlot.endTime) {
						iv_time_pic.setImageResource(0);
						if (bitmap != null) {
							bitmap.recycle();
						}

						mCamera.commandGetRecPicReq(mCameraChannel, currentTimeMillis);
						break;
					}
				}
			} else {
				switch (msg.what) {
				case 805306369: {
					// Device time zone arrives at offset 8
					timeZoomId = AndroidUtils.TimeZoomId(PlaybackNewActivity.this, Packet.byteArrayToString(data, 8, 32));
					Log.i("LDF", "  timeZoomId  = " + timeZoomId);
					// With the time zone known, searches the day of mEvtTime2 or today.
					initEventList();
					break;
				}
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP: {
					// Event list response
					UIremove(UI_TIMEOUT);
					// The reply has a 12-byte header, with the channel in byte 0, byte 9 read as
					// end and the row count in byte 10; rows of SAvEvent.getTotalSize() bytes
					// follow.
					if (data != null && data.length >= 12) {
						int total = data.length;
						int channel = data[0];
						int cnt = data[10];
						int end = data[9];
						Debug_Log.i("test", "cnt===" + cnt + "  end: " + end);
						UIremove(UI_TIMEOUT);
						List<EventInfo> eventList = new ArrayList<EventInfo>();
						if (cnt > 0) {
							int headerSize = 12;
							int rowSize = SAvEvent.getTotalSize();
							for (int pos = 0; pos < cnt; pos++) {
								// A row at index pos is read only while (pos + 2) times the row
								// size fits in the reply, so a short reply yields fewer events
								// than cnt.
								if (((pos + 2) * rowSize) > total)
									break;
								byte[] buf = new byte[8];
								System.arraycopy(data, pos * rowSize + headerSize, buf, 0, buf.length);
								STimeDay timeDay = new STimeDay(buf);
								// Each row: 8-byte STimeDay, type at +8, status at +9 and rsec as
								// a little-endian short at +10, used as seconds.
								int evttype = data[pos * rowSize + headerSize + 8];
								int status = data[pos * rowSize + headerSize + 9];
								short rsec = Packet.byteArrayToShort_Little(data, pos * rowSize + headerSize + 10);

								// A cached picture named <uid>_<local time>.jpg in the app files
								// folder is attached to the event when it exists.
								String fileName = mDevUID + "_" + timeDay.getLocalTime2() + ".jpg";
								String localPath = PlaybackNewActivity.this.getFilesDir() + "/" + fileName;
								Drawable dra = null;
								File cached_img_file = new File(localPath);
								if (cached_img_file.exists()) {
									dra = Drawable.createFromPath(localPath);
								}
								if (dra != null) {
									eventList.add(new EventInfo(channel, evttype, timeDay, status, dra, rsec));
								} else {
									eventList.add(new EventInfo(channel, evttype, timeDay, status, rsec));
								}
							}
						}

						if (eventList.size() > 0 && !TextUtils.isEmpty(timeZoomId)) {
							for (EventInfo eInfo : eventList) {
								long timeInmills = eInfo.EventTime.getTimeInMillis();
								long startTime = DateUtils.getTodayStart(timeInmills);
								// rsec 0 gives a 60 s slot; rsec 30 ends the slot 30000 ms after
								// the event time.
								long endTime = eInfo.rsec == 0 ? timeInmills + 60 * 1000 : timeInmills + eInfo.rsec * 1000;
								TimeSlot timeSlot = new TimeSlot(startTime, timeInmills, endTime);
								// buf keeps the event's own time bytes; toByteArray copies its
								// first five bytes and mEvtTime2 is compared with it.
								timeSlot.buf = eInfo.EventTime.toByteArray();
								vedioTimeSlot.add(timeSlot);
							}

						}

						if (vedioTimeSlot.size() > 0) {
							// Reverses the whole list, which also holds slots from earlier replies
							// since the last clear.
							Collections.reverse(vedioTimeSlot);
							// The ruler is set to getTodayStart of the first slot plus 43200 s,
							// that is 12 hours.
							rulerView.setCurrentTimeMillis(DateUtils.getTodayStart(vedioTimeSlot.get(0).startTime) + (43200 * 1000));
							rulerView.setVedioTimeSlot(vedioTimeSlot);
							// An event opened from the event list is played from its start.
							for (int i = 0; mEvtTime2 != null && selectPos == -1 && i < vedioTimeSlot.size(); i++) {
								if (Arrays.equals(vedioTimeSlot.get(i).buf, mEvtTime2)) {
									selectPos = i;
									rulerView.setCurrentTimeMillis(vedioTimeSlot.get(i).startTime);
									mHandler.sendEmptyMessage(PLAY_WHEN_STOPPED);
								}
							}
						} else {
							AndroidUtils.showToast(PlaybackNewActivity.this, getResources().getString(R.string.txtNoResultFound));
						}
						layout_loading.setVisibility(View.GONE);
						Log.i("LDF", "curPage = " + curPage + "  list.size = " + eventList.size() + "  end = " + end + " hasMore = " + hasMore);

					}
					break;
				}
				// Reached through the session and channel result messages; a reconnect with no
				// time zone yet asks for the device time again, which restarts the search.
				case Camera.CONNECTION_STATE_CONNECTED: {
					if (hasMore) {
					}
					if (TextUtils.isEmpty(timeZoomId)) {
						mCamera.commandSMsgAVIoctrlGetSystemTimeReq();
					}

					break;
				}
				// These result codes only cancel the pending search timeout.
				case 3:
				case 4:
				case 5:
				case 6:
				case 8: {
					UIremove(UI_TIMEOUT);
					break;
				}
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP: {
					// Bytes 0 to 3 hold the command being answered and 4 to 7 its result, both
					// little-endian.
					int command = Packet.byteArrayToInt_Little(data, 0);
					int result = Packet.byteArrayToInt_Little(data, 4);
					Debug_Log.i("LDF", "command = " + command + "----result = " + result);
					switch (command) {
					case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START: {
						Log.i("LDF", " AVIOCTRL_RECORD_PLAY_START ");
						System.out.println("AVIOCTRL_RECORD_PLAY_START");
						// A START reply counts only while OPENING, so one that comes after the 5 s
						// timeout is ignored.
						if (mMediaState == PlaybackNewActivity.MEDIA_STATE_OPENING) {
							if (result == 0) {
								// Result 0 triggers the refreshV click, which disconnects and
								// reconnects the camera.
								refreshV.performClick();
							} else if (result > 0 && result <= 31) {
								// 1 to 31 is the channel to open; it is started with the view
								// account, shown, and attached to the monitor.
								mPlaybackChannel = result;

								mMediaState = PlaybackNewActivity.MEDIA_STATE_PLAYING;
								if (mCamera != null) {
									mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
									mCamera.startShow(mPlaybackChannel, false, DeviceInfoFragment.isRunSoft, false);
									Log.i("LDF", " play  mPlaybackChannel = " + mPlaybackChannel);
									monitor.enableDither(mCamera.mEnableDither);
									monitor.attachCamera(mCamera, mPlaybackChannel);
									monitor.setMediaCodecListener(PlaybackNewActivity.this);
								}
							} else {
								Toast.makeText(PlaybackNewActivity.this, getText(R.string.tips_play_record_failed), Toast.LENGTH_SHORT).show();
							}

							if (btnPlayPause != null) {
								btnPlayPause.setSelected(false);
								btnPlayPause.setEnabled(true);
							}
						}
						break;
					}
					case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP: {
						Log.i("LDF", " AVIOCTRL_RECORD_PLAY_STOP ");
						System.out.println("AVIOCTRL_RECORD_PLAY_STOP");

						// Releases the channel and clears cmdStoping so actionUp may send STOP
						// again; a pending PLAY_WHEN_STOPPED then sees no channel and starts the
						// new slot.
						if (mPlaybackChannel > 0 && mCamera != null) {

							mCamera.stopListening(mPlaybackChannel);
							mCamera.stopShow(mPlaybackChannel);
							mCamera.stop(mPlaybackChannel);
							if (monitor != null) {
								monitor.deattachCamera();
							}
						}
						mPlaybackChannel = -1;
						cmdStoping = false;

						mMediaState = MEDIA_STATE_STOPPED;
						if (btnPlayPause != null) {
							btnPlayPause.setSelected(true);
							btnPlayPause.setEnabled(true);
						}
						// Clicking record while recording runs deInitiRecord, so the local file
						// ends with the stream.
						if (mIsRecording) {
							button_recording.performClick();
						}

						break;
					}
					case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE: {

						System.out.println("AVIOCTRL_RECORD_PLAY_PAUSE");

						if (mPlaybackChannel > 0 && mCamera != null) {

							// PAUSED becomes PLAYING and PLAYING becomes PAUSED; any other state
							// is left as it is.
							if (mMediaState == MEDIA_STATE_PAUSED) {
								mMediaState = MEDIA_STATE_PLAYING;
								if (btnPlayPause != null) {
									btnPlayPause.setSelected(false);
									btnPlayPause.setEnabled(true);
								}
							} else if (mMediaState == MEDIA_STATE_PLAYING) {
								mMediaState = MEDIA_STATE_PAUSED;
								if (btnPlayPause != null) {
									btnPlayPause.setSelected(true);
									btnPlayPause.setEnabled(true);

								}
							}
							Log.i("LDF", " AVIOCTRL_RECORD_PLAY_PAUSE = ");

							// Paused video detaches the monitor, and resuming attaches it again.
							if (monitor != null) {
								if (mMediaState == MEDIA_STATE_PAUSED) {
									monitor.deattachCamera();
								} else {
									monitor.enableDither(mCamera.mEnableDither);
									monitor.attachCamera(mCamera, mPlaybackChannel);
								}
							}
						}
						break;
					}
					case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END: {
						Log.i("LDF", " AVIOCTRL_RECORD_PLAY_END ");
						System.out.println("AVIOCTRL_RECORD_PLAY_END");

						// Same channel teardown as STOP; the stream labels are also set to zero.
						if (mPlaybackChannel > 0 && mCamera != null) {

							mCamera.stopListening(mPlaybackChannel);
							mCamera.stopShow(mPlaybackChannel);
							mCamera.stop(mPlaybackChannel);

							if (monitor != null) {
								monitor.deattachCamera();
							}
						}

						Toast.makeText(PlaybackNewActivity.this, getText(R.string.tips_play_record_end), Toast.LENGTH_LONG).show();
						if (txtFrameRate != null) {
							txtFrameRate.setText("0");
						}
						if (txtBitRate != null) {
							txtBitRate.setText("0kb");
						}

						mPlaybackChannel = -1;

						// END counts as not playing, so the next play tap takes the no-channel
						// path and sends START again.
						mMediaState = MEDIA_STATE_END;
						if (btnPlayPause != null) {
							btnPlayPause.setSelected(true);
							btnPlayPause.setEnabled(true);

						}
						if (mIsRecording) {
							button_recording.performClick();
						}
						break;
					}
					}
					break;
				}
				case 805306399: {
					// Picture transfer header: total size at offset 8
					if (data == null || data.length < 12) {
						break;
					}
					// Only result 0 starts a transfer: it stores nTotal, resets the byte count and
					// deletes the old temp file so the chunks start a fresh file.
					int result = Packet.byteArrayToInt_Little(data, 0);
					if (result == 0) {
						short lTimeType = Packet.byteArrayToShort_Little(data, 4);
						short manual_rec = Packet.byteArrayToShort_Little(data, 6);
						nTotal = Packet.byteArrayToInt_Little(data, 8);
						areadyRecSize = 0;
						File tempFile = new File(fielName);
						if (tempFile.exists()) {
							Log.i("LDF", "  length 1579 = " + tempFile.length());
							boolean deleted = tempFile.delete();
							Log.i("LDF", "  delete = " + deleted);

						}

						Log.i("LDF", "  nTotal = " + nTotal + " fielName = " + fielName);
					}

					break;
				}

				case 805306400: {
					// Picture data chunk, appended until nTotal bytes are received
					if (data == null || data.length < 4) {
						break;
					}
					// size is a signed short at offset 2 and must fit in the bytes after the
					// 4-byte chunk header; a 1028-byte message may carry up to 1024.
					int size = Packet.byteArrayToShort_Little(data, 2);
					if (size < 0 || size > data.length - 4) {
						break;
					}
					picData = new byte[size];
					System.arraycopy(data, 4, picData, 0, size);
					FileUtils.writeFile(fielName, picData);

					areadyRecSize += size;
					// Decoded only when the running total equals nTotal exactly; a total that
					// passes it is never shown.
					if (areadyRecSize == nTotal) {

						File file = new File(fielName);
						long length = file.length();
						Log.i("LDF", "  length = " + length);

						bitmap = BitmapFactory.decodeFile(fielName);
						iv_time_pic.setImageBitmap(bitmap);
					}

					Log.i("LDF", " areadyRecSize = " + areadyRecSize + " size = " + size + " data.length " + data.length);

					break;
				}
				}
			}
			super.handleMessage(msg);
		}
	};

	public void retStartListen(Camera camera, int ret, boolean isListening) {

	}

	/**
	 * Copy of the last chunk's payload and the byte count the current picture should reach.
	 */
	private byte[] picData;
	private int nTotal;

	/**
	 * Builds the 8-byte seek time for record play commands. Bytes 0 to 4 are copied from the
	 * selected slot's original event time buffer, and bytes 5 to 7 are replaced with the hour,
	 * minute and second of the slot's currentTime, in UTC like the event bytes. The date part
	 * therefore always comes from the event itself. selectPos must index vedioTimeSlot; every
	 * caller checks size() > 0 and selectPos != -1 before calling.
	 */
	public byte[] toByteArray() {
		long mStartTime = 0;
		long mEndTime = 0;
		byte[] buf = new byte[8];
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		Date date = new Date(vedioTimeSlot.get(selectPos).currentTime);
		cal.setTime(date);
		short year = (short) cal.get(Calendar.YEAR);
		byte month = (byte) (cal.get(Calendar.MONTH) + 1);
		byte day = (byte) (cal.get(Calendar.DATE));
		byte wday = (byte) cal.get(Calendar.DAY_OF_WEEK);
		// Example: a currentTime at 14:05:09 UTC puts 14, 5 and 9 in buf[5], buf[6] and buf[7].
		byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
		byte minute = (byte) cal.get(Calendar.MINUTE);
		byte second = (byte) cal.get(Calendar.SECOND);

		buf[0] = vedioTimeSlot.get(selectPos).buf[0];
		buf[1] = vedioTimeSlot.get(selectPos).buf[1];
		buf[2] = vedioTimeSlot.get(selectPos).buf[2];
		buf[3] = vedioTimeSlot.get(selectPos).buf[3];
		buf[4] = vedioTimeSlot.get(selectPos).buf[4];
		buf[5] = hour;
		buf[6] = minute;
		buf[7] = second;

		Log.i("LDF", " toByteArray current = " + Arrays.toString(buf));
		Log.i("LDF", " toByteArray orginstart = " + Arrays.toString(vedioTimeSlot.get(selectPos).buf));
		return buf;
	}

	/**
	 * One parsed row of an event-list reply, which the list handler turns into a TimeSlot. Each
	 * instance gets a random UUID at construction, returned as a string by getUUID.
	 */
	public class EventInfo {
		public final static int EVENT_UNREADED = 0;
		public final static int EVENT_READED = 1;
		public final static int EVENT_NORECORD = 2;

		public STimeDay EventTime;

		public int EventType;
		public int EventStatus;
		public int mChannel;
		public long Time;
		public Drawable dra;
		/**
		 * Recording length in seconds from the reply; 0 makes a 60-second slot.
		 */
		public long rsec;
		private UUID m_uuid;

		public String getUUID() {
			return m_uuid.toString();
		}

		/**
		 * Time-only form; EventTime stays null with this constructor, so the slot-building loop
		 * cannot use such an event.
		 */
		public EventInfo(int mChannel, int evtType, long time, int status, long rsec) {
			m_uuid = UUID.randomUUID();
			this.mChannel = mChannel;
			this.EventType = evtType;
			this.Time = time;
			this.EventStatus = status;
			this.rsec = rsec;
		}

		public EventInfo(int mChannel, int evtType, STimeDay time, int status, long rsec) {
			m_uuid = UUID.randomUUID();
			this.mChannel = mChannel;
			this.EventType = evtType;
			this.EventTime = time;
			this.EventStatus = status;
			this.rsec = rsec;
		}

		public EventInfo(int mChannel, int evtType, STimeDay time, int status, Drawable dra, long rsec) {
			m_uuid = UUID.randomUUID();
			this.mChannel = mChannel;
			this.EventType = evtType;
			this.EventTime = time;
			this.EventStatus = status;
			this.dra = dra;
			this.rsec = rsec;
		}
	}
}
