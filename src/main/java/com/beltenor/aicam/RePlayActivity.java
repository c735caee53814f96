/*
 * Plays one camera's stream on a hardware monitor view and parses one kind of IO-control reply,
 * for the device at a given list position. onCreate reads the position and then calls
 * initTUTKCamera. That method pairs the camera with its device record, reconnects the camera with
 * this activity as its listener, and attaches the monitor. The session callback then calls start,
 * and the channel callback calls startShow. IO-control replies go through the handler to the main
 * thread, where handleMessage picks the device-info fields out of the payload.
 */
package com.beltenor.aicam;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.dsw.calendar.views.CallBackDate;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

public class RePlayActivity extends Activity implements IRegisterIOTCListener, MediaCodecListener, MonitorClickListener{
	/**
	 * Index into both InitCamActivity.CameraList and DeviceInfoFragment.DeviceList; it stays 0
	 * when the launching intent carries no "position" extra.
	 */
	private int position = 0;
	private View playback_seek_bar_time_layout;
	/**
	 * Launches this screen with the list index that onCreate reads back under the same "position"
	 * key.
	 */
	public static void startActivity(Activity act, int position) {
		Intent intent = new Intent(act, RePlayActivity.class);
		intent.putExtra("position", position);
		act.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_playback_fragment);
		Log.d("audy", "++++++++replay onCreate++++++++++++++");
		if (getIntent() != null) {
			position = getIntent().getIntExtra("position", 0);
		}
		playback_seek_bar_time_layout = findViewById(R.id.playback_seek_bar_time_layout);
		// Tapping the seek-bar time area opens the calendar dialog; the picked date is only
		// logged, and only its year.
		playback_seek_bar_time_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidUtils.DigCalendar(RePlayActivity.this, new CallBackDate() {
					/**
					 *
					 * @param year
					 *            传出的年
					 * @param month
					 *            传出的月
					 * @param day
					 *            传出的天
					 */
					@Override
					public void resultOk(Object year, Object month, Object day) {
						Log.d("temp", "     xx   =" + year);
					}
				});
			}
		});
		// Runs after setContentView, because initTUTKCamera looks up the monitor view in that
		// layout.
		initTUTKCamera();
	}
	
	private String mDevUID;
	private String mDevUUID ;
	private String uidPwd;
	private IMonitor mHardMonitor = null;
	private MyCamera myCamera = null;
	private DeviceInfo mDevice = null;
	/**
	 * The same position picks both the camera and its device record, so it must be a valid index
	 * in both lists. The camera is disconnected first. This activity is then registered as its
	 * listener before connect, so the session result of the new connection reaches
	 * receiveSessionInfo.
	 */
	private void initTUTKCamera(){
		 mHardMonitor = (IMonitor) findViewById(R.id.hardMonitor);
		 myCamera =  InitCamActivity.CameraList.get(position);
		 mDevice = DeviceInfoFragment.DeviceList.get(position);
		 mDevUID = mDevice.getDev_uid();
		 mDevUUID = mDevice.UUID;
		 uidPwd = mDevice.getView_pwd();
		 // This channel is used both to attach the monitor and to filter which channel callback
		 // triggers startShow.
		 mSelectedChannel = mDevice.getCamera_channel();
		 myCamera.disconnect();
		 myCamera.registerIOTCListener(this);
		 myCamera.connect(mDevUID);
		 mHardMonitor.setMediaCodecListener(this);
		 mHardMonitor.SetOnMonitorClickListener(this);
		 mHardMonitor.setMaxZoom(10);
		 mHardMonitor.enableDither(myCamera.mEnableDither);
		 mHardMonitor.attachCamera(myCamera, mSelectedChannel);
	}

	@Override
	protected void onDestroy() {
		// the camera outlives this screen: it keeps no listener or monitor of it
		myCamera.unregisterIOTCListener(this);
		mHardMonitor.deattachCamera();
		super.onDestroy();
	}
	
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp,
			boolean isKeyFrame) {
		Log.d("temp", ">>>>>>>>>>receiveFrameData>>>>>>>>>>>>>>");
	}
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int width, byte[] sps, boolean key,
			int frameNo) {
		Log.d("temp", ">>>>>>>>>>receiveFrameDataForMediaCodec>>>>>>>>>>>>>>");
	}
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		Log.d("temp", ">>>>>>>>>>receiveFrameInfo>>>>>>>>>>>>>>");
	}
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// The start call is posted to the UI thread and runs only if the session is still
		// connected by then, logging in with the device record's view account and password.
		runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(myCamera.isSessionConnected()) {
                    myCamera.start(0, mDevice.getView_acc(), mDevice.getView_pwd());
                }
            }
        });
	}
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Log.d("temp", ">>>>>>>>>>receiveChannelInfo>>>>>>>>>>>>>>" + resultCode);
		// The attached hardware monitor shows the channel once its stream is started.
		if (camera == myCamera && avChannel == mSelectedChannel && resultCode == Camera.CONNECTION_STATE_CONNECTED) {
			// Callbacks for another camera, another channel or any state other than connected are
			// ignored, so display begins only after the start issued in receiveSessionInfo opens
			// the selected channel.
			myCamera.startShow(mSelectedChannel, true, false, false);
		}
	}
	@Override
	public void receiveIOCtrlData(Camera camera ,int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		// Only replies from this activity's camera are forwarded: the channel and payload travel
		// in a Bundle, with the message type as msg.what so that handleMessage can switch on it.
		if(myCamera == camera){
			Log.d("temp", "============receiveIOCtrlData================" + avIOCtrlMsgType);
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
	public void retStartChannel(Camera camera, int avChannel, int resultCode) {
		Log.d("temp", ">>>>>>>>>>retStartChannel>>>>>>>>>>>>>>");
	}

	public void retStartListen(Camera camera, int avChannel, boolean resultCode) {
	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			int dataSize, byte[] data) {
		
	}
	private int mSelectedChannel = 0;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * rather than on the camera's callback thread.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            final int avChannel = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");
            
            switch(msg.what){
            	case 0x0331:
            		// device info: model, vendor, version, total and free size
            		byte[] bytModel = new byte[16];
            		byte[] bytVender = new byte[16];
            		// Payload layout as read here: bytes 0–15 are the model, 16–31 the vendor, and
            		// the little-endian ints at 32, 40 and 44 are the version, total size and free
            		// size. The payload therefore needs at least 32 bytes for these copies and
            		// must also reach past offset 44 for the last read.
            		System.arraycopy(data, 0, bytModel, 0, 16);
            		System.arraycopy(data, 16, bytVender, 0, 16);
                	String xmodel =  getString(bytModel);
                	String xvender =  getString(bytVender);
                	
                	String version = getVersion(Packet.byteArrayToInt_Little(data, 32));
                	int free = Packet.byteArrayToInt_Little(data, 44);
                	int TotalSize = Packet.byteArrayToInt_Little(data, 40);
                	Log.d("temp", "||||||||||||||||||xmodel:"+xmodel +"free:"+free+"  TotalSize:"+TotalSize);
                	break;
                default:
                	break;

            }
        }
    };

	/**
	 * Reads a zero-terminated byte field. It stops at the first 0 byte or at the array end,
	 * casting each byte straight to a char, so a 16-byte field with no zero yields 16 characters.
	 */
	private static String getString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < data.length && data[i] !=0; i++) {
			sBuilder.append((char)data[i]);
		}
		return sBuilder.toString();
	}

	private String getVersion(int version) {
		StringBuffer sb = new StringBuffer();
		byte[] bytVer= new byte[4];
		bytVer[3] = (byte) version;
		bytVer[2] = (byte) (version >>> 8);
		bytVer[1] = (byte) (version >>> 16);
		bytVer[0] = (byte) (version >>> 24);

		sb.append(bytVer[0] & 0xFF);
		sb.append('.');
		sb.append(bytVer[1] & 0xFF);
		sb.append('.');
		sb.append(bytVer[2] & 0xFF);
		sb.append('.');
		sb.append(bytVer[3] & 0xFF);
		return sb.toString();
	}

	@Override
	public void Unavailable() {
		Log.d("temp", "=====Unavailable=====");
	}
	@Override
	public void monitorIsReady() {
		Log.d("temp", "=====monitorIsReady=====");
	}
	@Override
	public void zoomSurface(float scale) {
		Log.d("temp", "=====zoomSurface=====");
	}
	@Override
	public void OnClick() {
		Log.d("temp", "=====OnClick=====");
	}
	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean arg) {
		
	}
	
	
	/**
	 * Hold the last date set through Datelistener.
	 */
	private int year, month, day;
	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		/**
		 * params：设置年、月、日
		 * 
		 * @param view
		 *            DatePicker
		 * @param myyear
		 *            int
		 * @param monthOfYear
		 *            int
		 * @param dayOfMonth
		 *            int
		 */
		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// DatePicker reports monthOfYear zero-based, which is why updateDate adds 1 before
			// logging (January arrives as 0 and is logged as 1).
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			// 更新日期
			updateDate();
		}

		private void updateDate() {
			Log.d("temp",
					"==========当前日期：" + year + "-" + (month + 1) + "-" + day);
		}
	};

}
