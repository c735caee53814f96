/*
 * Shows a control panel for one camera and sends it requests. onCreate takes the uid and uuid
 * extras and finds the matching MyCamera and DeviceInfo in DeviceInfoFragment's static lists, then
 * registers this activity as the camera's IOTC listener. Button taps send camera commands or open
 * the Wi-Fi setup and event settings screens. Replies arrive in receiveIOCtrlData, are passed to a
 * Handler keyed by message type, and are decoded from fixed byte offsets into log lines. The
 * listener registered in onCreate is removed in onDestroy; the other callbacks either log a marker
 * line or do nothing.
 */
package com.tutk.kalay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.SetWiFiActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.kalay.camera.MyCamera;

public class DeviceInfoActivity extends Activity implements IRegisterIOTCListener
{	
	/**
	 * Preferences file "SDcard", opened in onCreate with MODE_MULTI_PROCESS so that each
	 * getSharedPreferences call reloads values another process may have written.
	 */
	private SharedPreferences 	mSDcardEmpty;
	private final int SDCARD_EMPTY = 0;

	/**
	 * Ties the startActivityForResult call in btnListener to the result check in onActivityResult;
	 * both must use this same value.
	 */
	private static final int REQUEST_CODE_EVENT		= 0x0003;
	
	/**
	 * Record whose uid and uuid match the intent extras; stays null if DeviceList has no match.
	 */
	private DeviceInfo mDevice;
	/**
	 * Live camera with the same uid and uuid, registered as listener in onCreate; stays null if
	 * CameraList has no match, which is why most buttons check it.
	 */
	private MyCamera mCamera;
	private TextView  txtDeviceModel;
	private TextView txtDeviceVersion;
	private TextView txtVenderName;
	
	private String mCurVersion = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The theme must provide an action bar, because getActionBar returns null otherwise and
		// the next call would throw.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		
		// Looked up before setContentView; the title view belongs to the action bar custom view
		// set just above, which is already in the window.
		TextView tv = (TextView)findViewById(R.id.bar_text);
		tv.setText(getText(R.string.txtDeviceInfo));
		
		setContentView(R.layout.device_info);
		
		 mSDcardEmpty  = getSharedPreferences("SDcard", Context.MODE_MULTI_PROCESS);
		
		// Both extras must be non-null, since equalsIgnoreCase is called on them below.
		String devUUID = getIntent().getStringExtra("dev_uuid");
		String devUID = getIntent().getStringExtra("dev_uid");
		
		// Matches on both uuid and uid, case-insensitively, and takes the first hit. Registering
		// here means this activity receives every callback from that camera until onDestroy
		// unregisters it.
		for (MyCamera camera : DeviceInfoFragment.CameraList)
		{
			if (devUUID.equalsIgnoreCase(camera.getUUID()) &&
		    	devUID.equalsIgnoreCase(camera.getUID())) 
		    {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
		    }
		}
		
		for (DeviceInfo dev : DeviceInfoFragment.DeviceList)
		{
			if (devUID.equalsIgnoreCase(dev.getDev_uid()) &&
				devUUID.equalsIgnoreCase(dev.UUID))
			{
				mDevice = dev;
				break;
			}
		}
		
