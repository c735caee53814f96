/*
 * Lets the user turn a camera's motion detection on or off and choose its sensitivity level,
 * talking to the camera through IO control commands. On creation it matches the passed dev_uuid
 * and dev_uid against the shared camera and device lists, registers itself as listener and asks
 * for the current motion detection value. Replies arrive in receiveIOCtrlData and are handed to
 * the handler, which either fills in the switch and label or confirms a switch change. Flipping
 * the switch sends a request at once and starts a 20 second timeout that reverts it. A level
 * picked in SensitivityActivity is only stored locally and is sent by the next switch flip or by
 * quit.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.camera.MyCamera;

public class EventSettingsActivity extends Activity implements IRegisterIOTCListener {
	
	private static final String TAG = "EventSettingsActivity";
	private DeviceInfo mDevice;
	private RelativeLayout layout_loading;
	private RelativeLayout layout_ring;
	private MyCamera mCamera;
	private LinearLayout layoutSens;
	private ImageView imgRight;
	private ImageButton swMain;
	private TextView tvSens_left, tvSens;
	private String mSensLst[];
	private final int DEVRECORD_10S = 0, DEVRECORD_20S = 1, DEVRECORD_30S = 2;
	private final int REQUEST_SENS = 0, REQUEST_CLOUDRECORD = 1;
	private final int SENS_LOW = 0, SENS_MEDIUM = 1, SENS_HIGH = 2, SENS_MAX = 3;
	private boolean mIsMajor = true;
	/**
	 * mSensitivity holds the raw value last read from the camera in reply 807 and stays -1 until
	 * then; mSensPosition is the chosen level as an index into mSensLst and the SENS_ constants,
	 * also -1 until the first reply or a picker result.
	 */
	private int mSensitivity = -1, mSensPosition = -1;
	String devUUID = "", devUID = "";
	private boolean isChange = false;
	/**
	 * tmp_isCheck is the switch state most recently requested or read, used to apply or revert the
	 * controls; mIsSetting is true only while a switch request waits for its 805 reply.
	 */
	private boolean tmp_isCheck = false , mIsSetting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.base_navigationbar);
		TextView bar_title = (TextView) findViewById(R.id.navigationbar_title);
		bar_title.setText(getText(R.string.txtEventSetting));
		ImageView base_left_button = (ImageView) findViewById(R.id.iv_bar_left);
		base_left_button.setVisibility(View.VISIBLE);
		base_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});
		setContentView(R.layout.event_settings);
		
		layout_loading = (RelativeLayout)findViewById(R.id.layout_loading);
		// The overlay stays until the sensitivity reply arrives, because the controls below start
		// disabled and without a level.
		layout_loading.setVisibility(View.VISIBLE);
		
		Bundle extras = getIntent().getExtras();
		devUUID = extras.getString("dev_uuid");
		devUID = extras.getString("dev_uid");

		// Both UUID and UID must match, ignoring case; if no camera matches, mCamera stays null,
		// no request goes out and no reply ever hides the overlay.
		for (MyCamera camera : DeviceInfoFragment.CameraList) {
			// register the event of Device connect status
			if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				mCamera.commandGetMotionDetect();
				break;
			}
		}
		
		// mDevice supplies the channel for set requests; if it stays null, SettingSwich and quit
		// send nothing.
		for (DeviceInfo dev : DeviceInfoFragment.DeviceList) {
			if(devUUID.equalsIgnoreCase(dev.UUID) && devUID.equalsIgnoreCase(dev.getDev_uid())) {
				mDevice = dev;
				break;
			}
		}

		swMain = (ImageButton)findViewById(R.id.swMain);
		tvSens_left = (TextView)findViewById(R.id.tvSens_left);
		// The sensitivity controls start disabled, and the 807 reply enables them only when
		// detection is on.
		tvSens_left.setEnabled(false);
		tvSens = (TextView)findViewById(R.id.tvSens);
		tvSens.setEnabled(false);
		layoutSens = (LinearLayout)findViewById(R.id.layoutSens);
		layoutSens.setEnabled(false);
		
		mSensLst = getResources().getStringArray(R.array.motion_detection_ignore);
	
		swMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsSetting = true ;
				if(swMain.isSelected()){
					swMain.setSelected(false);
				}else{
					swMain.setSelected(true);
				}
				tmp_isCheck = swMain.isSelected();
				SettingSwich(tmp_isCheck);
			}
		});
		
		layoutSens.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventSettingsActivity.this, SensitivityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dev_uid", devUID);
				bundle.putString("dev_uuid", devUUID);
				// Passes the current level, which is -1 if the camera has not answered yet.
				bundle.putInt("sens", mSensPosition);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_SENS);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SENS:
			if (resultCode == RESULT_OK) {
				// Falls back to SENS_LOW if the result lacks the extra; the value indexes mSensLst
				// directly, so anything outside 0 to 3 would throw.
				mSensPosition = data.getIntExtra("sens", SENS_LOW);
				tvSens.setText(mSensLst[mSensPosition]);
			}
			break;
		default:
			break;
		}
	}

	// Restores the previous switch state when the camera does not answer in time
	private Runnable delayRun = new Runnable(){
		@Override
		public void run(){
			mIsSetting = false ;
			layout_loading.setVisibility(View.GONE);
			
			// The click already set the switch to tmp_isCheck, so its negation is the state before
			// the flip.
			swMain.setSelected(!tmp_isCheck);
			layoutSens.setEnabled(!tmp_isCheck);
			tvSens.setEnabled(!tmp_isCheck);
			tvSens_left.setEnabled(!tmp_isCheck);
			AndroidUtils.DigSetError(EventSettingsActivity.this,getText(R.string.txtTimeout).toString(),new AndroidUtils.CallBackCDiglog() {
				
				@Override
				public void resultOk() {
				}
				
				@Override
				public void resultCancel() {
				}
			});
		}
	};
	
	private void reMoveDelayRun(){
		if(delayRun != null){
			handler.removeCallbacks(delayRun);
		}
	}
	
	/**
	 * Maps the chosen position to the value sent: LOW 25, MEDIUM 50, HIGH 75, MAX 100, and 0 when
	 * switched off. While mSensPosition is still -1 (no sensitivity reply yet), nothing is sent,
	 * the timeout is cancelled again and the switch goes back.
	 */
	private void SettingSwich(Boolean ischeck){
		layout_loading.setVisibility(View.VISIBLE);
		// Removing a pending timeout first keeps only one armed when the switch is flipped again
		// before a reply, so the revert comes 20 seconds after the last flip.
		reMoveDelayRun();
		handler.postDelayed(delayRun,20000);
		int sens = -1;
		if(ischeck){
			switch (mSensPosition) {
			case SENS_LOW:
				sens = 25;
				break;
			case SENS_MEDIUM:
				sens = 50;
				break;
			case SENS_HIGH:
				sens = 75;
				break;
			case SENS_MAX:
				sens = 100;
				break;
			default:
				break;
			}
		}else{
			sens = 0;
		}
		// This branch also reverts the switch when the camera or device was not found.
		if (sens >= 0 && mCamera != null && mDevice != null) {
			mCamera.commandSetMotionDetectReq(mDevice.getCamera_channel(), sens);
			isChange = true;
		} else {
			reMoveDelayRun();
			isChange = false;
			mIsSetting = false;
			swMain.setSelected(!ischeck);
			layout_loading.setVisibility(View.GONE);
		}
	}
	
	private void quit() {
		// mIsMajor starts true and is not reassigned in this class, so this branch always runs.
		if(mIsMajor){
			int sens = -1;
			if(swMain.isSelected()){
				switch (mSensPosition) {
				case SENS_LOW:
					sens = 25;
					break;
				case SENS_MEDIUM:
					sens = 50;
					break;
				case SENS_HIGH:
					sens = 75;
					break;
				case SENS_MAX:
					sens = 100;
					break;
				default:
					break;
				}
			}else{
				sens = 0;
			}
			// Sends only when the mapped value differs from what the camera last reported.
			// Example: the camera reported 40, which shows as MEDIUM; leaving with the switch on
			// maps MEDIUM to 50, which differs from 40, so 50 is sent and RESULT_OK set. Before
			// any reply mSensitivity is -1, so an off switch sends 0.
			if (sens >= 0 && sens != mSensitivity && mCamera != null && mDevice != null) {
				mCamera.commandSetMotionDetectReq(mDevice.getCamera_channel(), sens);
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The listener is dropped before quit finishes the activity, and the key still goes on to
		// the default handling.
		case KeyEvent.KEYCODE_BACK:
			if (mCamera != null) {
				mCamera.unregisterIOTCListener(this);
			}
			// quit sends a sensitivity chosen in SensitivityActivity and reports RESULT_OK if it did.
			quit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// unregister the event of Device connect status
		mIsSetting = false;
		// Cancels a pending timeout so its dialog does not appear for a destroyed activity.
		reMoveDelayRun();
		if(mCamera != null){
			Debug_Log.d(TAG, " ==== onDestroy ====");
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buffer, int length,
			int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Callbacks for other cameras are ignored. The payload is posted to the handler, which was
		// created with the activity on the main thread, so the views are only touched there.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			// The IO control type becomes msg.what, which picks the branch in handleMessage.
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void retStartChannel(Camera camera, final int avChannel, final int ret) {
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean lisenStatus) {
	}

	public void retStartListen(Camera camera, int avChannel, boolean lisenStatus) {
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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			// reply carrying the current motion detection sensitivity
			case 807:
				layout_loading.setVisibility(View.GONE);

				// The sensitivity is a little-endian int at byte offset 4 of the reply.
				mSensitivity = Packet.byteArrayToInt_Little(data, 4);
				Log.i("LDF", "  mSensitivity = " + mSensitivity);
				if (mIsMajor) {
					// A positive value means detection is on, and the ranges map to levels: 1 to
					// 35 is LOW, 36 to 65 MEDIUM, 66 to 95 HIGH and above 95 MAX, so a reported 50
					// shows MEDIUM.
					if (mSensitivity > 0) {
						tmp_isCheck = true;
						swMain.setSelected(true);
						layoutSens.setEnabled(true);
						tvSens.setEnabled(true);
						tvSens_left.setEnabled(true);
						if(mSensitivity <= 35){
							tvSens.setText(mSensLst[SENS_LOW]);
							mSensPosition = SENS_LOW;
						}else if (mSensitivity > 35 && mSensitivity <= 65) {
							tvSens.setText(mSensLst[SENS_MEDIUM]);
							mSensPosition = SENS_MEDIUM;
						} else if (mSensitivity > 65 && mSensitivity <= 95){
							tvSens.setText(mSensLst[SENS_HIGH]);
							mSensPosition = SENS_HIGH;
						} else if (mSensitivity > 95){
							tvSens.setText(mSensLst[SENS_MAX]);
							mSensPosition = SENS_MAX;
						}
					} else {
						// With detection off the switch and controls are left unchanged, and the
						// level defaults to MAX, so turning the switch on then sends 100.
						tvSens.setText(mSensLst[SENS_MAX]);
						mSensPosition = SENS_MAX;
					}
				}
				break;
			// reply to the motion detection setting request
			case 805:
				// Replies with no flip pending are dropped, including those arriving after the
				// timeout has already reverted the switch.
				if(mIsSetting){
					mIsSetting = false ;
					reMoveDelayRun();
					layout_loading.setVisibility(View.GONE);
					byte[] bcbSize = new byte[4];
					System.arraycopy(data, 0, bcbSize, 0, 4);
					// The first four bytes hold the result as a little-endian int; 0 keeps the
					// requested state, and any other value restores the previous one.
					int result = Packet.byteArrayToInt_Little(bcbSize);
					Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_SETPASSWORD_RESP ==== result =" + result);
					
					if(result == 0){
						swMain.setSelected(tmp_isCheck);
						layoutSens.setEnabled(tmp_isCheck);
						tvSens.setEnabled(tmp_isCheck);
						tvSens_left.setEnabled(tmp_isCheck);
						Toast.makeText(EventSettingsActivity.this, getText(R.string.tips_edit_camera_success).toString(),Toast.LENGTH_SHORT).show();
					}else{
						Log.d("lzc", "=======xxxxxxxssyxxxxxxxx================" + (!tmp_isCheck));
						swMain.setSelected(!tmp_isCheck);
						layoutSens.setEnabled(!tmp_isCheck);
						tvSens.setEnabled(!tmp_isCheck);
						tvSens_left.setEnabled(!tmp_isCheck);
						Toast.makeText(EventSettingsActivity.this, getText(R.string.tips_edit_camera_fail).toString(),Toast.LENGTH_SHORT).show();
					}
				}

			break;
			}
		}
	};
}
