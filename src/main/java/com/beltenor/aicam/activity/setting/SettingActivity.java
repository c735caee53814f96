/*
 * Shows the settings screen for one camera, picked by the UID and UUID passed in through
 * startActivity, and drives the device over its IOTC session. onCreate finds the matching camera
 * and device record in shared lists, registers this activity as the camera's listener, sends the
 * first state requests and passes the same identity to every sub-setting item. Device replies
 * arrive through receiveIOCtrlData, which turns them into messages for the handler, where one
 * switch on the message type updates the view. The push and PIR toggles change at once, send a set
 * request and arm a 20-second timeout that the matching reply cancels or that rolls the toggle
 * back. Session and channel callbacks either start the channel or show the refresh control, which
 * reconnects.
 */
package com.beltenor.aicam.activity.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.SettingItemT1;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

public class SettingActivity extends Activity implements IRegisterIOTCListener {

	/**
	 * Full-screen progress view, shown while a request is pending and hidden by replies, timeouts
	 * or connection callbacks.
	 */
	private View layout_loading;
	/**
	 * Shown only after a failed session or channel result; tapping it reconnects the camera.
	 */
	private View refreshV;
	private SettingItemT1 wifiItem;
	private SettingItemT1 systemInfoItem;
	private SettingItemT1 dateTimeItem;
	private SettingItemT1 networkItem;
	private SettingItemT1 displayItem;
	private SettingItemT1 routeItem;
	private SettingItemT1 sdcardItem;
	private SettingItemT1 midSettingItem;
	private SettingItemT1 passwordItem;

	private View r_push;
	private View r_pir;
	

	private View l_reboot;

	private View r_feifu;

	private ImageView push_checkbox;
	private ImageView pir_checkbox;
	

	private MyCamera mCamera = null;
    private DeviceInfo mDevice = null;
	/**
	 * Last push value reported by the device, taken from offset 2 of the push state reply.
	 */
	private int bPushEnable;

	/**
	 * Message codes for the two toggle timeouts; they share the handler with device reply types,
	 * so they must not equal any reply type handled there.
	 */
	private final int UI_TIMEOUT_PUSH = 338;
	private final int UI_TIMEOUT_PIR = 339;
	
	private String devUUID;
	private String devUID;
	private int channel;
	private String account;
	private String password;
	private int posNum;
	/**
	 * Toggle state the user asked for in the last tap, used by the set reply to confirm it and by
	 * the timeout to undo it.
	 */
	private boolean flg_push = false;
	private boolean flg_pir = false;
	

	@Nullable
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * Packs the camera identity and login into extras; onCreate reads them back with the same
	 * keys, defaulting channel and posNum to 0.
	 */
	public static void startActivity(Context context, String uuid, String uid, int channel, String account,
			String password, int posNum) {
		Intent mInten = new Intent(context, SettingActivity.class);
        mInten.putExtra("uuid", uuid);
        mInten.putExtra("uid", uid);
        mInten.putExtra("channel", channel);
        mInten.putExtra("account", account);
        mInten.putExtra("password", password);
        mInten.putExtra("posNum", posNum);
		context.startActivity(mInten);
	}

