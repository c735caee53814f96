/*
 * Shows the live view of one camera in a portrait preview and handles its toolbar actions:
 * recording, snapshot, listening, two-way talk, stream quality and PTZ. The "key" argument picks
 * the camera and its device record from the same position in two shared lists. The camera SDK
 * reports session, channel, frame and I/O-control events to this fragment on its own threads. The
 * callbacks pass most of these as messages to a main-thread handler, which updates the connection
 * badge and overlay and starts the preview. Decoding uses either a hardware or a software monitor,
 * chosen by a shared flag; the code switches to software for good when hardware decoding shows no
 * picture. Pausing saves a thumbnail and stops the stream, and resuming starts it again.
 */
package com.beltenor.aicam.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import com.beltenor.aicam.activity.FullScreenActivity;
import com.beltenor.aicam.activity.PreviewFragment;
import com.beltenor.aicam.bean.EventPTZ;
import com.beltenor.aicam.bean.SendBean2;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.EditDeviceActivity;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.Util;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Both sendMsg (driven by a console view supplied by the host) and BtnClick (bound to this
 * fragment's own layout) run the same toolbar actions. Both paths set the same flags, so either
 * path can stop a recording or talk session that the other one started.
 */
public class ScreenV1Fragment extends ScreenFragmentComm implements
        IRegisterIOTCListener, MediaCodecListener,MonitorClickListener, CameraListener, FragmentBackListener {

	private static final String TAG= "SV1";

	private int id;
	private String uidPwd = "";

	private String NickName = "";
	private MyCamera myCamera = null;
	private DeviceInfo mDevice = null;

	private IMonitor mSoftMonitor = null;
	private IMonitor mHardMonitor = null;
	
	/**
	 * Both fields are loaded from the device record's camera channel in initOnCreate. Every SDK
	 * call, callback filter and folder name in this class uses mSelectedChannel.
	 */
	private int OriginallyChannelIndex = -1;
	private int mSelectedChannel = 0;
	private int mVideoFPS = 0;
	private long mVideoBPS = 0 ;
	private int mOnlineNm = 0;
	private int mFrameCount = 0;
	private int mIncompleteFrameCount = 0;
	private int mRecvFPS = 0;

	private boolean mIsListening = false;
	private boolean mIsSpeaking = false;
	private boolean mIsRecording = false;
	private boolean mIsWaitSpeaking = false;

	private String mDevUID;
	private String mDevUUID;
	private String mConnStatus = "";
	
	private ImageButton btn_FullScreen;
	private ImageButton btn_FullScreen_Hard;
	private ImageView btn_sound;
	private ImageView button_recording;
	private ImageView button_snapshot;
	private ImageView button_capture;
	private LinearLayout layoutRecording;
	private TextView recording_tip;
	private TextView tvRecording;
	private TextView btn_ConnectionStatus;
	
	private final static int START_CHANNEL_RET = 97;
	private final static int STS_CHANGE_DEBUGINFO = 96;
	private final static int STS_SNAPSHOT_SCANED = 98;
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	
	private ProgressBar recodingprogressBar;

	private SharedPreferences mCodecSettings;
	private final static int COLOR_WHITE = -1;

	private String mImgFilePath = null;
	private boolean mIsInit = false;
	
	private boolean isFulllScreen = false;
	/**
	 * Measured height of the hardware monitor's layout in portrait. reScaleMonitor uses it as the
	 * cap on the surface height. It stays 0 until the poller in setupViewInPortraitLayout sees a
	 * measured layout.
	 */
	private int mMiniMonitorHeight;

	private RelativeLayout mSoftMonitorLayout;
	private RelativeLayout mHardMonitorLayout;	
	private RelativeLayout layout_loading;
	private RelativeLayout rl_online;
	/**
	 * Set to true by the first call to initLiveUI, which happens on an I-frame or a size change,
	 * and set back to false by deinitLiveUI and onPause. While it is true, initLiveUI does
	 * nothing, the hardware fallback counter runs, and onPause saves a thumbnail.
	 */
	private boolean isWaitForFirstI = false;
	
	private static final int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;  
	private ImageView item_first_image;
	private ProgressBar s_progressBar;
	private ImageView play_img;
	private boolean isNeedRecon = false;
	private boolean isChecking = false;
	private EditText txt_title_port;
	private boolean isCheckHW = false;
	
	/**
	 * This flag is static, so every instance shares it. When a connected state arrives while it is
	 * set, the handler starts the preview directly instead of showing the play overlay.
	 * Unavailable sets it, and so does the OK button of the password-changed dialog.
	 */
	public static boolean isAutoRunLive = false;
	private boolean isShowToolBar = false;
	private String eventType = "";
	 private final int THUMBNAIL_LIMIT_HEIGHT = 720;
	    private final int THUMBNAIL_LIMIT_WIDTH = 1280;
	/**
	 * Each instance has its own root view. onCreateView detaches an earlier one from its old
	 * parent before inflating anew.
	 */
	private View rootView;
	/**
	 * Runs when the camera finishes writing a snapshot. The code posts to the handler only when
	 * the target file actually exists. The handler then shows the "snapshot ok" tip, but only if
	 * the user asked for the capture.
	 */
	public void OnSnapshotComplete() {
		Log.i("LDF", " svn OnSnapshotComplete = " );
		if(mImgFilePath != null 
				&& mActivity != null 
				&& new File(mImgFilePath).exists() 
				){
				Message msg = handler.obtainMessage();
				msg.what = STS_SNAPSHOT_SCANED;
				handler.sendMessage(msg);
			}
	}
	/**
	 * The host activity sends back presses to onbackForward for as long as this fragment is
	 * attached. onDetach undoes both calls, so a detached fragment never receives back events.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof PreviewFragment){
			Debug_Log.i(TAG,"==== onAttach run ====");
			((PreviewFragment) activity).setBackListener(this);
			((PreviewFragment) activity).setInterception(true);
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		if(getActivity() instanceof PreviewFragment){
			((PreviewFragment)getActivity()).setBackListener(null);
			Debug_Log.i(TAG,"==== onDetach run ====");
			((PreviewFragment)getActivity()).setInterception(false);
		}
	}
	
	/**
	 * The two listener fields point at this fragment, so BtnClick and btn_change_quality can pass
	 * it on without referring to "this" inside anonymous classes. The EventBus registration
	 * delivers EventPTZ events and is undone in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug_Log.i(TAG,"==== onCreate run ====");
		mMonitorClickListener = this;
		mCameraListener= this;
		EventBus.getDefault().register(this); 

	}
	private View ConsoleV; 
	/**
	 * These three toolbar views are assigned only here. setupViewInPortraitLayout calls setEnabled
	 * on them while no I-frame has arrived, and that happens during onCreateView. The host must
	 * therefore call this method before the fragment's view is created.
	 */
	public void sendConsoleV(View ConsoleV){
		this.ConsoleV=ConsoleV;
		btn_sound = (ImageView) ConsoleV.findViewById(R.id.preview_toolbar_sound);
		button_recording = (ImageView) ConsoleV.findViewById(R.id.preview_toolbar_record);
		button_snapshot = (ImageView)ConsoleV.findViewById(R.id.preview_toolbar_capture);		
	}
	@Override
	public void sendMsg(View btnV){
		switch (btnV.getId()) {
		case R.id.preview_toolbar_record:
			deinittipbar();
			if (mIsRecording) {
				deInitiRecord(btnV);
			} else {
				// getAvailaleSize returns whole MiB of free external storage, or -1 below API 18,
				// so recording needs more than 300 MiB free. For example, 100000 free blocks of
				// 4096 bytes give 409,600,000 bytes / 1024 / 1024 = 390, which is enough.
				if (getAvailaleSize() > 300) {
					recodingprogressBar.setVisibility(View.VISIBLE);
					// Recording starts only for the two codec ids accepted here. For any other
					// codec the spinner is hidden again and the format tip is shown. Nothing is
					// started, and mIsRecording stays false.
					if (myCamera.getVideoCodecId(mSelectedChannel) != 78 && myCamera.getVideoCodecId(mSelectedChannel) != 80) {
						recodingprogressBar.setVisibility(View.GONE);
						Toast.makeText(getActivity(), R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
					} else {
					    button_snapshot.setEnabled(false);
					    mIsRecording = true;
						// Snapshots are disabled while recording. Listening is restarted with its
						// current on/off value before the recording begins.
						myCamera.startListening(mSelectedChannel, mIsListening);
						btnV.setSelected(true);
						// File.mkdir creates only one level, so the /Record/<uid>/CH<n> chain is
						// created step by step. A failure at one level is ignored here; it
						// surfaces later as startRecording returning false. Channel 0 maps to the
						// folder "CH1".
						File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
						File uidFolder = new File(rootFolder.getAbsolutePath() + File.separator + mDevUID);
						File targetFolder = new File(uidFolder.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
						if (!rootFolder.exists()) {
							try {
								rootFolder.mkdir();
							} catch (SecurityException se) {
							}
						}
						if (!uidFolder.exists()) {
							try {
								uidFolder.mkdir();
							} catch (SecurityException se) {
							}
						}
						if (!targetFolder.exists()) {
							try {
								targetFolder.mkdir();
							} catch (SecurityException se) {
							}
						}
						String file=getFileNameWithTime2();
						String path =targetFolder.getAbsolutePath() + File.separator + file;
						
						// The thumbnail sits next to the video under the same name. For example,
						// "..._093015.mp4" gives "..._093015.png".
						mImgFilePath =  targetFolder.getAbsolutePath() + File.separator + file.replace("mp4", "png");
						
						Log.d("lzc", "===========path:"+path);
						// startRecording runs off the main thread. Only when it succeeds are the
						// camera listener cleared, the thumbnail path set and the main-thread
						// handler told to show the recording bar and timer; a failure tells it
						// to undo the start.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (myCamera != null) {
									if (myCamera.startRecording(path, true)) {
										myCamera.SetCameraListener(null);
										Log.d("lzc", "===========path:"+path);
										myCamera.setThumbnailPath(path,getActivity());
                                             hWaitForRecording.sendEmptyMessage(0);
                                            } else {
                                             hWaitForRecording.sendEmptyMessage(1);
                                            }
								}
							}
						}).start();
					}
				} else {
					Toast.makeText(getActivity(), R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Switches live view off and on by calling the lifecycle methods directly. isWaitForFirstI
		// tells whether a picture is currently shown. The button stays disabled for one second so
		// that taps cannot overlap a stop and a start.
		case R.id.preview_toolbar_play:
            btnV.setEnabled(false);
            if(isWaitForFirstI){
                btnV.setSelected(true);
                onPause();
            }else{
                btnV.setSelected(false);
                onResume();
            }	
            handler.postDelayed(new Runnable() {
            	@Override
            	public void run() {
            		btnV.setEnabled(true);
            	}
            }, 1000);
			break;
		// Toggles listening. When the device type is 0, speaking is also stopped in both
		// directions. The button is disabled for 500 ms after each tap.
		case R.id.preview_toolbar_sound:
			deinittipbar();
			btnV.setEnabled(false);
			if (mIsListening) {
				myCamera.stopListening(mSelectedChannel);
				mIsListening = false;
				if (mDevice.getDev_type() == 0) {
					myCamera.stopSpeaking(mSelectedChannel);
					mIsSpeaking = false;
				}
				btnV.setSelected(false);
			} else {
				if (mDevice.getDev_type() == 0) {
					mIsSpeaking = false;
					myCamera.stopSpeaking(mSelectedChannel);
				}
				mIsListening = true;
				myCamera.startListening(mSelectedChannel, mIsListening);
				btnV.setSelected(true);
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					btnV.setEnabled(true);
				}
			}, 500);
			break;
		// Snapshots go to /Snapshot/<uid>/CH<n>/<timestamp>.png, and each folder level is created
		// one at a time. Setting isUserClick lets the later STS_SNAPSHOT_SCANED message show its
		// confirmation tip. Snapshots taken by onPause leave the flag unset, so they show nothing.
		case R.id.preview_toolbar_capture:
			deinittipbar();
			if (isSDCardValid()) {
				File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/Snapshot/");
				File uidFolder = new File(rootFolder.getAbsolutePath()+ File.separator + mDevUID);
				File targetFolder = new File(uidFolder.getAbsolutePath()+ File.separator + "CH"+ (mSelectedChannel + 1));
				if (!rootFolder.exists()) {
					try {
						rootFolder.mkdir();
					} catch (SecurityException se) {
					}
				}
				if (!uidFolder.exists()) {
					try {
						uidFolder.mkdir();
					} catch (SecurityException se) {
					}
				}
				if (!targetFolder.exists()) {
					try {
						targetFolder.mkdir();
					} catch (SecurityException se) {
					}
				}
				mImgFilePath = targetFolder.getAbsolutePath() + File.separator+ getFileNameWithTime();
				if (myCamera != null) {
					myCamera.SetCameraListener(this);
					isUserClick = true;
					myCamera.setSnapshot(getActivity(), mSelectedChannel,
							mImgFilePath);
				}
			}
			break;
		// Each quality button stores its level (5, 3 or 1) both here and in ThreeFragment's shared
		// field, then restarts the stream. The handler copies the local level into the shared
		// field again when a SETSTREAMCTRL response arrives.
		case R.id.preview_fluent_stream_image:
			quality_send_level = 5;
			ThreeFragment.quality_send_level = 5;
			btn_change_quality(quality_send_level);
			deinittipbar();
			break;
		case R.id.preview_balance_stream_image:
			quality_send_level = 3;
			ThreeFragment.quality_send_level = 3;
			btn_change_quality(quality_send_level);
			deinittipbar();
			break;
		case R.id.preview_clear_stream_image:
			quality_send_level = 1;
			ThreeFragment.quality_send_level = 1;
			btn_change_quality(quality_send_level);
			deinittipbar();
			break;
		// Talk is confirmed asynchronously. mIsWaitSpeaking stays true until retStartChannel's
		// result reaches the handler as START_CHANNEL_RET, which hides the spinner shown here. A
		// failure result clears mIsSpeaking again.
		case R.id.preview_talk_button:
			deinittipbar();
			btnV.setEnabled(true);

			if (mIsSpeaking) {
				recodingprogressBar.setVisibility(View.GONE);
				if (mDevice.getDev_type() == 0) {
					mIsListening = false;
					myCamera.stopListening(mSelectedChannel);
				}
				mIsSpeaking = false;
				mIsWaitSpeaking = false;
				myCamera.stopSpeaking(mSelectedChannel);
				btnV.setSelected(false);
				btnV.setEnabled(true);
			} else {
				if (Util.isHasPermission(getActivity())) {
					recodingprogressBar.setVisibility(View.VISIBLE);
					// For device type 0, listening is turned off before talking starts. The
					// talk-off branch does the same.
					if (mDevice.getDev_type() == 0) {
						mIsListening = false;
						myCamera.stopListening(mSelectedChannel);
					}
					mIsSpeaking = true;
					mIsWaitSpeaking = true;
					// Stopping before starting means a talk session left over from an earlier
					// attempt is closed before a new one is opened.
					myCamera.stopSpeaking(mSelectedChannel);
					myCamera.startSpeaking(mSelectedChannel);
					btnV.setSelected(true);
				} else {
					Toast.makeText(getActivity(), getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}


    /**
     * Does the same as the talk-off branch of sendMsg, for callers outside the fragment. It does
     * nothing unless a talk session is active.
     */
    public void closeSpeake(View btnV){
        if (mIsSpeaking) {
            recodingprogressBar.setVisibility(View.GONE);
            if (mDevice.getDev_type() == 0) {
                mIsListening = false;
                myCamera.stopListening(mSelectedChannel);
            }
            mIsSpeaking = false;
            mIsWaitSpeaking = false;
            myCamera.stopSpeaking(mSelectedChannel);
            btnV.setSelected(false);
            btnV.setEnabled(true);
        }
    }
    /**
     * EventBus calls this method on the main thread because of its onEventMainThread name.
     * PTZ_STOP sends command 0 on the selected channel; a direction event sends its own command
     * code. The event is dropped when no camera is bound.
     */
    public void onEventMainThread(EventPTZ event) {
		Log.i("LDF", "===========event.category===========" + event.category);
		Log.i("LDF", "======================" + event.cmd);
		if (myCamera != null) {
			if (event.category == EventPTZ.PTZ_STOP) {
				Log.d("slt", "stop>>>>>>>>>>>>>>>>>");
				myCamera.commandSMsgAVIoctrlPtzCmd(0, mSelectedChannel);
			}else if (event.category == EventPTZ.PTZ_DIRECTIONCONTROL) {
				myCamera.commandSMsgAVIoctrlPtzCmd(event.cmd, mSelectedChannel);
			}
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Detach a root view from an earlier call from its previous parent first
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		try {
			rootView = inflater.inflate(R.layout.screenitem_portrait, container, false);
			initOnCreate();
		} catch (InflateException e) {
		}
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Debug_Log.i(TAG,"==== onActivityCreated ====");

	}
	
	@Override
	public void onStart() {
		Debug_Log.i(TAG,"==== onStart====");
		super.onStart();
	}
	
	
	/**
	 * Runs from onCreateView, before the view is returned. The "key" argument must be present,
	 * because unboxing a missing value throws. When the shared camera list is null or the index is
	 * past its end, the method does nothing and every camera field stays null.
	 */
	private void initOnCreate(){
		id =(int) getArguments().get("key");

		mIsInit = true;
		// CameraList and DeviceList are read at the same index, so the two lists must stay in the
		// same order.
		if(InitCamActivity.CameraList == null || id > InitCamActivity.CameraList.size()-1){

		}else{
		myCamera = InitCamActivity.CameraList.get(id);
		mDevice = DeviceInfoFragment.DeviceList.get(id);
		
		mDevUID = mDevice.getDev_uid();
		mDevUUID = mDevice.UUID;
		uidPwd = mDevice.getView_pwd();
		mConnStatus = mDevice.Status;

		mSelectedChannel = mDevice.getCamera_channel();
		OriginallyChannelIndex = mDevice.getCamera_channel();
		NickName = myCamera.getName();
		// eventType is set to the empty string just before the branch below, so here the
		// empty-string case runs and isNeedRecon ends up false.
		eventType = "";
		Debug_Log.i(TAG,"eventType = "+eventType);
		myCamera.bIsInLive = true;
		
		myCamera.registerIOTCListener(this);
		// Marking this id in the shared map is what makes a later connected state (handler case 2)
		// and onResume start the preview automatically.
		PreviewFragment.map.put(id, "");
		if(eventType.equalsIgnoreCase("2000")){
				if(mDevice.getDev_type() == 1){
					mIsListening = true;
					mIsSpeaking = true;
				}else {
					reMoveDelayRunIframe();
                	isNeedRecon = true;
				}
		}else if(eventType.equalsIgnoreCase("")){
			isNeedRecon = false;
		}else{
			reMoveDelayRunIframe();
        	isNeedRecon = true;
		}
		
		if (myCamera != null) {
			Debug_Log.i(TAG,"==== myCamera != null ====");
			myCamera.registerIOTCListener(this);
			// Clears any commands still queued for the channel before the session is used, then
			// connects if no session exists. The result comes back through receiveSessionInfo.
			myCamera.removeAllCmd(mSelectedChannel);
			if (!myCamera.isSessionConnected()) {
				Debug_Log.i(TAG,"==== ! myCamera.isSessionConnected() ====");
				myCamera.connect(mDevUID);
			}
			initAudioFormat();
		}
		setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
		
		}
	}
	
	
	/**
	 * Sends the device record's stored audio format to the camera only when it differs from the
	 * camera's current input codec. Handler case 811 updates the record and then calls this method
	 * again.
	 */
	private void initAudioFormat(){
		if(mDevice.getAudioformat() != myCamera.getAudioInputCodecId(mSelectedChannel)){
			Debug_Log.i(TAG,"==== initAudioFormat ====  myCamera.getAudioInputCodecId = "+myCamera.getAudioInputCodecId(mSelectedChannel)+" AudioFormat = "+mDevice.getAudioformat());
			myCamera.setAudioInputCodecId(mSelectedChannel, mDevice.getAudioformat());
		}
	}
	
	/**
	 * strPath is joined to fileName without a separator, so strPath must end with one. Errors are
	 * logged and not thrown, and the stream is flushed and closed in every case where it was
	 * opened.
	 */
	public void saveMyBitmap(String strPath, String fileName, byte[] b) {
		FileOutputStream fos = null;
		try {
			File file = new File(strPath);
			if (!file.exists()) {
				file.mkdir();
			}
			File filePath = new File(strPath + fileName);
			if (!filePath.exists()) {
				filePath.createNewFile();
			}
			fos = new FileOutputStream(filePath);
			fos.write(b);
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
	   /**
	    * Runs from frame callbacks, which are not on the main thread. The view changes are
	    * therefore posted to the handler 100 ms later. The isWaitForFirstI guard makes the body
	    * run once per live session, no matter how many I-frames arrive.
	    */
	   public void initLiveUI(){
	        if(!isWaitForFirstI){
	            isWaitForFirstI=true;
	            if(!DeviceInfoFragment.isRunSoft){
	                checkForHw=0;
	            }
	            isAutoRunLive=false;
	            reMoveDelayRunIframe();
	            reMoveprogress();
	           
                // The delayed task hides the overlay and enables the record, sound and snapshot
                // buttons, which setupViewInPortraitLayout disabled until a picture appeared.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rl_online.setVisibility(View.GONE);
                        button_recording.setEnabled(true);
                        btn_sound.setEnabled(true);
                        button_snapshot.setEnabled(true);
                    }
                }, 100);
	            // Asks the camera for its audio-out format and stream settings. The shared quality
	            // level is reset to -1 until a GETSTREAMCTRL response sets it again.
	            myCamera.commandGetAudioOutFormatWithChannel(0);
	            myCamera.commandGetQVGAWithChannel(mDevice.getCamera_channel());
	             ThreeFragment.quality_send_level=-1;
	        }

	    }
	   /**
	    * Undoes initLiveUI after 100 ms on the handler. It ends any recording, disables the
	    * toolbar, clears every audio and record flag, and shows the overlay again. onPause removes
	    * all pending handler tasks, so this task is dropped if a pause comes before it runs.
	    */
	   public void deinitLiveUI() {
		    Log.d("temp", "==== deinitLiveUI ===="+getActivity());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isWaitForFirstI){
                        isAutoRunLive=false;
                    isWaitForFirstI=false;
                    }
                    reMoveprogress();
                    recodingprogressBar.setVisibility(View.GONE);
                    
                    button_snapshot.setSelected(false);
                        deInitiRecord(button_recording);
                        
                    button_recording.setEnabled(false);
                    btn_sound.setEnabled(false);
                    button_snapshot.setEnabled(false);
                    btn_FullScreen_Hard.setEnabled(false);

                    mIsListening = false;
                    mIsSpeaking = false;
                    mIsRecording = false;
                    mIsWaitSpeaking = false;
                    rl_online.setVisibility(View.VISIBLE);
                }
            }, 100);
    }
	   /**
	    * Chooses the overlay by comparing the status text with the localized status strings.
	    * Connecting shows a spinner. Connected shows a play icon over the last saved thumbnail. A
	    * wrong password shows one icon, and every other status shows a refresh icon. A null status
	    * changes nothing.
	    */
	   public void setLiveBgUI(String ConnStatus) {
			Debug_Log.i(TAG,"==== setLiveBgUI ===="+ConnStatus);
	        if (ConnStatus != null) {
	            if (getText(R.string.connstus_connecting).toString().equals(ConnStatus)) {
	                s_progressBar.setVisibility(View.VISIBLE);
	                rl_online.setVisibility(View.VISIBLE);
	                play_img.setVisibility(View.GONE);
	            } else if (getText(R.string.connstus_connected).toString().equals(ConnStatus)) {
	                rl_online.setVisibility(View.VISIBLE);
	                s_progressBar.setVisibility(View.GONE);
	                play_img.setImageResource(R.drawable.btn_play_n);
	                play_img.setVisibility(View.VISIBLE);
	                
	                // This is the same path that onPause writes when it leaves a live view.
	                // isGetSnapshot records whether the thumbnail exists and can be decoded; a
	                // missing file or a failed decode hides the image.
	                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/"  + mDevice.getDev_uid() + "/Snapshot/Snapshot.png");
	                if ( file.exists()) {
	                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
	                    if(bitmap != null){
	                        mDevice.isGetSnapshot = true;
	                        item_first_image.setImageBitmap(bitmap);
	                        item_first_image.setVisibility(View.VISIBLE);
	            			Debug_Log.i(TAG,"==== imageView.setImageBitmap(bitmap); ====");
	                    }else{
	                        mDevice.isGetSnapshot = false;
	                        item_first_image.setVisibility(View.GONE);
	                    }
	                    
	                }else{
	                    mDevice.isGetSnapshot = false;
	                    item_first_image.setVisibility(View.GONE);
	                }
	            } else if (getText(R.string.connstus_wrong_password).toString().equals(ConnStatus)) {
	                rl_online.setVisibility(View.VISIBLE);
	                s_progressBar.setVisibility(View.GONE);
	                item_first_image.setVisibility(View.GONE);
	                play_img.setImageResource(R.drawable.btn_add_device_unknow);
	                play_img.setVisibility(View.VISIBLE);
	            } else {
	                rl_online.setVisibility(View.VISIBLE);
	                s_progressBar.setVisibility(View.GONE);
	                item_first_image.setVisibility(View.GONE);
	                play_img.setImageResource(R.drawable.btn_add_device_refresh);
	                play_img.setVisibility(View.VISIBLE);
	            }
	        }
	    }
	/**
	 * Software-decoder callback, filtered to this camera and channel. An I-frame calls initLiveUI.
	 * A bitmap whose size differs from the stored size updates that size and rescales the surface;
	 * for example, the first 1280x720 frame after a size of 0x0 triggers both steps.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe) {
		if(myCamera == camera && avChannel == mSelectedChannel){
			if(isIframe){
				initLiveUI();
			}
			if(bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight){
					initLiveUI();
				mVideoWidth = bmp.getWidth();
				mVideoHeight = bmp.getHeight();
				reScaleMonitor();
				Debug_Log.i(TAG,"==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== mVideoWidth = "+mVideoWidth+" mVideoHeight = "+mVideoHeight);
			}
		}
	}
	/**
	 * Hardware-decoder callback. Video size is taken from the MediaCodec monitor, not from the
	 * frame. The hardware full-screen button is enabled only while a non-zero width is known, and
	 * the change is posted to the main thread.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
		Debug_Log.i(TAG,"==== receiveFrameDataForMediaCodec ==== mVideoWidth = "+mVideoWidth);
		if(mHardMonitor != null && mHardMonitor.getClass().equals(MediaCodecMonitor.class)){
			if(mVideoWidth != ((MediaCodecMonitor)mHardMonitor).getVideoWidth() || mVideoHeight != ((MediaCodecMonitor)mHardMonitor).getVideoHeight()){
				initLiveUI();
				mVideoWidth = ((MediaCodecMonitor)mHardMonitor).getVideoWidth();
				mVideoHeight = ((MediaCodecMonitor)mHardMonitor).getVideoHeight() ;
				reScaleMonitor();
			}
			if (mVideoWidth == 0||mVideoWidth == 0) {
			    handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	btn_FullScreen_Hard.setEnabled(false);
                    }
                }, 100);
			}else{
			    handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_FullScreen_Hard.setEnabled(true);
					}
				}, 100);
			}
			// Runs the hardware fallback check until hardware decoding has been confirmed to
			// produce a picture. Each I-frame with zero width adds one to checkForHw. Once the
			// count passes 5 (after six such I-frames), every later zero-width frame posts
			// Unavailable; Unavailable acts only once, because it sets isRunSoft.
			if(isWaitForFirstI&&!isCheckHW){
			    if (mVideoWidth == 0||mVideoWidth == 0) {
			        // Fall back to software decoding when hardware decoding yields no picture
			        if(checkForHw>5){
			        	Debug_Log.i(TAG,"==== checkForHw >5 Run ====");
			            handler.postDelayed(new Runnable() {
	                        @Override
	                        public void run() {
	                            Unavailable();
	                        }
	                    },100);
			        }
			        if(isIframe){
			            checkForHw++;
			        }
                }else{
                    // A non-zero width means the hardware decoder works, so isCheckHW stops any
                    // further fallback checks for this fragment.
                    isCheckHW=true;
                    checkForHw=0;
                }
			}
			if(isIframe){
				initLiveUI();
			}
		}
	}
	@Override	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {	}
	
	/**
	 * The loop over all cameras only writes a log. For this camera, while not paused, the SDK
	 * result code becomes msg.what and is handled by the connection-state cases of the handler.
	 * The bundle is empty, so the handler reads avChannel as 0.
	 */
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
		for(MyCamera my:InitCamActivity.CameraList){
			if(my==camera){
				if(!isOnpause){
					Log.d("receiveMsg", ">>>>>>>>>预览页 单屏>receiveSessionInfo>>>>>>>>>>>>>>UUID:"+my.getUUID()+" resultCode:"+resultCode);
					}
						      }}
		
		if (myCamera == camera && !isOnpause) {
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		for(MyCamera my:InitCamActivity.CameraList){
			if(my==camera){
				
					Log.i("lzc", ">>>>>>>>>预览页 单屏>receiveChannelInfo>>>>>>>>>>>>>>UUID:"+my.getUUID()+" resultCode:"+resultCode+" avChannel:"+avChannel);
					
						      }}
		
		// The channel number is put in the bundle so that handler case 2 can check that the
		// connected channel is the selected one. A session-level case 2 carries no channel and
		// reads as 0, so it passes that check only when channel 0 is selected.
		if (camera == myCamera && avChannel == mSelectedChannel && !isOnpause) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		Debug_Log.i(TAG,"==== receiveIOCtrlData ==== type = "+avIOCtrlMsgType);
		for(MyCamera my:InitCamActivity.CameraList){
			if(my==camera){
				
					Log.d("receiveMsg", ">>>>>>>>>预览页 单屏>receiveIOCtrlData>>>>>>>>>>>>>>UUID:"+my.getUUID()+" resultCode:"+avIOCtrlMsgType+" avChannel:"+avChannel);
					
						      }}
		// The I/O-control type becomes msg.what, and the payload travels in the bundle under
		// "data". The loading spinner is hidden as soon as any response arrives.
		if (myCamera == camera && !isOnpause) {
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
	 * Sends the talk-channel start result to the handler as START_CHANNEL_RET. The handler treats
	 * a negative value as a failure.
	 */
	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {
		Debug_Log.i(TAG,"==== retStartChannel ==== ret = "+ret);
		if (myCamera == camera && !isOnpause) {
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
	/**
	 * The three debug callbacks post STS_CHANGE_DEBUGINFO. The handler's switch has no case for
	 * that code, so these messages have no visible effect.
	 */
	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
		if (myCamera == camera && !isOnpause) {
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
		if (myCamera == camera && !isOnpause) {
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data) {
		if (myCamera == camera && !isOnpause) {
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Counts recording time in mTime and shows it as minutes:seconds every second or so. The time
	 * object uses UTC so that an elapsed count formats without any timezone offset. The
	 * main-thread task it posts stops the recording once three minutes (180000 ms) have passed.
	 */
	private class ThreadTimer extends Thread {
		long mCurrentTime = 0;
		long mLastTime = 0;
		long mTime = 0;
		public volatile boolean mIsRunning = false;
		String mShow;
		Time time = new Time("UTC");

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
				// mLastTime starts at 0, so the first pass sees a gap of 2 seconds or more, adds
				// nothing and shows "00:00". After that, each step of about one second adds the
				// real gap; for example, 1003 ms turns "00:00" into "00:01". A gap of 2 seconds or
				// more, such as after a stall, adds nothing.
				if (mCurrentTime - mLastTime >= 1000) {
					if (mCurrentTime - mLastTime >= 2000) {
						mTime += 0;
					} else {
						mTime += (mCurrentTime - mLastTime);
					}
					time.set(mTime);
					mShow = time.format("%M:%S");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							tvRecording.setText(mShow);
							if (mTime >= 180000) {
								if (mIsRecording) {
									deInitiRecord(button_recording);
								}
							}
						}
					}, 100);
					mLastTime = mCurrentTime;
				}
			}
		}
	}

	/**
	 * Switches from hardware to software decoding for good. It stores the choice in the
	 * "CodecSettings" preferences, detaches both monitors, stops the stream after 100 ms, then
	 * restarts it in software and rebuilds the view after 1000 ms. Once isRunSoft is true, later
	 * calls do nothing.
	 */
	public void Unavailable() {
		Debug_Log.i(TAG,"==== Unavailable() return ==== type = "+DeviceInfoFragment.isRunSoft);
		if(!DeviceInfoFragment.isRunSoft){
			isAutoRunLive=true;
			DeviceInfoFragment.isRunSoft =true;
			mCodecSettings = getActivity().getSharedPreferences("CodecSettings",Context.MODE_PRIVATE);
			if(mCodecSettings != null){
				mCodecSettings.edit().putBoolean("unavailable", DeviceInfoFragment.isRunSoft).commit();
			}
			if (mSoftMonitor != null) {
				mSoftMonitor.deattachCamera();
			}
			if (mHardMonitor != null) {
				mHardMonitor.deattachCamera();
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (myCamera != null) {
						myCamera.stopShow(mSelectedChannel);
					}
				}
			}, 100);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
					setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
								}
			}, 1000);
		}
	}
	
	@Override
	public void monitorIsReady() {
		reMoveprogress();
	}
	

	private static boolean isSDCardValid() {
    	return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);	
	} 


	/**
	 * Created on the main thread, so the recording UI here is updated there even though it is
	 * signalled from a worker thread. 0: recording started; 1: it failed, back to not recording.
	 */
	private Handler hWaitForRecording = new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		recodingprogressBar.setVisibility(View.GONE);
    		if (msg.what != 0) {
    			mIsRecording = false;
    			button_recording.setSelected(false);
    			button_snapshot.setEnabled(true);
    			return;
    		}
    		layoutRecording.setVisibility(View.VISIBLE);
    		mThreadShowRecodTime = new ThreadTimer();
			mThreadShowRecodTime.start();
    	}
    };    
    
	@Override
	public void OnClick() {
	}

	@Override
	public void zoomSurface(float zoom) {
	}
	

	/**
	 * Shows a timeout toast and leaves the screen with quit(1). reMoveDelayRunIframe cancels it
	 * from initLiveUI, onPause and onbackForward.
	 */
	private Runnable delayRunIframe = new Runnable(){

		@Override
		public void run() {
			Debug_Log.i(TAG,"==== delayRunIframe Run ====");
			Toast.makeText(getActivity(),getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT).show();
			quit(1);
		}
		
	};
	
	/**
	 * Saves the audio mode on the camera object so the next live view can restore it. Listening
	 * takes precedence: 1 for listening, 2 for speaking, 0 for neither. After that it finishes the
	 * host activity.
	 */
	private void quit(int ret) {
		Debug_Log.i(TAG,  "==== onKeyDown KEYCODE_BACK myCamera = "+myCamera);
		reMoveprogress();
		if (myCamera != null) {
			myCamera.bIsInLive = false;
            if (mIsListening) {
                myCamera.LastAudioMode = 1;
            } else if (mIsSpeaking) {
                myCamera.LastAudioMode = 2;
            } else {
                myCamera.LastAudioMode = 0;
            }
		}
		Log.d("lzc", "==========act finish()=======");
		getActivity().finish();
	}

	private static String filename;

	/**
	 * Builds a local-time name of the form yyyyMMdd_HHmmss.png, padding each field after the year
	 * to two digits. For example, month 3, day 5, hour 9, minute 7 and second 2 give "0305_090702"
	 * after the year.
	 */
	private static String getFileNameWithTime() {
    	Calendar c = Calendar.getInstance();
    	int mYear = c.get(Calendar.YEAR); // 获取当前年份
    	int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
    	int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
    	int mHour = c.get(Calendar.HOUR_OF_DAY); //时
    	int mMinute = c.get(Calendar.MINUTE); //分
    	int mSec = c.get(Calendar.SECOND); //秒
    	int mMill = c.get(Calendar.MILLISECOND);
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
	 * Same pattern as getFileNameWithTime, but with the ".mp4" suffix; the name is also stored in
	 * the static filename field. Two recordings started within the same second get the same name.
	 */
	private static String getFileNameWithTime2() {
    	Calendar c = Calendar.getInstance();
    	int mYear = c.get(Calendar.YEAR); // 获取当前年份
    	int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
    	int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
    	int mHour = c.get(Calendar.HOUR_OF_DAY); //时
    	int mMinute = c.get(Calendar.MINUTE); //分
    	int mSec = c.get(Calendar.SECOND); //秒
    	int mMill = c.get(Calendar.MILLISECOND);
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
    	filename=sb.toString();
    	return sb.toString();

    }
	
	/**
	 * Does nothing until a video size is known, because width 0 means no picture has been decoded
	 * yet. Otherwise it sends the new stream level and detaches both monitors. The stream is
	 * stopped after 100 ms and restarted on the matching monitor after 500 ms, so the stop always
	 * comes before the start.
	 */
	public void btn_change_quality(int level) {
		if(mVideoWidth == 0 && mVideoWidth == 0){

		}else{
		if (myCamera != null) {
			myCamera.commandSetStreamReq(mSelectedChannel, (byte) level);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					myCamera.stopShow(mSelectedChannel);
				}
			}, 100);
		}
		if (mSoftMonitor != null) {
			mSoftMonitor.deattachCamera();
		}
		if (mHardMonitor != null) {
			mHardMonitor.deattachCamera();
		}
				handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (DeviceInfoFragment.isRunSoft) {
								myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft,false);
								if (mSoftMonitor == null) // only the hardware monitor was set up
									setupViewInPortraitLayout(true);
								mSoftMonitor.setMonitorBackgroundColor(COLOR_WHITE);
								mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
								mSoftMonitor.SetOnMonitorClickListener(mMonitorClickListener);
							} else {
								myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft,false);
								mHardMonitor.attachCamera(myCamera, mSelectedChannel);
								mHardMonitor.SetOnMonitorClickListener(mMonitorClickListener);
							}
						}
					}, 500);
		}
	}

	private int mVideoWidth;
	private int mVideoHeight;
	
	private CameraListener mCameraListener;
	private MonitorClickListener mMonitorClickListener;
	
	
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	
	/**
	 * Handles the buttons inside this fragment's own layout. Tapping rl_online marks this id for
	 * automatic playback and runs AutoLive. bar_right_imgBtn opens the device editor with request
	 * code 2, passing the device's identity, status, account, password and channel.
	 */
	private View.OnClickListener BtnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_online://恢复播放
				PreviewFragment.map.put(id, "");
				AutoLive();
				break;
			case R.id.btn_sound:
				deinittipbar();
				btn_sound.setEnabled(false);
				if (mIsListening) {
					myCamera.stopListening(mSelectedChannel);
					mIsListening = false;
					if (mDevice.getDev_type() == 0) {
						myCamera.stopSpeaking(mSelectedChannel);
						mIsSpeaking = false;
					}
				} else {
					if (mDevice.getDev_type() == 0) {
						mIsSpeaking = false;
						myCamera.stopSpeaking(mSelectedChannel);
					}
					mIsListening = true;
					myCamera.startListening(mSelectedChannel, mIsListening);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_sound.setEnabled(true);
					}
				}, 500);
				break;
			case R.id.bar_right_imgBtn:
				 Bundle extras1 = new Bundle();
		            extras1.putString("dev_uid", mDevice.getDev_uid());
		            extras1.putString("dev_uuid", mDevice.UUID);
		            extras1.putString("dev_nickname", mDevice.getDev_nickname());
		            extras1.putString("conn_status", mDevice.Status);
		    		extras1.putString("view_acc", mDevice.getView_acc());
		    		extras1.putString("view_pwd", mDevice.getView_pwd());
		    		extras1.putInt("camera_channel", mDevice.getCamera_channel());
		            Intent intent1 = new Intent();
		            intent1.putExtras(extras1);
		            intent1.setClass(getActivity(), EditDeviceActivity.class);
		            startActivityForResult(intent1, 2);
				break;
			case R.id.btn_speaker:
				deinittipbar();
				if (mIsSpeaking) {
					recodingprogressBar.setVisibility(View.GONE);
					if (mDevice.getDev_type() == 0) {
						mIsListening = false;
						myCamera.stopListening(mSelectedChannel);
					}
					mIsSpeaking = false;
					mIsWaitSpeaking = false;
					myCamera.stopSpeaking(mSelectedChannel);
				} else {
					if (Util.isHasPermission(getActivity())) {
						recodingprogressBar.setVisibility(View.VISIBLE);
						if (mDevice.getDev_type() == 0) {
							mIsListening = false;
							myCamera.stopListening(mSelectedChannel);
						}
						mIsSpeaking = true;
						mIsWaitSpeaking = true;
						myCamera.stopSpeaking(mSelectedChannel);
						myCamera.startSpeaking(mSelectedChannel);
					} else {
						Toast.makeText(getActivity(), getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Works like the record branch of sendMsg, except that it changes the button
			// background instead of the selected state. The worker thread reports back through
			// hWaitForRecording, so the timer and the recording bar are only started on the main
			// thread.
			case R.id.button_recording:
				deinittipbar();
				if (mIsRecording) {
				    deInitiRecord(button_recording);
				} else {
					if(getAvailaleSize() > 300){
						recodingprogressBar.setVisibility(View.VISIBLE);
						if(myCamera.getVideoCodecId(mSelectedChannel) != 78 && myCamera.getVideoCodecId(mSelectedChannel) != 80){
							recodingprogressBar.setVisibility(View.GONE);
							Toast.makeText(getActivity(), R.string.recording_tips_format, Toast.LENGTH_SHORT).show(); 
						}else{
						    button_snapshot.setEnabled(false);
						    mIsRecording = true;
    						myCamera.startListening(mSelectedChannel, mIsListening);
    						button_recording.setBackgroundResource(R.drawable.preview_recording);
    						File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
    						File uidFolder = new File(rootFolder.getAbsolutePath() + File.separator + mDevUID);
    						File targetFolder = new File(uidFolder.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
    						if (!rootFolder.exists()) {
    							try {
    								rootFolder.mkdir();
    							} catch (SecurityException se) {
    							}
    						}
    						if (!uidFolder.exists()) {
    							try {
    								uidFolder.mkdir();
    							} catch (SecurityException se) {
    							}
    						}
    						if (!targetFolder.exists()) {
    							try {
    								targetFolder.mkdir();
    							} catch (SecurityException se) {
    							}
    						}
    						 String file=getFileNameWithTime2();
    						 String videoPath =targetFolder.getAbsolutePath() + File.separator + file;
    						
    						  mImgFilePath =  targetFolder.getAbsolutePath() + File.separator + file.replace("mp4", "png");
    						
    						new Thread(new Runnable() {
    							@Override
    							public void run() {
    								if (myCamera != null) {
    									if (myCamera.startRecording(videoPath, true)) {
    										myCamera.SetCameraListener(null);
    										myCamera.setThumbnailPath(videoPath,getActivity());
                                            hWaitForRecording.sendEmptyMessage(0);
    									} else {
                                            hWaitForRecording.sendEmptyMessage(1);
    									}
    								}
    							}
    						}).start();
						}
					}else{
						Toast.makeText(getActivity(), R.string.recording_tips_size, Toast.LENGTH_SHORT).show(); 
					}
				}
				break;
			case R.id.button_snapshot:
				deinittipbar();
				if (isSDCardValid()) {
                    File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
                    File uidFolder = new File(rootFolder.getAbsolutePath()+ File.separator + mDevUID);
                    File targetFolder = new File(uidFolder.getAbsolutePath()+ File.separator + "CH"+ (mSelectedChannel + 1));
                    if (!rootFolder.exists()) {
                        try {
                            rootFolder.mkdir();
                        } catch (SecurityException se) {
                        }
                    }
                    if (!uidFolder.exists()) {
                        try {
                            uidFolder.mkdir();
                        } catch (SecurityException se) {
                        }
                    }
                    if (!targetFolder.exists()) {
                        try {
                            targetFolder.mkdir();
                        } catch (SecurityException se) {
                        }
                    }
                    mImgFilePath = targetFolder.getAbsolutePath() + File.separator+ getFileNameWithTime();
                    if (myCamera != null) {
                        // This path uses mCameraListener, which also points at this fragment. It
                        // does not set isUserClick, so STS_SNAPSHOT_SCANED shows no tip for this
                        // snapshot unless an earlier sendMsg capture left the flag set.
                        myCamera.SetCameraListener(mCameraListener);
                        myCamera.setSnapshot(getActivity(), mSelectedChannel,mImgFilePath);
                    }
                }
				break;
			// Both full-screen buttons open the same activity with this camera's list index, but
			// only when the shared camera list has at least one entry.
			case R.id.btn_FullScreen:
			case R.id.btn_FullScreen_Hard:
				if (InitCamActivity.CameraList.size() > 0) {
					FullScreenActivity.startActivity(
							getActivity(), 
							id);
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Binds the layout views, sets the status badge, brings back any recording, talk or listen
	 * state already in progress, and then attaches the camera to the monitor that matches the
	 * decode mode. The soft path is called again later when a switch to software finds that
	 * mSoftMonitor was never bound.
	 */
	private void setupViewInPortraitLayout(boolean runSoftwareDecode) {
	    
			layout_loading = (RelativeLayout) rootView.findViewById(R.id.layout_loading);

			View Tips = rootView.findViewById(R.id.adTip);
			// A device with authStatus 3 shows the adTip view. The view is never hidden here, so
			// it stays visible for the life of this layout.
			if(mDevice.authStatus ==3){
				Tips.setVisibility(View.VISIBLE);
			}
			rl_online = (RelativeLayout) rootView.findViewById(R.id.rl_online);
			
			item_first_image = (ImageView) rootView.findViewById(R.id.item_first_image);
			play_img = (ImageView) rootView.findViewById(R.id.play_img);
			s_progressBar = (ProgressBar)rootView.findViewById(R.id.s_progressBar);
			reMoveprogress();
		mSoftMonitorLayout = (RelativeLayout) rootView.findViewById(R.id.softMonitorLayout);
		mHardMonitorLayout = (RelativeLayout) rootView.findViewById(R.id.hardMonitorLayout);		

		recodingprogressBar = (ProgressBar) rootView.findViewById(R.id.recodingprogressBar);

		btn_FullScreen = (ImageButton) rootView.findViewById(R.id.btn_FullScreen);
		btn_FullScreen_Hard = (ImageButton) rootView.findViewById(R.id.btn_FullScreen_Hard);
		layoutRecording = (LinearLayout) rootView.findViewById(R.id.layoutRecording);
		recording_tip = (TextView) rootView.findViewById(R.id.recording_tip);
		tvRecording = (TextView) rootView.findViewById(R.id.tvRecording);
		btn_ConnectionStatus = (TextView) rootView.findViewById(R.id.btn_ConnectionStatus);
		btn_ConnectionStatus.bringToFront();
		// Until the first I-frame arrives, the toolbar is disabled. initLiveUI enables it again.
		if(!isWaitForFirstI){
			button_recording.setEnabled(false);
			btn_sound.setEnabled(false);
			button_snapshot.setEnabled(false);
		}
		if(btn_ConnectionStatus != null){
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
		btn_FullScreen.setOnClickListener(BtnClick);
		btn_FullScreen_Hard.setOnClickListener(BtnClick);
		rl_online.setOnClickListener(BtnClick);
		if (mIsRecording) {
			layoutRecording.setVisibility(View.VISIBLE);
			button_recording.setBackgroundResource(R.drawable.preview_recording);
			button_snapshot.setEnabled(false);
		}
		// Restarts talking only when a session had already been confirmed. A talk request still
		// waiting for START_CHANNEL_RET is left alone, and the spinner is hidden.
		if (mIsSpeaking&&!mIsWaitSpeaking) {
			if (myCamera != null) {
				myCamera.startSpeaking(mSelectedChannel);
			}
		} else {
			recodingprogressBar.setVisibility(View.GONE);
		}
		if (mIsListening && myCamera != null) {
			myCamera.startListening(mSelectedChannel, mIsListening);
				btn_sound.setSelected(true);
		}
		if(quality_send_level != -1){
		}
		
		// Hardware path. It resets the fallback counter, wires the MediaCodec callbacks, attaches
		// the camera and clears frames queued from earlier. The surface gets the full screen width
		// right away; its height is set once layout has run.
		if (!runSoftwareDecode) {
		    checkForHw=0;
			mHardMonitor = (IMonitor) rootView.findViewById(R.id.hardMonitor);
	    	mHardMonitor.setMediaCodecListener(this);
	    	mHardMonitor.SetOnMonitorClickListener(this);
	    	mHardMonitor.setMaxZoom(10f);
	    	mHardMonitor.enableDither(myCamera.mEnableDither);
			mHardMonitor.attachCamera(myCamera, mSelectedChannel);
			mSoftMonitorLayout.setVisibility(View.GONE);
			mHardMonitorLayout.setVisibility(View.VISIBLE);
			btn_FullScreen_Hard.setVisibility(View.GONE);
			mHardMonitor.cleanFrameQueue();
		    Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		    Point size = new Point();
		    display.getSize(size);
	        final int screenWidth  = size.x; 
	        final int screenHeight = size.y;
			// The poller checks again every 200 ms until the layout reports a height. It stores
			// that height in mMiniMonitorHeight, which reScaleMonitor later uses as the portrait
			// cap.
			final SurfaceView surfaceView = (SurfaceView)mHardMonitor;
			surfaceView.getLayoutParams().width = screenWidth;
			// Wait until the layout has been measured before taking its height
			 handler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	if(mHardMonitorLayout.getMeasuredHeight() == 0){
		            		handler.postDelayed(this , 200);
		            	}else{
		            		mMiniMonitorHeight = mHardMonitorLayout.getMeasuredHeight();
		    				surfaceView.getLayoutParams().height = mHardMonitorLayout.getMeasuredHeight();
		    				surfaceView.setLayoutParams(surfaceView.getLayoutParams());
		            	}
		            }
		        },100);
		}
		else{
			// Software path. It attaches the soft monitor with a white background and shows its
			// layout in place of the hardware one.
			mSoftMonitor = (IMonitor) rootView.findViewById(R.id.softMonitor);
			mSoftMonitor.SetOnMonitorClickListener(this);
			mSoftMonitor.setMaxZoom(10f);
			mSoftMonitor.enableDither(myCamera.mEnableDither);
			mSoftMonitor.setMonitorBackgroundColor(COLOR_WHITE);
			mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
			btn_FullScreen.setVisibility(View.GONE);
			mSoftMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitorLayout.setVisibility(View.GONE);

		}
		reScaleMonitor();
	}

	/**
	 * Does nothing until a video size is known. In portrait, the surface fills the screen width
	 * and its height is cut back to mMiniMonitorHeight. For example, on a 1080x1920 screen with a
	 * cap of 600, a height of 1920 becomes 600. In landscape, the surface fills the whole screen.
	 */
	private void reScaleMonitor() {
		if (mVideoHeight != 0 && mVideoWidth != 0) {
			Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		    Point size = new Point();
		    display.getSize(size);
	        final int screenWidth  = size.x; 
	        final int screenHeight = size.y;
			final SurfaceView surfaceView;
			if(DeviceInfoFragment.isRunSoft){
				surfaceView = (SurfaceView)mSoftMonitor;
			}else{
				surfaceView = (SurfaceView)mHardMonitor;
			}
			// Returns early if the chosen monitor or the hardware layout has not been bound yet.
			// The hardware layout is checked even on the software path.
			if(surfaceView == null || mHardMonitorLayout == null){
				return;
			}
			Debug_Log.i(TAG,  "==== reScaleMonitor run ==== screenHeight = "+screenHeight+" screenWidth = "+screenWidth);
			if(screenHeight >= screenWidth){
				surfaceView.getLayoutParams().width = screenWidth;
				if(mMiniMonitorHeight < surfaceView.getLayoutParams().height){
					Debug_Log.i(TAG,  "==== mMiniMonitorHeight run ==== "+mMiniMonitorHeight);
					surfaceView.getLayoutParams().height = mMiniMonitorHeight;
				}
			}
			else {
				if(surfaceView.getLayoutParams().width > screenWidth){
					surfaceView.getLayoutParams().width  = screenWidth;
					surfaceView.getLayoutParams().height = screenHeight;
				}
				else{
					surfaceView.getLayoutParams().width  = screenWidth;
					surfaceView.getLayoutParams().height = screenHeight;
				}
			}
			// The new layout params are applied 100 ms later on the handler, because this method
			// is also called from decoder callback threads.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					surfaceView.setLayoutParams(surfaceView.getLayoutParams());
				}
			}, 100);
		}
	}

	/**
	 * Re-encodes the image as a JPEG at quality 5 and decodes it again. Images with more than
	 * 1200*768 = 921,600 pixels are decoded at a quarter of the size on each side; for example,
	 * 1920x1080 (2,073,600 pixels) becomes 480x270. If anything throws, the original bitmap is
	 * returned.
	 */
	private Bitmap compressImage(Bitmap image) {
		Bitmap tempBitmap = image;
	    try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        image.compress(Bitmap.CompressFormat.JPEG, 5, baos);  
	        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
			if (image.getWidth() * image.getHeight() > 1200 * 768) {
	            BitmapFactory.Options opts = new BitmapFactory.Options();  
	            opts.inSampleSize = 4;  
	            tempBitmap = BitmapFactory.decodeStream(isBm, null, opts);  
	        } else {
	        	tempBitmap = BitmapFactory.decodeStream(isBm, null, null);
	        }  
	    }catch (Exception e) {  
	        e.printStackTrace();  
	    }
	    return tempBitmap;
	}
	

	/**
	 * -1 means the level is not known yet. The quality buttons set 5, 3 or 1, and a GETSTREAMCTRL
	 * response sets the value the camera reports.
	 */
	private int quality_send_level = -1;
	private String tmp_oldpw = "";
	private String tmp_newpw = "";
	private String tmp_UID = "";
	private boolean isModifyPassword = false;
	private boolean isUserClick = false;

	/**
	 * Set by onPause and cleared by onResume. While it is set, every SDK callback drops its event
	 * instead of posting it, so a paused fragment receives no messages.
	 */
	private boolean isOnpause = false;


	/**
	 * Runs on the main thread. msg.what comes from three sources: SDK connection result codes (1
	 * to 8), I/O-control message types (801 and above), and this class's own codes (96 to 99). A
	 * bundle without "ret" reads as -1, and a bundle without a channel reads as 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();
			int avChannel = data.getInt("avChannel");
			byte[] byData = data.getByteArray("data");
			int ret = data.getInt("ret", -1);
			St_SInfo msgUser = new St_SInfo() ;
			Debug_Log.i("lzc", "msg what "+msg.what);
			switch (msg.what) {
			// Connecting. The live UI is torn down, and the status is changed to connecting only
			// if either the session or the selected channel is still down.
			case 1:
				Debug_Log.i(TAG,  "==== CONNECTION_STATE_CONNECTING run ==== ");
			    deinitLiveUI();
				if(!myCamera.isSessionConnected() || !myCamera.isChannelConnected(mSelectedChannel)){
					mConnStatus = getText(R.string.connstus_connecting).toString();
					if(btn_ConnectionStatus != null){
					    btn_ConnectionStatus.setText(mConnStatus);
					}
		            setLiveBgUI(mConnStatus);
			    }
				break;
			case 2:
				Debug_Log.i(TAG,  "==== CONNECTION_STATE_CONNECTED run ==== "+"isAutoRunLive = "+isAutoRunLive);
				// The status counts as connected only when both the session and the selected
				// channel are up. With isAutoRunLive set, the preview starts at once; otherwise
				// the play overlay is shown. A marked id also runs AutoLive 100 ms later.
				if(myCamera.isSessionConnected() && avChannel == mSelectedChannel && myCamera.isChannelConnected(mSelectedChannel)){
				    initAudioFormat();
				    mConnStatus = getText(R.string.connstus_connected).toString();
					if(btn_ConnectionStatus != null){
					    btn_ConnectionStatus.setText(mConnStatus);
					}
					if(isAutoRunLive){
					    isAutoRunLive=false;
					    rl_online.setVisibility(View.GONE);
						startPreviewShow();
					}else {
						setLiveBgUI(mConnStatus);
					}if(PreviewFragment.map.containsKey(id)){
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								AutoLive();
							}
						}, 100);
					}
			    }else if(myCamera.isSessionConnected()){
			    	// The session is up but the channel is not, so the default channel is started
			    	// with the device's view account and password. Its state comes back through
			    	// receiveChannelInfo.
			    	myCamera.start(Camera.DEFAULT_AV_CHANNEL, mDevice.getView_acc(), mDevice.getView_pwd());
			    }
				break;
			// Codes 3, 4, 6 and 8 all show the disconnected status and its refresh overlay. Code 5
			// shows the wrong-password status instead.
			case 3:
			case 4:
			case 6:
			case 8:
				deinitLiveUI();
				mConnStatus = getText(R.string.connstus_disconnect).toString();
				if(btn_ConnectionStatus != null){
				    btn_ConnectionStatus.setText(mConnStatus);
				}
	            setLiveBgUI(mConnStatus);
				break;
			case 5:
			    deinitLiveUI();
				mConnStatus = getText(R.string.connstus_wrong_password).toString();
				if(btn_ConnectionStatus != null){
					btn_ConnectionStatus.setText(mConnStatus);
				}
	            setLiveBgUI(mConnStatus);
				break;
			case 801:		// IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP
				int ret_GETSTREAM = Packet.byteArrayToInt_Little(byData, 0);
				Debug_Log.i(TAG,  " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = "+ret_GETSTREAM);
				ThreeFragment.quality_send_level = quality_send_level;
				break;
			case 803:  	// IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP
			    // The stream quality is read from byte 4 of the response payload and copied into
			    // both the local and the shared level.
			    int videoQuality = byData[4];
			    Debug_Log.i(TAG,  " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = "+videoQuality);
			    quality_send_level = videoQuality;
		        ThreeFragment.quality_send_level = quality_send_level;
				break;
			// Reads the channel and audio format as little-endian ints at offsets 0 and 4, and the
			// sample value from byte 8. The format is saved in the device record, written to the
			// database, and then pushed to the camera if it differs.
			case 811:
				int audiochannel = Packet.byteArrayToInt_Little(byData, 0);
				int audioformat = Packet.byteArrayToInt_Little(byData, 4);//AudioType
				int sample = byData[8];//sampleRate
				Debug_Log.i(TAG,  "==== setAudioInputCodecId ====" +" ch = "+audiochannel+" audioformat = "+audioformat+" sample = "+sample);
				mDevice.setAudioformat(audioformat);
				DbHelperUtil.getInstance().update(mDevice);
				initAudioFormat();
				break;
			case 1089:
				Packet.byteArrayToInt_Little(byData, 0);
				break;
			case 1091:
				Packet.byteArrayToInt_Little(byData, 0);
				Packet.byteArrayToInt_Little(byData, 4);
				break;
				
			// A response arriving without a pending password change is ignored, apart from hiding
			// the loading layout. A result of 0 means success: the new password is stored, the
			// camera is reconnected, and the dialog's OK button sets isAutoRunLive and taps
			// rl_online so the preview restarts.
			case 	819 :	// IOTYPE_USER_IPCAM_SETPASSWORD_RESP
				reMoveDelayRunDlg();
				layout_loading.setVisibility(View.GONE);
				if(isModifyPassword){
					byte[] bcb_Ret_password = new byte[4];
	                System.arraycopy(byData, 0, bcb_Ret_password, 0, 4);
	                int cb_iRet_password = Packet.byteArrayToInt_Little(bcb_Ret_password);
	                Debug_Log.i(TAG,  " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = "+cb_iRet_password);
	                if(cb_iRet_password==0){
	                	mDevice.setView_pwd(tmp_newpw);
	                	DbHelperUtil.getInstance().update(mDevice);
						myCamera.disconnect();
						myCamera.connect(mDevice.getDev_uid());
		                final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(), getText(
	                			R.string.txt_Change_Password_Success).toString(), getText(R.string.ok).toString());
	                	dlg.setCanceledOnTouchOutside(true);
				        dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			            dlg.show();
			            Button btn_ok = (Button)dlg.findViewById(R.id.btnSingle);
			            btn_ok.setOnClickListener(new View.OnClickListener(){
	                        @Override
	                        public void onClick(View v) {
	                            dlg.dismiss();
	                            isAutoRunLive=true;
	                            rl_online.performClick();
	                        }
	                    });
	                }else{
	                	// On failure, tmp_newpw is set back to the old password, so a later save
	                	// cannot store the rejected value.
	                	tmp_newpw = tmp_oldpw;
	                	final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(), getText(
	                			R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
	                	dlg.setCanceledOnTouchOutside(true);
				        dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			            dlg.show();
	                }
				}
				break;
			case START_CHANNEL_RET:
				Debug_Log.i(TAG,  "==== START_CHANNEL_RET run ==== "+"starChannelRet = "+ret);
				recodingprogressBar.setVisibility(View.GONE);
				if (ret < 0) {
					mIsSpeaking = false;
					// A result of -99 shows the format tip. Any other negative result shows the
					// channel-creation failure and posts SendBean2(1) on EventBus. In both cases
					// the tip is hidden 2 s later by delayRun.
					if (ret == -99) {//recording_tips_format
						recording_tip.setText(getText(R.string.recording_tips_format));
					} else {
						recording_tip.setText(getText(R.string.tips_failed_create_channel));
						EventBus.getDefault().post(new SendBean2(1));
					}
					recording_tip.setVisibility(View.VISIBLE);
					// Any pending hide is removed first, so a new tip always stays visible for a
					// full 2 s.
					reMoveDelayRun();
					handler.postDelayed(delayRun, 2000);
				} else {
					mIsWaitSpeaking = false;
					mIsSpeaking = true;
				}
				break;
			// The tip appears only while the fragment is attached, an activity reference exists,
			// and the user asked for the capture. The flag is then cleared, so each request shows
			// one tip.
			case STS_SNAPSHOT_SCANED:				
				if (isAdded()&&mActivity!=null&&isUserClick) {
					recording_tip.setText(mActivity.getText(R.string.tips_snapshot_ok));
					recording_tip.setVisibility(View.VISIBLE);
					reMoveDelayRun();
					handler.postDelayed(delayRun, 2000);
					isUserClick = false;
				}
				break;
			}

		}
	};

	private Runnable delayRun = new Runnable() {

		@Override
		public void run() {
			Log.d("lzc","==== delayRun Run ===="+getActivity());
			recording_tip.setVisibility(View.GONE);
		}

	};
	/**
	 * Hides the spinner and the loading layout after 100 ms and shows a timeout dialog. Case 819
	 * cancels it through reMoveDelayRunDlg when the password response arrives.
	 */
	private Runnable delayRunDlg = new Runnable(){

		@Override
		public void run() {
			handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	s_progressBar.setVisibility(View.GONE);
                	layout_loading.setVisibility(View.GONE);
                }
            },100);
			final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(), getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
			dlg.setCanceledOnTouchOutside(true);	
			dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
			dlg.show();
		}
		
	};

	private ThreadTimer mThreadShowRecodTime;

	/**
	 * Turns the SDK session mode into a label: 0 is peer-to-peer, 1 is relay, 2 is LAN, and any
	 * other value is "none".
	 */
	private String getSessionMode(int mode){
		String szResult;
		if (mode==0) {
			szResult = getText(R.string.connmode_p2p).toString();
		} else if(mode==1) {
			szResult = getText(R.string.connmode_relay).toString();
		} else if(mode==2) {
			szResult = getText(R.string.connmode_lan).toString();
		} else {
			szResult = getText(R.string.connmode_none).toString();
		}
		return szResult;
	}


	private void deinittipbar() {
		recodingprogressBar.setVisibility(View.GONE);
		recording_tip.setVisibility(View.GONE);
	}

	/**
	 * Uses the long-valued StatFs getters, which exist only from API 18. Older systems get -1, so
	 * the 300 MiB check in the record paths always fails there.
	 */
	private long getAvailaleSize() {
        long size = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            size = (availableBlocks * blockSize) / 1024 / 1024;
        }
        return size;
    } 

	/**
	 * Does nothing unless a recording is active. The UI is reset at once; stopRecording runs on a
	 * worker thread, and any exception it throws is only logged. The timer thread is told to stop,
	 * and the "record ended" tip is shown for 2 s.
	 */
	private void deInitiRecord(View btnV) {
		if (mIsRecording) {
			btnV.setSelected(false);
			recodingprogressBar.setVisibility(View.GONE);
			button_snapshot.setEnabled(true);
			layoutRecording.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						myCamera.stopRecording();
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
			handler.postDelayed(delayRun, 2000);
		}
	}

	
	@Override
	public void onStop() {
		super.onStop();
		Log.d("SV1", "===========onStop=============");
	}
	
	/**
	 * isOnpause is set first, so callbacks stop posting while teardown runs. mIsInit is cleared,
	 * so onResume never repeats the first-resume startShow path.
	 */
	@Override
	public void onPause() {
		super.onPause();
        reMoveDelayRunIframe();
		isOnpause = true;
		mIsInit = false;
		
		if (myCamera != null) {
			// Read before the thread starts: isWaitForFirstI is cleared below
			final boolean wasLive = isWaitForFirstI;
			new Thread(new Runnable(){
				@Override
				public void run() {
                    if(wasLive){
                         File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Thumbnail/");
                         File uidFolder = new File(rootFolder.getAbsolutePath() + File.separator + myCamera.getUID());
                         File targetFolder = new File(uidFolder.getAbsolutePath()+File.separator+"Snapshot");
                         
                         if (!rootFolder.exists()) {
                             try {
                                 rootFolder.mkdir();
                             } catch (SecurityException se) {
                             }
                         }
                         if (!uidFolder.exists()) {
                             try {
                                 uidFolder.mkdir();
                             } catch (SecurityException se) {
                             }
                         }
                         if (!targetFolder.exists()) {
                             try {
                                 targetFolder.mkdir();
                             } catch (SecurityException se) {
                             }
                         }
                         String thumbnail_path =targetFolder.getAbsoluteFile()+File.separator+"Snapshot.png";
                         myCamera.setSnapshot(getActivity(),mSelectedChannel,thumbnail_path);
                         Debug_Log.i(TAG,"==== onPause setSnapshot ====");
                    }
                    Debug_Log.i(TAG,  "LiveView 0x2ff, onPause----->stopShow()");
                    myCamera.stopShow(mSelectedChannel);
                    Debug_Log.i(TAG,  "LiveView 0x2ff, onPause----->stopShow()111");
				}
			}).start();
			Debug_Log.i(TAG,  "LiveView 0x2ff, onPause----->stopShow()222");
			// The listener is unregistered and talk and listening are stopped on the calling
			// thread. These calls do not wait for the worker thread above to finish.
			myCamera.bIsInLive = false;
			myCamera.unregisterIOTCListener(this);
			myCamera.stopSpeaking(mSelectedChannel);
			myCamera.stopListening(mSelectedChannel);
		}
		if (mIsRecording) {
			deInitiRecord(button_recording);
		}
		if (mSoftMonitor != null) {
			mSoftMonitor.deattachCamera();
		}
		if (mHardMonitor != null) {
			mHardMonitor.deattachCamera();
		}
	    isWaitForFirstI=false;
	    mIsListening = false;
        mIsSpeaking = false;
        mIsRecording = false;
        mIsWaitSpeaking = false;
        isAutoRunLive = false;
        // Removing every pending task also drops delayed UI work that is still queued, such as the
        // measured-height poller, button re-enables and tip hides. hWaitForRecording is cleared
        // too, so a recording result from an old worker cannot start the timer after a pause.
        handler.removeCallbacksAndMessages(null);
        hWaitForRecording.removeCallbacksAndMessages(null);
	}

	/**
	 * Clears isOnpause and registers the listener again. If this id is marked and the session is
	 * still connected, the stream is restarted directly; otherwise the overlay is shown and
	 * AutoLive decides how to reconnect. Afterwards, listening and talking are started again from
	 * their flags.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(recording_tip != null){
			recording_tip.setVisibility(View.GONE);
		}
		isOnpause = false;
		Debug_Log.i(TAG,  "==== onResume ====");
		if (myCamera != null) {
			myCamera.bIsInLive = true;
			if (myCamera != null) {
				myCamera.registerIOTCListener(this);
				Debug_Log.i(TAG,  "LiveView 0x1ff, onResume----->startShow() "+"isAutoRunLive = "+isAutoRunLive);
				if (PreviewFragment.map.containsKey(id)&&myCamera.isSessionConnected()) {
					if(eventType.equalsIgnoreCase("2000")){
						if(mDevice.getDev_type() == 1){
							mIsListening = true;
							mIsSpeaking = true;
						}
					}
					rl_online.setVisibility(View.GONE);
					// Only the first resume after initOnCreate, and only when the shared flag asks
					// for it, starts the stream at once. The shared flag is then cleared, so other
					// screens do not repeat this.
					if (mIsInit && DeviceInfoFragment.mStartShowWithoutIOCtrl) {
						myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft,false);
						DeviceInfoFragment.mStartShowWithoutIOCtrl = false;
					}else{
						Debug_Log.i(TAG,  "LiveView 0x1ff, onResume----->startShow()");
						// Every other resume waits 700 ms, then starts the stream with false as
						// the second argument, marks the status as connected, and attaches
						// whichever monitor the current decode mode needs.
						handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                            myCamera.startShow(mSelectedChannel, false, DeviceInfoFragment.isRunSoft,false);
                                            mConnStatus=getText(R.string.connstus_connected).toString();
                                    		btn_ConnectionStatus.setText(mConnStatus);
                                            // Another screen may have switched to software
                                            // decoding after this one set up only its hardware monitor.
                                            if (DeviceInfoFragment.isRunSoft && mSoftMonitor == null) {
                                                setupViewInPortraitLayout(true);
                                            } else if (DeviceInfoFragment.isRunSoft) {
                                                mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
                                            } else {
                                                mHardMonitor.attachCamera(myCamera, mSelectedChannel);
                                            }
                            }
                        },700);
					}
						
				}else{
					deinitLiveUI();
					setLiveBgUI(mConnStatus);
					AutoLive();
				}

				if (mIsListening) {
					myCamera.startListening(mSelectedChannel, mIsListening);
				}
					btn_sound.setSelected(mIsListening);
				if (mIsSpeaking) {
					mIsWaitSpeaking=true;
					myCamera.startSpeaking(mSelectedChannel);
				}
			}
		}
	}
	/**
	 * Chooses what to do from mConnStatus. While connecting, it waits for handler case 2. When
	 * connected, it shows the spinner and starts the preview. With a wrong password, it opens the
	 * password dialog, whose OK button reconnects. Any other status leads to a full reconnect.
	 * Nothing happens before the status badge view is bound.
	 */
	private void AutoLive(){
		if(btn_ConnectionStatus !=null){
           if(getText(R.string.connstus_connecting).toString().equals(mConnStatus)){
           }else if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
				s_progressBar.setVisibility(View.VISIBLE);
               rl_online.setVisibility(View.VISIBLE);
               play_img.setVisibility(View.GONE);
               startPreviewShow();
			} else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
					AndroidUtils.DigErrorPassword(getActivity(),mDevice, new AndroidUtils.CallBackCDiglog() {

						@Override
						public void resultOk() {
							myCamera.disconnect();
							myCamera.connect(mDevice.getDev_uid());
						}

						@Override
						public void resultCancel() {

						}
					});
			} else if(myCamera !=null) {
				// Both monitors are detached before the reconnect, and the connect call runs 100
				// ms after the disconnect, so the new session never starts under an attached
				// monitor.
				myCamera.disconnect();
				if (mSoftMonitor != null) {
					mSoftMonitor.deattachCamera();
				}
				if (mHardMonitor != null) {
					mHardMonitor.deattachCamera();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						myCamera.disconnect();
						myCamera.connect(mDevUID);
					}
				}, 100);
			}
		}
	}
	/**
	 * Detaches both monitors, then 100 ms later starts the stream and attaches the monitor that
	 * matches the current decode mode. The short gap keeps the detach ahead of the new start.
	 */
	private void startPreviewShow(){
		 if (mSoftMonitor != null) {
		        mSoftMonitor.deattachCamera();
		    }
		    if (mHardMonitor != null) {
		        mHardMonitor.deattachCamera();
		    }
		    handler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		        	if (DeviceInfoFragment.isRunSoft) {
	                    myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft,false);
	                        if (mSoftMonitor == null) // only the hardware monitor was set up
	                            setupViewInPortraitLayout(true);
	                        else
	                            mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
	                    } else {
	                        myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft,false);
	                        mHardMonitor.attachCamera(myCamera, mSelectedChannel);
	                    }
		        }
		    },100);
	}
	
	/**
	 * The host sends back presses here while the fragment is attached. Any pending timeout is
	 * cancelled before leaving, so quit runs only once.
	 */
	@Override
	public void onbackForward() {
		Log.d("lzc", "============onbackForward===fragment=======");
		reMoveDelayRunIframe();
		quit(0);
	}
	/**
	 * Unregisters the SDK listener, drops every queued handler task and unregisters from EventBus.
	 * This undoes what onCreate and initOnCreate set up.
	 */
	@Override
    public void onDestroy() {
        
		if(myCamera != null){
			myCamera.unregisterIOTCListener(this);
		}
		
		handler.removeCallbacksAndMessages(null);
        hWaitForRecording.removeCallbacksAndMessages(null);
		
		EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
	private void reMoveDelayRunIframe(){
		if(delayRunIframe !=null)
			handler.removeCallbacks(delayRunIframe);
	}
	private void reMoveDelayRun(){
		if(delayRun !=null)
			handler.removeCallbacks(delayRun);
	}
	private void reMoveDelayRunDlg(){
		if(delayRunDlg !=null){
			Debug_Log.i(TAG, "==== reMoveDelayRunDlg ====");
			handler.removeCallbacks(delayRunDlg);
		}
	}
	/**
	 * Hides the connection spinner 100 ms later, but only while it is showing and a picture has
	 * arrived. If no I-frame has come yet, the spinner stays visible.
	 */
	private void reMoveprogress(){
		Debug_Log.i(TAG, "==== reMoveprogress ====");
	    if(s_progressBar != null){
            if(s_progressBar.getVisibility()==View.VISIBLE && isWaitForFirstI){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {    
                       s_progressBar.setVisibility(View.GONE);
                    }
                },100);
	        }
        }
    }
	  /**
	   * Counts I-frames with zero width seen while waiting for a hardware picture.
	   * setupViewInPortraitLayout resets it, and initLiveUI resets it when the hardware path is
	   * active; receiveFrameDataForMediaCodec falls back to software once it passes 5.
	   */
	  private int checkForHw=0;

	public void retStartListen(Camera camera, int avChannel, boolean isListening) {
	}
	
	
}
