/*
 * Screen that finds cameras on the local network and lets the user add one by tapping a search
 * result, scanning a QR code, typing it in manually, or opening the Wi-Fi AP setup screen. On
 * creation it builds the result list and clicks its own refresh button, which runs the LAN search
 * in the background and refills the list the adapter reads. Rows whose UID is already in
 * DeviceInfoFragment.CameraList are greyed out and cannot be clicked. Each add path launches
 * AddDeviceActivity for a result. onActivityResult returns that result to the caller, and when a
 * "key" extra was supplied it also registers the new camera in the shared static lists and posts
 * it on EventBus.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.AddDeviceActivity;
import com.beltenor.aicam.activity.ApScanActivity;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.bean.SendCam;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.tutk.IOTC.st_LanSearchInfo;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LanSerchActivity extends Activity {
	private ListView mlistView;
	/**
	 * One search hit, holding the UID and IP that are shown in a row and passed on when the row is
	 * clicked.
	 */
	private class SearchResult {
		public String UID;
		public String IP;

		public SearchResult(String uid, String ip, int port) {
			super();
			this.UID = uid;
			this.IP = ip;
		}
	}

	/**
	 * Only the UI thread touches this list: onPostExecute clears and refills it, and the adapter
	 * and the click listener read it by position.
	 */
	private List<SearchResult> list = new ArrayList<SearchResult>();
	private SearchResultListAdapter adapter;
	private ImageView btn_back;
	private ImageView btn_refresh;
	private LinearLayout btn_QRCode,btn_manual,btn_wifi;

	public static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	public static final int REQUEST_CODE_GETUID_BY_MANUAL = 1;
	/**
	 * Value of the incoming "key" extra. When it is non-empty, onActivityResult builds and posts
	 * the new camera itself. It is always echoed back in the result intent.
	 */
	private String viewId;
	/**
	 * Request code that onRequestPermissionsResult matches before it opens the scanner.
	 */
	private int CAMERA_GRANT=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lan_serch_activity);

		mlistView = (ListView) findViewById(R.id.lv);

		if (getIntent() != null) {
			viewId = getIntent().getStringExtra("key");
		}

		btn_back = (ImageView) findViewById(R.id.iv_bar_left);
		btn_back.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.navigationbar_title)).setText(R.string.dialog_LanSearch);

		btn_QRCode = (LinearLayout) findViewById(R.id.btn_QRCode);
		btn_manual = (LinearLayout) findViewById(R.id.btn_manual);
		btn_wifi = (LinearLayout) findViewById(R.id.btn_wifi);
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("lzc","========LanSerchActivity==1==");
				finish();
			}
		});
		btn_QRCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCamera();//申请动态权限，打开摄像头。
			}
		});
		btn_manual.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Log.d("lzc","+++++++++aaaaaaaaaaaaaaaaaaa++++++++++"+ REQUEST_CODE_GETUID_BY_MANUAL);
				intent.setClass(LanSerchActivity.this, AddDeviceActivity.class);
				startActivityForResult(intent, REQUEST_CODE_GETUID_BY_MANUAL);
			}
		});


		btn_wifi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent = new Intent(LanSerchActivity.this, ApScanActivity.class);
				startActivity(intent);
			}
		});

		Log.i("LDF", " ===========onCreate==== ");
		// Must run after setContentView, because it looks up views and starts the first search
		// straight away.
		showListForLanSearch();
	}
	/**
	 * @applyExplain android6.0以上版本需要动态申请权限
 	 */
	private void requestCamera(){
		//android6.0以上请求相机权限，requestPermissions，将需要动态申请的权限放入数组中.
		if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(LanSerchActivity.this,
				"android.permission.CAMERA")!= PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(LanSerchActivity.this, "android.permission.CAMERA")
				!= PackageManager.PERMISSION_GRANTED)) {
			Log.e("权限检测", "读或写文件权限未获取");
			// The answer arrives in onRequestPermissionsResult with CAMERA_GRANT, which opens the
			// scanner if permission was granted. Below API 23, or when permission is already held,
			// the scanner opens directly in the else branch.
			ActivityCompat.requestPermissions(LanSerchActivity.this,
					new String[]{"android.permission.CAMERA"}, CAMERA_GRANT);
		} else {
			Intent intent = new Intent();
			intent.setClass(LanSerchActivity.this, qr_codeActivity.class);
			// onActivityResult does not branch on the request code.
			startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
		}
	}
	/**
	 * Holds the most recently started search so that onDestroy can cancel it. Each refresh
	 * replaces it.
	 */
	private AsyncTask searchTask;
	/**
	 * Created on the main thread. It re-enables the refresh button after its delay, and onDestroy
	 * clears anything still pending.
	 */
	private Handler handler = new Handler();

	private void showListForLanSearch() {
		// The adapter must exist before the first refresh so that onPostExecute can notify it.
		adapter = new SearchResultListAdapter();
		mlistView.setAdapter(adapter);

		btn_refresh = (ImageView) findViewById(R.id.iv_bar_right);
		btn_refresh.setImageResource(R.drawable.icon_fresh);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The button stays disabled for a fixed 1000 ms whether or not the search has
				// finished, which limits rapid repeat searches.
				btn_refresh.setEnabled(false);
				// The search blocks, so it runs in the background; its results are listed on the
				// UI thread.
				searchTask = new AsyncTask<Void, Void, st_LanSearchInfo[]>() {
					@Override
					protected st_LanSearchInfo[] doInBackground(Void... params) {
						return com.tutk.IOTC.Camera.SearchLAN();
					}

					@Override
					protected void onPostExecute(st_LanSearchInfo[] arrResp) {
						// Clearing first means a null or empty response empties the list. For
						// example, three earlier hits followed by a search returning null leave
						// zero rows and show the "nodata" view.
						list.clear();
						if (arrResp != null && arrResp.length > 0)
						{
							for (st_LanSearchInfo resp : arrResp)
							{
								// The byte fields become Strings, and trim strips any characters
								// up to U+0020, including NUL padding, from both ends.
								list.add(new SearchResult(new String(resp.UID).trim(), new String(resp.IP).trim(), resp.port));
							}
							mlistView.setVisibility(View.VISIBLE);
							findViewById(R.id.nodata).setVisibility(View.GONE);
						}
						else
						{
							findViewById(R.id.nodata).setVisibility(View.VISIBLE);
						}

						// Runs on both branches, so an emptied list also redraws as zero rows.
						adapter.notifyDataSetChanged();
					}
				}.execute();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_refresh.setEnabled(true);
					}
				}, 1000);
			}
		});

		mlistView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the shared list directly. Rows of cameras already added never
				// reach here because isEnabled returns false for them.
				SearchResult r = list.get(position);
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("uid", r.UID);

				Debug_Log.i("AAA", "onItemOnclick"+r.UID);
				intent.putExtras(bundle);

				Log.d("lzc","+++++++++bbbbbbb++++++++++"+ 101);
				intent.setClass(LanSerchActivity.this, AddDeviceActivity.class);
				// Request code 101 matches neither constant, but onActivityResult handles every
				// request code the same way.
				startActivityForResult(intent, 101);
			}
		});
		// Starts the first search as soon as the screen opens.
		btn_refresh.performClick();
	}
	private class SearchResultListAdapter extends BaseAdapter {
		public SearchResultListAdapter() {
			super();
		}

		/*
		 * 列表项数量
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/*
		 * 获得某一位置的搜索结果
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row of a camera that is already added is blocked from clicks.
			for (MyCamera c : DeviceInfoFragment.CameraList) {
				// The match ignores case, so "abc123" and "ABC123" count as the same camera. Each
				// call scans the whole CameraList.
				if (list.get(position).UID.equalsIgnoreCase(c.getUID())) {
					return false;
				}
			}
			return super.isEnabled(position);
		}
		/*
		 * 获得某一位置的视图
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder holder;
			final SearchResult result = (SearchResult)getItem(position);
			// A row view is inflated only when no recycled view is given. Its ViewHolder is stored
			// as the tag so later calls skip findViewById.
			if (view == null) {
				view = View
						.inflate(getApplicationContext(),
								R.layout.search_device_result, null);
				holder = new ViewHolder();
				holder.uid = (TextView)view.findViewById(R.id.uid);
				holder.ip =  (TextView)view.findViewById(R.id.ip);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}

			holder.uid.setText(result.UID);
			holder.ip.setText(result.IP);

			// Repeats the case-insensitive check from isEnabled so that a bound camera's text is
			// shown disabled.
			boolean is_bound = false;

			for (MyCamera c : DeviceInfoFragment.CameraList) {
				if (result.UID.equalsIgnoreCase(c.getUID())) {
					is_bound = true;
					break;
				}
			}

			// Both branches set the state explicitly, because a recycled view may still carry the
			// state of the row it showed before.
			if (is_bound) {
				holder.uid.setEnabled(false);
				holder.ip.setEnabled(false);
			} else {
				holder.uid.setEnabled(true);
				holder.ip.setEnabled(true);
			}

			return view;
		}

		public final class ViewHolder {
			public TextView uid;
			public TextView ip;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("LDF", " onActivityResult " + " requestCode = " + requestCode + " resultCode =   " + resultCode + "  data = " + (data != null ? data.toString() : ""));
		// A duplicate result is passed up with an empty intent, and this screen closes.
		if (resultCode==DeviceInfoFragment.RESULT_QR_DUPLICATED) {
			Intent intent = new Intent();
			LanSerchActivity.this.setResult(DeviceInfoFragment.RESULT_QR_DUPLICATED, intent);
			finish();
		}else if (data != null) {
			Bundle extras = data.getExtras();
			Intent mIntent = new Intent();
			// The extras from AddDeviceActivity are copied, and "key" is added so the caller can
			// tell which view started this screen.
			mIntent.putExtras(extras);
			mIntent.putExtra("key",viewId);

			Log.d("lzc","========LanSerchActivity==onActivityResult= 3="+requestCode);
			if (!TextUtils.isEmpty(viewId)){
				// Missing numeric extras read as 0 and missing string extras read as null.
				long db_id = extras.getLong("db_id");
				String dev_name = extras.getString("dev_nickname");
				String dev_uid = extras.getString("dev_uid");
				String dev_acc = extras.getString("view_acc");
				String dev_pwd = extras.getString("view_pwd");
				int event_notification = 3;
				int camera_channel = extras.getInt("camera_channel");
				int dev_type = extras.getInt("dev_type");
				MyCamera c = new MyCamera(dev_name, dev_uid, dev_acc, dev_pwd);
				c.LastAudioMode = 1;

				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setId(db_id);//插入本地数据库后才有id
				deviceInfo.UUID = c.getUUID();
				deviceInfo.setDev_nickname(dev_name);
				deviceInfo.setDev_uid(dev_uid);
				deviceInfo.setView_acc(dev_acc);
				deviceInfo.setView_pwd(dev_pwd);
				deviceInfo.setEvent_notification(event_notification);
				deviceInfo.setCamera_channel(camera_channel);
				String phoneNumber = (String) SharedPreferencesUtils.getParam(this, "login_username", "");
				deviceInfo.setPhone(phoneNumber);
				deviceInfo.setDev_type(dev_type);
				deviceInfo.setStatus("1");
				deviceInfo.authStatus = 1;

				// After these adds, isEnabled and getView treat this UID as already bound.
				DeviceInfoFragment.DeviceList.add(deviceInfo);
				DeviceInfoFragment.CameraList.add(c);
				// Posted after both lists are updated, so subscribers find the camera already in
				// them.
				EventBus.getDefault().post(new SendCam(c,deviceInfo,viewId));
			}
			// RESULT_OK is returned whether or not viewId was set.
			setResult(Activity.RESULT_OK, mIntent);
			finish();

		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result (the request was interrupted) or a denied CAMERA entry clears the flag.
		// Other permissions in the result are ignored.
		boolean hasPermission = grantResults.length > 0;
		// Only a denied CAMERA entry clears the flag. For example, permissions [CAMERA] with
		// grantResults [DENIED] gives false.
		for (int i = 0, j = permissions.length; i < j; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED && "android.permission.CAMERA".equals(permissions[i])) {
				hasPermission = false;
			}
		}
		// The flag is computed for every request, but only CAMERA_GRANT leads to the scanner or
		// the denial toast.
		if (requestCode == CAMERA_GRANT) {
			if (hasPermission) {  //已获得相机权限
				Intent intent = new Intent();
				intent.setClass(LanSerchActivity.this, qr_codeActivity.class);
				startActivityForResult(intent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);

			} else {
				Log.e("LDF", "读或写文件权限被拒绝");
				Toast.makeText(LanSerchActivity.this, getText(R.string.txt_permission), Toast.LENGTH_SHORT).show();
			}
		}
	}
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending re-enable of the refresh button.
		handler.removeCallbacksAndMessages(null);

		// cancel(true) may interrupt the background search, and a cancelled AsyncTask calls
		// onCancelled instead of onPostExecute, so the list is not touched after destroy.
		if ((searchTask != null) && (searchTask.isCancelled() == false))
			searchTask.cancel(true);

	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// An incoming uid is sent on as SCAN_RESULT with the scan request code, the same path a QR
		// scan takes.
		if (intent != null && intent.hasExtra("uid")) {
			// An intent without a "uid" extra is ignored.
			Intent mIntent = new Intent();
			mIntent.setClass(LanSerchActivity.this, AddDeviceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("SCAN_RESULT", intent.getStringExtra("uid"));
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
		}

	}
}
