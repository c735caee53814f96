/*
 * Shows one camera's live video full screen, picked by a list position that indexes both
 * InitCamActivity.CameraList and DeviceInfoFragment.DeviceList. Camera callbacks for session,
 * channel, I/O control and start-channel results are turned into Messages and handled on the
 * main-thread handler, which updates the status label and overlay and can start or restart the
 * stream. Frame callbacks mark the stream as live, resize the monitor, and switch from hardware to
 * software decoding when the hardware decoder never reports a size. On-screen controls listen,
 * talk, record, snapshot and change the password, and they share the mIsListening, mIsSpeaking,
 * mIsRecording and mIsWaitSpeaking flags with the lifecycle methods. setupViewInLandscapeLayout
 * must run before any handler case touches views, and onPause stops the stream and clears every
 * pending post.
 */
package com.beltenor.aicam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.kalay.Custom_OkPW_Dialog;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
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
 * Acts as its own listener for the camera, the decoder monitor and the password dialog. View work
 * from the frame callbacks goes through the handler rather than touching widgets directly.
 */
public class FullScreenActivity extends Activity implements IRegisterIOTCListener,  
        MediaCodecListener,MonitorClickListener,CameraListener,Custom_OkPW_Dialog.DialogListener{
    private final static String TAG = "FullScreenActivity";
    /**
     * Set to this in initOnCreate. Later used for toasts, the recording thumbnail path and
     * snapshot requests.
     */
    private Context mContext = null;
    private String uidPwd = "", NickName = "";
    private MyCamera myCamera = null;
    private DeviceInfo mDevice = null;
    private IMonitor mSoftMonitor = null;
    private IMonitor mHardMonitor = null;
    /**
     * Comes from the device record in initOnCreate. Every start, stop, listen and speak call uses
     * it, and so do the channel filters in the frame and channel callbacks.
     */
    private int mSelectedChannel = 0;
    private int mVideoFPS = 0;
    private long mVideoBPS = 0;
    private int mOnlineNm = 0;
    private int mFrameCount = 0;
    private int mIncompleteFrameCount = 0;
    private int mRecvFPS = 0;
    private boolean mIsListening = false;
    private boolean mIsSpeaking = false;
    /**
     * mIsWaitSpeaking is true from a talk request until START_CHANNEL_RET reports success. While
     * it is true, setupViewInLandscapeLayout does not restart speaking on its own.
     */
    private boolean mIsRecording = false;
    private boolean mIsWaitSpeaking = false;
    private String mConnStatus = "";
    private String mImgFilePath = null;
    private String mDevUID ;
    private String mDevUUID ;
    /**
     * True from initOnCreate until the first onPause. onResume starts the stream at once only
     * while this is true and DeviceInfoFragment.mStartShowWithoutIOCtrl is set.
     */
    private boolean mIsInit = false;
    private boolean isFulllScreen = false;
    /**
     * Becomes true when initLiveUI first runs after a frame arrives, which marks the stream as
     * live. It keeps initLiveUI from repeating and chooses pause or resume for btn_play. It also
     * decides whether onPause saves a thumbnail. deinitLiveUI's posted task and onPause clear it.
     */
    private boolean isWaitForFirstI = false;
    private boolean isNeedRecon = false;
    private boolean isChecking = false;
    /**
     * Set once the hardware decoder reports a nonzero width. From then on the fallback counter in
     * receiveFrameDataForMediaCodec stops.
     */
    private boolean isCheckHW = false;
    /**
     * Static, so it outlives this instance. When true, the next connected state restarts the
     * stream at once instead of showing the background picture. Unavailable and a successful
     * password change set it; initLiveUI, onPause and the connected case clear it.
     */
    public static boolean isAutoRunLive = false;
    private RelativeLayout rl_online,layoutTitleBar,toolbar_layout;
    private ImageView btn_sound,btn_speaker,button_recording,button_snapshot,btn_play,play_img,item_first_image;
	private TextView txtResolution,txtBitRate,txtFrameRate,txtQuality,txtCMD,txtOnlineNumber;
	private TextView txtFrameCount,txtIncompleteFrameCount,txtSID,txtConnectionStatus;
	private TextView txtConnectionMode,txtRecvFrmPreSec,txtDispFrmPreSeco,txtResolution1,txtPerformance,txtCodec;
	private TextView txtShowSID,txtConnectionSlash,txtShowBPS,txtShowFrameRatio,txtShowFPS,txtOnlineNumberSlash;
	private TextView txtFrameCountSlash,txtShowCMD,txtRecvFrmSlash,txtShowOnlineNumber ,btn_ConnectionStatus,tvRecording;
	private LinearLayout linPnlCameraInfo,layoutRecording;
	private TextView recording_tip;
	private ProgressBar recodingprogressBar, s_progressBar;
	private RelativeLayout mSoftMonitorLayout;
    private RelativeLayout mHardMonitorLayout;
    private RelativeLayout layout_loading;
    
    /**
     * Counts I-frames that arrive while the hardware decoder still reports zero width. Above 5,
     * Unavailable is posted. It is reset in initLiveUI on the hardware path and when the hardware
     * monitor is set up.
     */
    private int checkForHw=0;
    private SharedPreferences mCodecSettings;
	/**
	 * Size of the last decoded frame. 0 means no frame yet, which makes reScaleMonitor return
	 * early and makes the first frame always count as a size change.
	 */
	private int mVideoWidth;
    private int mVideoHeight;
    private static String filename;
	/**
	 * These handler codes (96, 0x61 = 97, 0x62 = 98) share one switch with raw connection results
	 * and I/O control types, so their values must not clash with any case label there.
	 * STS_CHANGE_DEBUGINFO has no case of its own and falls to default.
	 */
	private static final int STS_CHANGE_DEBUGINFO = 96;
    private static final int START_CHANNEL_RET=0x61;
    private static final int STS_SNAPSHOT_SCANED = 0x62;
    private final int THUMBNAIL_LIMIT_HEIGHT = 720;
	private final int THUMBNAIL_LIMIT_WIDTH = 1280;
	/**
	 * Holds the timer for the current recording. hWaitForRecording creates it and deInitiRecord
	 * stops it.
	 */
	private ThreadTimer mThreadShowRecodTime;
    private int quality_send_level=-1;
    /**
     * tmp_oldpw holds the stored password when the dialog opens. tmp_newpw holds the value sent to
     * the camera, which case 819 saves on success or resets to the old one on failure.
     */
    private String tmp_oldpw="",tmp_newpw="",tmp_UID="";
	/**
	 * Case 819 acts on a response only while this is true, so such a message does nothing unless
	 * this screen sent a change.
	 */
	private boolean isModifyPassword =false;
	private int mMiniMonitorHeight;
    private int mMiniVideoHeight;
    private int mMiniVideoWidth;
    private boolean isShowToolBar=false;
    /**
     * The index must be valid in both camera and device lists, and both lists must be in the same
     * order so the camera and the device record match.
     */
    private int position=0;
    private EditText txt_title_port;
    /**
     * Set from the "event_type" extra in onNewIntent. "" means a plain open, "2000" with device
     * type 1 turns on listening and speaking, and any other value goes down the "from other" path
     * in initOnCreate.
     */
    private String eventType ="";//2000
    
    /**
     * Only forwards to super. All setup runs from the one-argument onCreate.
     */
    @Override
   	public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
   		super.onCreate(savedInstanceState, persistentState);
   	}
    
    /**
     * Reached after a snapshot request that registered this screen with SetCameraListener. The tip
     * is posted only if a file now exists at mImgFilePath, so no message is shown when nothing was
     * written.
     */
    @Override
	public void OnSnapshotComplete() {
    	Log.i("LDF"," full OnSnapshotComplete = " );
		if (mImgFilePath !=null) {
			File file = new File(mImgFilePath);
			if (file.exists() ) {
				Message msg = handler.obtainMessage();
				msg.what = STS_SNAPSHOT_SCANED;
				handler.sendMessage(msg);
			}
        }
	}
    
	@Override
	public void clickyes(int request) {
		Debug_Log.i(TAG, "==== clickyes ====");
		// The refusal dialogs of this form hand their OK back to this screen.
		Custom_OkPW_Dialog.registDialogListener(this);
		isModifyPassword=false;
		// the old password typed is checked against the one stored for the camera
		tmp_oldpw = mDevice.getView_pwd();
		AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(this, R.style.HoloAlertDialog));
		final AlertDialog dlg = builder.create();
		dlg.setIcon(android.R.drawable.ic_menu_more);
        LayoutInflater inflater = dlg.getLayoutInflater(); 
        View view = inflater.inflate(R.layout.modify_security_code, null); 
        dlg.setView(view); 
        dlg.setCanceledOnTouchOutside(false);
        
        final EditText edtOldPassword = (EditText) view.findViewById(R.id.edtOldPassword); 
        final EditText edtNewPassword = (EditText) view.findViewById(R.id.edtNewPassword); 
        final EditText edtConfirmPassword = (EditText) view.findViewById(R.id.edtConfirmPassword); 
        // Each field is capped at 15 bytes by ByteLimitWatcher. Typing past the limit shows the
        // password-rule toast, and all three fields use the same limit.
        edtOldPassword.addTextChangedListener(new ByteLimitWatcher(edtOldPassword,new ByteLimitWatcher.ByteLimitTextWatcher() {
			@Override
			public void overLimit() {
				AndroidUtils.showToast(FullScreenActivity.this,getString(R.string.txt_Change_Password));
			}
		}, 15));
        edtNewPassword.addTextChangedListener(new ByteLimitWatcher(edtNewPassword,new ByteLimitWatcher.ByteLimitTextWatcher() {
			@Override
			public void overLimit() {
				AndroidUtils.showToast(FullScreenActivity.this,getString(R.string.txt_Change_Password));
			}
		}, 15));
        edtConfirmPassword.addTextChangedListener(new ByteLimitWatcher(edtConfirmPassword,new ByteLimitWatcher.ByteLimitTextWatcher() {
			@Override
			public void overLimit() {
				AndroidUtils.showToast(FullScreenActivity.this,getString(R.string.txt_Change_Password));
			}
		}, 15));
        Button btnOK = (Button) view.findViewById(R.id.btnOK); 
        Button btnCancel = (Button)view.findViewById(R.id.btnCancel); 
        btnOK.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) {
            	// The loading cover and a 20000 ms timeout are armed before validation. Every
            	// rejecting branch below cancels the timeout again, and the sending branch leaves
            	// it running until case 819 cancels it or delayRunDlg reports a timeout.
            	layout_loading.setVisibility(View.VISIBLE);
            	reMoveDelayRunDlg();
            	handler.postDelayed(delayRunDlg, 20000);
            	String oldPwd =edtOldPassword.getText().toString();
                String newPwd =edtNewPassword.getText().toString();
                String confirmPwd=edtConfirmPassword.getText().toString();
                Debug_Log.i(TAG, "==== CheckPw easy password ====");
            	//Check empty 
                if(oldPwd.length() ==0 ||newPwd.length() ==0||confirmPwd.length()==0){
                	// Any empty field rejects the input. The input dialog is closed first and then
                	// a one-button message replaces it.
                	reMoveDelayRunDlg();
                	layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
                	final Custom_OkPW_Dialog dlg = new Custom_OkPW_Dialog(FullScreenActivity.this, getText(R.string.tips_all_field_can_not_empty).toString(),getText(R.string.ok).toString());
                	dlg.setCanceledOnTouchOutside(true);
                	Window window =dlg.getWindow(); 
                	window.setWindowAnimations(R.style.setting_dailog_animstyle); 
        			dlg.show();

            	}
                //check oldpassword
                else if (!oldPwd.equalsIgnoreCase(tmp_oldpw)) {
                	
                	// The comparison ignores case, so typing "Abc" matches a stored "abc".
                	reMoveDelayRunDlg();
                	layout_loading.setVisibility(View.GONE);
                	dlg.dismiss();
                	final Custom_OkPW_Dialog dlg = new Custom_OkPW_Dialog(FullScreenActivity.this, getText(R.string.tips_old_password_is_wrong).toString(),getText(R.string.ok).toString());
					dlg.setCanceledOnTouchOutside(true);
					Window window = dlg.getWindow(); 
					window.setWindowAnimations(R.style.setting_dailog_animstyle); 
					dlg.show();
					
				}else if(!newPwd.equalsIgnoreCase(confirmPwd)){//chack NewPassword & confirmPassword
					// New and confirmation entries must match, also ignoring case.
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					dlg.dismiss();
					final Custom_OkPW_Dialog dlg = new Custom_OkPW_Dialog(FullScreenActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(),getText(R.string.ok).toString());
        			dlg.setCanceledOnTouchOutside(true);
        			Window window = dlg.getWindow(); 
        			window.setWindowAnimations(R.style.setting_dailog_animstyle); 
        			dlg.show();
                }else if(oldPwd.equalsIgnoreCase(confirmPwd)){//chack oldPassword same to newpassword
                	// By this point confirmation equals the new password ignoring case, so
                	// comparing old with confirmation finds a new password equal to the old one.
                	// For example, old "pass" and new "PASS" are rejected here.
                	reMoveDelayRunDlg();
                	layout_loading.setVisibility(View.GONE);
                	dlg.dismiss();
                	final Custom_OkPW_Dialog dlg = new Custom_OkPW_Dialog(FullScreenActivity.this, getText(R.string.tips_old_password_is_sametonewpwd).toString(),getText(R.string.ok).toString());
                	dlg.setCanceledOnTouchOutside(true);
                	Window window = dlg.getWindow(); 
                	window.setWindowAnimations(R.style.setting_dailog_animstyle); 
        			dlg.show();
                }else if (newPwd.length()<1||newPwd.length()>15) {
                    // The new password is already known to be non-empty, so only a length over 15
                    // reaches this branch. That is the same limit the byte watchers use.
                    reMoveDelayRunDlg();
                	layout_loading.setVisibility(View.GONE);
                	dlg.dismiss();
                	final Custom_OkPW_Dialog dlg = new Custom_OkPW_Dialog(FullScreenActivity.this, getText(R.string.txt_Change_Password).toString(),getText(R.string.ok).toString());
        			dlg.setCanceledOnTouchOutside(true);
        			Window window = dlg.getWindow(); 
        			window.setWindowAnimations(R.style.setting_dailog_animstyle); 
        			dlg.show();
				}else {
				//send oldpwd and newpwd
					if (myCamera != null) {
						myCamera.commandSetPasswordWithOld(oldPwd, newPwd);
						tmp_newpw = newPwd;
						isModifyPassword =true;
						Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
                        
                    }
				dlg.dismiss();
			}
  
            } 
        });

        // Cancel closes the whole screen as well as the dialog.
        btnCancel.setOnClickListener(new OnClickListener() { 
            public void onClick(View v) { 
                finish();
                dlg.dismiss(); 
            } 
        }); 
        dlg.show();
	
	}

	/**
	 * Helper for launching: the position extra becomes the index into the camera and device lists
	 * in initOnCreate.
	 */
	public static void startActivity(Activity act, int position) {
		Intent intent = new Intent(act, FullScreenActivity.class);
		intent.putExtra("position", position);
		act.startActivity(intent);
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The keep-screen-on flag is added before super.onCreate, so the display stays on while
    	// this window is visible.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

        initOnCreate();

	}

    /**
     * Binds this screen to one camera and device, copies the device's uid, password, status and
     * channel, and connects if the session is down. It builds the layout last because
     * setupViewInLandscapeLayout attaches a monitor to myCamera. eventToLive runs it again for a
     * new event intent.
     */
    @SuppressLint("NewApi")
	private void initOnCreate(){

        mContext = this;
        mIsInit = true;
        if (getIntent()!=null) {
            position =getIntent().getIntExtra("position",0);
            // An empty list or an out-of-range index closes the screen. For example, with three
            // cameras, position 3 fails, and the return stops any further setup.
            if (InitCamActivity.CameraList.size()==0 || position >= InitCamActivity.CameraList.size() ) {
                finish();
                return;
            }else{
                myCamera = InitCamActivity.CameraList.get(position);
                // bIsInLive stays true while this screen shows the camera. quit and onPause set it
                // back to false.
                myCamera.bIsInLive = true;
                myCamera.registerIOTCListener(FullScreenActivity.this);
                mDevice =  DeviceInfoFragment.DeviceList.get(position);
            }
        }

        mDevUID = mDevice.getDev_uid();
        mDevUUID=  mDevice.UUID;
        uidPwd = mDevice.getView_pwd();
        mConnStatus = mDevice.Status;
        mSelectedChannel = mDevice.getCamera_channel();

        // eventType is "" on first create, so only a later intent carrying an event reaches the
        // other branches.
        if (eventType.equalsIgnoreCase("2000")){
            if (mDevice.getDev_type()==1){
                mIsListening =true;
                mIsSpeaking=true;
            }else{
                reMoveDelayRunIframe();
                isNeedRecon = true;
            }
        }else if(eventType.equalsIgnoreCase("")){

            isNeedRecon = false;

        }else{//from other
            reMoveDelayRunIframe();
            isNeedRecon = true;
        }

        if (myCamera != null) {
        	Debug_Log.i(TAG, "==== myCamera != null ====");
            myCamera.registerIOTCListener(this);
            myCamera.removeAllCmd(mSelectedChannel);
            // Connects only if no session is up. The connection outcome comes back through
            // receiveSessionInfo and receiveChannelInfo as handler messages.
            if (!myCamera.isSessionConnected()) {
                Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
                myCamera.connect(mDevUID);
            }
            initAudioFormat();
            
        }
        // The decoder choice comes from the shared DeviceInfoFragment.isRunSoft flag, which
        // Unavailable can turn on for good.
        setupViewInLandscapeLayout(DeviceInfoFragment.isRunSoft);
    }
    /**
     * Makes the camera's audio input codec for the selected channel match the format stored in the
     * device record. It does nothing when they already match. It runs on create, on the connected
     * state and after case 811 saves a new format.
     */
    private void initAudioFormat(){

        if (mDevice.getAudioformat() != myCamera.getAudioInputCodecId(mSelectedChannel)) {
            Debug_Log.i(TAG, "==== initAudioFormat ====  myCamera.getAudioInputCodecId = " + myCamera.getAudioInputCodecId(mSelectedChannel) + " AudioFormat = " + mDevice.getAudioformat());
            myCamera.setAudioInputCodecId(mSelectedChannel, mDevice.getAudioformat());
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundle = intent.getExtras();
        eventType = bundle.getString("event_type","");
        Boolean mIsOnNew = false;

        mIsOnNew = "".equalsIgnoreCase(eventType);
        Debug_Log.i(TAG, " onNewIntent mIsOnNew = "+mIsOnNew+" eventType = "+eventType);
        if (bundle != null && !mIsOnNew) {
            eventToLive(intent);
        }

    }

    /**
     * Reruns the full setup only when the intent carries extras.
     */
    private void eventToLive(Intent intent) {
        Bundle bundle = intent.getExtras();
        Debug_Log.i("pushTPNS", "eventToLive");

        if (bundle !=null){
            initOnCreate();
        }

    }

	/**
	 * The file path is path + fileName joined directly, so path must end with a separator, as in
	 * "/dir/" + "a.png". Only the last folder level is created. Errors are printed, not thrown,
	 * and the stream is flushed and closed in finally.
	 */
	public void saveMyBitmap(String path, String fileName, byte[] arr) {
        FileOutputStream fos = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}

			// createNewFile runs only for a missing file. An existing file is overwritten by the
			// FileOutputStream.
			File fileImage = new File(path + fileName);
			if (!fileImage.exists()) {
				fileImage.createNewFile();
			}
			fos = new FileOutputStream(fileImage);
            fos.write(arr);
		} catch (Exception e) {
			e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
	}
	
	@SuppressWarnings("deprecation")
	public void initLiveUI() {
		if(!isWaitForFirstI){
			isWaitForFirstI = true;
            if(!DeviceInfoFragment.isRunSoft){
        		checkForHw = 0;
        	}
            isAutoRunLive = false;
			reMoveDelayRunIframe();
			reMoveprogress();
			handler.post(new Runnable() {
                @Override
                public void run() {
					rl_online.setVisibility(View.GONE);

					button_recording.setEnabled(true);
					btn_sound.setEnabled(true);
					btn_speaker.setEnabled(true);
					button_snapshot.setEnabled(true);
                }
            });
			myCamera.commandGetAudioOutFormatWithChannel(0);
        }
	}

	/**
	 * Everything runs in one posted task. It stops any recording, disables the controls, resets
	 * the audio and recording flags and shows the overlay again. isAutoRunLive is cleared only if
	 * the stream had been live.
	 */
	public void deinitLiveUI() {
		Debug_Log.i(TAG, "==== deinitLiveUI ====");
        handler.post(new Runnable() {
            @Override
            public void run() {
            	if(isWaitForFirstI){
                	isAutoRunLive = false;
            		isWaitForFirstI = false;
            	}
        		reMoveprogress();
        		recodingprogressBar.setVisibility(View.GONE);
        		deInitiRecord();
				button_recording.setEnabled(false);

				btn_sound.setEnabled(false);
				btn_speaker.setEnabled(false);
				button_snapshot.setEnabled(false);
				mIsListening = false;
				mIsSpeaking = false;
				mIsRecording= false;
				mIsWaitSpeaking = false;
				rl_online.setVisibility(View.VISIBLE);

            }
        });
	}
	
	/**
	 * Picks the overlay by comparing the status text with the localized status strings. Connecting
	 * shows the spinner. Connected shows the play icon over the last thumbnail. Wrong password
	 * shows the unknown icon, and any other text shows the refresh icon. A null status changes
	 * nothing.
	 */
	public void setLiveBgUI(String ConnStatus){
		Debug_Log.i(TAG, "==== setLiveBgUI ===="+ConnStatus);
		if(ConnStatus!=null){
			if (getText(R.string.connstus_connecting).toString().equals(ConnStatus)) {
				s_progressBar.setVisibility(View.VISIBLE);
				rl_online.setVisibility(View.VISIBLE);
				play_img.setVisibility(View.GONE);
			} else if (getText(R.string.connstus_connected).toString().equals(ConnStatus)) {
				
				rl_online.setVisibility(View.VISIBLE);
				
				s_progressBar.setVisibility(View.GONE);

				play_img.setImageResource(R.drawable.btn_play_n);
				play_img.setVisibility(View.VISIBLE);
				// The path has the same Thumbnail/<uid>/Snapshot/Snapshot.png layout that onPause
				// writes, keyed here by the device uid.
				File file = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" +mDevice.getDev_uid()+"/Snapshot/Snapshot.png");
				if(file.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap !=null){
						// isGetSnapshot records whether a thumbnail decoded. A file that exists
						// but cannot be decoded counts as no thumbnail.
						mDevice.isGetSnapshot = true;
						item_first_image.setImageBitmap(bitmap);
						item_first_image.setVisibility(View.VISIBLE);
						Debug_Log.i(TAG, "==== imageView.setImageBitmap(bitmap); ====");
					}else{
						mDevice.isGetSnapshot = false;
						item_first_image.setVisibility(View.GONE);
					}
				}
				else
				{
					mDevice.isGetSnapshot = false;
					item_first_image.setVisibility(View.GONE);
				}
				
			}else if (getText(R.string.connstus_wrong_password).toString().equals(ConnStatus)) {
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				item_first_image.setVisibility(View.GONE);
				play_img.setImageResource(R.drawable.btn_add_device_unknow);
				play_img.setVisibility(View.VISIBLE);
			}else {
				rl_online.setVisibility(View.VISIBLE);
				s_progressBar.setVisibility(View.GONE);
				item_first_image.setVisibility(View.GONE);
				play_img.setImageResource(R.drawable.btn_add_device_refresh);
				play_img.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void receiveFrameData(final Camera camera, int avChannel, Bitmap bmp,boolean isIframe) {
		if (myCamera == camera && avChannel == mSelectedChannel) {
			if(isIframe){
				initLiveUI();
            }
			if(bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight){
				 initLiveUI();
	             mVideoWidth = bmp.getWidth();
	             mVideoHeight = bmp.getHeight();
				 reScaleMonitor();
				 Debug_Log.i(TAG, "==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== mVideoWidth = "+mVideoWidth+" mVideoHeight = "+mVideoHeight);
			}
			
		}
	}
	
	@Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, 
            byte[] buf, int length, int timestamp, byte[] infoBuffer, 
            boolean isIframe, int codecId) {
		Debug_Log.i(TAG, "==== receiveFrameDataForMediaCodec ==== mVideoWidth = "+mVideoWidth);
		if (mHardMonitor != null && mHardMonitor.getClass().equals(MediaCodecMonitor.class)) {
    		if(mVideoWidth != ((MediaCodecMonitor)mHardMonitor).getVideoWidth() 
    				|| mVideoHeight != ((MediaCodecMonitor)mHardMonitor).getVideoHeight()){
    			 initLiveUI();
    			 mVideoWidth = ((MediaCodecMonitor)mHardMonitor).getVideoWidth();
                 mVideoHeight = ((MediaCodecMonitor)mHardMonitor).getVideoHeight();
                 reScaleMonitor();
            }
    		// Fallback detection works like this. While the stream is marked live and the decoder
    		// is not yet confirmed, each I-frame with zero width adds one to checkForHw. Once it
    		// reaches 6, the next frame that still shows zero width posts Unavailable.
    		// Unavailable's own check on isRunSoft limits the switch to a single time.
    		if(isWaitForFirstI && !isCheckHW){
	    		if(mVideoWidth == 0 || mVideoWidth == 0){
	    			
					if(checkForHw > 5){
						Debug_Log.i(TAG, "==== checkForHw >5 Run ====");
						handler.post(new Runnable() {
							@Override
							public void run() {
								Unavailable();
							}
						});
	    			}
					if(isIframe){
					checkForHw ++;
					}
	    		}else{
	    			isCheckHW = true;
	    			checkForHw =0;
	    		}
	    	}
    		// The first I-frame reaches initLiveUI here, which sets isWaitForFirstI, so counting
    		// starts with the I-frames after it.
    		if (isIframe) {
				initLiveUI();
			}
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	/**
	 * No avChannel is put in the bundle, so handleMessage reads 0. The connected case therefore
	 * accepts a session-level message only when channel 0 is selected.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Log.d("lzc", "==== receiveSessionInfo ==== stat = " + resultCode);
		if (myCamera == camera) {
			// The result code becomes msg.what, so session states and channel states are handled
			// by the same switch cases.
			Bundle bundle = new Bundle();
			final Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Log.i("lzc", "==== receiveChannelInfo ==== chanel = " + avChannel+"  resultCode:"+resultCode);
		if (camera == myCamera && avChannel == mSelectedChannel) {
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,int avIOCtrlMsgType, byte[] data) {
		Debug_Log.i(TAG, "==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);
		if (myCamera == camera) {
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

	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {
		Debug_Log.i(TAG, "==== retStartChannel ==== ret = " + ret);
		if (myCamera == camera ) 
        {
			Bundle bundle = new Bundle();
			bundle.putInt("ret", ret);
			Message msg = handler.obtainMessage();
			msg.what = START_CHANNEL_RET;
			msg.setData(bundle);
			handler.sendMessage(msg);
	    }
	}
	
	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean isListen) {
	}
	
	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
		if (myCamera == camera) {
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}

	}
	
	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
		if (myCamera == camera) {
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data) {
		if (myCamera == camera) {
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_DEBUGINFO;
			handler.sendMessage(msg);
		}
	}

	// Hardware decoding failed: switch to software decoding and rebuild the view
	@Override
	public void Unavailable() {
		Debug_Log.i(TAG, "==== Unavailable() return ==== type = " + DeviceInfoFragment.isRunSoft);
		if (!DeviceInfoFragment.isRunSoft) {
			// isAutoRunLive makes the next connected state restart the stream. The choice is
			// stored as "unavailable" in the private CodecSettings preferences, so it outlives
			// this screen.
			isAutoRunLive = true;
			DeviceInfoFragment.isRunSoft = true;
			mCodecSettings = getSharedPreferences("CodecSettings", MODE_PRIVATE);
			if (mCodecSettings != null) {
				mCodecSettings.edit().putBoolean("unavailable", DeviceInfoFragment.isRunSoft).commit();
			}
			if(mSoftMonitor!=null)
				mSoftMonitor.deattachCamera();
			if(mHardMonitor!=null)
				mHardMonitor.deattachCamera();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (myCamera != null) {
						myCamera.stopShow(mSelectedChannel);
						// There is a 1000 ms gap between stopShow and startShow. The layout is
						// then rebuilt with isRunSoft now true, so the software monitor is bound
						// and the hardware one is hidden.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
								setupViewInLandscapeLayout(DeviceInfoFragment.isRunSoft);
							}
						}, 1000);
					}
				}
			});
		}
	}
	
	/* Hander */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int avChannel = bundle.getInt("avChannel");
			byte[] data = bundle.getByteArray("data");
			int starChannelRet = bundle.getInt("ret", -1);
	    	 
			St_SInfo sSInfo = new St_SInfo();
			Debug_Log.i("lzc", "msg what " + msg.what);
			switch (msg.what) {

	            // The session is shown as connecting only when it is not fully up on both session
	            // and selected channel. The live UI is torn down in either case.
	            case 1:
	            	Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTING run ==== ");
					deinitLiveUI();
					if(!(myCamera.isSessionConnected() && myCamera.isChannelConnected(mSelectedChannel)) )
	            	{
	            		mConnStatus = getText(R.string.connstus_connecting).toString();
	    				if (btn_ConnectionStatus != null){
	    					btn_ConnectionStatus.setText(mConnStatus);
	    					btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
	    				}
	    				setLiveBgUI(mConnStatus);
	            	}
					
	    			
	            break;
				// This case and cases 3, 8 and 4 below all end up showing the disconnected status
				// and the refresh overlay.
				case 6:
					deinitLiveUI();
	                mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null){
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
	                break;
	                
				// The wrong-password status chosen here is what makes AutoLive prompt for a new
				// password.
				case 5:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_wrong_password).toString();
	    			if (btn_ConnectionStatus != null){
	    				btn_ConnectionStatus.setText(mConnStatus);
	    				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
	    			}
	    			setLiveBgUI(mConnStatus);
	                break;
	                
				// Also reached by session messages, whose avChannel reads as 0, as well as by
				// channel messages from receiveChannelInfo.
				case Camera.CONNECTION_STATE_CONNECTED:
					Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = "+isAutoRunLive);

                    // The stream is started only when the session and the selected channel are
                    // both up and the message is for that channel.
                    if(myCamera.isSessionConnected() && avChannel == mSelectedChannel && myCamera.isChannelConnected(mSelectedChannel))
                    {
                        initAudioFormat();
                        mConnStatus = getText(R.string.connstus_connected).toString();//Connect OK
                        if (btn_ConnectionStatus != null){
							btn_ConnectionStatus.setText(mConnStatus);
							btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);

                        }
                        // Auto-run path: hide the overlay, detach both monitors, and start the
                        // stream with the current decoder on the next pass of the message loop.
                        if (isAutoRunLive) {
                        	isAutoRunLive = false;
                            rl_online.setVisibility(View.GONE);
                            if(mSoftMonitor!=null)
                            mSoftMonitor.deattachCamera();
                            if(mHardMonitor!=null)
                            mHardMonitor.deattachCamera();
                        	handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (DeviceInfoFragment.isRunSoft){
										myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft,false);
						                mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
									}else{
										myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft,false);
						                mHardMonitor.attachCamera(myCamera, mSelectedChannel);
									}
								}
							}, 0);
                        }else{//Setup zhe background picture
        					setLiveBgUI(mConnStatus);
        				}

                        // 600 ms later AutoLive runs with the connected status and starts the
                        // stream itself. So even without auto-run, the thumbnail is shown only
                        // briefly before the live view starts.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AutoLive();
                            }
                        }, 600);

                    }
                    else{
                        // The session is up but the channel is not, so channel 0 is started with
                        // the stored account and password. Those are the values AutoLive's
                        // password prompt saves.
                        if (myCamera.isSessionConnected())
                        {
                            myCamera.start(0, mDevice.getView_acc(), mDevice.getView_pwd());
                        }
                    }

				   break;
				// Same handling as the other disconnect cases.
				case 3:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null){
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
	                break;
	                
				case 8:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null){
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
	                break;
	                
				case 4:
					deinitLiveUI();
					mConnStatus = getText(R.string.connstus_disconnect).toString();
					if (btn_ConnectionStatus != null){
						btn_ConnectionStatus.setText(mConnStatus);
						btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
					}
					setLiveBgUI(mConnStatus);
					break;

				// A negative ret means talking did not start. -99 shows the format tip and any
				// other negative value shows the channel-failure tip, each hidden again after 2000
				// ms. Zero or above confirms talking. The speaker button is enabled again either
				// way.
				case START_CHANNEL_RET:
					Debug_Log.i(TAG, "==== START_CHANNEL_RET run ==== starChannelRet = "+starChannelRet);
					recodingprogressBar.setVisibility(View.GONE);
					btn_speaker.setEnabled(true);
					// The default of -1 for a missing ret also lands in this failure branch.
					if (starChannelRet < 0) {
						mIsSpeaking = false;
						btn_speaker.setSelected(false);
						if (starChannelRet == -99) {
							recording_tip.setText(getText(R.string.recording_tips_format));
						} else {
							recording_tip.setText(getText(R.string.tips_failed_create_channel));
						}
						recording_tip.setVisibility(View.VISIBLE);
						reMoveDelayRun();
						handler.postDelayed(delayRun, 2000);
					} else {
						btn_speaker.setSelected(true);
						mIsWaitSpeaking = false;
						mIsSpeaking = true;
					}
					break;

				case STS_SNAPSHOT_SCANED:
					recording_tip.setText(getText(R.string.tips_snapshot_ok));
					recording_tip.setVisibility(View.VISIBLE);
					reMoveDelayRun();
					handler.postDelayed(delayRun, 2000);
					break;

	            // Payload layout: bytes 0 to 3 hold the channel and bytes 4 to 7 the format, both
	            // little-endian, and byte 8 holds the sample value. For example, bytes 01 00 00 00
	            // at offset 4 give format 1. The format is saved to the device record and the
	            // database and then applied.
	            case 811:
					int audiochannel = Packet.byteArrayToInt_Little(data, 0);
					int format = Packet.byteArrayToInt_Little(data, 4);
					int sample = data[8];
					Debug_Log.i(TAG, "==== setAudioInputCodecId ==== ch = "+audiochannel+" audioformat = "+format+" sample = "+sample);
					mDevice.setAudioformat(format);
					DbHelperUtil.getInstance().update(mDevice);
					initAudioFormat();
					break;
	               
				case 1089:
					Packet.byteArrayToInt_Little(data, 0);
				   break;
				case 1091:
						Packet.byteArrayToInt_Little(data, 0);
						Packet.byteArrayToInt_Little(data, 4);
						break;
				// The password timeout and loader are cleared for every message of this type, even
				// when isModifyPassword is false.
				case 819:
					reMoveDelayRunDlg();
					layout_loading.setVisibility(View.GONE);
					if(isModifyPassword){
						byte[] bcbSize = new byte[4];
						System.arraycopy(data, 0, bcbSize, 0, 4);
						// The result is the first four payload bytes read little-endian, and 0
						// means the change succeeded.
						int result = Packet.byteArrayToInt_Little(bcbSize);
						Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = "+result);
						if (result == 0) {
							mDevice.setView_pwd(tmp_newpw);
							DbHelperUtil.getInstance().update(mDevice);
							myCamera.disconnect();
							myCamera.connect(mDevice.getDev_uid());
							
			    			final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(FullScreenActivity.this, getText(R.string.txt_Change_Password_Success).toString(),getText(R.string.ok).toString());
		        			dlg.setCanceledOnTouchOutside(true);
		        			dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle); 
		        			dlg.show();
		        			Button btn_ok = (Button )dlg.findViewById(R.id.btnSingle);
		        			btn_ok.setOnClickListener(new OnClickListener() {
		        				@Override
		        				public void onClick(View view) {
		        					dlg.dismiss();
		        					isAutoRunLive = true;
		        					// performClick on the overlay goes to AutoLive through
		        					// BtnLandClick. With isAutoRunLive set, the reconnect's
		        					// connected state starts the stream directly.
		        					rl_online.performClick();
					        		
		        				}
		        			});
							
						}else {
							// On failure the pending new password falls back to the old one, and
							// the device record is left unchanged.
							tmp_newpw = tmp_oldpw;
							final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(FullScreenActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString(),getText(R.string.ok).toString());
		        			dlg.setCanceledOnTouchOutside(true);
		        			dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle); 
		        			dlg.show();
						}
					}
					
					break;
	            default:
	            	break;
			}

		}

	};
	/**
	 * When run, shows the timeout toast and leaves the screen through quit.
	 */
	private Runnable delayRunIframe = new Runnable() {
        @Override
        public void run() {
        	Debug_Log.i(TAG, "==== delayRunIframe Run ====");
        	Toast.makeText(FullScreenActivity.this, getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT).show();
			quit(1);
        }
    };
    /**
     * Hides the tip. Callers cancel any pending copy before posting, so each new tip stays visible
     * for a full 2000 ms.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
        	Debug_Log.i(TAG, "==== delayRun Run ====");
        	recording_tip.setVisibility(View.GONE);
        }
    };
    /**
     * Runs if no password response arrives within 20000 ms. It drops the spinner and loader and
     * shows a timeout dialog.
     */
    private Runnable delayRunDlg = new Runnable() {
        @Override
        public void run() {
        	s_progressBar.setVisibility(View.GONE);
        	layout_loading.setVisibility(View.GONE);
         	final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(FullScreenActivity.this, getText(R.string.txtTimeout).toString(),getText(R.string.ok).toString());
     		dlg.setCanceledOnTouchOutside(true);
     		dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle); 
     		dlg.show();
        }
    };
	@Override
	public void zoomSurface(float scale) {
		
	}

	@Override
	public void OnClick() {
		if (isShowToolBar) {
			isShowToolBar = false;
			if (toolbar_layout != null) {
				toolbar_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
				toolbar_layout.setVisibility(View.INVISIBLE);
			}
			if(layoutTitleBar != null){
				layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_hide));
				layoutTitleBar.setVisibility(View.GONE);
			}
		} else {
			isShowToolBar = true;
			if (toolbar_layout != null) {
				toolbar_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
				toolbar_layout.setVisibility(View.VISIBLE);
			}
			if(layoutTitleBar != null){
				layoutTitleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.topbar_slide_show));
				layoutTitleBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * One listener for all landscape buttons, chosen by view id.
	 */
	private View.OnClickListener BtnLandClick =new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_online:
				Log.d("lzc", "+++++++++++++++rl_online+++++++++++++");
				AutoLive();
				break;
			// Play and pause call onPause and onResume directly, based on whether the stream is
			// live. The button stays disabled for 1000 ms, so taps within that second are ignored.
			case R.id.btn_play:
				btn_play.setEnabled(false);
				if(isWaitForFirstI){
					btn_play.setSelected(true);
					onPause();
				}else{
					btn_play.setSelected(false);
					onResume();
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_play.setEnabled(true);
					}
				}, 1000);
				
				break;
			// Toggles listening. For device type 0, listening and talking shut each other off, so
			// whichever one turns on stops the other. The button is disabled for 500 ms after each
			// tap.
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
			        
					btn_sound.setSelected(false);
				}else {
					if(mDevice.getDev_type()==0){
						mIsSpeaking = false;
						myCamera.stopSpeaking(mSelectedChannel);
						btn_speaker.setSelected(false);
					}
					mIsListening = true;
					myCamera.startListening(mSelectedChannel, mIsListening);
					btn_sound.setSelected(true);
				}
				handler.postDelayed(new Runnable() {
					public void run() {
						btn_sound.setEnabled(true);
					}
				}, 500);
				
				break;

			// Recording needs more than 300 MB free. Below API 18 the free size is -1, so
			// recording is refused with the size toast. Only the two video codec ids in the check
			// can be recorded, and any other codec shows the format toast.
			case R.id.button_recording:
				deinittipbar();
				if(mIsRecording){
					deInitiRecord();
				}else {
					if(getAvailaleSize()>300){
						recodingprogressBar.setVisibility(View.VISIBLE);
						if(myCamera.getVideoCodecId(mSelectedChannel) == 78 
								|| myCamera.getVideoCodecId(mSelectedChannel) == 80){
							button_snapshot.setEnabled(false);
							mIsRecording = true;
							myCamera.startListening(mSelectedChannel, mIsListening);
							button_recording.setSelected(true);

							// Files go under Record/<uid>/CH<n>, where n is the channel plus one,
							// so channel 0 uses CH1. Each level is created one at a time, and a
							// SecurityException just leaves the folder missing.
							final File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/");
							final File uidFolder = new File(rootFolder.getAbsolutePath() + File.separator + mDevUID);
							final File targetFolder = new File(uidFolder.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
							if (!rootFolder.exists()) {
								try{
									rootFolder.mkdir();
								}catch(SecurityException ex){
								}
							}
							if (!uidFolder.exists()) {
								try{
									uidFolder.mkdir();
								}catch(SecurityException ex){
								}
							}

							if (!targetFolder.exists()) {
								try{
									targetFolder.mkdir();
								}catch(SecurityException ex){
								}
							}

							// The name follows YYYYMMDD_HHMMSS.mp4. The thumbnail gets the same
							// base name with a png ending.
							final String file = getFileNameWithTime2();
							final String videoPath =  targetFolder.getAbsolutePath() + File.separator + file;
							// replace changes every "mp4" in the name. Since the name is only
							// digits, an underscore and the extension, only the extension changes.
							mImgFilePath = targetFolder.getAbsolutePath() + File.separator + file.replace("mp4", "png");
							// startRecording runs off the main thread. Only on success is the
							// camera listener cleared, the thumbnail path set and
							// hWaitForRecording signalled. On failure the progress bar stays up
							// and mIsRecording stays true.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if(myCamera != null){
										if (myCamera.startRecording(videoPath,true)) {
											myCamera.SetCameraListener(null);
											myCamera.setThumbnailPath(videoPath,mContext);
											hWaitForRecording.sendEmptyMessage(0);
										}
									}
								}
							}).start();
						}
						else {
							recodingprogressBar.setVisibility(View.GONE);
							Toast.makeText(mContext, R.string.recording_tips_format, Toast.LENGTH_SHORT).show();
						}
					}
					else {
						Toast.makeText(mContext, R.string.recording_tips_size, Toast.LENGTH_SHORT).show();
					}
				}
				break;

			// Needs mounted external storage and then builds Snapshot/<uid>/CH<n> in the same way
			// as the recording folders.
			case R.id.button_snapshot:
				deinittipbar();
				if (isSDCardValid()) {
					final File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/");
					final File uidFolder = new File(rootFolder.getAbsolutePath() + File.separator + mDevUID);
					final File targetFolder = new File(uidFolder.getAbsolutePath() + File.separator + "CH" + (mSelectedChannel + 1));
					if (!rootFolder.exists()) {
						try{
							rootFolder.mkdir();
						}catch(SecurityException ex){
						}
					}
					if (!uidFolder.exists()) {
						try{
							uidFolder.mkdir();
						}catch(SecurityException ex){
						}
					}

					if (!targetFolder.exists()) {
						try{
							targetFolder.mkdir();
						}catch(SecurityException ex){
						}
					}

					// A name with one-second resolution, so two snapshots in the same second get
					// the same path.
					mImgFilePath = targetFolder.getAbsolutePath() + File.separator + getFileNameWithTime();
					if (myCamera != null) {
						myCamera.SetCameraListener(FullScreenActivity.this);
						myCamera.setSnapshot(mContext,mSelectedChannel,mImgFilePath);  
					} 
				}
				
				break;
			// Stopping talk takes effect at once and enables the button again. Starting needs the
			// audio permission, stops and then starts speaking, and leaves the button disabled
			// until START_CHANNEL_RET enables it again.
			case R.id.btn_speaker:
				deinittipbar();
				btn_speaker.setEnabled(false);
				if (mIsSpeaking) {
					recodingprogressBar.setVisibility(View.GONE);
					if (mDevice.getDev_type()==0) {
						mIsListening = false;
						myCamera.stopListening(mSelectedChannel);
					}
					mIsSpeaking = false;
					mIsWaitSpeaking = false;
					myCamera.stopSpeaking(mSelectedChannel);
					btn_speaker.setSelected(false);
					btn_speaker.setEnabled(true);
				}else {
					// For device type 0, listening is turned off before talking starts.
					if (Util.isHasPermission(mContext)) {
						recodingprogressBar.setVisibility(View.VISIBLE);
						if (mDevice.getDev_type()==0) {
							mIsListening = false;
							myCamera.stopListening(mSelectedChannel);
						}
						mIsSpeaking = true;
						mIsWaitSpeaking = true;
						myCamera.stopSpeaking(mSelectedChannel);
						myCamera.startSpeaking(mSelectedChannel);
					} else {
						Toast.makeText(FullScreenActivity.this, getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
					}
				}
				
				break;

			case R.id.btn_FullScreen_Hard :
			// Both full-screen buttons close this screen.
			case R.id.btn_FullScreen:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Created on the main thread, so the recording thread can signal it to show the recording bar
	 * and start the elapsed-time display.
	 */
	private Handler hWaitForRecording = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			recodingprogressBar.setVisibility(View.GONE);
			layoutRecording.setVisibility(View.VISIBLE);
			mThreadShowRecodTime = new ThreadTimer();
			mThreadShowRecodTime.start();
		}
		
	};
	
	/**
	 * Polls the clock in a tight loop and updates the label about once a second. Time passes only
	 * on ticks where the gap since the last tick is between 1000 and 1999 ms.
	 */
	private class ThreadTimer extends Thread {
		String mShow;
		long mCurrentTime = 0;
		long mLastTime = 0;
		long mTime = 0;
		public boolean mIsRunning = false;
		Time time = new Time();

		public void ThreadTimer() {
		}

		public void stopThread() {
			mIsRunning = false;
		}

		public void run() {
			mIsRunning = true;
			while (mIsRunning) {
				// The first pass starts from mLastTime 0, so the gap is far over 2000 ms and adds
				// nothing, and the label starts at 00:00.
				mCurrentTime = System.currentTimeMillis();
				// A gap of 2000 ms or more adds no time, so a stalled tick is not counted. A gap
				// of 1200 ms adds 1200 ms.
				if (mCurrentTime - mLastTime >= 1000) {
					if (mCurrentTime - mLastTime >= 2000) {
						mTime += 0;
					} else {
						mTime += (mCurrentTime - mLastTime);
					}
					// Elapsed milliseconds are formatted as minutes and seconds, so 65000 ms shows
					// as "01:05".
					time.set(mTime);
					mShow = time.format("%M:%S");
					handler.post(new Runnable() {
						public void run() {
							tvRecording.setText(mShow);

							if (mTime >= 3 * 60 * 1000 && mIsRecording) {// 录制三分钟自动停止
								deInitiRecord();
							}
						}
					});
					// The reference time moves only when a tick fires, so shorter gaps add up
					// until they reach 1000 ms.
					mLastTime = mCurrentTime;
				}
			}
		}
	}
	// Inflates the landscape layout, binds the views and attaches the monitor.
	private void setupViewInLandscapeLayout(boolean runSoftwareDecode) {
        // setContentView replaces the whole view tree, so every view field is bound again here.
        // This also runs again from Unavailable, which is why the rest of the method rebuilds the
        // button states from the flags.
        setContentView(R.layout.live_view_landscape);
		ImageView btn_cancel=(ImageView)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close icon leaves through quit, which records the last audio mode on the
				// camera.
				quit(0);
			}
		});

        rl_online = (RelativeLayout)findViewById(R.id.rl_online);
        layout_loading = (RelativeLayout)findViewById(R.id.layout_loading);
        btn_ConnectionStatus = (TextView)findViewById(R.id.btn_ConnectionStatus);
        btn_ConnectionStatus.bringToFront();
        play_img = (ImageView)findViewById(R.id.play_img);
        mSoftMonitorLayout = (RelativeLayout)findViewById(R.id.softMonitorLayout);
        mHardMonitorLayout = (RelativeLayout)findViewById(R.id.hardMonitorLayout);
        s_progressBar = (ProgressBar)findViewById(R.id.s_progressBar);
        
        toolbar_layout = (RelativeLayout)findViewById(R.id.toolbar_layout);
        isShowToolBar = false;
        toolbar_layout.setVisibility(View.INVISIBLE);
        layoutTitleBar = (RelativeLayout)findViewById(R.id.layoutTitleBar);
        layoutTitleBar.setVisibility(View.GONE);
        item_first_image = (ImageView)findViewById(R.id.item_first_image);
        
        btn_sound = (ImageView)findViewById(R.id.btn_sound);
        btn_speaker = (ImageView) findViewById(R.id.btn_speaker);
        button_recording = (ImageView) findViewById(R.id.button_recording);
        button_snapshot = (ImageView) findViewById(R.id.button_snapshot);
        recodingprogressBar = (ProgressBar)findViewById(R.id.recodingprogressBar);
        layoutRecording = (LinearLayout)findViewById(R.id.layoutRecording);
        recording_tip = (TextView)findViewById(R.id.recording_tip);
    	tvRecording = (TextView)findViewById(R.id.tvRecording);
    	
    	rl_online.setOnClickListener(BtnLandClick);
        btn_sound.setOnClickListener(BtnLandClick);
        btn_speaker.setOnClickListener(BtnLandClick);
        button_recording.setOnClickListener(BtnLandClick);
        button_snapshot.setOnClickListener(BtnLandClick);
        btn_play = (ImageView)findViewById(R.id.btn_play);
        btn_play.setOnClickListener(BtnLandClick);

		// The status colour is chosen by matching mConnStatus against the localized status
		// strings, the same way setLiveBgUI does.
		if (btn_ConnectionStatus != null){
			if (getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
			}
			else if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
			}else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_wrongpw);
			}else {
				btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
			}
		}

        btn_sound.setSelected(false);
        
        btn_ConnectionStatus.setText(mConnStatus);

        // Keeps an active recording shown after a rebuild, with snapshots disabled while it runs.
        if (mIsRecording) {
        	layoutRecording.setVisibility(View.VISIBLE);
    		button_recording.setSelected(true);
    		button_snapshot.setEnabled(false);
		}
        
        // Talking is restarted only when it was confirmed. A request still waiting for
        // START_CHANNEL_RET is shown as off.
        if (mIsSpeaking && !mIsWaitSpeaking ) {
        	if (myCamera !=null) {
        		myCamera.startSpeaking(mSelectedChannel);
    			btn_speaker.setSelected(true);
    		}
		}else {
			recodingprogressBar.setVisibility(View.GONE);
			btn_speaker.setSelected(false);
		}
        
        if (mIsListening ) {
        	if (myCamera !=null) {
        		myCamera.startListening(mSelectedChannel, mIsListening);
    		}
		}
        
        // Exactly one monitor is attached and visible. The hardware one also gets this screen as
        // its MediaCodecListener, which is how receiveFrameDataForMediaCodec is fed.
        if(!runSoftwareDecode){
        	checkForHw = 0;
        	mHardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
        	mHardMonitor.SetOnMonitorClickListener(this);
        	mHardMonitor.setMaxZoom(10f);
			mHardMonitor.enableDither(myCamera.mEnableDither);
	        mHardMonitor.attachCamera(myCamera, mSelectedChannel);
			mSoftMonitorLayout.setVisibility(View.GONE);
			mHardMonitorLayout.setVisibility(View.VISIBLE);
	        mHardMonitor.SetOnMonitorClickListener(this);
	        mHardMonitor.setMediaCodecListener(this);
        }
        else
        {
	        mSoftMonitor = (IMonitor) findViewById(R.id.softMonitor);
	        mSoftMonitor.setMaxZoom(10f);
			mSoftMonitor.enableDither(myCamera.mEnableDither);
			mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);
	        mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
	        mSoftMonitor.SetOnMonitorClickListener(this);
			mSoftMonitorLayout.setVisibility(View.VISIBLE);
			mHardMonitorLayout.setVisibility(View.GONE);
        }
        reScaleMonitor();
	}

	
	/**
	 * Either branch sizes the surface to the full display, for example 2340x1080, whatever the
	 * video size is. The video size only decides whether this runs at all. It needs the layout
	 * built, because a missing monitor or layout skips the work.
	 */
	private void reScaleMonitor() {
		if(mVideoHeight==0 || mVideoWidth==0)
		{
			return;
		}	
	    Display currentDisplay = getWindowManager().getDefaultDisplay();
	    Point pt = new Point();
	    currentDisplay.getSize(pt);
	    int screenWidth = pt.x;
	    int screenHeight = pt.y;
	    SurfaceView surfaceView;
		if (DeviceInfoFragment.isRunSoft) {
			surfaceView = (SurfaceView) mSoftMonitor;
	    } else {
	    	surfaceView = (SurfaceView) mHardMonitor;
	    }

	    if (surfaceView != null && mHardMonitorLayout != null) {
	    	// mMiniVideoHeight and mMiniVideoWidth record the applied size.
	    	if (surfaceView.getLayoutParams().width > screenWidth) {
				surfaceView.getLayoutParams().width = screenWidth;
				surfaceView.getLayoutParams().height = screenHeight;
		    } else {
		    	surfaceView.getLayoutParams().width = screenWidth;
		    	surfaceView.getLayoutParams().height = screenHeight;
		    }	    	
	    	mMiniVideoHeight = surfaceView.getLayoutParams().height;
			mMiniVideoWidth = surfaceView.getLayoutParams().width;
	    	final SurfaceView view1 = surfaceView;
	    	// setLayoutParams is posted so the change is applied on the main thread, even when a
	    	// frame callback triggered the rescale.
	    	handler.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			view1.setLayoutParams(view1.getLayoutParams());
	    		}
	    	});
	    }
	}
	/**
	 * True only when external storage is mounted for reading and writing.
	 */
	private static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Encodes at JPEG quality 5 and decodes the result again. Images over 921600 pixels (900*1024)
	 * are decoded at one quarter per side, so 1920x1080 becomes 480x270, while 1280x720 is exactly
	 * 921600 and stays full size. On any exception the input bitmap is returned.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream isBm = null;
		Bitmap tempBitmap = image;
		try {
			baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 5, baos);
			isBm = new ByteArrayInputStream(baos.toByteArray());

			if (image.getWidth() * image.getHeight() > 900 * 1024) {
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
	
	@Override
	public void monitorIsReady() {
		reMoveprogress();
	}

	/**
	 * Saves the audio mode so it can be restored: 1 when listening, 2 when only speaking, 0
	 * otherwise. Listening wins when both flags are set. It then clears bIsInLive and finishes.
	 */
	private void quit(int ret) {
		Debug_Log.i(TAG, "==== onKeyDown KEYCODE_BACK myCamera = "+myCamera);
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
		finish();
	}

	/**
	 * Gives YYYYMMDD_HHMMSS.png with every field padded to two digits, so 9:05:03 becomes 090503.
	 */
	private static String getFileNameWithTime() {
        Calendar c = Calendar.getInstance();

        int mYear   = c.get(Calendar.YEAR) ;
        int mMonth  = c.get(Calendar.MONTH) + 1;
        int mDay    = c.get(Calendar.DAY_OF_MONTH) ;
        int mHour   = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE) ;
        int mSec	= c.get(Calendar.SECOND) ;
		int mMs 	= c.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append(mYear);
        if (mMonth < 10)sb.append('0');
        sb.append(mMonth);
        if( mDay < 10)sb.append('0');
        sb.append(mDay);
        sb.append('_');
        if(mHour < 10) sb.append('0');
        sb.append(mHour );
        if(mMinute < 10) sb.append('0');
        sb.append(mMinute );
        if(mSec < 10) sb.append('0');
        sb.append(mSec);
        sb.append(".png");
        return sb.toString();
    }
	
	/**
	 * Same pattern with an mp4 ending. It also keeps the name in the static filename field.
	 */
	private static String getFileNameWithTime2() {
        Calendar c = Calendar.getInstance();

        int mYear   = c.get(Calendar.YEAR) ;
        int mMonth  = c.get(Calendar.MONTH) + 1;
        int mDay    = c.get(Calendar.DAY_OF_MONTH) ;
        int mHour   = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE) ;
        int mSec	= c.get(Calendar.SECOND) ;
		int mMs 	= c.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append(mYear);
        if (mMonth < 10)sb.append('0');
        sb.append(mMonth);
        if( mDay < 10)sb.append('0');
        sb.append(mDay);
        sb.append('_');
        if(mHour < 10) sb.append('0');
        sb.append(mHour );
        if(mMinute < 10) sb.append('0');
        sb.append(mMinute );
        if(mSec < 10) sb.append('0');
        sb.append(mSec);
        sb.append(".mp4");
        // The stored name is shared across instances because the field is static.
        filename = sb.toString();
        return sb.toString();
    }
	
	@SuppressWarnings("deprecation")
	private void AutoLive() {
		if (btn_ConnectionStatus != null){
			if(getText(R.string.connstus_connecting).toString().equals(mConnStatus)){
				//NothingToDo
			} else if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
				
				// The spinner and overlay stay up until the first frame runs initLiveUI, which
				// hides them.
				s_progressBar.setVisibility(View.VISIBLE);
				rl_online.setVisibility(View.VISIBLE);
				play_img.setVisibility(View.GONE);
				
				if(mSoftMonitor!=null)
                mSoftMonitor.deattachCamera();
                if(mHardMonitor!=null)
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
			} else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
				// The typed password is stored and saved before reconnecting. The connected case
				// reads it from the device record when it starts channel 0.
				Log.d("temp", "3333333333333");
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder( new ContextThemeWrapper(FullScreenActivity.this, R.style.HoloAlertDialog));
				final android.app.AlertDialog dlg = builder.create();
				dlg.setIcon(android.R.drawable.ic_menu_more);
	            LayoutInflater inflater = dlg.getLayoutInflater(); 
	            final View view = inflater.inflate(R.layout.modify_dev_password, null); 
	            dlg.setView(view); 
	            
	            TextView title = (TextView) view.findViewById(R.id.txt_titiletip); 
	            title.setText(getText(R.string.txt_input_password));
	            final EditText edtDevName = (EditText) view.findViewById(R.id.edtText); 

	            Button btnOK = (Button) view.findViewById(R.id.btnOK); 
	            Button btnCancel = (Button)view.findViewById(R.id.btnCancel); 
	            btnOK.setOnClickListener(new OnClickListener() { 
	                public void onClick(View v) {
	                	String newPassWord = edtDevName.getText().toString();
	                    mDevice.setView_pwd(newPassWord);
	                    DbHelperUtil.getInstance().update(mDevice);
	                    myCamera.disconnect();
	                    myCamera.connect(mDevice.getDev_uid());
	                	dlg.dismiss(); 
	                } 
	            });

	            btnCancel.setOnClickListener(new OnClickListener() { 
	                public void onClick(View v) { 
	                    dlg.dismiss(); 
	                } 
	            }); 
	            dlg.show();
			} else {
				// Both monitors are detached before reconnecting. The reconnect itself runs on the
				// next pass of the message loop, with one more disconnect before connect.
				Log.d("temp", "444444444444");
				if(myCamera != null){
					myCamera.disconnect();
					if(mSoftMonitor!=null)
					mSoftMonitor.deattachCamera();
					if(mHardMonitor!=null)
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
		}
	}
	
	/**
	 * Clears the progress bar and tip before each control action, so an old tip does not stay over
	 * a new one.
	 */
	private void deinittipbar() {
		recodingprogressBar.setVisibility(View.GONE);
		recording_tip.setVisibility(View.GONE);
	}
	
	/**
	 * Returns free external space in whole megabytes. For example, 2,000,000 free blocks of 4096
	 * bytes give 8,192,000,000 / 1024 / 1024 = 7812 after integer division.
	 */
	private long getAvailaleSize() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong(); // 获取块大小
			long availableBlocks = stat.getAvailableBlocksLong(); // 可用块数量
			return (availableBlocks * blockSize / 1024 / 1024);
		} else
			return -1;
	}
	
	/**
	 * Maps 0, 1 and 2 to the p2p, relay and LAN labels. Any other value gives the none label.
	 */
	private String getSessionMode(int mode){
		String result = "";
		if (mode == 0) {
			result = getText(R.string.connmode_p2p).toString();
		} else if (mode == 1) {
			result = getText(R.string.connmode_relay).toString();
		} else if (mode == 2) {
			result = getText(R.string.connmode_lan).toString();
		} else {
			result = getText(R.string.connmode_none).toString();
		}
		return result;
	}
	
	/**
	 * Does nothing unless a recording is running. stopRecording runs on its own thread, and the
	 * timer is stopped. The end-of-recording tip then shows for 2000 ms.
	 */
	private void deInitiRecord(){
		if (mIsRecording ) {
			button_recording.setSelected(false);
			recodingprogressBar.setVisibility(View.GONE);
			button_snapshot.setEnabled(true);
			layoutRecording.setVisibility(View.GONE);
			
			// An exception from stopRecording is printed and does not reach the caller.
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
	protected void onPause() {
		super.onPause();
		reMoveDelayRunIframe();
		mIsInit = false;
		if (myCamera != null) {
			// Read before the thread starts: isWaitForFirstI is cleared below
			final boolean wasLive = isWaitForFirstI;
			// On the worker thread the thumbnail is requested before stopShow, so the snapshot is
			// taken while the stream still runs. That file is the one setLiveBgUI shows next time.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(wasLive){
						File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/");
				        File uidFolder = new File(rootFolder.getAbsolutePath() + File.separator + myCamera.getUID());
				        File targetFolder = new File(uidFolder.getAbsolutePath() + File.separator +  "Snapshot");
					        if (!rootFolder.exists()) {
					            try{
					                rootFolder.mkdir();
					            }catch(SecurityException ex){
					            }
					        }
					
					        if (!uidFolder.exists()) {
					            try{
					                uidFolder.mkdir();
					            }catch(SecurityException ex){
					            }
					        }
					
					        if (!targetFolder.exists()) {
					            try{
					                targetFolder.mkdir();
					            }catch(SecurityException ex){
					            }
					        }
					
					        String thumbnail_path = targetFolder.getAbsoluteFile() + File.separator + "Snapshot.png";
					        myCamera.setSnapshot(mContext, mSelectedChannel, thumbnail_path);
					        Debug_Log.i(TAG, "==== onPause setSnapshot ====");
					}
			        Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()");
					myCamera.stopShow(mSelectedChannel);
			        Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()111");
				}
				
			}).start();
			Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()222");
            // Listener removal and the audio stops happen right away on the calling thread, while
            // stopShow may still be pending on the worker.
            myCamera.bIsInLive = false;
            myCamera.unregisterIOTCListener(this);
            myCamera.stopSpeaking(mSelectedChannel);
            myCamera.stopListening(mSelectedChannel);
		}
		if (mIsRecording) {
			deInitiRecord();
		}
		if(mSoftMonitor!=null)
            mSoftMonitor.deattachCamera();
        if(mHardMonitor!=null)
            mHardMonitor.deattachCamera();
		isWaitForFirstI = false;
		mIsListening = false;
		mIsSpeaking = false;
		mIsRecording= false;
		mIsWaitSpeaking = false;
		isAutoRunLive = false;
        // Removes every pending post and message, including delayed startShow tasks, tip timeouts
        // and the password timeout.
        handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (recording_tip != null) {
			recording_tip.setVisibility(View.GONE);
		}
		myCamera.bIsInLive=true;
		if (myCamera != null) {
			myCamera.registerIOTCListener(this);
	        Debug_Log.i(TAG, "LiveView 0x1ff, onResume----->startShow() isAutoRunLive = "+isAutoRunLive);
			// The event-type rule from initOnCreate is applied again here, before the stream
			// starts.
			if (myCamera.isSessionConnected()) {
				if (eventType.equalsIgnoreCase("2000")){
					if (mDevice.getDev_type()==1){
						mIsListening =true;
						mIsSpeaking=true;
					}
				}
				rl_online.setVisibility(View.GONE);
				// DeviceInfoFragment.mStartShowWithoutIOCtrl is used once. Starting clears it, so
				// later resumes take the delayed path.
				if (mIsInit && DeviceInfoFragment.mStartShowWithoutIOCtrl == true) {
					myCamera.startShow(mSelectedChannel, true,DeviceInfoFragment.isRunSoft,false);
					DeviceInfoFragment.mStartShowWithoutIOCtrl = false;
				} else {
			        Debug_Log.i(TAG, "LiveView 0x1ff, onResume----->startShow()");
					// The delayed path also sets the status label to connected and attaches the
					// current monitor. Only the hardware monitor is checked for null.
					handler.postDelayed(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							myCamera.startShow(mSelectedChannel, false,DeviceInfoFragment.isRunSoft,false);
						    mConnStatus = getText(R.string.connstus_connected).toString();//Connect OK
							btn_ConnectionStatus.setText(mConnStatus);
				        	if(DeviceInfoFragment.isRunSoft){
				                mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
				        	}else{
				        		if (mHardMonitor != null) {
									mHardMonitor.attachCamera(myCamera, mSelectedChannel);
								}
				        	}
						}
					}, 700);
				}
			}else{//Can't get session
				// Without a session, the overlay follows the stored status text before AutoLive
				// runs.
				deinitLiveUI();
				setLiveBgUI(mConnStatus);
				AutoLive();  //direct run Auto_Live
			}
			
			if (mIsListening) {
				myCamera.startListening(mSelectedChannel, mIsListening);
				btn_sound.setSelected(true);
			} else {
				btn_sound.setSelected(false);
			}
			
			// A talk request made while resuming counts as waiting until START_CHANNEL_RET
			// confirms it.
			if (mIsSpeaking) {
				mIsWaitSpeaking = true;
				myCamera.startSpeaking(mSelectedChannel);
			} else {
				btn_speaker.setSelected(false);
			}
		}


	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (myCamera != null) {
            myCamera.unregisterIOTCListener(this);
        }
        handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Differs from the overridden callback above only in taking a primitive boolean, so Java
	 * treats it as a separate overload.
	 */
	public void retStartListen(Camera camera, int avChannel, boolean isListen) {
		
	}
	
	/**
	 * The three remove helpers each cancel their runnable. Callers run them before posting, so at
	 * most one copy of each is pending.
	 */
	private void reMoveDelayRunIframe(){
		if (delayRunIframe !=null) {
		Debug_Log.i(TAG, "==== reMoveDelayRunIframe ====");
        handler.removeCallbacks(delayRunIframe);
		}
	}
	
	private void reMoveDelayRun(){
		if (delayRun !=null) {
		Debug_Log.i(TAG, "==== reMoveDelayRun ====");
        handler.removeCallbacks(delayRun);
		}
	}
	
	private void reMoveDelayRunDlg(){
		if (delayRunDlg !=null) {
		Debug_Log.i(TAG, "==== reMoveDelayRunDlg ====");
        handler.removeCallbacks(delayRunDlg);
		}
	}
	
	/**
	 * Hides the spinner only when it is visible and the stream is live. The change is posted, so
	 * it is safe to call from frame callbacks.
	 */
	private void reMoveprogress(){
		if(s_progressBar!=null && s_progressBar.getVisibility() == View.VISIBLE){
			if(isWaitForFirstI){
				handler.post(new Runnable() {
		            @Override
		            public void run() {
		            	s_progressBar.setVisibility(View.GONE);
		            }
		        });
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 switch (keyCode) {
         case KeyEvent.KEYCODE_BACK:
         	reMoveDelayRunIframe();
         	quit(0);
         	break;
		 default:
			 break;
		 }
		 // The default handling of back runs after quit has already called finish.
		 return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3 && resultCode == RESULT_OK) {
           
        }else if(requestCode == 2){
        	switch (resultCode) {
        	
			case 1:
				finish();
				break;

			default:
				break;
			}
        }
	}
	
	enum FrameMode {
		PORTRAIT,
		LANDSCAPE_ROW_MAJOR,
		LANDSCAPE_COL_MAJOR,
	}
}
