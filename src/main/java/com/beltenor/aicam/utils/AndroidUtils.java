/*
 * Static helpers for an Android app. They pack a time-zone-converted time into an 8-byte array,
 * look up time-zone labels in string-array resources, work out weekdays, classify the active
 * network, show toasts, and build a family of modal CommonDialog popups. Every dialog method
 * follows the same pattern: create a CommonDialog of a given type, set the window's layout params
 * and gravity, show it, then find views in the window and wire click listeners that report back
 * through CallBackCDiglog, CallBackCDiglog1, CallBackDateFmt or CallBackDate. The password dialogs
 * share one preference key: DigSetPassword writes KEY_PWD and DigCheckPassword reads it back.
 */
package com.beltenor.aicam.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.view.TimeView;
import com.dsw.calendar.views.CallBackDate;
import com.dsw.calendar.views.CircleCalendarView;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.TimeZoneUtils;
import com.tutk.kalay.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Holds only static helpers and constants apart from the instance field dateFmtPos, so callers use
 * it without creating an instance.
 */
public class AndroidUtils {
	
	/**
	 * Shared-preferences key under which DigSetPassword stores the app password and
	 * DigCheckPassword reads it.
	 */
	public final static String KEY_PWD="userPwd";
	// //自动预览
	public static final String KEY_AUTO_PREVIEW_IN_WIFI = "start_wifi_switch";
	public static final String KEY_AUTO_PREVIEW_IN_MOBILE = "start_mobile_switch";

	public static final int HTTPDATA_USEREAL = 1;


	/**
	 * Codes returned by getNetWorkType; WAP, 2G and 3G are set only for a connected mobile
	 * network.
	 */
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WIFI = 4;

	public static final int CONFIG_HELP = 1;
	public static final int CONFIG_ABOUT = 2;
	public static final int CONFIG_SERVER = 3;
	public static final int CONFIG_YSZC = 4;

	public int dateFmtPos=0;

    public static final String key1= "DIK";

	public static final String key2= "UER"; //三位

	public static final String key3= "ORL";// 三位



	public static long getCurrentDTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Expects the converted string to start with a "yyyy-MM-dd" token and an "HH:mm:ss" token
	 * separated by a space; any trailing AM/PM token lands in tmp[2] and is ignored. isSrc24 and
	 * isDes24 are not read.
	 */
	public static byte[] getUTCDateTime(String localFmtTime, String decTimezoomId, boolean isSrc24, boolean isDes24) {
		String utcTime = TimeZoneUtils.utc2Local(localFmtTime, "yyyy-MM-dd HH:mm:ss", decTimezoomId, "yyyy-MM-dd HH:mm:ss a", "UTC");

		// Layout of the result: bytes 0-1 hold the year as produced by
		// Packet.shortToByteArray_Little, byte 2 the month, 3 the day, 5 the hour, 6 the minute
		// and 7 the second. Byte 4 is never written and stays 0.
		byte[] result = new byte[8];
		String[] tmp = utcTime.split(" ");
		String dates = tmp[0];
		String times = tmp[1];
		String date[] = dates.split("-");
		String time[] = times.split(":");
		// The year is cast to short before conversion, so any four-digit year fits. Each later
		// field is cast straight to a byte; for example, a time part of "13:05:09" gives
		// result[5]=13, result[6]=5 and result[7]=9.
		System.arraycopy(Packet.shortToByteArray_Little((short) (Integer.parseInt(date[0]))), 0, result, 0, 2);
		result[2] = (byte) (Integer.parseInt(date[1]));
		result[3] = (byte) (Integer.parseInt(date[2]));
		result[5] = (byte) (Integer.parseInt(time[0]));
		result[6] = (byte) (Integer.parseInt(time[1]));
		result[7] = (byte) (Integer.parseInt(time[2]));

		return result;

	}

