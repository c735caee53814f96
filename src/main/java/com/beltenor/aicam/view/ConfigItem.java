/*
 * A settings-row view that shows an icon, title and description and binds its checkbox image
 * (img_more) to one stored setting picked by the integer attribute aid. For 201 and 202 the
 * checkbox mirrors a boolean preference, and a click flips both the checkbox and the stored value.
 * For 203 the checkbox shows whether a non-empty "userPwd" is stored, and a click opens a password
 * dialog through AndroidUtils, changing state only from the dialog callbacks. All checkbox updates
 * go through the overridden setSelected, which posts the change to img_more, so it needs initView
 * to have run first.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.kalay.R;

public class ConfigItem extends LinearLayout {

	private Context mContext;
	private View mInflater;
	private ImageView item_img, img_more;
	private TextView item_name, item_dec;

	private int aid;
	public ConfigItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arrays = context.obtainStyledAttributes(attrs,R.styleable.adview);
		// Reads index 0 of the adview styleable, defaulting to -1 when the attribute is absent; -1
		// matches no case below, so such a row gets no text and its clicks do nothing.
		aid = arrays.getInt(0, -1);
		mContext = context;
		// The layout editor preview skips inflation and preference reads, so img_more stays null
		// there.
		if (!isInEditMode()) {
 			initView();
		}
		// TypedArray instances must be recycled once their values have been read.
		arrays.recycle();
	}
	 
	@Override
	public void setSelected(final boolean selected) {
		// Does not call super, so only img_more changes, not this layout's own selected state; the
		// change runs later on img_more's message queue, not at once.
		img_more.post(new Runnable() {
			@Override
			public void run() {
				img_more.setSelected(selected);
			}
		});
	} 
 
	 
	private void initView() {
		// With attachToRoot true, inflate returns this layout as root, so each findViewById below
		// searches the newly attached children.
		mInflater = LayoutInflater.from(mContext).inflate(R.layout.item_setting_type2, this, true);
		item_img = (ImageView) mInflater.findViewById(R.id.iv_icon);
		item_name = (TextView) mInflater.findViewById(R.id.tv_title);
		item_dec = (TextView) mInflater.findViewById(R.id.tv_dec);
		img_more = (ImageView) mInflater.findViewById(R.id.iv_checkbox);
		String userPaw;
		boolean isOn;
		// Sets the initial checkbox state from storage; the switch further down reads the same
		// keys again and posts the same values, so the final state matches storage.
		switch (aid) {
		case 201:   //wifi 始终开启
			// The cast only works if the stored value is a boolean, as the false default implies.
			isOn = (boolean) SharedPreferencesUtils.getParam(mContext, "start_wifi_switch", false);
			if (isOn) {
				setSelected(true);
			}else{
				setSelected(false);
			}
			break;
			
		case 202:   // 3G/4G/5G 始终开启
			isOn = (boolean) SharedPreferencesUtils.getParam(mContext, "start_mobile_switch", false);
			if (isOn) {
				setSelected(true);
			}else{
				setSelected(false);
			}
			break;
			
		case 203: //  Protection of privacy
			// An empty string, which is also the default, means protection is off; any stored text
			// means it is on.
			userPaw = (String) SharedPreferencesUtils.getParam(mContext, "userPwd","");
			if (TextUtils.isEmpty(userPaw)) {
				Log.d("temp", "++++++++++2+++++++++++++++++++++++");
				setSelected(false);
			}else{
				Log.d("temp", "++++++++3+++++++++++++++++++++++++");
				setSelected(true);
			}
			break;
		}
		
		img_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// img_more.isSelected() reflects earlier posted updates only after they have run
				// on the UI thread.
				switch (aid) {
				case 201:   //wifi 始终开启
					// Flips the checkbox and persists the new value in the same step, so storage
					// follows each click.
					if (img_more.isSelected()) {
						setSelected(false);
						SharedPreferencesUtils.setParam(mContext, "start_wifi_switch", false);
					}else{
						setSelected(true);
						SharedPreferencesUtils.setParam(mContext, "start_wifi_switch", true);
						
					}
					break;
				case 202:  // 3G/4G/5G 始终开启
					if (img_more.isSelected()) {
						setSelected(false);
						SharedPreferencesUtils.setParam(mContext, "start_mobile_switch", false);
					}else{
						setSelected(true);
						SharedPreferencesUtils.setParam(mContext, "start_mobile_switch", true);
					}
					break;
				case 203:  //  Protection of privacy
					// Turning protection off clears "userPwd" only after the password check
					// succeeds; cancelling leaves the checkbox and storage as they were.
					if (img_more.isSelected()) {
						//弹出校验用户密码的对话框
						AndroidUtils.DigCheckPassword(mContext, new AndroidUtils.CallBackCDiglog() {
							@Override
							public void resultOk() {
								setSelected(false);
								SharedPreferencesUtils.setParam(mContext, "userPwd","");
							}
							@Override
							public void resultCancel() {
							}
						});
					}else{
						// Turning it on only updates the checkbox from the callback; this code
						// writes no preference itself.
						AndroidUtils.DigSetPassword(mContext, new AndroidUtils.CallBackCDiglog() {
							@Override
							public void resultOk() {
								setSelected(true);
							}
							@Override
							public void resultCancel() {
								setSelected(false);
							}
						});
					}
					break;
				}
			}
		});
		
		switch (aid) {
		case 201:
			// Besides the state, picks the icon and texts for the row; 201 and 202 share the same
			// description string.
			boolean isAlalayWiFi = (boolean) SharedPreferencesUtils.getParam(mContext,"start_wifi_switch", false);
			setSelected(isAlalayWiFi);
			item_img.setBackgroundResource(R.drawable.sys_config_wifi);
			item_name.setText("Wi-Fi");				
			item_dec.setText(mContext.getText(R.string.opsa));	
			break;

		case 202:
			boolean isAlalayMobile = (boolean) SharedPreferencesUtils.getParam(mContext,"start_mobile_switch", false);
			setSelected(isAlalayMobile);
			item_img.setBackgroundResource(R.drawable.sys_config_data);
			item_name.setText("3G/4G/5G");				
			item_dec.setText(mContext.getText(R.string.opsa));	
			break;
		case 203:
			String userPaw0  = (String) SharedPreferencesUtils.getParam(mContext, "userPwd","");
			boolean isProtected = !TextUtils.isEmpty(userPaw0);
			setSelected(isProtected);
			item_img.setBackgroundResource(R.drawable.sys_config_protect);
			item_name.setText(mContext.getText(R.string.password_protection));			
			item_dec.setText(mContext.getText(R.string.stpfta));	
			break;
		}
		 
	}
}
