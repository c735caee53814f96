/*
 * Shows a camera's push-notification switch and changes it. onCreate finds the camera and device
 * that match the uuid and uid extras, shows the nickname and asks the camera for its current
 * state. A status reply of type 805306395 sets the switch. A tap flips the switch at once, sends a
 * set request with 1 or 0, stores the requested state in flg_push, shows the loading overlay and
 * arms a 20-second timeout on handler. A set reply of type 805306397 cancels the timeout and then
 * keeps or reverts the switch according to its result. If the timeout fires first, the switch is
 * reverted and an error dialog is shown. Replies are posted to handler so that all view changes
 * run on the main thread.
 */
package com.beltenor.aicam.activity.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

public class PushActivity extends Activity implements IRegisterIOTCListener {

	private int vid, channel;
	private String uuid;
	private String uid;
	private TextView deviceNickname;
	private ImageButton detail_checkbox1;

	private View layout_loading;

	private TextView device_info_text;
	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;

	public static void startActivity(Activity act, String uuid, String uid) {
		Intent mInten = new Intent(act, PushActivity.class);
		mInten.putExtra("uuid", uuid);
		mInten.putExtra("uid", uid);
		act.startActivity(mInten);
	}

	Boolean isChanged = false;

	/**
	 * Read with Packet.byteToInt at offset 2 of the status reply.
	 */
	private int bPushEnable;//推送消息命令返回消息的状态

	/**
	 * This holds the switch state last requested by the user. A status reply shows the camera's
	 * state: bPushEnable 0 turns the switch off and any other value turns it on.
	 */
	private boolean flg_push = false;//记录当前检查状态