		txtDeviceModel = (TextView)findViewById(R.id.txtDeviceModel);		
		txtDeviceVersion = (TextView)findViewById(R.id.txtDeviceVersion); 
		txtVenderName = (TextView)findViewById(R.id.txtVenderName);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Runs only when EventSettingsActivity, started from the btn_md case, returns RESULT_OK; a
		// cancelled screen triggers no refresh.
		if( requestCode == REQUEST_CODE_EVENT && resultCode == Activity.RESULT_OK )
		{
			// A zero delay still queues the refresh on the handler's looper, so it runs after the
			// current result callback finishes.
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	initEventSettings();
			    }
			}, 0);
		}
	}
	
	/**
	 * Asks the camera for its motion detection setting again; the reply comes back asynchronously
	 * through receiveIOCtrlData.
	 */
	private void initEventSettings()
	{
		if( mCamera != null )
		{
			mCamera.commandGetMotionDetect();
		}
	}
	
	/**
	 * Public and taking one View, the signature Android needs for click handlers declared in
	 * layout XML. Each id either sends one camera request, whose reply is logged later by the
	 * handler, or opens another screen.
	 */
	public void btnListener(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_wifi_list:
				if( mCamera != null )
				{
					mCamera.commandListWifiApReq();
				}			
				break;
			// Uses mDevice without a null check, so a device record must have matched in onCreate;
			// mCamera is not needed for this case.
			case R.id.btn_wifi_connect:
				Bundle extras = new Bundle();
				extras.putString("dev_nickname", mDevice.getDev_nickname());
				extras.putString("dev_uid", mDevice.getDev_uid());
				extras.putString("dev_uuid", mDevice.UUID);
				
				Intent mIntent = new Intent(this, SetWiFiActivity.class);
				mIntent.putExtras(extras);
				startActivity(mIntent);
				break;
			case R.id.btn_network:
				if( mCamera != null )
				{
					mCamera.commandSMsgAVIoctrlGetNetStatReq();
				}
				break;
			case R.id.btn_display:
				if( mCamera != null )
				{
					// The channel number comes from the stored device record, not from the camera
					// object.
					mCamera.commandSMsgAVIoctrlGetVideoModeReq(mDevice.getCamera_channel());
				}
				break;
			case R.id.btn_record:
				if( mCamera != null )
				{
					mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 0);
				}
				break;
			case R.id.btn_sdcard:
				if( mCamera != null )
				{
					mCamera.commandSMsgAVIoctrlGetDiskInfoReq();
				}
				break;
			// Started for a result so that onActivityResult can reload motion detection settings
			// when the screen closes with RESULT_OK.
			case R.id.btn_md:
				Intent intent = new Intent(this, EventSettingsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dev_uuid", mDevice.UUID);
				bundle.putString("dev_uid", mDevice.getDev_uid());
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_EVENT);				
				break;
				
				// Sends fixed old and new password strings; the camera's reply is logged by the
				// handler's password-result branch.
				case R.id.btn_pwd:
					
					String oldPasswrod = "OLD_PASSWORD_PLACEHOLDER";
					String newPasswrod = "NEW_PASSWORD_PLACEHOLDER";
					
					if( mCamera != null )
					{
						mCamera.commandSetPasswordWithOld(oldPasswrod, newPasswrod);
					}
					
				  break;
					
			case R.id.btn_systemInfo:
				if( mCamera != null )
				{
					mCamera.SMsgAVIoctrlGetDevInfoReq();
				}
				break;
				
			case R.id.btn_date:
				if( mCamera != null )
				{
					mCamera.commandSMsgAVIoctrlGetSystemReq();
				}
				break;
			case R.id.btn_fhcc:
				if( mCamera != null )
				{
					mCamera.commandSMsgAVIoctrlDefaultReq();
				}
				break;
				
			case R.id.btn_reboot:
				if( mCamera != null )
				{
					mCamera.commandSMsgAVIoctrlRebootReq();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		
		if (mCamera != null) 
		{
			// Unregistering before super.onDestroy stops the camera from calling back into a
			// destroyed activity and from keeping a reference to it.
			mCamera.unregisterIOTCListener(this);
		}
		
		super.onDestroy();
	}
	
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe) 
	{
		Log.d("temp","==================receiveFrameData=======");
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, 
			                                  int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
		Log.d("temp","==================receiveFrameDataForMediaCodec=======");
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			                     int frameRate, int onlineNm,
			                     int frameCount, int incompleteFrameCount) 
			                     {
		Log.d("temp","==================receiveFrameInfo=======");
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Log.d("temp","==================receiveSessionInfo=======");
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Log.d("temp","==================receiveChannelInfo=======");
	}
	
	/**
	 * Copies len bytes from pos and cuts them at the first zero byte; pos plus len must not exceed
	 * data.length, or System.arraycopy throws.
	 */
	String getMyString(byte[] data, int pos, int len){
		byte[] tmp = new byte[len];
		System.arraycopy(data, pos, tmp, 0, len);
		return getString(tmp);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Logs every reply, including those from other cameras, before the identity check below
		// filters them.
		Log.d("temp","========receiveIOCtrlData==========收到"+avIOCtrlMsgType+"\n" +" data:"+new String(data));
		// A reference comparison, so only replies from the exact instance found in onCreate reach
		// the handler.
		if (mCamera == camera ) 
    	{
    		Bundle bundle = new Bundle();
    		bundle.putInt("avChannel", avChannel);
    		bundle.putByteArray("data", data);
    		
        // The message type becomes msg.what, which handleMessage switches on; the channel and
        // payload travel in the Bundle.
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
    	}
		
	}
	/**
	 * Returns null for null input; otherwise decodes with the platform default charset and does
	 * not stop at zero bytes, unlike getString.
	 */
	public static String byteArrayToStr(byte[] byteArray){
		
		if (byteArray == null){
			return null;
		}
		
		return new String(byteArray);
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) 
	{
		
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean listening)
	{
		
	}

	/**
	 * Takes a primitive boolean, so it is an overload beside the Boolean callback above and is not
	 * the interface method.
	 */
	public void retStartListen(Camera camera, int avChannel, boolean listening) {
		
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
	
	// Parses and logs the IOCTRL responses forwarded by receiveIOCtrlData
	private Handler handler = new Handler() 
	{
		// The Handler is built in a field initializer with no Looper argument, so it binds to the
		// thread constructing the activity, and these messages run there instead of on the
		// camera's callback thread.
		@Override
		public void handleMessage(Message msg) 
		{
			Bundle bundle = msg.getData();
			@SuppressWarnings("unused")
			int avChannel = bundle.getInt("avChannel");
			byte[] data = bundle.getByteArray("data");
			@SuppressWarnings("unused")
			int ret = bundle.getInt("ret", -1);
			
			@SuppressWarnings("unused")
			St_SInfo sInfo = new St_SInfo();
			
			// Each case reads fields at fixed byte offsets in the payload. Types with no case fall
			// through to default and are dropped.
			switch (msg.what) 
			{
				case 785:
					int  recordResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_SETRECORD_RESP>>>>>result:" + recordResult);
					break;
					
				case 787:
					// Two consecutive ints, at offsets 0 and 4, so this payload needs at least 8
					// bytes.
					int _channel = Packet.byteArrayToInt_Little(data,0);
					int recordType = Packet.byteArrayToInt_Little(data,4);
					Log.d("temp", "IOTYPE_USER_IPCAM_GETRECORD_RESP>>>>>_channel:" + _channel + "  recordType:" + recordType);
					break;
					
				case 819:
					int pwdResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_SETPASSWORD_RESP>>>>>result:" + pwdResult);
					break;
					
				case 865:
					int environmentResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP>>>>>result:" + environmentResult);
					break;
					
				case 867:
					int mod = Packet.byteArrayToInt_Little(data,0);
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP>>>>>result:" + mod);
					break;
					
				case 881:
					int videoModeResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP>>>>>result:" + videoModeResult);
					break;
					
				case 883:
					int channelId = Packet.byteArrayToInt_Little(data, 0);
					// After an int at offset 0, the mode is a single byte at offset 4, not another
					// int.
					int value = Packet.byteToInt(data, 4);
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP>>>>>channel:" + channelId + "  mode:" + value);
					break;
					
				case 897:
					int formatResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP>>>>>result:" + formatResult);
					break;
					
				case 805306369:
					// Payload is parsed but its values are not used
					Packet.byteArrayToString(data, 8, 32);
					Packet.byteArrayToInt_Little(data, 40);
					Packet.byteArrayToInt_Little(data, 44);
					break;
					
				case 805306371:
					int sysTimeResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_SET_SYSTIME_RESP>>>>>result:" + sysTimeResult);
					break;
					
				case 805306373:
					// Layout: flag bytes at 0 and 1, a short at 2, then 64-byte strings, so the
					// host spans bytes 4 to 67 and the sender 68 to 131. The recipients start at
					// 164, 228 and 292, and the attachment flag sits at 356.
					int bEnable = Packet.byteToInt(data, 0);
					int bSsl = Packet.byteToInt(data, 1);
					short nPort = Packet.byteArrayToShort_Little(data, 2);
					String szHost = Packet.byteArrayToString(data, 4, 64);
					String szSender = Packet.byteArrayToString(data, 68, 64);
					String szRecipient1 = Packet.byteArrayToString(data, 164, 64);
					String szRecipient2 = Packet.byteArrayToString(data, 228, 64);
					String szRecipient3 = Packet.byteArrayToString(data, 292, 64);
					int bAttachment = Packet.byteToInt(data, 356);
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_EMAIL_RESP>>>>>>bEnable:" + bEnable + " bSsl:" + bSsl + " nPort:" + nPort
							+ " szHost:" + szHost + " szSender:" + szSender + "szRecipient1:" + szRecipient1
							+ " szRecipient2:" + szRecipient2 + " szRecipient3:" + szRecipient3 + " bAttachment:" + bAttachment);
					break;
					
				case 805306375:
					int emailResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_SET_EMAIL_RESP>>>>>result:" + emailResult);
					break;
					
				case 805306377:
					// Two blocks: a flag byte at 0 with shorts at 4 and 6 and a 32-byte name from
					// 8 to 39, then a second flag at 40 with shorts at 44 and 46.
					int bNameShow = Packet.byteToInt(data, 0);
					short nNameXPos = Packet.byteArrayToShort_Little(data, 4);
					short nNameYPos = Packet.byteArrayToShort_Little(data, 6);
					String szName = Packet.byteArrayToString(data, 8, 32);
					int bTimeShow = Packet.byteToInt(data, 40);
					short nTimeXPos = Packet.byteArrayToShort_Little(data, 44);
					short nTimeYPos = Packet.byteArrayToShort_Little(data, 46);
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_OSD_RESP>>>>>>_bNameShow:" + bNameShow + " _nNameXPos:" + nNameXPos
							+ " _nNameYPos:" + nNameYPos + " _szName:" + szName + " _bTimeShow:" + bTimeShow
							+ " _nTimeXPos:" + nTimeXPos + "_nTimeYPos:" + nTimeYPos);
					break;
					
				case 805306379:
					int osdResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_SET_OSD_RESP>>>>>result:" + osdResult);
					break;
					
				case 805306381:
					// Three ints at offsets 0, 4 and 8, so the payload needs at least 12 bytes.
					int nTotoal = Packet.byteArrayToInt_Little(data, 0);
					int ntree = Packet.byteArrayToInt_Little(data, 4);
					int nStatus = Packet.byteArrayToInt_Little(data, 8);
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_DISKINFO_RESP>>>>>>nTotoal:" + nTotoal + " ntree:" + ntree + " nStatus:" + nStatus);
					break;
					
				case 805306383:
				    // Four 32-byte strings at 0, 32, 64 and 96, followed by eight single-byte
				    // fields at offsets 128 through 135.
				    String sftVersion = Packet.byteArrayToString(data, 0, 32);
					String hwVersion = Packet.byteArrayToString(data, 32, 32);
				    String szsn = Packet.byteArrayToString(data, 64, 32);
				    String szModel = Packet.byteArrayToString(data, 96, 32);
					int bMotion = Packet.byteToInt(data, 128);
					int bPir = Packet.byteToInt(data, 129);
					int nAin = Packet.byteToInt(data, 130);
					int nAout = Packet.byteToInt(data, 131);
					int bPtz = Packet.byteToInt(data, 132);
					int nIoin = Packet.byteToInt(data, 133);
					int nIoout = Packet.byteToInt(data, 134);
					int bWifi = Packet.byteToInt(data, 135);
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_DEVINFO_RESP>>>>>>szSoftver:" + sftVersion + " szHardver:" + hwVersion + " szSerial:" + szsn + " szModel:" + szModel +" bMotion:"
							+ bMotion + " bPir:" + bPir + "nAin:" + nAin + " nAout:" + nAout + " bPtz:" + bPtz + " nIoin:" + nIoin + "  nIoout:" + nIoout + "  bWifi:" + bWifi);
					break;
					
				case 805306385:
					int pirEnable = Packet.byteToInt(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_PIR_RESP>>>>>bEnable:" + pirEnable);
					break;
					
				case 805306387:
					int pirResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_SET_PIR_RESP>>>>>result:" + pirResult);
					break;
					
				case 805306389:
					// A type byte at 0, then strings: 16 bytes at 4, 20 and 36, a 20-byte field at
					// 52, and 16 bytes at 72 and 88, ending at byte 104.
					int nType = Packet.byteToInt(data, 0);
					String szIpAddr = Packet.byteArrayToString(data, 4, 16);
					String szSubnet = Packet.byteArrayToString(data, 20, 16);
					String szGateway = Packet.byteArrayToString(data, 36, 16);
					String szMac = Packet.byteArrayToString(data, 52, 20);
					String szDns1 = Packet.byteArrayToString(data, 72, 16);
					String szDns2 = Packet.byteArrayToString(data, 88, 16);
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_NETSTATUS_RESP>>>>>>nType:" + nType + " szIpAddr:" + szIpAddr + " szSubnet:" + szSubnet + " szGateway:" + szGateway + " szMac:" + szMac + " szDns1:" + szDns1
							+ " szDns2:" + szDns2);
					break;
					
				case 805306391:
					int rebootResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_CTRL_REBOOT_RESP>>>>>result:" + rebootResult);
					break;
					
				case 805306393:
					int defaultResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_CTRL_DEFAULT_RESP>>>>>result:" + defaultResult);
					break;
					
				case 805306395:
					// Three consecutive single-byte fields at offsets 0, 1 and 2.
					int bDateFmt = Packet.byteToInt(data, 0);
					int bTimeFmt = Packet.byteToInt(data, 1);
					int bPushEnable = Packet.byteToInt(data, 2);
					Log.d("temp", "IOTYPE_USER_IPCAM_GET_SYSTEM_RESP>>>>>nDateFmt:" + bDateFmt + " nTimeFmt:" + bTimeFmt + "  bPushEnable:" + bPushEnable);
					break;
					
				case 805306397:
					int setSystemResult = Packet.byteArrayToInt_Little(data, 0);
					Log.d("temp", "IOTYPE_USER_IPCAM_SET_SYSTEM_RESP>>>>>result:" + setSystemResult);
					break;
					
				default:
					break;
			}
		}
	}; 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;
		
		switch(keyCode)
		{			
			// Back finishes the activity but leaves result false, so the key is reported as
			// unhandled.
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
				
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		
		return result;
	}
	
	/**
	 * Turns each byte into one char until the first zero byte, so {'A','B',0,'C'} gives "AB".
	 * Because there is no charset decoding, only single-byte ASCII text comes through unchanged.
	 */
	private static String getString(byte[] data)
	{
		StringBuilder sBuilder = new StringBuilder();
		
		for (int i=0; i<data.length; i++)
		{
			if( data[i] == 0 )
				break;
			
			sBuilder.append((char)data[i]);
		}
				
		return sBuilder.toString();
	}
	
	private String getVersion(int version)
	{
		byte[] bytVer = new byte[4];
		StringBuffer sb = new StringBuffer();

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

}
