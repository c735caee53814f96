/*
 * Lets the user view and change a camera's display settings: the name and time overlays (text and
 * position), the flip and mirror video mode, and an environment mode shown as the pal and htsc
 * buttons. onCreate finds the camera and device record that match the uid and uuid extras and
 * registers this activity as the camera's listener. Camera callbacks arrive in receiveIOCtrlData
 * and the session and channel callbacks, which hand them to the main-thread handler. Clicks send
 * commands, update the buttons at once, and arm a 20-second timeout. The handler cancels that
 * timeout when the matching response arrives, and it confirms or reverts the change using the
 * isVH, isZS, flg_fz and flg_jx flags.
 */
package com.beltenor.aicam.activity.setting;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.fragment.VideoViewFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

/**
 * 显示
 */
public class SettingDisplayActivity extends FragmentActivity implements
		IRegisterIOTCListener {
	/** 显示IPC名称 1显示 0不显示 */
	private int bNameShow;
	/** 显示IPC名称位置 */
	private String nNameXPos;
	/** 显示IPC名称位置 */
	private String nNameYPos;
	/** 显示IPC名称 */
	private String szName;
	/** 显示时间 1显示 0不显示 */
	private int bTimeShow;
	/** 显示时间位置 */
	private String nTimeXPos;
	/** 显示时间位置 */
	private String nTimeYPos;
	
	/**
	 * Overlay and video-mode toggles use the view's selected state as their checked state, so
	 * isSelected is the value that gets sent to the camera.
	 */
	private ImageView checkbox_date, checkbox_h, checkbox_ipc_name, checkbox_v,clearBtn;
	private TextView btn_htsc, btn_pal;
	private Button btn_modify;
	
	private EditText ed_display_name;
	private TextView tv_pro_0, tv_pro_1, tv_pro_2, tv_pro_3;
	private SeekBar sb_hori_0, sb_hori_1, sb_hori_2, sb_hori_3;
	private View rel_display_name, rel_display_date;
	/**
	 * Records which environment button was pressed last (true for htsc), so that a failed set
	 * response knows which way to swap the two buttons back.
	 */
	private boolean isZS = false;
	private View layout_loading,refreshV;
	private FragmentManager mFm;
	private VideoViewFragment mScreenV1Fragment;

	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;

	private String uid;
	private String uuid;
	private int channel;
	private int posNum;
	private String account,password;

	/**
	 * Message codes for the four request timeouts. None of them equals any response type in the
	 * handler's switch, so one switch can serve both kinds of message.
	 */
	private final int UI_TIMEOUT_DISP = 0x151;
	private final int UI_TIMEOUT_FZ = 0x152;
	private final int UI_TIMEOUT_JX = 0x153;
	private final int UI_TIMEOUT_ZX = 0x154;

	/**
	 * Hold the flip (checkbox_v) and mirror (checkbox_h) states that the last request asked for,
	 * so a response or a timeout can confirm or revert that box.
	 */
	private boolean flg_fz = false;
	private boolean flg_jx = false;
	/**
	 * Flip and mirror requests get the same response type, so this is true when the pending
	 * request came from checkbox_v and false when it came from checkbox_h.
	 */
	private boolean isVH = false;

	/**
	 * Shows the loading overlay and arms a 20,000 ms timeout for the given code; removing any
	 * pending copy first means a repeated click restarts the timer instead of queuing two timeout
	 * dialogs.
	 */
	private void UIonclick(int what) {
		layout_loading.setVisibility(View.VISIBLE);
		handler.removeMessages(what);
		handler.sendEmptyMessageDelayed(what, 20000);
	}

	/**
	 * Called when the response for a request arrives: it cancels that request's timeout and hides
	 * the loading overlay.
	 */
	private void UIremove(int what) {
		handler.removeMessages(what);
		layout_loading.setVisibility(View.GONE);
	}

	/**
	 * Created on the activity's thread, so every case runs on the UI thread; msg.what is either
	 * one of the timeout codes or the IO control type passed on by receiveIOCtrlData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Timeout messages are sent empty, so for them these reads yield 0 and a null array;
			// the timeout cases never use them.
			int avChannel = bundle.getInt("avChannel");
			byte[] data = bundle.getByteArray("data");
			int ret = bundle.getInt("ret", -1);
			switch (msg.what) {
			// The OSD set request got no answer in time: hide the overlay and show a timeout
			// dialog whose callbacks do nothing.
			case UI_TIMEOUT_DISP: {
				layout_loading.setVisibility(View.GONE);
				AndroidUtils.DigSetError(SettingDisplayActivity.this,
						getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {
							
							@Override
							public void resultOk() {
								
							}
							
							@Override
							public void resultCancel() {
								
							}
						});
				break;
			}
			// A flip or mirror request timed out; UIhandler puts that box back to its state before
			// the click.
			case UI_TIMEOUT_FZ: {
				UIhandler(flg_fz, checkbox_v);
				break;
			}

			case UI_TIMEOUT_JX: {
				UIhandler(flg_jx, checkbox_h);
				break;
			}

			case UI_TIMEOUT_ZX: {
				layout_loading.setVisibility(View.GONE);
				AndroidUtils.DigSetError(SettingDisplayActivity.this,
						getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {

							@Override
							public void resultOk() {
								
							}

							@Override
							public void resultCancel() {
								
							}
						});
				break;
			}
			// The result is a little-endian int at offset 0, and 0 means success. On success the
			// OSD is requested again, so the form is refilled from what the camera reports.
			case 805306379: {// IOTYPE_USER_IPCAM_SET_OSD_RESP
				UIremove(UI_TIMEOUT_DISP);
				int result = Packet.byteArrayToInt_Little(data, 0);
				if (result == 0) {
					if (mCamera != null) {
						mCamera.SMsgAVIoctrlGetOsdReq();
					}
					AndroidUtils.showToast(SettingDisplayActivity.this,
							getText(R.string.tips_edit_camera_success)
									.toString());
				} else {
					AndroidUtils.showToast(SettingDisplayActivity.this,
							getText(R.string.failed_setting).toString());
				}
				Log.d("temp",
						"IOTYPE_USER_IPCAM_SET_OSD_RESP>>>>>result:" + result);
				break;
			}
			// Response layout: name-show flag at byte 0, name X and Y as little-endian shorts at 4
			// and 6, a 32-byte name at 8, time-show flag at 40, and time X and Y at 44 and 46.
			case 805306377: {// IOTYPE_USER_IPCAM_GET_OSD_RESP
				Log.d("temp",
						"收到=============IOTYPE_USER_IPCAM_GET_OSD_REQ=============");
				int _bNameShow = Packet.byteToInt(data, 0);
				short _nNameXPos = Packet.byteArrayToShort_Little(data, 4);
				short _nNameYPos = Packet.byteArrayToShort_Little(data, 6);
				String _szName = Packet.byteArrayToString2(data, 8,
						32);
				int _bTimeShow = Packet.byteToInt(data, 40);
				short _nTimeXPos = Packet.byteArrayToShort_Little(data, 44);
				short _nTimeYPos = Packet
						.byteArrayToShort_Little(data, 46);
				if (_bNameShow == 1) {
					// 显示IPC名称
					checkbox_ipc_name.setSelected(true);
					rel_display_name.setVisibility(View.VISIBLE);
				} else {
					checkbox_ipc_name.setSelected(false);
					rel_display_name.setVisibility(View.GONE);
				}
				if (_bTimeShow == 1) {
					// 显示时间
					checkbox_date.setSelected(true);
					rel_display_date.setVisibility(View.VISIBLE);
				} else {
					checkbox_date.setSelected(false);
					rel_display_date.setVisibility(View.GONE);
				}
				// An empty name from the camera leaves the text field as it was.
				if (!TextUtils.isEmpty(_szName)) {
					ed_display_name.setText(_szName);
				}
				// Camera coordinates are ten times the seek bar progress; integer division
				// truncates, so X 357 shows as 35 and is later sent back as 350.
				int nameXProgress = _nNameXPos / 10;
				tv_pro_0.setText(nameXProgress + "");
				int nameYProgress = _nNameYPos / 10;
				tv_pro_1.setText(nameYProgress + "");
				int timeXProgress = _nTimeXPos / 10;
				tv_pro_2.setText(timeXProgress + "");
				int timeYProgress = _nTimeYPos / 10;
				tv_pro_3.setText(timeYProgress + "");
				// setProgress fires changeListener, which writes the same numbers into the labels
				// again, so the labels and seek bars stay in step.
				sb_hori_0.setProgress(nameXProgress);
				sb_hori_1.setProgress(nameYProgress);

				sb_hori_2.setProgress(timeXProgress);
				sb_hori_3.setProgress(timeYProgress);
				Log.d("temp", "IOTYPE_USER_IPCAM_GET_OSD_RESP>>>>>>_bNameShow:"
						+ _bNameShow + " _nNameXPos:" + _nNameXPos
						+ " _nNameYPos:" + _nNameYPos + " _szName:" + _szName
						+ " _bTimeShow:" + _bTimeShow + " _nTimeXPos:"
						+ _nTimeXPos + "_nTimeYPos:" + _nTimeYPos);
				layout_loading.setVisibility(View.GONE);

				break;
			}

			case 883: {// IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP
				int _channel = Packet.byteArrayToInt_Little(data, 0);
				// The mode byte at offset 4 is decoded like this: 0 clears both boxes, 1 selects
				// checkbox_v only, 2 selects checkbox_h only, 3 selects both. Any other value
				// leaves the boxes unchanged.
				int mode = Packet.byteToInt(data, 4);
				switch (mode) {
				case 0:
					Log.d("temp", "-----------1-----------");
					checkbox_v.setSelected(false);
					checkbox_h.setSelected(false);
					break;
				case 1:
					Log.d("temp", "-----------2-----------");
					checkbox_v.setSelected(true);
					checkbox_h.setSelected(false);
					break;
				case 2:
					Log.d("temp", "-----------3-----------");
					checkbox_v.setSelected(false);
					checkbox_h.setSelected(true);
					break;
				case 3:
					Log.d("temp", "-----------4-----------");
					checkbox_v.setSelected(true);
					checkbox_h.setSelected(true);
					break;
				default:
					break;
				}
				layout_loading.setVisibility(View.GONE);
				Log.d("temp",
						"+++++++++++++IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP++++++++++"
								+ mode);
				break;
			}
			
			// isVH decides which timeout to cancel and which box this result belongs to. On
			// failure the box is set to the opposite of the requested state, which undoes the
			// click's immediate toggle.
			case 881: {// IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP
				if (isVH) {
					UIremove(UI_TIMEOUT_FZ);
					int result = Packet.byteArrayToInt_Little(data, 0);
					if (result == 0) {
						checkbox_v.setSelected(flg_fz);
					} else {
						AndroidUtils.showToast(SettingDisplayActivity.this,
								getText(R.string.flip_settings_fail).toString());
						checkbox_v.setSelected(!flg_fz);
					}
				} else {
					UIremove(UI_TIMEOUT_JX);
					int result = Packet.byteArrayToInt_Little(data, 0);
					if (result == 0) {
						checkbox_h.setSelected(flg_jx);
					} else {
						AndroidUtils.showToast(SettingDisplayActivity.this,
								getText(R.string.mirror_fail).toString());
						checkbox_h.setSelected(!flg_jx);
					}
				}

				break;
			}
			case 867: {// IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP
				int _channel = Packet.byteArrayToInt_Little(data, 0);
				// Mode 0 selects pal and mode 1 selects htsc. Any other value deselects both
				// buttons.
				int mode = Packet.byteToInt(data, 4);
				if (mode == 0) { // pal
					btn_pal.setSelected(true);
					btn_htsc.setSelected(false);
				} else if (mode == 1) {
					btn_htsc.setSelected(true);
					btn_pal.setSelected(false);
				} else {
					btn_pal.setSelected(false);
					btn_htsc.setSelected(false);
				}
				layout_loading.setVisibility(View.GONE);
				Log.d("temp",
						"IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP>>>>>mode:"
								+ mode);
				break;
			}

			// The click already switched the buttons. On failure they are swapped back: after an
			// htsc press (isZS true), htsc goes from selected to unselected and pal becomes
			// selected. On success the click's state is kept.
			case 865: {// IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP
				UIremove(UI_TIMEOUT_ZX);
				int result = Packet.byteArrayToInt_Little(data, 0);
				if (result != 0) {
					AndroidUtils.showToast(SettingDisplayActivity.this,
							getText(R.string.failed_setting).toString());
					if (isZS) {
						boolean ischeck = btn_htsc.isSelected();
						btn_htsc.setSelected(!ischeck);
						btn_pal.setSelected(ischeck);
					} else {
						boolean ischeck = btn_pal.isSelected();
						btn_pal.setSelected(!ischeck);
						btn_htsc.setSelected(ischeck);
					}
				}
				Log.d("temp", "+++++++++++++IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP+++++++++");
				break;
			}
			}
		}
	};

	/**
	 * The click toggled the box before the request was sent, so on timeout the box is set to
	 * !isEnable, its state before the click. For example, flg_fz true leaves checkbox_v
	 * unselected.
	 */
	private void UIhandler(boolean isEnable, ImageView view) {
		view.setSelected(!isEnable);
		layout_loading.setVisibility(View.GONE);
		AndroidUtils.DigSetError(SettingDisplayActivity.this,
				getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {
					
					@Override
					public void resultOk() {
						
					}
					
					@Override
					public void resultCancel() {
						
					}
				});
	}
	/**
	 * Packs the arguments as extras under the keys that onCreate reads back; the account and
	 * password extras fill the account and password fields.
	 */
	public static void startActivity(Context context, String uuid,String uid, int channel, String account,String password, int posNum) {
		Intent mInten = new Intent(context, SettingDisplayActivity.class);
		mInten.putExtra("uuid", uuid);
		mInten.putExtra("uid", uid);
		mInten.putExtra("channel", channel);
		mInten.putExtra("account", account);
		mInten.putExtra("password", password);
		mInten.putExtra("posNum", posNum);
		context.startActivity(mInten);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_display);
	
		// Replaces the default action bar content with a custom bar that has a title and a back
		// arrow, and the back arrow finishes the activity.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.base_navigationbar);
		TextView bar_title = (TextView) findViewById(R.id.navigationbar_title);
		bar_title.setText(getText(R.string.display_settings).toString());
		ImageView navigationbar_left = (ImageView) findViewById(R.id.iv_bar_left);
		navigationbar_left.setVisibility(View.VISIBLE);
		navigationbar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_loading = findViewById(R.id.layout_loading);
		refreshV = findViewById(R.id.refreshV);
		checkbox_ipc_name = (ImageView) findViewById(R.id.checkbox_ipc_name);
		checkbox_date = (ImageView) findViewById(R.id.checkbox_date);
		checkbox_v = (ImageView) findViewById(R.id.checkbox_v);
		checkbox_h = (ImageView) findViewById(R.id.checkbox_h);
		clearBtn = (ImageView) findViewById(R.id.clearBtn);
		btn_modify = (Button)findViewById(R.id.btn_modify);

		ed_display_name = (EditText) findViewById(R.id.ed_display_name);
		// 限制名称长度为30字节，超出时提示
		ed_display_name.addTextChangedListener(new ByteLimitWatcher(ed_display_name, new ByteLimitWatcher.ByteLimitTextWatcher() {
			@Override
			public void overLimit() {
				AndroidUtils.showToast(SettingDisplayActivity.this, getString(R.string.device_input_tip,30));
			}
		}, 30));

		tv_pro_0 = (TextView) findViewById(R.id.tv_pro_0);
		tv_pro_1 = (TextView) findViewById(R.id.tv_pro_1);
		tv_pro_2 = (TextView) findViewById(R.id.tv_pro_2);
		tv_pro_3 = (TextView) findViewById(R.id.tv_pro_3);

		btn_pal = (TextView) findViewById(R.id.btn_pal);
		btn_htsc = (TextView) findViewById(R.id.btn_htsc);

		sb_hori_0 = (SeekBar) findViewById(R.id.sb_hori_0);
		sb_hori_1 = (SeekBar) findViewById(R.id.sb_hori_1);
		sb_hori_2 = (SeekBar) findViewById(R.id.sb_hori_2);
		sb_hori_3 = (SeekBar) findViewById(R.id.sb_hori_3);

		// All clickable views share one listener that switches on the view id.
		checkbox_ipc_name.setOnClickListener(btnListener);
		checkbox_date.setOnClickListener(btnListener);
		checkbox_v.setOnClickListener(btnListener);
		checkbox_h.setOnClickListener(btnListener);
		clearBtn.setOnClickListener(btnListener);
		btn_pal.setOnClickListener(btnListener);
		btn_htsc.setOnClickListener(btnListener);
		btn_modify.setOnClickListener(btnListener);
		refreshV.setOnClickListener(btnListener);

		sb_hori_0.setOnSeekBarChangeListener(changeListener);
		sb_hori_1.setOnSeekBarChangeListener(changeListener);
		sb_hori_2.setOnSeekBarChangeListener(changeListener);
		sb_hori_3.setOnSeekBarChangeListener(changeListener);

		if (getIntent() != null) {
			uuid = getIntent().getStringExtra("uuid");
			uid = getIntent().getStringExtra("uid");
			channel = getIntent().getIntExtra("channel", 0);
			posNum = getIntent().getIntExtra("posNum", 0);
			account = getIntent().getStringExtra("account");
			password = getIntent().getStringExtra("password");
			// Matches on both uid and uuid, ignoring case, and takes the first match. Registering
			// here starts the flow of callbacks; if no camera matches, mCamera stays null and the
			// command buttons do nothing.
			for(MyCamera camera : InitCamActivity.CameraList){
				if (camera != null
						&& camera.getUID().equalsIgnoreCase(uid)
						&& camera.getUUID().equalsIgnoreCase(uuid)) {
					mCamera = camera;
					mCamera.registerIOTCListener(this);
					break;
				}
			}
			
			
			// The matching device record supplies the camera channel used by the environment
			// commands and the view password used when the channel is started.
			for(DeviceInfo dev : DeviceInfoFragment.DeviceList){

				if (dev != null
						&& dev.getDev_uid().equalsIgnoreCase(uid)
						&& dev.UUID.equalsIgnoreCase(uuid)) {
					mDevice = dev;
					break;
				}
			
			}

			// The video preview fragment is told which position to show and is placed in the
			// container below.
			mScreenV1Fragment = new VideoViewFragment();
			mScreenV1Fragment.setPosition(posNum);
		}
		rel_display_name = findViewById(R.id.rel_display_name);
		rel_display_date = findViewById(R.id.rel_display_date);
		mFm = getSupportFragmentManager();
		FragmentTransaction transaction = mFm.beginTransaction();
		transaction.replace(R.id.container, mScreenV1Fragment);
		// commitAllowingStateLoss commits even if the activity state has already been saved,
		// instead of throwing.
		transaction.commitAllowingStateLoss();

		// When a camera was found, the channel comes from the device record instead of the extra,
		// and the loading overlay stays up until a session, channel or response callback hides it.
		if (mCamera != null) {
			channel = mDevice.getCamera_channel();
			layout_loading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only delegates to super; all setup is done in the one-argument onCreate.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState,
			@Nullable PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	/**
	 * Copies each seek bar's progress into its label. reFresh reads the labels, not the seek bars,
	 * so the labels hold the values that get sent.
	 */
	private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (seekBar == sb_hori_0) {
				tv_pro_0.setText(progress + "");
			} else if (seekBar == sb_hori_1) {
				tv_pro_1.setText(progress + "");
			} else if (seekBar == sb_hori_2) {
				tv_pro_2.setText(progress + "");
			} else if (seekBar == sb_hori_3) {
				tv_pro_3.setText(progress + "");
			}
		}

	};

	private View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			
			// Reconnects after a failed session: hide the refresh button, show loading, then
			// disconnect and connect again by uid. Registering before connect means the new
			// session's callbacks reach this screen and drive the channel start.
			case R.id.refreshV:{
				refreshV.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				if(mCamera!=null){
					mCamera.disconnect();
					mCamera.registerIOTCListener(SettingDisplayActivity.this);
					mCamera.connect(uid);
				}
				break;
			}
			
			// The name and date toggles only change the local form; nothing reaches the camera
			// until btn_modify is pressed.
			case R.id.checkbox_ipc_name:
				if (checkbox_ipc_name.isSelected()) {
					checkbox_ipc_name.setSelected(false);
					rel_display_name.setVisibility(View.GONE);
				} else {
					// 显示IPC名称
					checkbox_ipc_name.setSelected(true);
					rel_display_name.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.clearBtn:{
				ed_display_name.setText("");
				break;
			}
			case R.id.checkbox_date:
				if (checkbox_date.isSelected()) {
					checkbox_date.setSelected(false);
					rel_display_date.setVisibility(View.GONE);
				} else {
					checkbox_date.setSelected(true);
					rel_display_date.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.btn_modify:{
				// An empty first position label is taken to mean the OSD values have not been
				// loaded, so nothing is sent and a toast asks the user to wait for data.
				if(TextUtils.isEmpty(tv_pro_0.getText().toString())) {
					AndroidUtils.showToast(SettingDisplayActivity.this, getString(R.string.get_data));
					return ;
				}
				reFresh();
				if(mCamera!=null){
					mCamera.commandSMsgAVIoctrlSetOsdReq(bNameShow, nNameXPos , nNameYPos, szName, bTimeShow, nTimeXPos, nTimeYPos);
					UIonclick(UI_TIMEOUT_DISP);
				}
				break;
			}
		// Sends the full video mode from both boxes with checkbox_v toggled. If checkbox_v is
		// selected and checkbox_h is selected it sends 2, and if both are unselected it sends 1.
		// The box flips right away, and flg_fz records the requested state.
		case R.id.checkbox_v: {
				if (mCamera != null) {
					isVH = true;
					if (checkbox_v.isSelected()) {
						if (checkbox_h.isSelected()) {
							mCamera.commandSetVideoModeReq(channel, 2);
						} else {
							mCamera.commandSetVideoModeReq(channel, 0);
						}
						Log.d("temp",
								"===========AVIOCTRL_VIDEOMODE_NORMAL============");
						checkbox_v.setSelected(false);
					} else {
						if (checkbox_h.isSelected()) {
							mCamera.commandSetVideoModeReq(channel, 3);
						} else {
							mCamera.commandSetVideoModeReq(channel, 1);
						}
						Log.d("temp",
								"===========AVIOCTRL_VIDEOMODE_MIRROR============");
						checkbox_v.setSelected(true);
					}
					flg_fz = checkbox_v.isSelected();
					UIonclick(UI_TIMEOUT_FZ);
				}

				break;
			}

			// Same as the flip case, but it toggles checkbox_h first and then picks the mode from
			// checkbox_v: 1 or 0 when turning off, 3 or 2 when turning on. flg_jx records the new
			// state.
			case R.id.checkbox_h: {
				if (mCamera != null) {
					isVH = false;
					if (checkbox_h.isSelected()) {
						checkbox_h.setSelected(false);
						if (checkbox_v.isSelected()) {
							mCamera.commandSetVideoModeReq(channel, 1);
						} else {
							mCamera.commandSetVideoModeReq(channel, 0);
						}
						Log.d("temp",
								"===========AVIOCTRL_VIDEOMODE_FLIP============");
					} else {
						checkbox_h.setSelected(true);
						if (checkbox_v.isSelected()) {
							mCamera.commandSetVideoModeReq(channel, 3);
						} else {
							mCamera.commandSetVideoModeReq(channel, 2);
						}
						Log.d("temp",
								"===========AVIOCTRL_VIDEOMODE_FLIP_MIRROR============");
					}
					flg_jx = checkbox_h.isSelected();
					UIonclick(UI_TIMEOUT_JX);
				}
			}
				break;
			// Acts only when pal is not already selected. It sends mode 0 on the device's camera
			// channel, selects pal at once, and sets isZS to false so a failure knows what to
			// undo.
			case R.id.btn_pal: {
				if (!btn_pal.isSelected() && mCamera != null) {
					isZS = false;
					mCamera.commandSMsgAVIoctrlSetEnvironmentReq(mDevice.getCamera_channel(), 0);
					btn_pal.setSelected(true);
					btn_htsc.setSelected(false);
					UIonclick(UI_TIMEOUT_ZX);
				}
				break;
			}
			// Mirrors the pal case: it sends mode 1, selects htsc, and sets isZS to true.
			case R.id.btn_htsc: {
				if (!btn_htsc.isSelected() && mCamera != null) {
					isZS = true;
					mCamera.commandSMsgAVIoctrlSetEnvironmentReq(mDevice.getCamera_channel(), 1);
					btn_pal.setSelected(false);
					btn_htsc.setSelected(true);
					UIonclick(UI_TIMEOUT_ZX);
				}
				break;
			}
			}
		}
	};

	/**
	 * Builds the OSD request fields from the form: each flag is 1 or 0 from its toggle, and each
	 * position is its label times ten, as a string. For example, label "35" becomes "350".
	 */
	private void reFresh() {
		if (checkbox_ipc_name.isSelected()) {
			bNameShow = 1;
		} else {
			bNameShow = 0;
		}
		szName =	ed_display_name.getText().toString();
		if (checkbox_date.isSelected()) {
			bTimeShow = 1;
		} else {
			bTimeShow = 0;
		}
		// 设备坐标为进度值的10倍
		nNameXPos =	String.valueOf(Integer.valueOf(tv_pro_0.getText().toString())*10);
		nNameYPos = String.valueOf(Integer.valueOf(tv_pro_1.getText().toString())*10);
		nTimeXPos = String.valueOf(Integer.valueOf(tv_pro_2.getText().toString())*10);
		nTimeYPos = String.valueOf(Integer.valueOf(tv_pro_3.getText().toString())*10);
	}

	/**
	 * Unregistering and clearing all queued messages keeps late responses and pending timeout
	 * dialogs from touching a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Video frame and statistics callbacks are ignored; this screen needs only session, channel
	 * and control events.
	 */
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp, boolean isIframe) {
		 
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf, int length, int frmNo, byte[] frmInfo, boolean isIframe,int codecId) {
		 
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		 
	}

	/**
	 * Posted to the handler so the UI work runs on the main thread. Callbacks from other cameras
	 * and result code 1 are ignored. Code 2 on a connected session starts channel 0 with the
	 * account and the device's view password; any other outcome hides loading and offers the
	 * refresh button.
	 */
	@Override
	public void receiveSessionInfo(final Camera camera, final int resultCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mCamera != camera || resultCode == 1) {
					return;
				}
				if(resultCode==2&&camera.isSessionConnected()){
					camera.start(0, account, mDevice.getView_pwd());
				}else{
					layout_loading.setVisibility(View.GONE);
					refreshV.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}

	/**
	 * Both branches hide the loading overlay. Only a result other than 2, or a session that is no
	 * longer connected, also shows the refresh button.
	 */
	@Override
	public void receiveChannelInfo(final Camera camera, int sessionChannel, final int resultCode) {
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (mCamera != camera || resultCode == 1) {
					return;
				}
				if(resultCode==2&&camera.isSessionConnected()){
					layout_loading.setVisibility(View.GONE);
				}else{
					layout_loading.setVisibility(View.GONE);
					refreshV.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}

	/**
	 * Only responses from this screen's camera are passed on. The message type becomes msg.what,
	 * so the handler's switch picks the case. No "ret" is stored, so the handler reads its default
	 * of -1.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, final byte[] data) {

		if (mCamera == camera) {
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
	public void retStartChannel(Camera camera, int sessionChannel, int ret) {

	}

	@Override
	public void retStartListen(Camera camera, int sessionChannel, Boolean isListening) {

	}

	/**
	 * Parses the label text as an int, treating empty text as 0, and moves the seek bar that
	 * belongs to the watched view, matched by identity.
	 */
	private class MyTextWatcher implements TextWatcher {
		private EditText editText;

		public MyTextWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String result = s.toString();
			if (TextUtils.isEmpty(result))
				result = "0";
			Integer progress = Integer.valueOf(result);
			if (editText == tv_pro_0) {
				sb_hori_0.setProgress(progress);
			} else if (editText == tv_pro_1) {
				sb_hori_1.setProgress(progress);
			} else if (editText == tv_pro_2) {
				sb_hori_2.setProgress(progress);
			} else if (editText == tv_pro_3) {
				sb_hori_3.setProgress(progress);
			}
		}
	}

	public void retStartListen(Camera camera, int sessionChannel, boolean result) {
		
	}

	/**
	 * The debug callbacks from the listener interface are implemented as no-ops.
	 */
	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void debugChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		
	}

	@Override
	public void debugIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, int result, byte[] data) {
		
	}

}
