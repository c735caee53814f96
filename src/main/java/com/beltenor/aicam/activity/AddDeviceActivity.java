/*
 * Adds a camera by its UID: the user enters a nickname, UID and password, the entries are
 * validated, and a MyCamera connection test checks the password before a server check confirms the
 * UID. A confirm tap calls checkInfoFomat, then checkCon, either directly or after a yes/no dialog
 * when the UID came from the "apuid" extra. Connection results arrive in receiveChannelInfo and
 * are passed to the main-thread handler as messages, which then call doHttpCheckUUID. That check
 * ends in addDevice, which either opens SetWiFiActivity or saves the device to the database and
 * returns it to the caller. mIsSetting, delayRun and layout_loading are shared by all these steps,
 * mark one attempt in progress, and are reset when it ends.
 */
package com.beltenor.aicam.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.GooglePush;
import com.beltenor.aicam.bean.CheckUUIDInfo;
import com.beltenor.aicam.http.AsyncHttpUtil;
import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.IUrlRequestCallBack;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.DesUtils;
import com.beltenor.aicam.utils.SDKContants;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.kalay.Custom_OkCancle_Dialog;
import com.tutk.kalay.Custom_OkPW_Dialog;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.R;
import com.tutk.kalay.SetDevTypeActivity;
import com.tutk.kalay.camera.MyCamera;

import java.util.HashMap;

public class AddDeviceActivity extends Activity implements View.OnClickListener,IRegisterIOTCListener ,Custom_OkPW_Dialog.DialogListener,Custom_OkCancle_Dialog.OkCancelDialogListener {
	
	private static final String TAG = "AddDeviceActivity";
	/**
	 * Request code for SetDevTypeActivity; onActivityResult handles this code separately and
	 * treats every other code as the Wi-Fi setup result.
	 */
	private static final int REQUEST_CODE_DEV_TYPE = 2;
	private static final int REQUEST_CODE_WIFI = 0;
	/**
	 * Display names for device types, indexed by DevType; index 0 is shown until the user picks
	 * another type.
	 */
	private String[] dev_type_list;
	private LinearLayout layoutDeviceType;
	private TextView tvDeviceTypeNow;
	private EditText mNameEdtTxt;
    private EditText mUIDEdtTxt; 
    private EditText mSecurityEdtTxt; 
    /**
     * UID, uidPwd and NickName are refreshed from the text fields by checkInfoFomat, then read by
     * the connection test, the server check and addDevice.
     */
    private String UID = "";
    private String uidPwd = "";
    private String NickName = "";
    private int DevType = 0;
    private MyCamera mCamera = null;
   
    /**
     * Encryption type forwarded as "wifi_enc"; nothing in this activity changes it from 0.
     */
    byte typeEnc = 0; 
    /**
     * The only channel this screen tests; receiveChannelInfo ignores reports for any other
     * channel.
     */
    private int mSelectedChannel = 0; 
    