	// 根据时区值返回对应的数值
	public static String TimeZoomId(Activity act, String timeZoomValue) {
		// Starts at 0, so an unmatched timeZoomValue falls back to the first entry of the name
		// array.
		int posNum = 0;
		String[] zoneNames = act.getResources().getStringArray(R.array.timezoom_name);
		String[] zoneValues = act.getResources().getStringArray(R.array.timezoom_value);
		// The value and name arrays are matched by index, so both resources must keep the same
		// order and length.
		for (int k = 0; k < zoneValues.length; k++) {
			if (zoneValues[k].equals(timeZoomValue)) {
				posNum = k;
				break;
			}
		}

		String timeZoomId = zoneNames[posNum];

		Log.d("temp", timeZoomId.indexOf("\u00a0") + "======ff========" + timeZoomId + "|" + timeZoomId.substring(0, timeZoomId.indexOf((char) 0xa0)));

		// Keeps only the text before the first non-breaking space (char 0xa0). For example, a name
		// whose first 0xa0 sits at index 9 returns its first nine characters. Each name must
		// contain that character, or substring(0, -1) throws StringIndexOutOfBoundsException.
		return timeZoomId.substring(0, timeZoomId.indexOf((char) 0xa0));
	}

	public static String TimeZoomName(Activity act, String timeZoomValue) {
		// Same lookup as TimeZoomId, but it returns the whole name string. With no match it
		// returns index 0.
		int posNum = 0;
		String[] zoneNames = act.getResources().getStringArray(R.array.timezoom_name);
		String[] zoneValues = act.getResources().getStringArray(R.array.timezoom_value);
		for (int k = 0; k < zoneValues.length; k++) {
			if (zoneValues[k].equals(timeZoomValue)) {
				Log.d("temp", "------>" + timeZoomValue + "|");
				posNum = k;
				break;
			}
		}

		return zoneNames[posNum];
	}

	/**
	 * 由年月日求星期
	 * 
	 * @return 0(星期日),1,2,...6(星期六)
	 */
	public static int getWeekByYMD(int y, int m, int d) {

		// The Calendar starts at the current time, so only year, month and day are replaced. The
		// hour fields do not change the weekday.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, y);
		// m is 1-based, as a person writes it. Calendar is lenient by default, so an out-of-range
		// day such as 32 rolls into the next month instead of failing.
		c.set(Calendar.MONTH, m - 1); // !!!注意月份要减一,JAN=0
		c.set(Calendar.DAY_OF_MONTH, d);
		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting one gives 0 to 6. A Monday
		// gives 2-1=1.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * A mobile connection with a default proxy host counts as WAP. Without a proxy it is 3G or 2G
	 * by radio speed. A connected network of any other type name stays NETWORKTYPE_INVALID.
	 */
	public static int getNetWorkType(Context context) {
		int mNetWorkType = NETWORKTYPE_INVALID;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// before isConnected().
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = NETWORKTYPE_WIFI;

			} else if (type.equalsIgnoreCase("MOBILE")) {
				// Checked before speed, so a mobile link with a proxy is WAP even on a fast radio.
				String proxyHost = Proxy.getDefaultHost();
				if (TextUtils.isEmpty(proxyHost)) {
					if (isFastMobileNetwork(context)) {
						mNetWorkType = NETWORKTYPE_3G;
					} else {
						mNetWorkType = NETWORKTYPE_2G;
					}
				} else {
					mNetWorkType = NETWORKTYPE_WAP;
				}
			}
		} else {
			mNetWorkType = NETWORKTYPE_INVALID;
		}

