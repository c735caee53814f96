/*
 * A settings row with an on/off image button, whose kind comes from a styled integer attribute;
 * kinds 9 and 10 set an icon, title and description and start switched off. setData looks up the
 * matching camera and device record in shared static lists by uid and uuid, ignoring case. It then
 * registers this row as that camera's IOTC listener. Every listener callback here is empty, and
 * the toggle only flips its own selected state.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

public class SettingItemT2 extends LinearLayout implements IRegisterIOTCListener{
	
	private ImageView item_img,img_more;
	private TextView item_name ,item_dec;
	
    private int aid;
    private Context mContext;
    private View mInflater;
	
	private String uid, uuid;
	/**
	 * Set by setData to the first entry matching both ids; each keeps its earlier value when a
	 * later call finds no match.
	 */
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	
	public SettingItemT2(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.adview);
		// Defaults to -1 when the attribute is absent, which both switches below treat as no kind:
		// no icon, no text and no toggle response.
		aid = ta.getInt(0, -1);
		mContext = context;

		if (!isInEditMode()) {
			initView();
        }
        ta.recycle();
	}
	
	/**
	 * Each search stops at the first match. Passing null for either id makes equalsIgnoreCase
	 * return false, so nothing is found or registered.
	 */
	public void setData(String uuid, String uid){
		this.uuid = uuid;
		this.uid  = uid;
		
		for(MyCamera camera : InitCamActivity.CameraList){
			if(camera!=null && camera.getUID().equalsIgnoreCase(uid)  && camera.getUUID().equalsIgnoreCase(uuid)) {
				mCamera= camera;
				// Registers this row for the camera's callbacks; nothing in this class unregisters
				// it.
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		
		for(DeviceInfo dev : DeviceInfoFragment.DeviceList){
			// Compares uid through its getter but uuid through the public field; null list entries
			// are skipped before either comparison.
			if(dev!=null && dev.getDev_uid().equalsIgnoreCase(uid) && dev.UUID.equalsIgnoreCase(uuid)) {
				mDevice = dev;
				break;
			}
		}
	}
	
    private void initView() {
    	
    	mInflater = LayoutInflater.from(mContext).inflate(R.layout.item_setting_type2, this, true);
    	
    	item_img = (ImageView)mInflater.findViewById(R.id.remote_base_item_icon_image);
    	item_name = (TextView)mInflater.findViewById(R.id.remote_base_item_text_view);
    	item_dec = (TextView)mInflater.findViewById(R.id.center_tip_text);
    	img_more = (ImageView) mInflater.findViewById(R.id.remote_base_item_slip_button);

		// Toggle the switch state on click
		img_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only kinds 9 and 10 react, and both just invert the selected state. A first tap
				// on a row that starts unselected selects it, and a second tap clears it again.
				switch (aid){
					case 9:
						if (img_more.isSelected()){
							img_more.setSelected(false);
						}else {
							img_more.setSelected(true);
						}
						break;
					case 10:
						if (img_more.isSelected()){
							img_more.setSelected(false);
						}else {
							img_more.setSelected(true);
						}
						break;
					default:
						break;
				}
			}
		});
    	
    	
    	// Both toggles start from this fixed false, not from the camera or device found in
    	// setData, since setData can only run after construction.
    	boolean btnSwitch = false;
    	
        switch (aid)
        {
 
            case 9:
            	img_more.setSelected(btnSwitch);
            	item_img.setBackgroundResource(R.drawable.remote_push_toggle);
                item_name.setText(mContext.getText(R.string.push));  
                item_dec.setText(mContext.getText(R.string.sending_push_msg));
                break;
            case 10:
            	img_more.setSelected(btnSwitch);
            	item_img.setBackgroundResource(R.drawable.remote_alarm_sound_toggle);
                item_name.setText("PIR");  
                item_dec.setText(mContext.getText(R.string.enable_pir));
                break;
            default:
                break;
        }
    	
    }

	/**
	 * Camera callbacks arrive here and in the methods below; all are empty, so the row never
	 * changes in response to the camera.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}

	@Override
	public void retStartChannel(Camera camaera, int avChannel, int errCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel,Bitmap bmp,boolean isAudio) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,byte[] buf, int size, int frameNo, byte[] frameInfo, boolean isIFrame, int codecID) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,  int onLine, int frameCount, int IncompleteFrameCount) {
		
	}
	
	@Override
	public void retStartListen(Camera camera, int avIndex, Boolean Result) {
		
	}

    /**
     * Takes a primitive boolean, so Java treats it as an overload separate from the Boolean
     * callback above, not an implementation of it.
     */
    public void retStartListen(Camera camera, int avChannel, boolean Result) {
    }
	
	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {}
	@Override
    public void debugSessionInfo(Camera camera, int resultCode) {}
	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int len,byte[] data) {}
	
}