	@Override
	protected void onDestroy() {
		Log.d("lzc", "======onCreate======");
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		// Drops pending timeouts and queued replies so none of them touch views after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.base_navigationbar);
		// The title and back button belong to the custom action bar view, which findViewById
		// reaches through the window even before setContentView.
		TextView bar_title = (TextView) findViewById(R.id.navigationbar_title);
		bar_title.setText(getResources().getString(R.string.config));
		ImageView base_left_button = (ImageView) findViewById(R.id.iv_bar_left);
		base_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		base_left_button.setVisibility(View.VISIBLE);
		setContentView(R.layout.setting_fragment);
		Log.d("lzc", "======onCreate======");
		layout_loading = findViewById(R.id.layout_loading);
		refreshV = findViewById(R.id.refreshV);
		wifiItem = (SettingItemT1) findViewById(R.id.l_wifi);
		networkItem = (SettingItemT1) findViewById(R.id.l_network);
		displayItem = (SettingItemT1) findViewById(R.id.l_display);
		routeItem = (SettingItemT1) findViewById(R.id.l_luxian);

		sdcardItem = (SettingItemT1) findViewById(R.id.l_sdcard);
		midSettingItem = (SettingItemT1) findViewById(R.id.l_mid_setting);
		passwordItem = (SettingItemT1) findViewById(R.id.l_pwd);
		systemInfoItem = (SettingItemT1) findViewById(R.id.l_systeminfo);
		dateTimeItem = (SettingItemT1) findViewById(R.id.l_datetime);

		r_push = findViewById(R.id.r_push);
		r_pir = findViewById(R.id.r_pir);
		// Hidden until the device info reply reports PIR support.
		r_pir.setVisibility(View.GONE);
		r_feifu = findViewById(R.id.r_feifu);
		l_reboot = findViewById(R.id.l_reboot);

		push_checkbox = (ImageView) r_push.findViewById(R.id.iv_checkbox);
		pir_checkbox = (ImageView) r_pir.findViewById(R.id.iv_checkbox);
		r_push.setOnClickListener(onClickListener);
		r_pir.setOnClickListener(onClickListener);
		r_feifu.setOnClickListener(onClickListener);
		l_reboot.setOnClickListener(onClickListener);
		refreshV.setOnClickListener(onClickListener);

        if (getIntent() != null) {
            devUUID = getIntent().getStringExtra("uuid");
            devUID  = getIntent().getStringExtra("uid");
            channel = getIntent().getIntExtra("channel",0);
            account = getIntent().getStringExtra("account");
            password = getIntent().getStringExtra("password");
            posNum = getIntent().getIntExtra("posNum",0);
            // Each sub-setting item gets the same identity and login so it can open its own screen
            // for this camera.
            wifiItem.setData(devUUID,devUID,channel, account, password, posNum);
            networkItem.setData(devUUID, devUID, channel, account, password, posNum);
            displayItem.setData(devUUID, devUID, channel, account, password, posNum);
            routeItem.setData(devUUID, devUID, channel, account, password, posNum);
            sdcardItem.setData(devUUID, devUID, channel, account, password, posNum);
            midSettingItem.setData(devUUID, devUID, channel, account, password, posNum);
            passwordItem.setData(devUUID, devUID, channel, account, password, posNum);
            systemInfoItem.setData(devUUID, devUID, channel, account, password, posNum);
            dateTimeItem.setData(devUUID, devUID, channel, account, password, posNum);
        }


        // Takes the first camera whose UID and UUID both match, ignoring case; if none matches,
        // mCamera stays null and no requests are sent.
        for (MyCamera camera : InitCamActivity.CameraList) {
            if (camera == null) continue;

            if (camera.getUID().equalsIgnoreCase(devUID) && camera.getUUID().equalsIgnoreCase(devUUID)) {
                mCamera = camera;
                mCamera.registerIOTCListener(this);
                // Clears commands still queued on this channel before sending this screen's
                // requests.
                mCamera.removeAllCmd(channel);
                // Reuses a live session; otherwise resets and reconnects, and receiveSessionInfo
                // then starts the channel.
                if (!mCamera.isSessionConnected()){
                    mCamera.disconnect();
                    mCamera.connect(devUID);
                }
                break;
            }
        }

        // The device record supplies the view account and password used when the channel is
        // started and the UID used by refresh.
        for (DeviceInfo dev : DeviceInfoFragment.DeviceList) {
            if (dev == null) continue;
            if (dev.getDev_uid().equalsIgnoreCase(devUID) && dev.UUID.equalsIgnoreCase(devUUID)) {
                mDevice = dev;
                break;
            }
        }

		// Four requests go out together, but any one of the PIR, push state or device info replies
		// hides the loading view, so it can close before the others arrive.
		if (mCamera != null) {
			mCamera.SMsgAVIoctrlGetDevInfoReq();
			mCamera.commandSMsgAVIoctrlGetSystemReq();
			mCamera.commandSMsgAVIoctrlGetPirReq();
			mCamera.commandGetDeviceInfo();
			layout_loading.setVisibility(View.VISIBLE);
		}

		ImageView iv_icon = (ImageView) r_push.findViewById(R.id.iv_icon);
		TextView tv_title = (TextView) r_push.findViewById(R.id.tv_title);
		TextView tv_dec = (TextView) r_push.findViewById(R.id.tv_dec);
		iv_icon.setImageResource(R.drawable.remote_push_toggle);
		tv_title.setText(getResources().getString(R.string.push));
		tv_dec.setText(getResources().getString(R.string.sending_push_msg));

		ImageView iv_icon2 = (ImageView) r_pir.findViewById(R.id.iv_icon);
		TextView tv_title2 = (TextView) r_pir.findViewById(R.id.tv_title);
		TextView tv_dec2 = (TextView) r_pir.findViewById(R.id.tv_dec);
		iv_icon2.setImageResource(R.drawable.pir);
		tv_title2.setText("PIR");
		tv_dec2.setText(getResources().getString(R.string.enable_pir));

		ImageView iv_default = (ImageView) r_feifu.findViewById(R.id.item_img);
		TextView tv_name = (TextView) r_feifu.findViewById(R.id.item_name);
		iv_default.setImageResource(R.drawable.remote_restore_icon);
		tv_name.setText(getResources().getString(R.string.restore_factory_setting));
		r_feifu.findViewById(R.id.img_more).setVisibility(View.INVISIBLE);

		ImageView reboot_icon = (ImageView) l_reboot.findViewById(R.id.item_img);
		TextView reboot_name = (TextView) l_reboot.findViewById(R.id.item_name);
		reboot_icon.setImageResource(R.drawable.remote_reboot_icon);
		reboot_name.setText(getResources().getString(R.string.reboot_tx));
		l_reboot.findViewById(R.id.img_more).setVisibility(View.INVISIBLE);

	}