	/**
	 * The message code of the pending timeout; UIonclick arms it, and UIremove or onDestroy
	 * removes it.
	 */
	private final int UI_TIMEOUT_PUSH = 0x152;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.base_navigationbar);
		TextView bar_title = (TextView) findViewById(R.id.navigationbar_title);
		bar_title.setText(getResources().getString(R.string.push_tx));
		ImageView base_left_button = (ImageView) findViewById(R.id.iv_bar_left);
		base_left_button.setVisibility(View.VISIBLE);
		Button navigationbar_right = (Button) findViewById(R.id.navigationbar_right);
		navigationbar_right.setVisibility(View.GONE);
		navigationbar_right.setBackgroundResource(R.drawable.btn_save_n);
		setContentView(R.layout.push_ipc);

		deviceNickname = (TextView) findViewById(R.id.detail_dec1);
		detail_checkbox1 = (ImageButton) findViewById(R.id.detail_checkbox1);
		layout_loading = findViewById(R.id.layout_loading);

		if (getIntent() != null) {
			uuid = getIntent().getStringExtra("uuid");
			uid = getIntent().getStringExtra("uid");
			// startActivity puts no "channel" extra, so when launched that way channel is 0.
			channel = getIntent().getIntExtra("channel", 0);
			for (MyCamera camera : InitCamActivity.CameraList) {
				if (camera != null && camera.getUID().equalsIgnoreCase(uid)
						&& camera.getUUID().equalsIgnoreCase(uuid)) {
					mCamera = camera;
					mCamera.registerIOTCListener(this);
					break;
				}
			}
			for (DeviceInfo dev : DeviceInfoFragment.DeviceList) {
				if (dev != null && dev.getDev_uid().equalsIgnoreCase(uid)
						&& dev.UUID.equalsIgnoreCase(uuid)) {
					mDevice = dev;
					break;
				}
			}
			if (mDevice != null)
				deviceNickname.setText(mDevice.getDev_nickname());

			if (mCamera != null) {
				// The status request is sent only when a camera matched; otherwise the switch
				// keeps its initial unselected state.
				mCamera.commandSMsgAVIoctrlGetSystemReq();
			}

		}


		base_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushActivity.this.finish();
			}
		});

		detail_checkbox1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch flips before the camera answers. If mCamera is null no request is
				// sent, but the timeout is still armed, so the switch reverts after 20 seconds.
				if (detail_checkbox1.isSelected()) {
					detail_checkbox1.setSelected(false);
					if (mCamera != null)
						mCamera.commandSMsgAVIoctrlSetSystemReq(0);
				} else {
					detail_checkbox1.setSelected(true);
					if (mCamera != null)
						mCamera.commandSMsgAVIoctrlSetSystemReq(1);
				}
				flg_push = detail_checkbox1.isSelected();
				UIonclick(UI_TIMEOUT_PUSH);
			}
		});


	}

	//设置界面上锁与读条
	private void UIonclick(int id) {
		//加载中的界面
		layout_loading.setVisibility(View.VISIBLE);
		// Removing first means repeated taps restart a single 20-second timeout instead of
		// queueing several.
		handler.removeMessages(id);
		handler.sendEmptyMessageDelayed(id, 20 * 1000);
	}

	//超时：恢复勾选状态并提示
	private void UIhandler(boolean isSelected, ImageView checkbox) {
		// Restores the state opposite to the request: if the user asked for on (isSelected true),
		// the switch goes back to off.
		checkbox.setSelected(!isSelected);
		layout_loading.setVisibility(View.GONE);
		AndroidUtils.DigSetError(this, getText(R.string.txtTimeout).toString(),
				new AndroidUtils.CallBackCDiglog() {
					@Override
					public void resultOk() {

					}

					@Override
					public void resultCancel() {

					}

				});
	}

	private void UIremove(int id) {
		// Cancels the timeout so that it cannot revert the switch after a reply has arrived.
		handler.removeMessages(id);
		layout_loading.setVisibility(View.GONE);//主界面显示
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
				case UI_TIMEOUT_PUSH:
					UIhandler(flg_push, detail_checkbox1);
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp, boolean isKeyFrame) {


	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
											  byte[] buf, int length, int pFormat, byte[] sps_pps,
											  boolean flag, int pTS) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
								 long bitRate, int frameRate, int videoWidth, int videoHeight, int extra) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
								   int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
								  final int avIOCtrlMsgType, final byte[] data) {
		// Every reply type is posted, but only the status reply and the set reply change anything;
		// all others are ignored.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (avIOCtrlMsgType == 805306395) {//获取推送消息状态
					bPushEnable = Packet.byteToInt(data, 2);
					if (bPushEnable == 0) {
						detail_checkbox1.setSelected(false);//推送界面的勾选
					} else {
						detail_checkbox1.setSelected(true);//推送界面的勾选
					}
				} else if (avIOCtrlMsgType == 805306397) {//设置推送消息
					UIremove(UI_TIMEOUT_PUSH);
					// Read as a little-endian int from the first four bytes; 0 means the camera
					// applied the change.
					int result_push = Packet.byteArrayToInt_Little(data, 0);
					Log.d("lzc", "设置推送消息RSP:" + result_push);
					if (result_push == 0) {
						// Success reasserts the requested state. Failure shows a toast and
						// restores the previous state.
						detail_checkbox1.setSelected(flg_push);//推送界面的勾选
					} else {
						AndroidUtils.showToast(PushActivity.this, getText(R.string.failed_setting).toString());
						detail_checkbox1.setSelected(!flg_push);//推送界面的勾选
					}
				}
			}
		});
	}

	@Override
	public void retStartChannel(Camera camera, int sessionChannel, int resultCode) {
	}

	@Override
	public void retStartListen(Camera camera, int sessionChannel, Boolean isListening) {

	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int sessionChannel,
								 int resultCode) {

	}

	@Override
	public void debugIOCtrlData(Camera camera, int sessionChannel,
								int avIOCtrlMsgType, int result, byte[] data) {

	}


	@Override
	protected void onDestroy() {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		// Dropping all callbacks and messages keeps a pending timeout or a queued reply from
		// touching views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * This primitive-boolean overload is separate from the interface's Boolean version above.
	 */
	public void retStartListen(Camera camera, int sessionChannel, boolean isListening) {
	}

}
