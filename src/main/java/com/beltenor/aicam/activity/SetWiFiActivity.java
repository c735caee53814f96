/*
 * Lets the user pick or type a Wi-Fi SSID and password and sends them to a camera, then reports on
 * screen how the camera's connection attempt goes. onCreate finds the camera in
 * InitCamActivity.CameraList by UID and UUID, or builds a new MyCamera from the intent extras. It
 * registers this activity as the listener, connects if no session is up, and asks for the current
 * Wi-Fi and the access point list. Camera replies reach receiveIOCtrlData, which hands them to
 * handler as Messages keyed by IO control type. handler parses them into the static m_wifiList,
 * the list view and the top tip, and starts timeouts and status polls that onDestroy cancels.
 */
package com.beltenor.aicam.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.Custom_OkCancle_Dialog;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import java.util.ArrayList;
import java.util.List;

public class SetWiFiActivity extends Activity implements IRegisterIOTCListener,
		Custom_OkCancle_Dialog.OkCancelDialogListener {
	private static final String TAG = "SetWiFiActivity";
	/**
	 * Decoded SSIDs kept index-for-index with m_wifiList; rebuilt by UIListView on every list
	 * response.
	 */
	private String[] arySSID = null;
	/**
	 * Static, so it outlives this activity and is shared by every instance; the list response
	 * clears and refills it, and the adapter reads it directly.
	 */
	public static List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	/**
	 * Compared with the little-endian int in the first four bytes of the set-Wi-Fi response.
	 */
	public static final int RESULT_SUCCESS = 0x00;
	/**
	 * Index of the selected entry in m_wifiList and arySSID, or -1 for none; at -1 the connect
	 * paths send a fixed mode and enctype instead of an entry's values.
	 */
	private int choice = -1;
	private MyCamera mCamera;
	private String devUID;
	private String devUUID;
	private String dev_nickname;
	private String view_acc;
	private String view_pwd;

	/**
	 * Set to true when any listed access point has a status byte from 1 to 4.
	 */
	private boolean mHasSSID = false;
	/**
	 * Trimmed field text captured when the connect button is tapped; cancel(), ok(String) and the
	 * status replies in handler reuse it after the fields may have changed.
	 */
	private String con_SSID;
	private String con_SSIDPW;
	/**
	 * The last non-empty SSID passed to gernateText; UIListView preselects the first list entry
	 * whose SSID equals it, ignoring case.
	 */
	private String currentWifi = "";

	private EditText edtSSID;
	private EditText edtPW;

	private TextView btn_WifiCon;
	private TextView btn_refreshWifi;
	private ListView list;

	Boolean isSeePW = false;
	/**
	 * True from a refresh tap until the next list response, which then hides the loading layout
	 * and cancels delayRun.
	 */
	Boolean isRefresh = false;
	Boolean mIsSetting = false;

	private RelativeLayout layout_loading;

	private TextView tv_top_tip;

	private int DevType = 0;

	/**
	 * Shows the success toast, hides the loading layout and closes the screen.
	 */
	private Runnable delayFinish = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(
					SetWiFiActivity.this,
					SetWiFiActivity.this.getText(R.string.setting_success)
							.toString(), Toast.LENGTH_SHORT).show();
			layout_loading.setVisibility(View.GONE);
			Debug_Log.i(TAG, "10s finish() end");
			SetWiFiActivity.this.finish();
		}
	};

	/**
	 * Posted 20 s after a connect tap and removed when a set-Wi-Fi response of at least four bytes
	 * arrives; otherwise it reports the timeout and restores the refresh button.
	 */
	private Runnable timeOutRun = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(SetWiFiActivity.this,
					getString(R.string.operate_time_out), Toast.LENGTH_SHORT)
					.show();
			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			isRefresh = false;
			btn_refreshWifi.setEnabled(true);
		}
	};

	/**
	 * Posted 20 s after a refresh tap or cancel(); a list or set-Wi-Fi response removes it first,
	 * otherwise it restores the UI and shows the failed-list dialog.
	 */
	private Runnable delayRun = new Runnable() {
		@Override
		public void run() {
			mIsSetting = false;
			layout_loading.setVisibility(View.GONE);
			isRefresh = false;
			btn_refreshWifi.setEnabled(true);
			Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
					SetWiFiActivity.this,
					SetWiFiActivity.this.getText(
							R.string.tips_failed_get_wifilist).toString(),
					SetWiFiActivity.this.getText(R.string.ok).toString());
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.setting_dailog_animstyle);
			dlg.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom bar view is installed before setContentView; Activity.findViewById searches
		// the whole window, so the bar's title and back button are already found here.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.base_navigationbar);
		TextView bar_title = (TextView) findViewById(R.id.navigationbar_title);
		bar_title.setText(getText(R.string.txtWiFiSetting));
		ImageView base_left_button = (ImageView) findViewById(R.id.iv_bar_left);
		base_left_button.setVisibility(View.VISIBLE);
		base_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetWiFiActivity.this.finish();
			}
		});

		setContentView(R.layout.wifi_setting_activity);
		edtSSID = (EditText) findViewById(R.id.edtSSID);
		edtPW = (EditText) findViewById(R.id.edtPW);

		// Limits are given in bytes, 31 for the SSID and 63 for the password; the callback's toast
		// names the same number.
		edtSSID.addTextChangedListener(new ByteLimitWatcher(edtSSID,
				new ByteLimitWatcher.ByteLimitTextWatcher() {
					@Override
					public void overLimit() {
						AndroidUtils.showToast(SetWiFiActivity.this, getString(
								R.string.device_input_tip, 31));
					}
				}, 31));
		edtPW.addTextChangedListener(new ByteLimitWatcher(edtPW,
				new ByteLimitWatcher.ByteLimitTextWatcher() {
					@Override
					public void overLimit() {
						AndroidUtils.showToast(SetWiFiActivity.this, getString(
								R.string.device_input_tip, 63));
					}
				}, 63));

		btn_WifiCon = (TextView) findViewById(R.id.btn_WifiCon);
		btnSeePW = (ImageView) findViewById(R.id.iv_confirm_open);
		btn_refreshWifi = (TextView) findViewById(R.id.btn_refreshWifi);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
		layout_loading.setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.lvWiFi);
		tv_top_tip = (TextView) findViewById(R.id.tv_top_tip);

		btnSeePW.setSelected(false);
		btnSeePW.setOnClickListener(clickSeePwd);
		btn_refreshWifi.setOnClickListener(clickrefreshWifi);
		btn_WifiCon.setOnClickListener(clickWifiCon);

		devUID = getIntent().getStringExtra("dev_uid");
		devUUID = getIntent().getStringExtra("dev_uuid");
		dev_nickname = getIntent().getStringExtra("dev_nickname");
		view_acc = getIntent().getStringExtra("view_acc");
		view_pwd = getIntent().getStringExtra("view_pwd");
		DevType = getIntent().getIntExtra("dev_type", 0);

		Debug_Log.i(TAG, " devUID = " + devUID + " dev_nickname = "
				+ dev_nickname + " view_acc = " + view_acc);

		// A listed camera is reused only when both UID and UUID are non-empty and both match,
		// ignoring case; otherwise a new MyCamera is built below.
		if (!TextUtils.isEmpty(devUID) && !TextUtils.isEmpty(devUUID)) {
			for (MyCamera camera : InitCamActivity.CameraList) {
				if (camera != null) {
					if (camera.getUID().equalsIgnoreCase(devUID)
							&& camera.getUUID().equalsIgnoreCase(devUUID)) {
						mCamera = camera;
						break;
					}
				}
			}
		}

		// A camera built here is not in CameraList, so onDestroy disconnects it.
		if (mCamera == null) {
			mCamera = new MyCamera(dev_nickname, devUID, view_acc, view_pwd);
		}

		if (mCamera != null) {
			Debug_Log.i(TAG, "==== mCamera.registerIOTCListener(this) =====");
			mCamera.registerIOTCListener(this);
			if (!mCamera.isSessionConnected()) {
				Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
				mCamera.connect(devUID);
				mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
			}
			// Both replies come back through receiveIOCtrlData; refresh stays disabled until
			// UIListView runs on the list reply.
			mCamera.commandGetWifiReq();
			mCamera.commandListWifiApReq();
			Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");
			btn_refreshWifi.setEnabled(false);
		}
	}

	private void reMoveDelayRun() {
		if (delayRun != null) {
			handler.removeCallbacks(delayRun);
		}
	}

	/**
	 * Builds arySSID in step with m_wifiList and preselects the first SSID matching currentWifi,
	 * ignoring case; an earlier choice is dropped, as the new list may not hold it. A row is drawn
	 * highlighted when its entry's index equals its position.
	 */
	private void UIListView() {
		arySSID = new String[m_wifiList.size()];
		choice = -1;

		boolean b_currentWiFi = false;
		for (int i = 0; i < m_wifiList.size(); i++) {
			arySSID[i] = getString(m_wifiList.get(i).ssid);

			// Only the first match is marked. Example: with currentWifi "Home" and entries "home",
			// "Home", only index 0 gets index 0 and choice 0.
			if (!b_currentWiFi && arySSID[i].equalsIgnoreCase(currentWifi)) {
				m_wifiList.get(i).index = i;
				choice = i;
				b_currentWiFi = true;
			}
		}

		// A new adapter is made on each rebuild; it reads m_wifiList itself, so the refilled list
		// shows without copying.
		adapter = new NicnameAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The previous entry's index is reset so only one row is highlighted. Example:
				// choice 2, tap row 5: entry 2 gets -1, entry 5 gets 5, and the SSID field gets
				// arySSID[5].
				if (choice != -1) {
					m_wifiList.get(choice).index = -1;
				}
				choice = position;
				m_wifiList.get(choice).index = choice;
				edtSSID.setText(arySSID[choice]);
				adapter.notifyDataSetChanged();
				Debug_Log.i(TAG, "wifi mode = " + m_wifiList.get(choice).mode
						+ " enctype = " + m_wifiList.get(choice).enctype
						+ " signal = " + m_wifiList.get(choice).signal);
			}
		});

		btn_refreshWifi.setEnabled(true);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp,
			boolean isIframe) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	/**
	 * Hands the payload to handler so parsing and view changes run on the thread that made
	 * handler, the one that built this activity.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		Debug_Log.i(TAG, "==== IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");

		// Replies from any other camera are ignored.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			// The IO control type becomes msg.what; the handler's own poll code 999 shares this
			// number space.
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean enable) {
	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, int result, byte[] data) {

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			Debug_Log.i(TAG, "==== recvice handleMessage run ==== + msg.what"
					+ msg.what);
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
				// Payload layout: a 4-byte little-endian count, then records of
				// SWifiAp.getTotalSize() bytes from offset 4. Each record is a 32-byte SSID, then
				// mode, enctype, signal and status bytes. With record size U, record 2 starts at 4
				// + 2U and its status byte is at 4 + 2U + 35.
				int wifi_cnt = Packet.byteArrayToInt_Little(data, 0);
				int iWiFiUnit = AVIOCTRLDEFs.SWifiAp.getTotalSize();
				int offset = 4;

				Debug_Log.i(TAG, "  recvice IOTYPE_USER_IPCAM_LISTWIFIAP_RESP");
				// Cleared before parsing, so a reply that fails the check below leaves an empty
				// list.
				m_wifiList.clear();

				// 40 bytes is the 4-byte count plus the 36 bytes read from one record.
				if(wifi_cnt > 0 && data.length >= 40){

					for (int i = 0; i < wifi_cnt; i++) {
						// Stops at the first record whose 36 bytes would run past the data, so a
						// count larger than the payload is cut short.
						if (i * iWiFiUnit + offset + 36 > data.length) {
							break;
						}
						
						byte[] ssid = new byte[32];
						System.arraycopy(data, i * iWiFiUnit + offset, ssid, 0, 32);

						byte mode = data[i * iWiFiUnit + offset + 32];
						byte enctype = data[i * iWiFiUnit + offset + 33];
						byte signal = data[i * iWiFiUnit + offset + 34];
						byte status = data[i * iWiFiUnit + offset + 35];

						m_wifiList.add(new AVIOCTRLDEFs.SWifiAp(ssid, mode, enctype, signal, status));
						if (status >= 1 && status <= 4) {
							mHasSSID = true;
							if (isRefresh) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					if (!mHasSSID) {
					}
				}else{
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(SetWiFiActivity.this,
							getText(R.string.tips_failed_get_wifilist).toString(),
							getText(R.string.ok).toString());
					dlg.setCanceledOnTouchOutside(true);				
					Window window = dlg.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);
					dlg.show();
				}

				// The refresh wait ends here whether or not parsing succeeded, and delayRun is
				// cancelled so no failure dialog follows.
				if (isRefresh) {
					layout_loading.setVisibility(View.GONE);
					isRefresh = false;
					mIsSetting = false;
					reMoveDelayRun();

				}
				// The list view is rebuilt in both branches, so an empty list clears it.
				UIListView();
				break;

			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
				// Replies under four bytes are ignored and leave both timers running.
				if (data == null || data.length < 4) {
					break;
				}
				byte[] bres = new byte[4];
				int res;
				System.arraycopy(data, 0, bres, 0, 4);

				res = Packet.byteArrayToInt_Little(bres);

				// Either result means the camera answered, so both the list timeout and the
				// connect timeout are cancelled.
				reMoveDelayRun();
				handler.removeCallbacks(timeOutRun);
				if (res == RESULT_SUCCESS) {
					gernateText(con_SSID,
							getString(R.string.connect_ing));
					isRefresh = false;
					mIsSetting = false;
					Debug_Log.i(TAG, "10s finish() start");
					// Any pending poll is removed first, so only one poll waits; the first poll
					// goes out 2 s after success.
					handler.removeMessages(999);
					handler.sendEmptyMessageDelayed(999, 2000);
				} else {
					gernateText(con_SSID, getString(R.string.connect_no));
				}

				break;

			// current Wi-Fi info of the device
			case 839:
				// Payload layout: SSID in bytes 0 to 31, then mode, enctype, signal and status at
				// bytes 96 to 99, so at least 100 bytes are needed. A non-zero status shows the
				// connected label. gernateText also stores the SSID in currentWifi for
				// preselection.
				if (data == null || data.length < 100) {
					break;
				}
				String ssid = Packet.byteArrayToString(data, 0, 32);
				int mode = Packet.byteToInt(data, 96);
				int enctype = Packet.byteToInt(data, 97);
				int signal = Packet.byteToInt(data, 98);
				int status = Packet.byteToInt(data, 99);
				Log.i("LDF", " ssid = " + ssid + " mode = " + mode + " enctype= "+ enctype + " signal= "+signal + " status = " + status);
				gernateText(ssid, getString(status != 0?R.string.connect:R.string.connect_no));
				
				break;
				
			// Wi-Fi connection status of the device
			case 805306402:
				if (data == null || data.length < 4) {
					break;
				}
				int resp = Packet.byteArrayToInt_Little(data, 0);
				// The pending poll is dropped first; only status 2 schedules another, so polling
				// repeats every second while 2 keeps coming back. Values -1, 0, 1 and 3 hide the
				// loading layout, and any other value only stops polling.
				handler.removeMessages(999);
				switch (resp) {
				case -1:
					gernateText(con_SSID,
							getString(R.string.connect_error));
					layout_loading.setVisibility(View.GONE);
					break;
				case 0:
					gernateText(con_SSID,
							getString(R.string.connect_dis));
					layout_loading.setVisibility(View.GONE);
					break;
				case 1:
					gernateText(con_SSID,
							getString(R.string.connect));
					layout_loading.setVisibility(View.GONE);
					break;
				case 2:
					gernateText(con_SSID,
							getString(R.string.connect_ing));
					handler.sendEmptyMessageDelayed(999, 1000);
					break;
				case 3:
					gernateText(con_SSID, getString(R.string.connect_pwd));
					layout_loading.setVisibility(View.GONE);
					break;
				}

				break;

			// poll the Wi-Fi connection status
			case 999:
				// Code 999 never comes from the camera; it is posted by this handler to itself.
				mCamera.commandGetWifiStatusReq();
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener clickWifiCon = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Cleared on every connect tap, before validation; ok(String) clears it too.
			DeviceInfoFragment.noResetWiFi = false;
			con_SSID = edtSSID.getText().toString().trim();
			con_SSIDPW = edtPW.getText().toString().trim();
			// An empty SSID only shows a dialog. An empty password asks for confirmation with this
			// activity as listener: its ok() does nothing and cancel() sends the request with the
			// empty password.
			if (con_SSID.length() == 0) {
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(
						SetWiFiActivity.this,
						SetWiFiActivity.this.getText(R.string.txt_select_Wifi)
								.toString(), SetWiFiActivity.this.getText(
								R.string.ok).toString());
				dlg.setCanceledOnTouchOutside(true);
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			} else if (con_SSIDPW.length() == 0) {
				Custom_OkCancle_Dialog
						.SetDialogListener(SetWiFiActivity.this);
				Custom_OkCancle_Dialog dlg = new Custom_OkCancle_Dialog(
						SetWiFiActivity.this,
						SetWiFiActivity.this
								.getText(R.string.txtWifiPasswordInNeed)
								.toString(),
						SetWiFiActivity.this.getText(R.string.btnYes)
								.toString(), SetWiFiActivity.this.getText(
								R.string.btnNo).toString());
				dlg.setCanceledOnTouchOutside(true);
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
			} else {
				// Hides the keyboard so the loading layout is not covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtSSID.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edtPW.getWindowToken(), 0);
				layout_loading.setVisibility(View.VISIBLE);
				mIsSetting = true;
				reMoveDelayRun();
				// Removed before posting, so repeated taps leave one 20 s timeout measured from
				// the last tap.
				handler.removeCallbacks(timeOutRun);
				handler.postDelayed(timeOutRun, 20000);
				
				if(!mCamera.isSessionConnected()){
					Debug_Log.i(TAG, "==== ! mCamera.isSessionConnected() ====");
					mCamera.connect(devUID);
					mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
				}
				
				// With a selection, that entry's mode and enctype go with the SSID typed in the
				// field, even if the text was edited after selecting; without one, mode 1 and
				// enctype 6 are sent. getBytes uses the platform default charset.
				if (choice > -1) {

					AVIOCTRLDEFs.SWifiAp wifi = m_wifiList.get(choice);
					if (mCamera != null) {
						mCamera.commandSetWifiReq(con_SSID.getBytes(),
								con_SSIDPW.getBytes(), wifi.mode, wifi.enctype);
					}
				} else {
					if (mCamera != null) {
						byte mode = 0x01;
						byte entype = 0x06;
						mCamera.commandSetWifiReq(con_SSID.getBytes(),
								con_SSIDPW.getBytes(), mode, entype);
					}
				}
			}
		}
	};

	private View.OnClickListener clickSeePwd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The icon's selected state mirrors isSeePW; the cursor is then placed at the end of
			// any text.
			isSeePW = !isSeePW;
			if (isSeePW) {
				edtPW.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				btnSeePW.setSelected(true);
			} else {
				edtPW.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				btnSeePW.setSelected(false);
			}
			String pwdtext=edtPW.getText().toString();
			if(!TextUtils.isEmpty(pwdtext)){
				edtPW.setSelection(pwdtext.length());
			}
		}
	};

	private View.OnClickListener clickrefreshWifi = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCamera != null) {
				if (!mCamera.isSessionConnected()) {
					Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
					mCamera.connect(devUID);
					mCamera.start(Camera.DEFAULT_AV_CHANNEL, view_acc, view_pwd);
				}
				mCamera.commandListWifiApReq();
				Debug_Log
						.i(TAG, "==== clickrefreshWifi IOTYPE_USER_IPCAM_LISTWIFIAP_REQ send =====");
				isRefresh = true;
				btn_refreshWifi.setEnabled(false);
				layout_loading.setVisibility(View.VISIBLE);
				mIsSetting = true;
				reMoveDelayRun();
				// delayRun is removed before posting, so only one 20 s failure dialog can be
				// pending.
				handler.postDelayed(delayRun, 20000);
			}
		}
	};

	/**
	 * Rows read the static m_wifiList, so notifyDataSetChanged shows its current contents.
	 */
	public class NicnameAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NicnameAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return m_wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		public class ViewHolder {
			public TextView Nickname;
			public ImageView imgRight;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			AVIOCTRLDEFs.SWifiAp item = (AVIOCTRLDEFs.SWifiAp) getItem(position);
			// A recycled row reuses its ViewHolder from the tag instead of looking its views up
			// again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_wifi_list, null);
				holder = new ViewHolder();
				holder.Nickname = (TextView) convertView
						.findViewById(R.id.txtName);
				holder.imgRight = (ImageView) convertView
						.findViewById(R.id.imgRight);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.Nickname.setTextColor(SetWiFiActivity.this.getResources().getColor(android.R.color.black));
			if (holder == null || item == null)
				return convertView;

			String name = getString(item.ssid);

			// A row is drawn in the highlight colour when its entry's index equals its position;
			// UIListView and the item click set index to the row's position, and -1 clears it.
			holder.Nickname.setTextColor(SetWiFiActivity.this.getResources().getColor(item.index==position?R.color.color_1d82fe:android.R.color.black));
			holder.Nickname.setText(name);
			// Signal values 1 to 5 select the matching icon; other values set no icon here.
			switch (item.signal) {
				case 0x05:
					holder.imgRight.setImageResource(R.drawable.wifi_5);
					break;
				case 0x04:
					holder.imgRight.setImageResource(R.drawable.wifi_4);
					break;
				case 0x03:
					holder.imgRight.setImageResource(R.drawable.wifi_3);
					break;
				case 0x02:
					holder.imgRight.setImageResource(R.drawable.wifi_2);
					break;
				case 0x01:
					holder.imgRight.setImageResource(R.drawable.wifi_1);
					break;
			}

			return convertView;
		}
	}

	NicnameAdapter adapter;

	@Override
	public void ok() {
	}

	/**
	 * Repeats the connect tap's send without the session check, and posts delayRun rather than
	 * timeOutRun for its 20 s wait.
	 */
	@Override
	public void cancel() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtSSID.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(edtPW.getWindowToken(), 0);
		layout_loading.setVisibility(View.VISIBLE);
		mIsSetting = true;
		reMoveDelayRun();
		handler.postDelayed(delayRun, 20000);
		if (choice > -1) {
			AVIOCTRLDEFs.SWifiAp wifi = m_wifiList.get(choice);
			if (mCamera != null) {
				mCamera.commandSetWifiReq(con_SSID.getBytes(),
						con_SSIDPW.getBytes(), wifi.mode, wifi.enctype);
			}
		} else {
			if (mCamera != null) {
				byte mode = 0x01;
				byte entype = 0x06;
				mCamera.commandSetWifiReq(con_SSID.getBytes(),
						con_SSIDPW.getBytes(), mode, entype);
			}
		}
	}
	
	/**
	 * Decodes bytes up to the first zero with the platform default charset. Example: {'a', 'b', 0,
	 * 'c'} gives "ab".
	 */
	public static String getString(byte[] data){
		int i = 0;
		// without a NUL terminator the whole buffer is the SSID
		int j = data.length;
		for (i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				j = i;
				break;
			}
		}
		
		return new String(data, 0, j);
	}

	/**
	 * Expects choice to be 0 or more, since it indexes m_wifiList and arySSID. It sends the
	 * request, returns the chosen SSID as extra "ssid" with RESULT_OK, and closes the screen.
	 */
	public void ok(String str) {

		AVIOCTRLDEFs.SWifiAp wifi = m_wifiList.get(choice);
		DeviceInfoFragment.noResetWiFi = false;
		if (mCamera != null) {
			mCamera.commandSetWifiReq(con_SSID.getBytes(),
					con_SSIDPW.getBytes(), wifi.mode, wifi.enctype);
		}

		Intent intent = new Intent();
		intent.putExtra("ssid", arySSID[choice]);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Shows the current_network label, then ssid in blue, then state in dark grey. An empty
	 * ssid leaves both the tip and currentWifi unchanged.
	 */
	public void gernateText(String ssid, String state) {
		if(!TextUtils.isEmpty(ssid)){
			SpannableStringBuilder spn0 = new SpannableStringBuilder(ssid);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					Color.parseColor("#1d82fe"));
			spn0.setSpan(colorSpan, 0, ssid.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	
			SpannableStringBuilder spn1 = new SpannableStringBuilder(state);
			ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(
					Color.parseColor("#343434"));
			spn1.setSpan(colorSpan1, 0, spn1.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// The label is inserted before the SSID span and the state is appended after it.
			tv_top_tip.setText(spn0.insert(0, getString(R.string.current_network)).append(spn1));
			currentWifi = ssid;
		}
	}

	/**
	 * Selected state follows isSeePW; set by clickSeePwd.
	 */
	private ImageView btnSeePW;

	@Override
	protected void onDestroy() {
		mIsSetting = false;
		reMoveDelayRun();
		// Clears every pending runnable and message, including 999 polls and both timeouts, so
		// none touches views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		if (mCamera != null) {
			Debug_Log.d(TAG, " ==== onDestroy ====");
			mCamera.unregisterIOTCListener(this);
			// A camera this screen made itself, not one of the shared list, is disconnected too.
			if (!InitCamActivity.CameraList.contains(mCamera)) {
				mCamera.disconnect();
			}
		}
		super.onDestroy();
	}

	/**
	 * An overload taking a primitive boolean; the listener callback overridden above takes
	 * Boolean.
	 */
	public void retStartListen(Camera camera, int avChannel, boolean enable) {
	}
}
