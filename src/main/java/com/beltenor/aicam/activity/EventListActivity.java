/*
 * Shows the events recorded by one camera as a list. The activity finds its camera in
 * DeviceInfoFragment.CameraList by the UUID in its extras, connects it if needed, and sends a
 * list-event request for a time window. The camera's answers arrive through the
 * IRegisterIOTCListener callbacks, which forward them to the main-thread handler. The handler
 * parses them into EventInfo records in the shared list, and EventListAdapter shows them. A
 * 20-second timeout message adds a no-result footer when no answer ends the wait. The filter
 * buttons narrow the fetched list by event type without a new request, and tapping a row opens
 * playback, whose result can attach a thumbnail to that row.
 */
package com.beltenor.aicam.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.beltenor.aicam.bean.SearchBean;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.utils.AndroidUtils;
import com.dsw.calendar.views.CallBackDate;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class EventListActivity extends SherlockActivity implements
		IRegisterIOTCListener {

	/**
	 * Bounds of the current search window in milliseconds. The initEventList variants and a search
	 * result set them, and searchEventList passes them to commandListEventReq.
	 */
	private long startTime = 0;
	private long stopTime = 0;
	/**
	 * Event type sent in the last request to the camera, as opposed to iEventType, which only
	 * decides which received rows are kept and shown.
	 */
	private int eventType = 0;
	private static final int REQUEST_CODE_EVENT_DETAIL = 0;
	private static final int REQUEST_CODE_EVENT_SEARCH = 1;

	/**
	 * One event row, built by the handler from a single record of a list-event response and
	 * rendered by EventListAdapter.getView.
	 */
	public class EventInfo {
		public static final int EVENT_UNREADED = 0;
		public static final int EVENT_READED = 1;
		public static final int EVENT_NORECORD = 2;

		public int EventType;
		public int mChannel;
		public long Time;
		public AVIOCTRLDEFs.STimeDay EventTime;
		/**
		 * A random id for each instance. It goes to playback as event_uuid and is matched again in
		 * onActivityResult to find the same row.
		 */
		private UUID m_uuid = UUID.randomUUID();
		public int EventStatus;
		public Drawable dra;

		/**
		 * Only this constructor fills Time. The two STimeDay constructors leave it at 0, and that
		 * value is what the click handler passes as event_time.
		 */
		public EventInfo(int channel, int event_type, long time,
				int event_status) {
			mChannel = channel;
			EventType = event_type;
			Time = time;
			EventStatus = event_status;
		}

		public EventInfo(int channel, int event_type,
				AVIOCTRLDEFs.STimeDay time, int event_status) {
			mChannel = channel;
			EventType = event_type;
			EventTime = time;
			EventStatus = event_status;
		}

		/**
		 * Like the one before, plus a thumbnail drawable that getView sets as the row's indicator
		 * background.
		 */
		public EventInfo(int channel, int event_type,
				AVIOCTRLDEFs.STimeDay time, int event_status, Drawable drawable) {
			mChannel = channel;
			EventType = event_type;
			EventTime = time;
			EventStatus = event_status;
			dra = drawable;
		}

		public String getUUID() {
			return m_uuid.toString();
		}
	}

	private static final String TAG = "EventListActivity";
	private EventListAdapter adapter;
	private View refreshV;

	/**
	 * Every record kept from the current search. mData is what the adapter shows: either this same
	 * list object or a filtered copy from MyFilter. Both are synchronized wrappers because the
	 * filter reads them off the UI thread.
	 */
	private List<EventInfo> list = Collections
			.synchronizedList(new ArrayList<EventInfo>());
	private List<EventInfo> mData = Collections
			.synchronizedList(new ArrayList<EventInfo>());
	private RelativeLayout layout_loading = null;
	private View offlineView = null;
	private View noResultView = null;
	private ListView eventListView = null;
	/**
	 * True from a sent request until a response with its end flag arrives; responses that come
	 * while it is false only cancel the timeout.
	 */
	private Boolean mIsSearchingEvent = false;
	private View layout_all = null;
	private View layout_fulltime = null;
	private View layout_montiondetect = null;

	/**
	 * Row filter chosen by the buttons: 2 keeps every type, 1 keeps only type 1 and 0 keeps only
	 * type 0.
	 */
	private int iEventType = 2;

	private static final int AVIOCTRL_EVENT_FULLTIME_RECORDING = 0x00;

	/**
	 * Message code of the search timeout. It shares the handler with the connection codes and I/O
	 * control types, so it must not equal any of them.
	 */
	private final int UI_TIMEOUT = 339;

	private MyCamera mCamera;
	private int mCameraChannel;

	private String mDevNickName;
	private String mDevUUID;
	private String mDevUID;
	private String mViewPwd;
	private String mViewAcc;
	private String mStatus;

	/**
	 * Set when a SearchBean switches the device; onResume then runs initData again and clears it.
	 */
	private boolean isChangeDev = false;

	/**
	 * EventBus delivers SearchBean posts here on the main thread. msg 1 opens a date picker and
	 * searches the chosen day for event type 0. msg 2 copies the device at
	 * PreviewFragment.position into the fields and leaves the reconnect to onResume.
	 */
	public void onEventMainThread(SearchBean event) {
		if (event.msg == 1) {
			AndroidUtils.DigCalendar(EventListActivity.this,
					new CallBackDate() {

						@Override
						public void resultOk(Object year, Object month, Object day) {
							initEventList(year + "-" + month + "-" + day, 0);
						}
					});
		} else if (event.msg == 2) {
			// The position must be a valid index into DeviceList, or get throws.
			DeviceInfo mDevice = DeviceInfoFragment.DeviceList
					.get(PreviewFragment.position);
			mDevUUID = mDevice.UUID;
			mDevUID = mDevice.getDev_uid();
			mDevNickName = mDevice.getDev_nickname();
			mCameraChannel = 0;
			mViewAcc = mDevice.getView_acc();
			mViewPwd = mDevice.getView_pwd();
			mStatus = getString(R.string.connstus_connected);
			isChangeDev = true;
			Debug_Log.i(TAG, "mDevUUID = " + mDevUUID + " mDevUID = " + mDevUID
					+ " mDevNickName = " + mDevNickName + " mCameraChannel = "
					+ mCameraChannel + " mViewAcc = " + mViewAcc
					+ " mViewPwd = " + mViewPwd + "isChangeDev = "
					+ isChangeDev + " mStatus = " + mStatus);
		}
	}
	
	/**
	 * initView must run first: initClick attaches listeners to its views, and getBundleData
	 * reaches initData, which disables the filter buttons.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_view);
		initView();
		initClick();
		getBundleData();
		EventBus.getDefault().register(this);
	}

	/**
	 * The refresh view drops the current session and connects again. The connection result then
	 * comes back through receiveSessionInfo and the handler, which starts a new search.
	 */
	private void initClick() {
		refreshV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshV.setVisibility(View.GONE);
				layout_loading.setVisibility(View.VISIBLE);
				if (mCamera != null) {
					mCamera.disconnect();
					// The listener is registered again after disconnect so the new connection's
					// callbacks still reach this activity.
					mCamera.registerIOTCListener(EventListActivity.this);
					mCamera.connect(mDevUID);
				}
			}
		});
		layout_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_all.setSelected(true);
				layout_montiondetect.setSelected(false);
				layout_fulltime.setSelected(false);
				iEventType = 2;
				initEventList_filter(iEventType);
				// The per-type counters restart so the next response counts from zero.
				iFulltime = iMotionDetect = 0;
			}
		});
		layout_fulltime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_all.setSelected(false);
				layout_montiondetect.setSelected(false);
				layout_fulltime.setSelected(true);
				iEventType = 0;
				initEventList_filter(iEventType);
				iFulltime = iMotionDetect = 0;
			}
		});
		layout_montiondetect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_all.setSelected(false);
				layout_montiondetect.setSelected(true);
				layout_fulltime.setSelected(false);
				iEventType = 1;
				initEventList_filter(iEventType);
				iFulltime = iMotionDetect = 0;
			}
		});
	}

	private void initView() {
		refreshV = findViewById(R.id.refreshV);
		adapter = new EventListAdapter(this);
		eventListView = (ListView) findViewById(R.id.lstEventList);
		eventListView.setVerticalScrollBarEnabled(false);
		eventListView.setOnItemClickListener(listViewOnItemClickListener);
		layout_all = findViewById(R.id.tv_event_all);
		layout_fulltime = findViewById(R.id.tv_event_fulltime);
		layout_montiondetect = findViewById(R.id.tv_event_motiondetect);
		// These views are inflated without a parent. The handler and UIhandler add them as list
		// footers when the camera is offline or a search finds nothing.
		offlineView = getLayoutInflater().inflate(R.layout.camera_is_offline,
				null);
		noResultView = getLayoutInflater().inflate(R.layout.no_result, null);
		layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
	}

	/**
	 * The launching intent must carry extras, and dev_uuid must be non-null, since initData
	 * compares against it.
	 */
	private void getBundleData() {
		Bundle bundle = getIntent().getExtras();
		mDevUUID = bundle.getString("dev_uuid");
		mDevUID = bundle.getString("dev_uid");
		mDevNickName = bundle.getString("dev_nickname");
		mCameraChannel = bundle.getInt("camera_channel");
		mViewAcc = bundle.getString("view_acc");
		mViewPwd = bundle.getString("view_pwd");
		mStatus = bundle.getString("conn_status");
		Debug_Log.i(TAG, "mDevUUID = " + mDevUUID + "mDevUID = " + mDevUID
				+ "mDevNickName = " + mDevNickName + "mCameraChannel = "
				+ mCameraChannel + "mViewAcc = " + mViewAcc + "mViewPwd = "
				+ mViewPwd + "mStatus = " + mStatus);
		initData();
	}

	/**
	 * Picks the camera whose UUID matches, ignoring case, and stops at the first match. If the
	 * camera is connected, it searches at once. Otherwise it connects, and the CONNECTED message
	 * in the handler starts the search. If nothing matches, mCamera keeps its previous value and
	 * no request is sent.
	 */
	private void initData() {
		Log.i(TAG, " initData ");
		for (MyCamera camera : DeviceInfoFragment.CameraList) {
			if (!mDevUUID.equalsIgnoreCase(camera.getUUID()))
				continue;
			mCamera = camera;
			mCamera.registerIOTCListener(this);
			mCamera.resetEventCount();
			Log.i(TAG, " mCamera.isSessionConnected() "
					+ mCamera.isSessionConnected());
			if (!mCamera.isSessionConnected())
				mCamera.connect(mDevUID);
			else
				initEventList();
			break;
		}
		// The filter buttons stay off until a connection or a list response turns them back on.
		layout_all.setEnabled(false);
		layout_fulltime.setEnabled(false);
		layout_montiondetect.setEnabled(false);
	}

	/**
	 * Opens playback for the tapped event.
	 */
	AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The bounds check uses the raw position, before header rows are subtracted.
			if (mData.size() == 0 || mData.size() <= (position))
				return;
			// Nothing opens when the camera reports no playback support on channel 0.
			if (mCamera.getPlaybackSupported(0) == false) {
				return;
			}
			position -= eventListView.getHeaderViewsCount();
			if (position < 0)
				return;
			EventInfo evt = mData.get(position);
			// Rows without a recording cannot be played, so the tap is ignored.
			if (evt.EventStatus == EventInfo.EVENT_NORECORD) {
				return;
			}

			// The row is marked read before the playback screen starts.
			evt.EventStatus = EventInfo.EVENT_READED;
			Bundle extras = new Bundle();
			extras.putString("dev_uid", mDevUID);
			extras.putString("dev_uuid", mDevUUID);
			extras.putString("dev_nickname", mDevNickName);
			extras.putInt("camera_channel", evt.mChannel);
			extras.putInt("event_type", evt.EventType);
			extras.putLong("event_time", evt.Time);
			extras.putString("event_uuid", evt.getUUID());
			extras.putString("view_acc", mViewAcc);
			extras.putString("view_pwd", mViewPwd);
			// The exact event time goes as STimeDay bytes. onActivityResult reads it back to match
			// the row, so EventTime must be set on every row.
			extras.putByteArray("event_time2", evt.EventTime.toByteArray());
			Intent intent = new Intent();
			intent.putExtras(extras);
			intent.setClass(EventListActivity.this, PlaybackNewActivity.class);
			startActivityForResult(intent, REQUEST_CODE_EVENT_DETAIL);
		}
	};

	/**
	 * Listener callbacks stop while paused, and all pending handler messages are dropped,
	 * including a waiting search timeout.
	 */
	@Override
	protected void onPause() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		handler.removeCallbacksAndMessages(null);
		Log.i(TAG, " onPause ");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		quit();
		EventBus.getDefault().unregister(this);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * After a device switch, initData finds the new camera, registers the listener and reconnects
	 * or searches. Otherwise only the listener that onPause removed is registered again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Debug_Log.i(TAG, "onResume isChangeDev " + isChangeDev);
		if (isChangeDev) {
			initData();
			isChangeDev = false;
		} else {
			if (mCamera != null) {
				mCamera.registerIOTCListener(this);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * A playback result may name a snapshot file; a search screen result carries a new time window
	 * and type to search.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_EVENT_DETAIL && resultCode == RESULT_OK) {
			Bundle bdl = data.getExtras();
			String evtUUID = bdl.getString("event_uuid");
			String iamge_path = bdl.getString("file_path");
			byte[] array = bdl.getByteArray("event_time2");

			AVIOCTRLDEFs.STimeDay t = new AVIOCTRLDEFs.STimeDay(array);
			String time4 = t.getLocalTime2();
			// A thumbnail is applied only when both the time string and the file path are present.
			if (time4 != null && iamge_path != null) {
				// It walks list, the unfiltered results, so the row is found whichever filter is
				// on. A row must match both the UUID and the same local time string.
				for (EventInfo evt : list) {
					if (evt.getUUID().equalsIgnoreCase(evtUUID)) {
						String tmp = evt.EventTime.getLocalTime2();
						if (tmp != null && tmp.equals(time4)) {
							File file = new File(iamge_path);
							// A path to a file that no longer exists leaves the row as it was, but
							// the loop still stops.
							if (file.exists()) {
								evt.dra = BitmapDrawable
										.createFromPath(iamge_path);
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_EVENT_SEARCH
				&& resultCode == RESULT_OK) {
			Bundle bdl = data.getExtras();
			startTime = bdl.getLong("start_time");
			stopTime = bdl.getLong("stop_time");
			eventType = bdl.getInt("event_type");
			searchEventList(startTime, stopTime, eventType, mCameraChannel);
		}

	}

	/**
	 * Hands the device UID and UUID back to the caller and finishes. Nothing is set or finished
	 * when no camera was found.
	 */
	private void quit() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", mDevUID);
			bundle.putString("dev_uuid", mDevUUID);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Renders mData. getFilter replaces mData with the rows of one event type taken from list.
	 */
	public class EventListAdapter extends BaseAdapter implements Filterable {

		private LayoutInflater mInflater;
		private Map<Integer, Object> mapCache = new HashMap<Integer, Object>();

		public EventListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * With no data, every row reports disabled, so a tap on a footer does nothing.
		 */
		public boolean isEnabled(int position) {
			if (mData == null || mData.size() == 0) {
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

		private final class ViewHolder {
			public TextView event;
			public TextView time;
			public FrameLayout indicator;
			public TextView showtime;
			public ImageView image_eventtype;
			public ImageView imageview_2;
		}

		/**
		 * Shows a date header only on the first row of each day. A row whose date equals the
		 * previous row's date keeps its header INVISIBLE, so the row height stays the same.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			final EventInfo evt = mData.get(position);
			// The previous row supplies the date to compare; the first row has none and always
			// shows its header.
			final int temp = position - 1;
			EventInfo evtpro = null;
			if (temp >= 0) {
				evtpro = mData.get(temp);
			}
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.event_listview_item, null);
				holder = new ViewHolder();
				holder.event = (TextView) convertView.findViewById(R.id.event);
				holder.time = (TextView) convertView.findViewById(com.hdl.ruler.R.id.time);
				holder.indicator = (FrameLayout) convertView
						.findViewById(R.id.eventLayout);
				holder.showtime = (TextView) convertView
						.findViewById(R.id.show_time);
				holder.image_eventtype = (ImageView) convertView
						.findViewById(R.id.image_eventtype);
				holder.imageview_2 = (ImageView) convertView
						.findViewById(R.id.imageview_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (evt.dra != null) {
				holder.indicator.setBackground(evt.dra);
				holder.imageview_2.setVisibility(View.VISIBLE);
			} else {
				holder.indicator
						.setBackgroundResource(R.drawable.btn_event_defaultvideo);
				holder.imageview_2.setVisibility(View.GONE);
			}
			// getLocalTime3 is split on spaces: the first part is the date, and the rest is the
			// time. For a value "D T X", the header shows D and the time shows "T X". A value
			// without a space leaves the recycled views' old text in place.
			if (evt.EventTime.getLocalTime3().contains(" ")) {
				String[] spStr = evt.EventTime.getLocalTime3().split(" ");
				if (evtpro != null) {
					String time = evtpro.EventTime.getLocalTime3().split(" ")[0];
					if (time != null && time.equals(spStr[0])) {
						holder.showtime.setVisibility(View.INVISIBLE);
						holder.showtime.setText(spStr[0]);
					} else {
						holder.showtime.setVisibility(View.VISIBLE);
						holder.showtime.setText(spStr[0]);
					}
				} else {
					holder.showtime.setVisibility(View.VISIBLE);
					holder.showtime.setText(spStr[0]);
				}
				if (spStr.length == 3) {
					holder.time.setText(spStr[1] + " " + spStr[2]);
				} else {
					holder.time.setText(spStr[1]);
				}
			}
			// Only types 0 and 1 set an icon; any other type keeps whatever icon a recycled view
			// had.
			if (evt.EventType == 0) {
				holder.image_eventtype
						.setImageResource(R.drawable.ic_fulltime_n);
			} else if (evt.EventType == 1) {
				holder.image_eventtype
						.setImageResource(R.drawable.ic_motiondetect_n);
			}
			holder.event
					.setText(DeviceInfoFragment.getEventType(
							EventListActivity.this, evt.EventType, false));
			// The thumbnail frame shows only for rows that have a recording, on a camera that
			// supports playback on channel 0.
			if (holder.indicator != null && mCamera != null) {
				holder.indicator
						.setVisibility((evt.EventStatus != EventInfo.EVENT_NORECORD & mCamera
								.getPlaybackSupported(0)) ? View.VISIBLE
								: View.GONE);
			}
			return convertView;
		}

		private MyFilter mFilter;

		@Override
		public Filter getFilter() {
			if (mFilter == null)
				mFilter = new MyFilter();
			return mFilter;
		}

		/**
		 * performFiltering runs on a worker thread, and publishResults runs on the UI thread.
		 */
		class MyFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<EventInfo> newValues = new ArrayList<EventInfo>();
				// The constraint must be an integer string, as initEventList_filter builds it, or
				// parseInt throws.
				String filterString = constraint.toString().trim();
				int filterInt = Integer.parseInt(filterString);
				if (filterInt == 2) {
					// For 2, the result is list itself, not a copy, so later changes to list show
					// up in mData.
					newValues = list;
				} else {
					// a copy taken under the list's lock: the UI thread may change the list meanwhile
					for (EventInfo value : new ArrayList<EventInfo>(list)) {
						if (value.EventType == filterInt) {
							Debug_Log.i("filter", "run === EventType" + value.EventType);
							newValues.add(value);
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// An empty result invalidates the adapter instead of only notifying a change.
				mData = (List<EventInfo>) results.values;
				if (results.count > 0) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetInvalidated();
				}
			}

		}

	}

	/**
	 * Re-filters the rows already fetched; no request goes to the camera. The one-hour window it
	 * stores is used only by a later search that reads these fields.
	 */
	private void initEventList_filter(int eventtype) {
		Calendar calendar = Calendar.getInstance();
		Date curDate = new Date();
		calendar.setTime(curDate);
		calendar.add(Calendar.MINUTE, -60);
		startTime = calendar.getTimeInMillis();
		stopTime = System.currentTimeMillis();
		Debug_Log.i(TAG, "eventListView.setFilterText(String.valueOf(eventtype)) = "+String.valueOf(eventtype));
		adapter.getFilter().filter(String.valueOf(eventtype));
		eventListView.setAdapter(adapter);
	}

	/**
	 * Searches one calendar day, given as year-month-day, from 00:00:00 to 23:59:59 in the default
	 * time zone. If that day is today, the end is cut to now.
	 */
	private void initEventList(String ymd, int eventType) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateTime = null;
		Date endTime = null;
		try {
			dateTime = format.parse(ymd + " 00:00:00");
			startTime = dateTime.getTime();
			endTime = format.parse(ymd + " 23:59:59");
			stopTime = endTime.getTime();
			if (System.currentTimeMillis() < stopTime) {
				stopTime = System.currentTimeMillis();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		searchEventList(startTime, stopTime, eventType, mCameraChannel);
	}

	/**
	 * Default search: the last 720 minutes, which is 12 hours, with request type 0. It also marks
	 * the All button selected.
	 */
	private void initEventList() {
		Calendar calendar = Calendar.getInstance();
		Date curDate = new Date();
		calendar.setTime(curDate);
		calendar.add(Calendar.MINUTE, -720);
		startTime = calendar.getTimeInMillis();
		stopTime = System.currentTimeMillis();
		eventType = 0;
		searchEventList(startTime, stopTime, eventType, mCameraChannel);
		layout_all.setSelected(true);
	}

	/**
	 * Treats utcTime as an instant and formats it in the default zone as "yyyy/MM/dd hh:mma", a
	 * 12-hour clock with an AM/PM marker. subMonth moves it back one calendar month first.
	 */
	private static String getLocalTime(long utcTime, boolean subMonth) {
		Calendar calendar = Calendar
				.getInstance(TimeZone.getTimeZone("gmt"));
		calendar.setTimeInMillis(utcTime);

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mma",
				Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getDefault());
		if (subMonth)
			calendar.add(Calendar.MONTH, -1);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Without a camera, nothing happens. Otherwise the old rows are cleared, the timeout is armed,
	 * the request is sent and the adapter is set again. Results arrive later as
	 * IOTYPE_USER_IPCAM_LISTEVENT_RESP messages.
	 */
	private void searchEventList(long startTime, long stopTime, int eventType,
			int channel) {
		if (mCamera != null) {
			list.clear();
			UIonclick(UI_TIMEOUT);
			Debug_Log.i(TAG, "searchEventList = "+eventType);
			mCamera.commandListEventReq(startTime, stopTime, eventType, channel);
			eventListView.setAdapter(adapter);
			mIsSearchingEvent = true;
		}
	}

	@Override
	public void retStartListen(Camera camera, int avChannel, Boolean success) {

	}

	public void retStartListen(Camera camera, int avChannel, boolean success) {

	}

	/**
	 * Callbacks from other cameras are ignored. The payload is copied into a Message so the
	 * parsing in the handler runs on the main thread.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * The runnable starts the AV channel once the session is connected. The message sent after it
	 * carries the same code, so the handler's switch handles CONNECTED and the offline codes.
	 */
	@Override
	public void receiveSessionInfo(final Camera camera, final int resultCode) {
		if (mCamera == camera) {
			handler.post(new Runnable() {
				public void run() {
					// Code 1 and a camera that changed in the meantime are skipped.
					if (mCamera != camera || resultCode == 1)
						return;
					switch (resultCode) {
					case Camera.CONNECTION_STATE_CONNECTED:
						if (camera.isSessionConnected()) {
							camera.start(Camera.DEFAULT_AV_CHANNEL, mViewAcc,
									mViewPwd);
						} else {
							layout_loading.setVisibility(View.GONE);
						}
						break;
					default:
						layout_loading.setVisibility(View.GONE);
						break;
					}
				}
			});
			Bundle bundle = new Bundle();
			final Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Like receiveSessionInfo, but it only hides the loading view. Its message also reaches the
	 * handler's CONNECTED case, so a connection reported by both callbacks can start the search
	 * twice.
	 */
	@Override
	public void receiveChannelInfo(final Camera camera, int sessionChannel,
			final int resultCode) {
		if (mCamera == camera) {
			handler.post(new Runnable() {
				public void run() {
					if (mCamera != camera || resultCode == 1)
						return;
					switch (resultCode) {
					case Camera.CONNECTION_STATE_CONNECTED:
						if (camera.isSessionConnected()) {
							layout_loading.setVisibility(View.GONE);
						} else {
							layout_loading.setVisibility(View.GONE);
						}
						break;
					default:
						layout_loading.setVisibility(View.GONE);
						break;
					}
				}
			});
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			final Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void retStartChannel(Camera camera, int avChannel, int ret) {

	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel,
			Bitmap bmp, boolean isIframe) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChanneli,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int sessionChanneli, byte[] auidoBuf, int vDataLen, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void debugChannelInfo(Camera camera, int sessionChannel, int resultCode) {
	}

	@Override
	public void debugIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, int dataSize, byte[] data) {
	}

	/**
	 * Arms the search timeout. Any pending one is removed first, so each search waits its own 1000
	 * * 20 = 20000 ms.
	 */
	private final void UIonclick(int what) {
		eventListView.removeFooterView(noResultView);
		layout_loading.setVisibility(View.VISIBLE);
		handler.removeMessages(what);
		handler.sendEmptyMessageDelayed(what, 1000 * 20);

	}

	private final void UIremove(int what) {
		handler.removeMessages(what);
	}

	/**
	 * Runs when the timeout fires: it hides the loading view, adds the no-result footer and shows
	 * a timeout dialog whose buttons only close it.
	 */
	private final void UIhandler() {
		layout_loading.setVisibility(View.GONE);
		eventListView.addFooterView(noResultView);
		AndroidUtils.DigSetError(EventListActivity.this, getText(
				R.string.txtTimeout).toString(),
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
	 * Per-type tallies over the records of one search, reset when the search ends or a filter
	 * button is pressed.
	 */
	int iFulltime = 0;
	int iMotionDetect = 0;

	/**
	 * Created on the activity's main thread, so every case runs there. Timeout and session
	 * messages carry no "data", which leaves data null.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			bundle.getInt("sessionChannel");
			Debug_Log.i(TAG, " what = " + msg.what);
			switch (msg.what) {
			case UI_TIMEOUT:
				UIhandler();
				break;
			// A connection, from either session or channel info, clears the offline footer,
			// enables the filters and starts the default 12-hour search.
			case Camera.CONNECTION_STATE_CONNECTED:
				eventListView.removeFooterView(offlineView);
				adapter.notifyDataSetChanged();
				layout_all.setEnabled(true);
				layout_fulltime.setEnabled(true);
				layout_montiondetect.setEnabled(true);
				Log.i(TAG, " Camera.CONNECTION_STATE_CONNECTED ");
				initEventList();
				break;
			// connection states that leave the camera offline
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				// The check on existing footers keeps repeated offline codes from adding the
				// offline footer more than once.
				if (eventListView.getFooterViewsCount() == 0) {
					list.clear();
					UIremove(UI_TIMEOUT);
					layout_loading.setVisibility(View.GONE);
					eventListView.addFooterView(offlineView);
					eventListView.setAdapter(adapter);
					layout_all.setEnabled(false);
					layout_fulltime.setEnabled(false);
					layout_montiondetect.setEnabled(false);
				}
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP:
				UIremove(UI_TIMEOUT);
				// A response while no search is pending only cancels the timeout.
				if (!mIsSearchingEvent){
					break;
				}
				layout_all.setEnabled(true);
				layout_fulltime.setEnabled(true);
				layout_montiondetect.setEnabled(true);
				// A payload shorter than its 12-byte header is dropped, but the filters are
				// already enabled.
				if (data == null || data.length < 12)
					break;
				int length = data.length;

				// The bytes are read as signed Java bytes, so a count above 127 is negative and no
				// records are read.
				int channel = data[0];

				int end = data[9];

				int cnt = data[10];

				Debug_Log.i("test", "cnt===" + cnt + "  end: " + end);
				if (cnt > 0) {
					// records follow a 12-byte header: 8-byte time, then type and status
					int pos = 12;
					int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
					for (int i = 0; i < cnt; i++) {
						// Stops before reading past the payload. Record i starts at byte 12 + i *
						// size; for i = 1, the time is at bytes 12 + size through 19 + size.
						if ((i + 2) * size > length)
							break;

						byte[] t = new byte[8];
						System.arraycopy(data, i * size + pos, t, 0, t.length);
						AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(t);
						byte Type = data[i * size + pos + 8];
						byte Status = data[i * size + pos + 9];
						Debug_Log.i("Test", "Event=" + Type);
						if (Type == AVIOCTRL_EVENT_FULLTIME_RECORDING){
							iFulltime += 1;
						}else if (Type == 1){
							iMotionDetect += 1;
						}
						// A snapshot saved under the device UID and the event's local time, in the
						// app's files directory, becomes the row thumbnail when it exists.
						String temp_iv = mDevUID + "_" + time.getLocalTime2()
								+ ".jpg";
						String full_path = getFilesDir() + "/" + temp_iv;
						Drawable drawable = null;
						File file = new File(full_path);
						if (file.exists()) {
							drawable = BitmapDrawable
									.createFromPath(full_path);
						}
						// iEventType 2 keeps every record, 1 keeps only type 1 and 0 keeps only
						// type 0, as the filter buttons set it. Records left out are still counted.
						if (drawable != null) {
							if (iEventType == 2) {
								list.add(0, new EventInfo(channel, Type, time,
										Status, drawable));
							} else if (iEventType == 1 && Type == 1) {
								list.add(0, new EventInfo(channel, Type, time,
										Status, drawable));
							} else if (iEventType == 0 && Type == 0) {
								list.add(0, new EventInfo(channel, Type, time,
										Status, drawable));
							}
						} else {
							if (iEventType == 2) {
								list.add(0, new EventInfo(channel, Type, time,
										Status));
							} else if (iEventType == 1 && Type == 1) {
								list.add(0, new EventInfo(channel, Type, time,
										Status));
							} else if (iEventType == 0 && Type == 0) {
								list.add(0, new EventInfo(channel, Type, time,
										Status));
							}
						}
						// mData points at list itself, so the adapter shows these rows directly,
						// already narrowed by iEventType.
						mData = list;
					}
					Debug_Log.i("Test", "全部=" +Integer.toString(cnt)+ "移动侦测="+Integer.toString(iMotionDetect)+"全时录像="+Integer.toString(iFulltime));
					// Sorts newest first, by the difference of the event times.
					Collections.sort(list, new Comparator<EventInfo>() {
						@Override
						public int compare(EventInfo o1, EventInfo o2) {
							return (int) (o2.EventTime.getTimeInMillis()-o1.EventTime.getTimeInMillis());
						}
						
					});
					adapter.notifyDataSetChanged();
				}
				// The end flag closes the search. The no-result footer is shown only when no rows
				// were kept. Responses with a count but no end flag only append rows.
				if (end == 1) { // search finished
					mIsSearchingEvent = false;
					UIremove(UI_TIMEOUT);
					layout_loading.setVisibility(View.GONE);
					eventListView.addFooterView(offlineView);

					eventListView.removeFooterView(offlineView);
					if (list.size() == 0) {
						eventListView.addFooterView(noResultView);
					} else {
						eventListView.removeFooterView(noResultView);
					}
					iFulltime = 0;
					iMotionDetect = 0;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