	/**
	 * Removing the pending message first means a second tap restarts the 20-second window instead
	 * of adding a second timeout.
	 */
	private void UIonclick(int what) {
		layout_loading.setVisibility(View.VISIBLE);
		handler.removeMessages(what);
		handler.sendEmptyMessageDelayed(what, 20000);

	}

	/**
	 * Runs when no set reply came within 20 seconds: the toggle goes to the opposite of the
	 * requested state, so a tap that asked for on (true) leaves it off. The dialog callbacks do
	 * nothing.
	 */
	private void UIhandler(boolean isSelected, ImageView checkbox) {
		if (checkbox != null)
			checkbox.setSelected(!isSelected);
		layout_loading.setVisibility(View.GONE);
		AndroidUtils.DigSetError(SettingActivity.this, getText(R.string.txtTimeout).toString(),
				new AndroidUtils.CallBackCDiglog() {
					@Override
					public void resultOk() {

					}

					@Override
					public void resultCancel() {

					}

				});
	}

	/**
	 * Called first by each set reply so its timeout cannot later undo a confirmed change.
	 */
	private void UIremove(int what) {
		handler.removeMessages(what);
		layout_loading.setVisibility(View.GONE);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.refreshV:
				// Reconnects from scratch; receiveSessionInfo and receiveChannelInfo then decide
				// whether the loading view closes or the refresh control returns.
				refreshV.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				if (mCamera != null) {
					mCamera.disconnect();
					mCamera.registerIOTCListener(SettingActivity.this);
					mCamera.connect(mDevice.getDev_uid());
				}
				break;
			case R.id.r_push:
				// The checkbox flips before the device answers; the value sent is 1 to enable and
				// 0 to disable.
				if (push_checkbox.isSelected()) {
					push_checkbox.setSelected(false);
					if (mCamera != null) {
						mCamera.commandSMsgAVIoctrlSetSystemReq(0);
					}
				} else {
					push_checkbox.setSelected(true);
					if (mCamera != null) {
						mCamera.commandSMsgAVIoctrlSetSystemReq(1);
					}
				}
				flg_push = push_checkbox.isSelected();
				// The timeout is armed even when mCamera is null, so the toggle is rolled back
				// after 20 seconds in that case.
				UIonclick(UI_TIMEOUT_PUSH);
				break;
			case R.id.r_pir:
				if (pir_checkbox.isSelected()) {
					pir_checkbox.setSelected(false);
					if (mCamera != null) {
						mCamera.commandSMsgAVIoctrlSetPirReq(0);
					}
				} else {
					pir_checkbox.setSelected(true);
					if (mCamera != null) {
						mCamera.commandSMsgAVIoctrlSetPirReq(1);
					}
				}
				flg_pir= pir_checkbox.isSelected();
				UIonclick(UI_TIMEOUT_PIR);
				
				break;
			case R.id.r_feifu:
				// The restore command goes out only after the user confirms; its reply, handled
				// below, closes the screen on success.
				AndroidUtils.DigCancelApp(SettingActivity.this,
						getResources().getString(R.string.tips), getResources().getString(R.string.restore),
						new AndroidUtils.CallBackCDiglog() {
							@Override
							public void resultOk() {
								if (mCamera != null) {
									mCamera.commandSMsgAVIoctrlDefaultReq();
								}
							}

							@Override
							public void resultCancel() {
							}
						});
				break;
			case R.id.l_reboot:

				// Same confirmation flow for reboot; a zero result in the reboot reply finishes
				// the activity.
				AndroidUtils.DigCancelApp(SettingActivity.this,
						getResources().getString(R.string.tips), getResources().getString(R.string.reboot),
						new AndroidUtils.CallBackCDiglog() {
							@Override
							public void resultOk() {
								if (mCamera != null) {
									mCamera.commandSMsgAVIoctrlRebootReq();
								}
							}

							@Override
							public void resultCancel() {
							}
						});
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Timeout messages carry no bundle, so here data is null and avChannel is 0; only the
			// device reply cases read data.
			Bundle bundle = msg.getData();
			int avChannel = bundle.getInt("avChannel");
			byte[] data = bundle.getByteArray("data");

			switch (msg.what) {
			// push setting timed out
			case UI_TIMEOUT_PUSH:
				UIhandler(flg_push, push_checkbox);
				break;
			// PIR setting timed out
			case UI_TIMEOUT_PIR:
				UIhandler(flg_pir, pir_checkbox);
				break;
			// device info: wifi and PIR support flags
			case 805306383:
				// The four 32-byte fields at offsets 0 to 127 are read and discarded; only the
				// values after them are used.
				Packet.byteArrayToString(data, 0, 32);
				Packet.byteArrayToString(data, 32, 32);
				Packet.byteArrayToString(data, 64, 32);
				Packet.byteArrayToString(data, 96, 32);

				int skip = 128;
				Packet.byteToInt(data, skip);
				// pir is showing
				int pir = Packet.byteToInt(data, skip + 1);
				Packet.byteToInt(data, skip + 2);
				Packet.byteToInt(data, skip + 3);
				Packet.byteToInt(data, skip + 4);
				Packet.byteToInt(data, skip + 5);
				Packet.byteToInt(data, skip + 6);
				int wifiIsShow = Packet.byteToInt(data, skip + 7);
				wifiItem.setVisibility(wifiIsShow == 0 ? View.GONE : View.VISIBLE);

				r_pir.setVisibility(pir == 0 ? View.GONE : View.VISIBLE);
				break;
			// IOTYPE_USER_IPCAM_CTRL_REBOOT_RESP
			case 805306391:
				// The result is a little-endian int at offset 0; zero counts as success and closes
				// the screen, any other value shows the failure toast.
				int rebootResult = Packet.byteArrayToInt_Little(data, 0);
				Log.i("temp", " IOTYPE_USER_IPCAM_CTRL_REBOOT_RESP " + data.length + "  data " + new String(data));
				if (rebootResult == 0) {
					finish();
				} else
			        AndroidUtils.showToast(SettingActivity.this, getResources().getString(R.string.reboot_fail_tx));
				Log.d("temp", "IOTYPE_USER_IPCAM_CTRL_REBOOT_RESP>>>>>result:" + rebootResult);
				break;

			// IOTYPE_USER_IPCAM_CTRL_DEFAULT_RESP
			case 805306393:
				int defaultResult = Packet.byteArrayToInt_Little(data, 0);
				if (defaultResult == 0) {
					finish();
				} else {
                    AndroidUtils.showToast(SettingActivity.this, getResources().getString(R.string.restore_factory_fail));
                }
				Log.d("temp", "IOTYPE_USER_IPCAM_CTRL_DEFAULT_RESP>>>>>result:" + defaultResult);
				break;
			// IOTYPE_USER_IPCAM_GET_PIR_RESP
			case 805306385:
				// Any nonzero value at offset 0 marks PIR as enabled.
				int pirEnable = Packet.byteToInt(data,0);
				if (pirEnable == 0) {
					pir_checkbox.setSelected(false);
				} else {
					pir_checkbox.setSelected(true);
				}
				Log.d("temp", "IOTYPE_USER_IPCAM_GET_PIR_RESP"+pirEnable);
				layout_loading.setVisibility(View.GONE);
				
				break;
			// IOTYPE_USER_IPCAM_SET_PIR_RESP
			case 805306387:
				UIremove(UI_TIMEOUT_PIR);
				int result_pir = Packet.byteArrayToInt_Little(data, 0);
				// Zero confirms the requested state; otherwise the toggle goes back to the
				// opposite of flg_pir and a toast is shown.
				if (result_pir == 0) {
					pir_checkbox.setSelected(flg_pir);
				} else {
					pir_checkbox.setSelected(!flg_pir);
					AndroidUtils.showToast(SettingActivity.this, getResources().getString( R.string.failed_setting));
				}
				Log.d("temp", "IOTYPE_USER_IPCAM_SET_PIR_RESP"+result_pir);
				
				break;
			// push state response
			case 805306395:
				// The push flag sits at offset 2 of the reply, unlike the PIR flag at offset 0.
				bPushEnable = Packet.byteToInt(data,2);
				if (bPushEnable == 0) {
					push_checkbox.setSelected(false);
				} else {
					push_checkbox.setSelected(true);
				}
				layout_loading.setVisibility(View.GONE);
				break;
			// push setting response
			case 805306397:
				UIremove(UI_TIMEOUT_PUSH);
				// Handled like the PIR set reply: zero keeps the requested state, any other result
				// reverts the toggle and shows a toast.
				int result_push = Packet.byteArrayToInt_Little(data, 0);
				Log.d("lzc", "设置推送消息RSP:" + result_push);
				if (result_push == 0) {
					push_checkbox.setSelected(flg_push);
				} else {
					AndroidUtils.showToast(SettingActivity.this, getResources().getString(R.string.failed_setting));
					push_checkbox.setSelected(!flg_push);
				}
				break;
			// model, vendor, firmware version and storage sizes
			case 817:
				// Layout used here: model in bytes 0 to 15, vendor in 16 to 31, version int at 32,
				// total size at 40 and free size at 44, all ints little-endian; bytes 36 to 39 are
				// not read.
				byte[] bytModel = new byte[16];
				byte[] bytVender = new byte[16];
				System.arraycopy(data, 0, bytModel, 0, 16);
				System.arraycopy(data, 16, bytVender, 0, 16);
				
				// Results go into static fields of AVIOCTRLDEFs rather than views, so other code
				// reading those fields sees the last reply received.
				AVIOCTRLDEFs.model = getString(bytModel);
				String vender = getString(bytVender);
				int version = Packet.byteArrayToInt_Little(data, 32);
				int free = Packet.byteArrayToInt_Little(data, 44);
				int TotalSize = Packet.byteArrayToInt_Little(data, 40);
				AVIOCTRLDEFs.ipcVersion =getVersion(version);
				AVIOCTRLDEFs.comp = vender;
				AVIOCTRLDEFs.total = TotalSize + "";
				AVIOCTRLDEFs.free = free+"";
				layout_loading.setVisibility(View.GONE);
				break;

			default:
				break;

			}
		}
	};

	@Override
	public void receiveChannelInfo(final Camera camera, final int avChannel, final int resultCode) {
        // Posted to the handler so view changes run on its looper; replies for any other camera
        // are ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SettingActivity.this.mCamera != camera) return;
                if (resultCode == 1) return;
                // Only result 2 with a connected session counts as success; any other value except
                // 1 shows the refresh control.
                if (resultCode != 2 || !camera.isSessionConnected()) {
                    layout_loading.setVisibility(View.GONE);
                    refreshV.setVisibility(View.VISIBLE);
                } else {
                    layout_loading.setVisibility(View.GONE);
                }

            }
        });
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp,boolean isKeyFrame) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frmNo,
			byte[] frmInfo, boolean isKeyFrame, int codecId) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, final int avChannel, final int avIOCtrlMsgType, final byte[] data) {
		// Replies from other cameras are dropped; the type becomes msg.what so the handler's
		// switch can dispatch on it, and the payload travels in the bundle.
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
	public void receiveSessionInfo(final Camera camera, final int resultCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            	if (SettingActivity.this.mCamera != camera) return;
                if (resultCode == 1) return;
                // A connected session starts channel 0 with the device's view login; the channel
                // result then comes back through receiveChannelInfo.
                if (resultCode == 2 && camera.isSessionConnected()) {
                    camera.start(0,
                            mDevice.getView_acc(),
                            mDevice.getView_pwd());
                } else {
                    layout_loading.setVisibility(View.GONE);
                    refreshV.setVisibility(View.VISIBLE);
                }
            }
        });
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {
	}

	public void retStartListen(Camera camera, int avChannel, boolean isListening) {
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean isListening) {
		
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

	/**
	 * Reads bytes up to the first zero, one char per byte, so {'A','B',0,'C'} gives "AB" and an
	 * array with no zero is read to its end.
	 */
	private static String getString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();
		for (int j = 0; j < data.length; j++) {
			if (data[j] == 0)
				break;
			sBuilder.append((char) data[j]);
		}
		return sBuilder.toString();
	}

	private String getVersion(int version) {
		byte[] bytVer = new byte[4];
		StringBuffer sb = new StringBuffer();
		bytVer[3] = (byte) (version);
		bytVer[2] = (byte) (version >>> (8));
		bytVer[1] = (byte) (version >>> (16));
		bytVer[0] = (byte) (version >>> (24));
		// Masking with 0xFF keeps each part in 0 to 255; a byte of 0xC8 prints as 200 instead of
		// -56.
		sb.append(bytVer[0] & 0xFF);
		sb.append('.');
		sb.append(bytVer[1] & 0xFF);
		sb.append('.');
		sb.append(bytVer[2] & 0xFF);
		sb.append('.');
		sb.append(bytVer[3] & 0xFF);
		
		return sb.toString();
	}
}
