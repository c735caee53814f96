/*
 * Picks one of several dialog layouts in onCreate, based on the type code given to the
 * constructor. The two-argument constructor leaves the type at 0, so it shows the device-removal
 * layout. The dialog swallows the back key, so the back button cannot dismiss it. A caller can
 * store a string on the dialog with setFetchTx and read it back later with getFetchTx.
 */
package com.beltenor.aicam.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.tutk.kalay.R;

public class CommonDialog extends Dialog {
	public static final int TYPE_DEVICE_REMOVE = 0;	//移除设备
	public static final int TYPE_COM_DIG = 1;		//通用窗口
	public static final int TYPE_SET_PASSWORD = 2;
	public static final int TYPE_CHECK_PASSWORD = 3;
	public static final int TYPE_Calendar = 4;
	public static final int TYPE_TIME = 5;
	public static final int TYPE_DATE_FMT = 6;
	public static final int TYPE_SETERROR = 7;
	public static final int TYPE_LOADING = 9;
	
	private int type = 0;
	/**
	 * Static, so every dialog instance shares it; nothing in this class assigns it.
	 */
	public static EditText editText;
	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public CommonDialog(Context context, int theme, int type) {
		super(context, theme);
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A type with no case here, for example 8, sets no content view at all and leaves the
		// dialog empty.
		switch (type) {
		case TYPE_LOADING:
			this.setContentView(R.layout.loading_dialog);
			break;
		case TYPE_DEVICE_REMOVE:
			
				this.setContentView(R.layout.dig_device_remove);
			
			break;
		case TYPE_COM_DIG:
			
				this.setContentView(R.layout.dig_com);
			
			break;
		
		case TYPE_SET_PASSWORD:
			setContentView(R.layout.dig_set_password);
			break;
		case TYPE_CHECK_PASSWORD:
			setContentView(R.layout.dig_check_password);
			break;
		case TYPE_Calendar:
			this.setContentView(R.layout.dig_calendar);
			break;
		case TYPE_TIME:
			this.setContentView(R.layout.dig_time);
			break;
		case TYPE_DATE_FMT:
			this.setContentView(R.layout.dig_datefmt);
			break;
		
		case TYPE_SETERROR:
			this.setContentView(R.layout.dig_set_error);
			break;
		}
	}

	
	protected void onStop(){
		super.onStop();
	}

	/**
	 * Starts as an empty string and changes only through setFetchTx.
	 */
	private String mFetchTx = "";
	public String getFetchTx() {
		return mFetchTx;
	}
	
	public void setFetchTx(String mFetchTx) {
		this.mFetchTx = mFetchTx;
	}
	
	/**
	 * Returning true for BACK consumes the key, so the back button cannot close the dialog. All
	 * other keys go to the default Dialog handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