    private ImageView btnSetSeePW;  	    
    /**
     * Set when the screen was opened with an "apuid" extra; it decides whether confirm asks the
     * router question first.
     */
    public boolean isConRouter = false;	
    /**
     * The user's answer to the router dialog: true from ok(), false from cancel(). It is only used
     * when isConRouter is true.
     */
    public boolean isAPWiFi = false;
    private String mWifiSSID;			
    private String mWifiPassword;
    public boolean isSeePW=false;    
    private RelativeLayout layout_loading;  
	/**
	 * True from checkCon until the attempt ends by timeout, wrong password, another failure code
	 * or the server reply; it blocks repeated confirms, and late connection results are ignored
	 * when it is false.
	 */
	private boolean mIsSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	
        super.onCreate(savedInstanceState);
    	// The title bar is built from a custom view and then hidden, so the layout's own bar_text
    	// and iv_bar_left views serve as title and back button.
    	ActionBar actionBar  = getActionBar();		
    	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	actionBar.setCustomView(R.layout.titlebar);
    	actionBar.hide();
        setContentView(R.layout.add_device);
        TextView title = (TextView) findViewById(R.id.bar_text);
        title.setText(R.string.dialog_AddCamera);
        ImageView btnBack = (ImageView) findViewById(R.id.iv_bar_left);  
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);  
        dev_type_list = getResources().getStringArray(R.array.dev_type_arr);
        tvDeviceTypeNow =(TextView) findViewById(R.id.tvDeviceTypeNow);
        layoutDeviceType = (LinearLayout) findViewById(R.id.layoutDeviceType);
        layout_loading = (RelativeLayout)findViewById(R.id.layout_loading); 
        layout_loading.setVisibility(View.GONE);
        tvDeviceTypeNow.setText(dev_type_list[DevType]);				
        layoutDeviceType.setOnClickListener(this);
        
        Debug_Log.i("AddDeviceActivity", "isConRouter111 = " + isConRouter);
        // Reset before reading the extras so that only an "apuid" extra turns router mode on.
        isConRouter = false;
        Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The three keys are checked in order, so a later key wins: "apuid" overrides
			// "SCAN_RESULT", which overrides "uid".
			if (bundle.containsKey("uid")) {
				UID = bundle.getString("uid");
			}
			if (bundle.containsKey("SCAN_RESULT")) {
				UID = bundle.getString("SCAN_RESULT");
			}
			if (bundle.containsKey("apuid")) {
				UID = bundle.getString("apuid");
				isConRouter = true;
			}
		}
		
		mUIDEdtTxt = (EditText)findViewById(R.id.edtUID);
		mSecurityEdtTxt = (EditText)findViewById(R.id.edtSecurityCode);
		mNameEdtTxt = (EditText)findViewById(R.id.edtNickName);
		
		// The watcher is given a limit of 30 and calls overLimit when input passes it; the same 30
		// is put into the tip text.
		mNameEdtTxt.addTextChangedListener(new ByteLimitWatcher(mNameEdtTxt,new ByteLimitWatcher.ByteLimitTextWatcher(){

				@Override
				public void overLimit() {
					AndroidUtils.showToast(AddDeviceActivity.this,getString(R.string.device_input_tip,30));
				}
			},30));
		
		// The security code gets a limit of 15; going over it shows the change-password text as a
		// toast.
		mSecurityEdtTxt.addTextChangedListener(new ByteLimitWatcher(mSecurityEdtTxt,new ByteLimitWatcher.ByteLimitTextWatcher(){

			@Override
			public void overLimit() {
				AndroidUtils.showToast(AddDeviceActivity.this,getString(R.string.txt_Change_Password));
			}
		},15));

		btnSetSeePW 	= (ImageView) findViewById(R.id.btn_addSetSeePW);
		btnSetSeePW.setOnClickListener(this);		
		mUIDEdtTxt.setText(UID); 
		// Moves the cursor to the end of a prefilled UID; skipped for an empty UID.
		if(!TextUtils.isEmpty(UID))
			mUIDEdtTxt.setSelection(UID.length()); 
		findViewById(R.id.tv_confirm).setOnClickListener(this); 
    }
    
	
	@Override
	public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.btn_addSetSeePW:
    		// Toggles between showing the code in plain text and masking it; the button's selected
    		// state mirrors the mode.
    		isSeePW=!isSeePW;
			if(isSeePW){
				mSecurityEdtTxt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				btnSetSeePW.setSelected(true);
				
			}else{
				mSecurityEdtTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				btnSetSeePW.setSelected(false);
			}
			// Changing the transformation method can move the cursor, so it is put back at the end
			// of any text.
			String s=mSecurityEdtTxt.getText().toString();
			if(!TextUtils.isEmpty(s)){
				mSecurityEdtTxt.setSelection(s.length());
			}
			
			break;
    	case R.id.tv_confirm:
        	// Ignores confirm while an attempt is running, so only one camera test and timeout
        	// exist at a time.
        	if(mIsSetting==false){
	        	// All three fields are hidden from the keyboard because any of them may hold
	        	// focus.
	        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	        	imm.hideSoftInputFromWindow(mNameEdtTxt.getWindowToken(), 0);   
	        	imm.hideSoftInputFromWindow(mUIDEdtTxt.getWindowToken(), 0);  
	        	imm.hideSoftInputFromWindow(mSecurityEdtTxt.getWindowToken(), 0);
	        	
	        	if(isConRouter == false){
		        	if(checkInfoFomat())
					{
						checkCon();
					}
	        	}
	        	else{
	        		// In router mode the connection test starts from ok() or cancel() on this
	        		// dialog, which also records the answer in isAPWiFi.
	        		if(checkInfoFomat()){
	        			Custom_OkCancle_Dialog.SetDialogListener(this);
						Custom_OkCancle_Dialog dlg = new Custom_OkCancle_Dialog(AddDeviceActivity.this, 
								getText(R.string.txt_connect_router).toString(),
								getText(R.string.btnYes).toString(), getText(R.string.btnNo).toString());
						dlg.setCanceledOnTouchOutside(true);
						Window window = dlg.getWindow();
						window.setWindowAnimations(R.style.setting_dailog_animstyle);
						dlg.show();
	        		}
	        	}
        	}
    		break;
    	case R.id.layoutDeviceType:
			Intent intent = new Intent(AddDeviceActivity.this, SetDevTypeActivity.class);		
			// Sends the current type so the picker can show it; the choice comes back under the
			// same key.
			intent.putExtra("dev_tmptype", DevType);
			startActivityForResult(intent, REQUEST_CODE_DEV_TYPE);
			break;				
		case R.id.iv_bar_left:
			Log.d("lzc", "========AddDeviceActivity==1==");
			finish();
			break;
    	}
	}
	
	/**
	 * Timeout for one attempt: it resets the flag and spinner, ends the camera session and shows a
	 * timeout dialog. It stays posted through the server check and is removed only when that check
	 * ends or a connection failure arrives.
	 */
	private Runnable delayRun = new Runnable() {
		@Override
		public void run() {
			mIsSetting = false;						
			layout_loading.setVisibility(View.GONE);
			if(mCamera != null){
				mCamera.disconnect();
				mCamera.unregisterIOTCListener(AddDeviceActivity.this);
			}
			AndroidUtils.DigSetError(AddDeviceActivity.this,getText(R.string.txtTimeout).toString(),
					new AndroidUtils.CallBackCDiglog(){

						@Override
						public void resultOk() {
							
						}

						@Override
						public void resultCancel() {
							
						}
				
			});
		}
	};
	
	/**
	 * delayRun is never set to null, so this always removes any pending timeout.
	 */
	private void reMoveDelayRun() {
		if (delayRun != null)
			handler.removeCallbacks(delayRun);
	}
	
	/**
	 * Starts one attempt: spinner on, flag set, any old timeout replaced by a new 20-second one
	 * (1000 * 20 ms), then a camera session opened with account "admin" and the entered password
	 * on channel 0.
	 */
	private void checkCon(){
		layout_loading.setVisibility(View.VISIBLE);
		mIsSetting = true;
		reMoveDelayRun();
		handler.postDelayed(delayRun, 1000 * 20);
		mCamera = new MyCamera(NickName, UID,"admin",uidPwd);
		if (mCamera != null) {					
			Debug_Log.i(TAG, "==== mCamera.registerIOTCListener(this) =====");											
			// The listener is registered before connect so that no early channel report from this
			// camera is lost.
			mCamera.registerIOTCListener(AddDeviceActivity.this);
			mCamera.connect(UID);			
			mCamera.start(0,"admin",uidPwd);				
		}
	}
	/**
	 * Reads the three fields and runs the checks in order; the do/while(false) block lets the
	 * first failing check show its dialog and break out with isOk still false. Only UID and
	 * password are trimmed, so a nickname of spaces passes the empty check.
	 */
	private boolean checkInfoFomat()
	{
		boolean isOk=false;
		NickName = mNameEdtTxt.getText().toString();
		UID = mUIDEdtTxt.getText().toString().trim();
		uidPwd = mSecurityEdtTxt.getText().toString().trim();
		do {

			if ((UID.length() == 0)||(uidPwd.length() == 0)||(NickName.length() == 0))
			{
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AddDeviceActivity.this, 
						getText(R.string.tips_all_field_can_not_empty).toString(),
						getText(R.string.ok).toString());
				dlg.setCanceledOnTouchOutside(true);
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
				break;
			}
			// The UID must be exactly 20 characters after trimming; a 19- or 21-character entry
			// fails here.
			if (UID.length() != 20)
			{
				Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AddDeviceActivity.this, 
						getText(R.string.tips_dev_uid_character).toString(),
						getText(R.string.ok).toString());
				dlg.setCanceledOnTouchOutside(true);
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				dlg.show();
				break;
			}	
				
			boolean isAlreadyHave = false;
			// The match ignores case, so "abc..." and "ABC..." count as the same camera.
			for(int i=0; i<DeviceInfoFragment.CameraList.size(); i++)
	        {
	        	MyCamera camera = DeviceInfoFragment.CameraList.get(i);											
	            if (UID.equalsIgnoreCase(camera.getUID()))
	            {
	            	// Duplicate UID
	            	isAlreadyHave = true;
	            	break;
	            }
	        }
			if(isAlreadyHave == true)
			{
				// Confirming this dialog calls clickyes, which closes the screen with
				// RESULT_QR_DUPLICATED.
				Custom_OkPW_Dialog.registDialogListener(this);
				Custom_OkPW_Dialog dlg = new Custom_OkPW_Dialog(AddDeviceActivity.this,
						getText(R.string.txt_add_camera_duplicated).toString(),
						getText(R.string.ok).toString());
				dlg.setCanceledOnTouchOutside(true);				
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);//设置窗口弹出动画
				dlg.show();
				break;
			}
		isOk=true;
		} while (false);
			return isOk;
	}
	
	/**
	 * Builds the extras for a new device. With isAP true it hands them to SetWiFiActivity and
	 * waits for its result. Otherwise it registers the UID for push, saves the device, and returns
	 * the extras plus the new row's id to the caller. The caller only passes true in router mode
	 * after a "yes" answer.
	 */
	private boolean addDevice(boolean isAP) {
		Bundle bundle = new Bundle();
		Intent intent;
		
		bundle.putString("dev_nickname", NickName);
		bundle.putString("dev_uid", UID);
		
		// "dev_name" and "dev_pwd" are left empty; the password travels as "view_pwd" under
		// account "admin".
		bundle.putString("dev_name", "");
		
		bundle.putString("dev_pwd", "");
		
		bundle.putString("wifi_ssid", mWifiSSID);
		bundle.putString("wifi_password", mWifiPassword);
		bundle.putInt("wifi_enc", typeEnc);
		
		bundle.putString("view_acc", "admin");
		bundle.putString("view_pwd", uidPwd);
		bundle.putInt("video_quality", 0);
	    bundle.putInt("camera_channel", 0);
	    
	    bundle.putInt("dev_type", DevType);	 
	    
	    if(isAP){	//需要配WiFi,进入配WiFi流程。
	    	intent = new Intent(this, SetWiFiActivity.class);	        	            
		    intent.putExtras(bundle);	            
		    startActivityForResult(intent, REQUEST_CODE_WIFI);
	    }else{	
	    	
            GooglePush.mapping(this, UID);
            
            // Add camera to DB
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDev_nickname(NickName);
            deviceInfo.setDev_uid(UID);
            deviceInfo.setView_acc("admin");
            String phone = (String)SharedPreferencesUtils.getParam(this,
        			"login_username", "");
            deviceInfo.setPhone(phone);
            deviceInfo.setEvent_notification(3);
            deviceInfo.setCamera_channel(0);
            deviceInfo.setDev_type(DevType);
            deviceInfo.setView_pwd(uidPwd);
            deviceInfo.setStatus("1");
            DbHelperUtil.getInstance().saveBindingId(deviceInfo);
            // The row is read back by dev_uid to learn the id assigned on save, which the caller
            // gets as "db_id".
            deviceInfo = (DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", UID);
            Long db_id = deviceInfo.getId();
            bundle.putLong("db_id", db_id);
            
            Toast.makeText(this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
			
            intent = new Intent();
            intent.putExtras(bundle); 
	        this.setResult(Activity.RESULT_OK, intent);
			Log.d("lzc", "========AddDeviceActivity==2==");
	        this.finish();
	    }        
			    
		return true;				
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A type pick updates DevType and its label; cancelling the picker keeps the previous
		// type.
		if(requestCode == REQUEST_CODE_DEV_TYPE)
		{
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				DevType = bundle.getInt("dev_tmptype");
				tvDeviceTypeNow.setText(dev_type_list[DevType]);
				Debug_Log.i("AddDeviceActivity", "DevType = " + DevType);
			}			
		}
		else
		{
			// Any other request is the Wi-Fi setup. Only RESULT_OK is handled: the screen closes
			// with the entered details, the SSID and password from the setup result, and its
			// "db_id". Any other result leaves this screen open.
			switch(resultCode) {
    		case Activity.RESULT_OK:
    			Bundle extras_get = data.getExtras();
    			Bundle extras = new Bundle();
    			
    			extras.putString("dev_nickname", NickName);
        		extras.putString("dev_uid", UID);
        		
        		extras.putString("dev_name", "");
        		
        		extras.putString("dev_pwd", "");
        		
        		extras.putString("wifi_ssid", extras_get.getString("ssid"));
        		extras.putString("wifi_password",  extras_get.getString("ssidpw"));
        		extras.putInt("wifi_enc", typeEnc);
        		
        		extras.putString("view_acc", "admin");
        		extras.putString("view_pwd", uidPwd);
        		extras.putInt("video_quality", 0);
        	    extras.putInt("camera_channel", 0);
        	    
        	    extras.putInt("dev_type", DevType);
        	    
				extras.putLong("db_id", extras_get.getLong("db_id"));
				Debug_Log.i("AddDeviceActivity", "==== dev_nickname ==== " +
						NickName);
    			Intent intent = new Intent();
				intent.putExtras(extras);
				AddDeviceActivity.this.setResult(Activity.RESULT_OK, intent);
				Log.d("lzc", "========AddDeviceActivity=3==");
	        	AddDeviceActivity.this.finish();
    			break;
    	    }
		}
	}
		
    

	/**
	 * These values are compared with the resultCode that receiveChannelInfo puts in msg.what; any
	 * code not listed falls into the default branch.
	 */
	private static final int CONNECTION_STATE_CONNECTING = 1;
	private static final int CONNECTION_STATE_CONNECTED = 2;
	private static final int CONNECTION_STATE_WRONG_PASSWORD = 5;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getInt gives 0 if the bundle lacks the key; messages from receiveChannelInfo always
			// set it.
			int avChannel = msg.getData().getInt("avChannel");
			switch (msg.what) {
			case CONNECTION_STATE_CONNECTED:
			{
				// Both session and channel must be up for the selected channel; a connected report
				// for any other channel is ignored.
				if(mCamera.isSessionConnected() && avChannel == mSelectedChannel && mCamera.isChannelConnected(mSelectedChannel)){
					Debug_Log.i(TAG, " ==== " + "CONNECTION_STATE_CONNECTED" + " ====");
					// If the timeout already cleared the flag, a late connect does nothing.
					// Otherwise the test session is closed and the server check starts with count
					// 0 (primary URL).
					if(mIsSetting == true){
						if(mCamera != null){
							mCamera.disconnect();
							mCamera.unregisterIOTCListener(AddDeviceActivity.this);
						}
					doHttpCheckUUID(AddDeviceActivity.this,UID,1,0);
					}
				}
			}
			break;
			case CONNECTION_STATE_CONNECTING:
				Debug_Log.i(TAG, " ==== " + "CONNECTION_STATE_CONNECTING" + " ====");
				break;
			// A wrong password ends the attempt at once: dialog, session closed, timeout
			// cancelled, spinner hidden.
			case CONNECTION_STATE_WRONG_PASSWORD:
			{
				Debug_Log.i(TAG, " ==== " + "CONNECTION_STATE_WRONG_PASSWORD" + " ==== mIsSetting = " + mIsSetting);
				if(mIsSetting)
				{
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AddDeviceActivity.this,
							getText(R.string.connstus_wrong_password).toString(),
							getText(R.string.ok).toString());
					dlg.setCanceledOnTouchOutside(true);
					Window window = dlg.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);//设置窗口弹出动画
					dlg.show();
				}
				
				if(mCamera != null){
					mCamera.disconnect();
					mCamera.unregisterIOTCListener(AddDeviceActivity.this);
				}
				
				reMoveDelayRun();
				mIsSetting = false;						
				layout_loading.setVisibility(View.GONE);				
			}
			break;
			default:
			{
				Debug_Log.i(TAG, " ==== " + "CONNECTION_STATE" + " ==== " + msg.what);
				// Any other code ends the attempt with the timeout dialog; the dialog is shown
				// only while an attempt is active, but cleanup always runs.
				if(mIsSetting)
				{
					Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(AddDeviceActivity.this,
							getText(R.string.txtTimeout).toString(),
							getText(R.string.ok).toString());
					dlg.setCanceledOnTouchOutside(true);
					Window window = dlg.getWindow();
					window.setWindowAnimations(R.style.setting_dailog_animstyle);//设置窗口弹出动画
					dlg.show();
				}
				
				if(mCamera != null){
					mCamera.disconnect();
					mCamera.unregisterIOTCListener(AddDeviceActivity.this);
				}
				
				reMoveDelayRun();
				mIsSetting = false;						
				layout_loading.setVisibility(View.GONE);
			}
			break;
			}
		}
	};

	public void retStartListen(Camera camera, int avChannel, boolean listening) {
		
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean listening) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {		
		Debug_Log.i(TAG, "==== " + "receiveChannelInfo" + " ==== " + "chanel = " + avChannel);
		// Only reports for the camera created by checkCon on the selected channel are forwarded;
		// Message delivery moves the work onto the handler's thread before any UI is touched.
		if(camera == mCamera && avChannel == mSelectedChannel){
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
		
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {
	}
	
	@Override
	public void debugSessionInfo(Camera camera, int resultCode){
		
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode){
		
	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data){
		
	}
	
	/**
	 * Asks the server whether the UID is registered. count 0 uses the primary URL; on a request
	 * exception it calls itself with count 1 against the backup URL. A second exception adds the
	 * device without a server answer.
	 */
	private void doHttpCheckUUID(Activity mActivity,String UUID,int p2pType, final int count) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String str=null;
		DesUtils des=new DesUtils();
    	StringBuilder builder = new StringBuilder();
    	// The plain text is pipe-joined: time|UID||p2pType|upgrade URL|version code|version name,
    	// e.g. "<time>|<UID>||1|<url>|<code>|<name>"; the empty field between the double pipe is
    	// part of the format.
    	String currentTime=String.valueOf(AndroidUtils.getCurrentDTime());
    	builder.append(currentTime);
    	builder.append("|");
    	builder.append(UUID);
    	builder.append("||");
    	builder.append(p2pType);
    	builder.append("|");
    	builder.append(SDKContants.DOMAIN_UPGRADE_URL);
    	builder.append("|");
    	builder.append(CommonsUtil.getVersionCode(mActivity));
    	builder.append("|");
    	builder.append(CommonsUtil.getVersionName(mActivity));
    	str=builder.toString();
    	
    	// The joined text is encrypted with three fixed key strings and sent as the "sign" GET
    	// parameter.
    	str=des.strEnc(str,"DIK","UER","ORL");
    	params.put("sign", str);
	    
	    AsyncHttpUtil.getInstance().doHttpTask(mActivity, 2, 
	    		count==0?SDKContants.DOMAIN_CHECKUUID_URL:SDKContants.DOMAIN_CHECKUUID_BACKUP_URL,
	    		 AsyncHttpUtil.METHOD_GET, params, CheckUUIDInfo.class, 2, new IUrlRequestCallBack() {
			
			@Override
			public <T> void urlRequestComplete(int taskId, T result) {
				switch (taskId) {
				case 2:
					CheckUUIDInfo mCheckUUIDInfo = (CheckUUIDInfo) result;
					
					if(mCheckUUIDInfo != null){
					if(mCheckUUIDInfo.ret == 0 && mCheckUUIDInfo.isOk()){
						// Only the first entry of ipcList is examined; status 1 means the UID may
						// be added.
						if(mCheckUUIDInfo.result.ipcList.get(0).status==1){
							// Outside router mode addDevice gets false, so it saves directly; in
							// router mode it gets isAPWiFi, so only a "yes" answer leads to Wi-Fi
							// setup.
							if(!isConRouter)
								addDevice(isConRouter);
							else
								addDevice(isAPWiFi);
						}
						else AndroidUtils.DigSetError(AddDeviceActivity.this, getText(R.string.add_fail_no_uuid).toString(),
								new AndroidUtils.CallBackCDiglog(){

									@Override
									public void resultOk() {
										
									}

									@Override
									public void resultCancel() {
										
									}
							
						});
					}
					else{
						AndroidUtils.showToast(AddDeviceActivity.this, getText(R.string.add_fail_server).toString());
							
					}
					}
					else{
							AndroidUtils.showToast(AddDeviceActivity.this, getText(R.string.add_fail_server).toString());							
					}
					// Any reply, success or failure, ends the attempt: the timeout is removed and
					// the spinner and flag are reset.
					reMoveDelayRun();
					mIsSetting = false;						
					layout_loading.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void urlRequestException(int taskId, int errorCode,
					String errorName) {
				if (taskId == 2) {
					// The first failure retries against the backup URL; the flag and spinner stay
					// on and the timeout keeps running.
					if(count==0){
						doHttpCheckUUID(AddDeviceActivity.this,UID,1,1);
					}
					else{
				// After the backup also fails, the device is added just as if the server had
				// confirmed it.
				if(!isConRouter)
					addDevice(isConRouter);
				else
					addDevice(isAPWiFi);
					reMoveDelayRun();
					mIsSetting = false;						
					layout_loading.setVisibility(View.GONE);

				}
				}
			}

			@Override
			public void urlRequestStart(int taskId) {
			}
		}
		);
		
	}

	@Override
	public void clickyes(int Request) {
		Intent intent = new Intent();	        	            	            
	    this.setResult(DeviceInfoFragment.RESULT_QR_DUPLICATED, intent);
		Log.d("lzc", "========AddDeviceActivity==4==");
	    AddDeviceActivity.this.finish();
	}
		
	
	@Override
	protected void onDestroy() {		
		mIsSetting = false;
		reMoveDelayRun();
		if(mCamera != null){
			Debug_Log.d(TAG, " ==== " + "onDestroy" + " ====");			
			mCamera.unregisterIOTCListener(AddDeviceActivity.this);			
			mCamera.disconnect();
		}		
		super.onDestroy();
	}

	@Override
	public void ok() {
		isAPWiFi=true;
		checkCon();
	}

	@Override
	public void cancel() {
		isAPWiFi=false;
		checkCon();
	}	
	
}