		return mNetWorkType;
	}

	/**
	 * Maps the telephony radio type to a fast/slow flag that getNetWorkType turns into 3G or 2G.
	 * Radio types not listed, including unknown, count as slow.
	 */
	private static boolean isFastMobileNetwork(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false; // ~ 50-100 kbps
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false; // ~ 14-64 kbps
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false; // ~ 50-100 kbps
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true; // ~ 400-1000 kbps
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true; // ~ 600-1400 kbps
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false; // ~ 100 kbps
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true; // ~ 2-14 Mbps
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true; // ~ 700-1700 kbps
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true; // ~ 1-23 Mbps
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true; // ~ 400-7000 kbps
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true; // ~ 1-2 Mbps
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true; // ~ 5 Mbps
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true; // ~ 10-20 Mbps
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false; // ~25 kbps
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true; // ~ 10+ Mbps
		default:
			return false;
		}
	}

	/**
	 * 简易Toast提示语
	 * 
	 * @param c
	 * @param message
	 */
	public static void showToast( Context c,String message) {
		// Shows a short toast centred on screen; the offsets 0,0 keep it at the exact centre.
		Toast toast;
		toast = Toast.makeText( c,  message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	
	/**
	 * Two-outcome callback for confirmation dialogs. Several dialogs below never call
	 * resultCancel, so callers should not count on it.
	 */
	public interface CallBackCDiglog{
		public void resultOk();
		public void resultCancel();
	}

	/**
	 * Variant whose resultOk carries string results; DigApPassword passes the entered text as its
	 * single value.
	 */
	public interface CallBackCDiglog1 {
		public void resultCancel();
		public void resultOk(String... values);
	}
	
	/**
	 * 设置错误的提示
	 * @param activity
	 * @param dec
	 * @param callBack
	 */

	public static void DigSetError( Activity activity,String dec,final CallBackCDiglog callBack) {
		
		// Single-button error dialog: OK calls resultOk and then closes it. There is no cancel
		// handler, and touching outside does not close it.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_SETERROR);
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		
		// Skips show() while the activity is finishing, because showing a dialog on a finishing
		// activity can throw a window BadTokenException.
		if (!activity.isFinishing()) {
			selectDialog.show();
		}

		TextView btn_ok = (TextView) win.findViewById(R.id.ok_button);
		TextView tv_dec = (TextView) win.findViewById(R.id.tv_dec);
		if (tv_dec != null) {
			// Concatenating with "" turns a null dec into the text "null" instead of passing null
			// to setText.
			tv_dec.setText("" + dec);
		}

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.resultOk();
				selectDialog.dismiss();
			}
		});
		
		
	}
	
	
	
	/**
	 * Reports the chosen date-format index, 0 to 2, from DigDateFmt.
	 */
	public interface CallBackDateFmt {
		public void resultOk(int pos);
	}

	/**
	 * Clears all three boxes first, so at most one stays selected; a pos outside 0-2 leaves none
	 * selected. The callback is optional, and null skips the notification.
	 */
	private static void setCheckBox(ImageView box1, ImageView box2, ImageView box3, int pos,CallBackDateFmt callBack) {
		box1.setSelected(false);
		box2.setSelected(false);
		box3.setSelected(false);
		if (pos == 0) {
			box1.setSelected(true);
		} else if (pos == 1) {
			box2.setSelected(true);
		} else if (pos == 2) {
			box3.setSelected(true);
		}
		if(callBack!=null){
			callBack.resultOk(pos);
		}
	}

	/**
	 * 日期格式选择
	 * 
	 * @param activity
	 * @param callBack
	 */
	public static void DigDateFmt(Activity activity, int posNum, final CallBackDateFmt callBack) {
		// Radio-style chooser over three image checkboxes. Tapping an unselected box selects it,
		// reports its index and closes; tapping the selected box does nothing.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_DATE_FMT);
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		if (!activity.isFinishing()) {
			selectDialog.show();
		}

		final ImageView checkbox_fmt1 = (ImageView) win.findViewById(R.id.checkbox_fmt1);
		final ImageView checkbox_fmt2 = (ImageView) win.findViewById(R.id.checkbox_fmt2);
		final ImageView checkbox_fmt3 = (ImageView) win.findViewById(R.id.checkbox_fmt3);
		checkbox_fmt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkbox_fmt1.isSelected()) {

				} else {
					// Passes null here because resultOk is called explicitly on the next line,
					// which avoids reporting the index twice.
					setCheckBox(checkbox_fmt1, checkbox_fmt2, checkbox_fmt3, 0,null);
					callBack.resultOk(0);
					selectDialog.dismiss();
				}
			}
		});

		checkbox_fmt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkbox_fmt2.isSelected()) {
				} else {
					setCheckBox(checkbox_fmt1, checkbox_fmt2, checkbox_fmt3, 1,null);
					callBack.resultOk(1);
					selectDialog.dismiss();
				}
			}
		});

		checkbox_fmt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkbox_fmt3.isSelected()) {
				} else {
					setCheckBox(checkbox_fmt1, checkbox_fmt2, checkbox_fmt3, 2,null);
					callBack.resultOk(2);
					selectDialog.dismiss();
				}
			}
		});
		// Marks the current format after the listeners are set, with a null callback so that
		// opening the dialog does not report a choice.
		setCheckBox(checkbox_fmt1, checkbox_fmt2, checkbox_fmt3, posNum,null);
		TextView btn_cancel = (TextView) win.findViewById(R.id.cancel_button);
		// Cancel only closes the dialog; the callback is not told.
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
			}
		});
	}
	
	
	public static void DigTime(Context activity, final CallBackDate dateClick) {

		// Bottom sheet holding a TimeView. Back and outside touches are both disabled, and nothing
		// here dismisses the dialog or calls dateClick; both are handed to the view.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_TIME);
		
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Clears the decor view's padding so that MATCH_PARENT width reaches the screen edges
		// instead of stopping at the window's default inset.
		win.getDecorView().setPadding(0, 0, 0, 0);
		
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		params.gravity = Gravity.BOTTOM;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.setCancelable(false);
		selectDialog.show();

		TimeView mTimeView = (TimeView) win.findViewById(R.id.timeV);
		// Passes the dialog and callback together so the view can finish the selection itself.
		mTimeView.setDig(selectDialog, dateClick);

		
	}
	
	
	
	
	public static void DigCalendar(Context activity, final CallBackDate dateClick) {

		// Same bottom-sheet setup as DigTime, but it hosts a CircleCalendarView instead of a
		// TimeView.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_Calendar);
		
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		win.getDecorView().setPadding(0, 0, 0, 0);
		
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		params.gravity = Gravity.BOTTOM;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.setCancelable(false);
		selectDialog.show();

		CircleCalendarView mCircleCalendarView = (CircleCalendarView) win.findViewById(R.id.circleMonthView);
		mCircleCalendarView.setDig(selectDialog, dateClick);

		
	}
	
	
	/**
	 * 设备了删除的提示
	 * @param activity
	 * @param callBack
	 */
	
	public static void DigDeviceRemove( Context activity, final CallBackCDiglog callBack) {
		
		// Confirm dialog: OK calls resultOk and then dismisses; Cancel only dismisses, without
		// resultCancel.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_DEVICE_REMOVE);
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();

		TextView btn_ok = (TextView) win.findViewById(R.id.ok_button);
		
		TextView btn_cancel = (TextView) win.findViewById(R.id.cancel_button);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.resultOk();
				selectDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
			}
		});
	}
	
	/**
	 *  信息的提示
	 * @param activity
	 * @param callBack
	 */
	public static void DigUpgrade( Context activity, int type,String title, String dec, final CallBackCDiglog callBack) {
		
		// General message dialog with a title, a text and OK/Cancel buttons, plus a visible X
		// button. OK reports resultOk; Cancel just closes.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_COM_DIG);
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		TextView dig_title = (TextView) win.findViewById(R.id.dig_title);
		TextView dig_dec = (TextView) win.findViewById(R.id.dig_dec);
		
		TextView btn_ok = (TextView) win.findViewById(R.id.ok_button);
		TextView btn_cancel = (TextView) win.findViewById(R.id.cancel_button);
		ImageButton btn_x=(ImageButton)win.findViewById(R.id.btn_x);
		btn_x.setVisibility(View.VISIBLE);

		dig_title.setText(title); 
		dig_dec.setText(dec); 
		
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.resultOk();
				selectDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
			}
		});
		
		btn_x.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The X button ends the whole process with exit status 0, not just this dialog.
				System.exit(0);
			}
		});
		
		
		//是否显示取消按钮					
		if(type==2){
			// Must come after setOnClickListener, which sets a view clickable again; in the other
			// order the Cancel button would still respond.
			btn_cancel.setClickable(false);
			btn_cancel.setTextColor( activity.getResources().getColor(R.color.gray_transplate));
			selectDialog.setCancelable(false);
		}
	}
	
	
	public static void DigCancelApp( Context activity, String title, String dec, final CallBackCDiglog callBack) {
		
		// Same layout type as DigUpgrade but without the X button wiring or the type option. OK
		// reports resultOk and Cancel closes silently.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_COM_DIG);
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		TextView dig_title = (TextView) win.findViewById(R.id.dig_title);
		TextView dig_dec = (TextView) win.findViewById(R.id.dig_dec);
		
		TextView btn_ok = (TextView) win.findViewById(R.id.ok_button);
		TextView btn_cancel = (TextView) win.findViewById(R.id.cancel_button);

		dig_title.setText(title); 
		dig_dec.setText(dec); 
		
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.resultOk();
				selectDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
			}
		});
	
	}
	
	/**
	 * 设备密码错误的提示
	 * @param activity
	 * @param callBack
	 */
	public static void DigErrorPassword( final Context activity,final DeviceInfo mDevice, final CallBackCDiglog callBack) {
		// Asks for a device password of 4 to 15 characters, limited to the characters in
		// R.string.password_digits. On OK it stores the text on the device, persists it and
		// reports resultOk; Cancel reports resultCancel.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_CHECK_PASSWORD);
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();

		final EditText ed_check_password = (EditText) win.findViewById(R.id.ed_check_password);
		
		ed_check_password.setKeyListener(DigitsKeyListener.getInstance(activity.getString(R.string.password_digits)));
		ed_check_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		ed_check_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) }); 
		
		// The title view is found with an id from com.hdl.ruler.R rather than the app's own R.
		TextView title=(TextView)win.findViewById(com.hdl.ruler.R.id.title);
		title.setText(activity.getString(R.string.please_input_password));
		TextView btn_ok = (TextView) win.findViewById(R.id.ok_button);
		TextView btn_cancel = (TextView) win.findViewById(R.id.cancel_button);

		
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Returns early, so a short entry shows a toast and leaves the dialog open for
				// another try.
				if (ed_check_password.getText().toString().length() < 4) {
					AndroidUtils.showToast(activity, activity.getString(R.string.help_config_page_new_password_dialog_password_length_err));
					return;
				} 

				// Matches by reference (==), not equals(), so the password is set only when
				// mDevice is the very instance held in DeviceInfoFragment.DeviceList.
				for (DeviceInfo dev : DeviceInfoFragment.DeviceList) {
					if(dev == mDevice) {
						mDevice.setView_pwd(ed_check_password.getText().toString());
						break;
					}
				}				
				// Runs whether or not the loop found a match, then reports success and closes.
				DbHelperUtil.getInstance().update(mDevice);
				callBack.resultOk();
				selectDialog.dismiss();

			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.resultCancel();
				selectDialog.dismiss();
			}
		});
	}
	
	/**
	 * 设置密码
	 * @param activity
	 * @param callBack
	 */
	public static void DigSetPassword(final Context activity, final CallBackCDiglog callBack) {

		// Sets the app password: both fields take 4 to 8 characters from R.string.password_digits.
		// The dialog stays open until the length and match checks pass.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_SET_PASSWORD);
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();

		final EditText ed_new_password = (EditText) win.findViewById(R.id.ed_new_password);
		// Declared as TextView though it is an edit field; only getText, setFilters,
		// setKeyListener and setInputType are used, and all exist on TextView.
		final TextView ed_confirm_password = (TextView) win.findViewById(R.id.ed_confirm_password);
		ed_new_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		ed_new_password.setKeyListener(DigitsKeyListener.getInstance(activity.getString(R.string.password_digits)));
		ed_new_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		ed_confirm_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		ed_confirm_password.setKeyListener(DigitsKeyListener.getInstance(activity.getString(R.string.password_digits)));
		ed_confirm_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		TextView btn_ok = (TextView) win.findViewById(R.id.ok_button);
		TextView btn_cancel = (TextView) win.findViewById(R.id.cancel_button);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks length first, then equality. For example, "1234" and "1234" is saved;
				// "1234" and "12345" shows the not-same toast; "12" shows the length toast.
				if (ed_new_password.getText().toString().length() < 4) {
					AndroidUtils.showToast(activity, activity.getString(R.string.help_config_page_new_password_dialog_password_length_err));
				} else if (!ed_new_password.getText().toString().equals(ed_confirm_password.getText().toString())) {
					AndroidUtils.showToast(activity, activity.getString(R.string.help_config_page_new_password_dialog_not_same_err));
				} else{
					// Saved before the callback so the caller can read the new value straight away
					// in resultOk.
					SharedPreferencesUtils.setParam(activity, KEY_PWD , ed_new_password.getText().toString());
					callBack.resultOk();
					selectDialog.dismiss();
				}

			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.resultCancel();
				selectDialog.dismiss();
			}
		});
	}

	/**
	 * 登录密码的校验
	 * 
	 * @param activity
	 * @param callBack
	 */
	public static void DigCheckPassword(final Context activity, final CallBackCDiglog callBack) {

		// Compares the entry, 4 to 8 characters, against the value read under KEY_PWD. On a match
		// it reports resultOk and closes; on a mismatch it shows a toast and stays open.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_CHECK_PASSWORD);
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();

		final EditText ed_check_password = (EditText) win.findViewById(R.id.ed_check_password);
		ed_check_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		TextView btn_ok = (TextView) win.findViewById(R.id.ok_button);
		TextView btn_cancel = (TextView) win.findViewById(R.id.cancel_button);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ed_check_password.getText().toString().length() < 4) {
					AndroidUtils.showToast(activity, activity.getString(R.string.help_config_page_new_password_dialog_password_length_err));
				} else {

					// The cast assumes getParam returns a String for this key.
					String pwdSql = ((String) SharedPreferencesUtils.getParam(activity, KEY_PWD, ed_check_password.getText().toString()));
					if (ed_check_password.getText().toString().equals(pwdSql)) {
						callBack.resultOk();
						selectDialog.dismiss();
					} else {
						AndroidUtils.showToast(activity, activity.getString(R.string.help_config_page_new_password_dialog_password_check_err));
					}

				}

			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the dialog closes before resultCancel runs, the reverse of
				// DigErrorPassword's cancel order.
				selectDialog.dismiss();
				callBack.resultCancel();
			}
		});
	}
	public static void DigApPassword(final Context activity,final CallBackCDiglog1 callBack) {
		// Reuses the check-password layout for a Wi-Fi password of 4 to 63 characters. The text is
		// returned through CallBackCDiglog1.resultOk instead of being stored.
		final CommonDialog selectDialog = new CommonDialog(activity, R.style.dialog, CommonDialog.TYPE_CHECK_PASSWORD);
		android.view.Window win = selectDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		selectDialog.setCanceledOnTouchOutside(false);
		selectDialog.show();
		
		final EditText ed_check_password = (EditText) win.findViewById(R.id.ed_check_password);
		ed_check_password.setFilters(new InputFilter[] { new InputFilter.LengthFilter(63) });
		ed_check_password.setKeyListener(DigitsKeyListener.getInstance(activity.getString(R.string.password_digits)));
		TextView btn_ok = (TextView) win.findViewById(R.id.ok_button);
		TextView btn_cancel = (TextView) win.findViewById(R.id.cancel_button);
		TextView title=(TextView)win.findViewById(com.hdl.ruler.R.id.title);
		title.setText(activity.getString(R.string.wifi_password));
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ed_check_password.getText().toString().length() < 4) {
					AndroidUtils.showToast(activity, activity.getString(R.string.help_config_page_new_password_dialog_password_length_err));
				} else {
					callBack.resultOk(ed_check_password.getText().toString());
					selectDialog.dismiss();
				}
				
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog.dismiss();
				callBack.resultCancel();
			}
		});
	}
	
	/**
	 * Returns the shown dialog so the caller can dismiss it. Outside touches do not close it, but
	 * setCancelable is not called here, so the back key is not blocked by this method.
	 */
	public static CommonDialog showLoading(Context context) {
		final CommonDialog mLoadingDialog = new CommonDialog(context, R.style.dialog, CommonDialog.TYPE_LOADING);
		android.view.Window win = mLoadingDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.show();
		return mLoadingDialog;
	}
	/**
	 * 
	 * 是否是中文环境
	 * 
	 */
	public static boolean isZh(Context context) {  
        // Configuration.locale gives the language code, for example "zh" for both simplified and
        // traditional Chinese.
        Locale locale = context.getResources().getConfiguration().locale;  
        String language = locale.getLanguage();  
        Log.d("temp", locale+"==="+"========language========"+language);

        // "zh" returns true and "en" returns false.
        return language.endsWith("zh");  
        
    }  

}
