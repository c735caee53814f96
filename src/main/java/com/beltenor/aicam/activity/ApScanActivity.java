/*
 * Lists nearby Wi-Fi hotspots found with the IPCAP_ prefix and joins the one the user taps, then
 * opens AddWifiDeviceActivity once the phone reports that SSID. A scan starts in initGPS, which
 * first checks the location permission and location services, and then runs in statScanWifi.
 * Results come either from that task or from the scan-results broadcast receiver, and both replace
 * list and notify NicnameAdapter, which reads list and choice directly. A join runs connectWifi in
 * the background while handler message 1 acts as a 2-second timeout tick; after a successful call,
 * message 2 polls the current SSID. onDestroy unregisters the receiver, drops pending messages and
 * cancels both tasks.
 */
package com.beltenor.aicam.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.CommonDialog;
import com.beltenor.aicam.utils.WifiUtils;
import com.tutk.kalay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边WiFi热点activity
 */
public class ApScanActivity extends Activity implements View.OnClickListener{


    /**
     * The adapter reads list directly, so replacing the list takes effect on the next
     * notifyDataSetChanged.
     */
    private NicnameAdapter adapter;
    /**
     * Both scan routes pass this prefix to getScanWifiResult.
     */
    public static final String IPCAP_PREFIX = "IPCAP_";
    private List<ScanResult> list=new ArrayList<>();
    private WifiUtils wifiUtils;
    /**
     * It is null whenever no loading dialog is showing, which keeps showLoading from stacking
     * dialogs.
     */
    private CommonDialog loadingDialog;
    /**
     * Holds the current join task; starting a new join cancels the previous one, so only the
     * latest runs.
     */
    private AsyncTask<String, Integer, Boolean> coWifi;
    private ListView mlistView;
    /**
     * This is the index of the tapped row, or -1 for none. getView uses it for the highlight
     * colour and startConnectWifi uses it to detect an existing connection; every scan resets it
     * to -1 because the row indexes change.
     */
    private int choice=-1;
    /**
     * The SSID of the tapped hotspot, which the join is checked against; a scan may replace list
     * meanwhile.
     */
    private String chosenSsid;
    /**
     * These are tick counters for the connect timeout (count) and the SSID check (detecCount).
     * count starts at 0 with each connect attempt; both are reset when a limit is hit or the
     * connection is confirmed.
     */
    private int count=0;
    private int detecCount=0;
    /**
     * Holds the current scan task, which is cancelled before a new scan starts or when the
     * activity is destroyed.
     */
    private AsyncTask<Void, Integer, List<ScanResult>> scanTask;
    private IntentFilter intentFilter;
    private ImageView iv_bar_right;
    /** The location permission was refused, so returning to the screen does not ask again. */
    private boolean locationDenied;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.base_navigationbar);
        TextView bar_title=(TextView)findViewById(R.id.navigationbar_title);
        bar_title.setText(getText(R.string.ipc_ap));
        ImageView base_left_button=(ImageView)findViewById(R.id.iv_bar_left);
        base_left_button.setVisibility(View.VISIBLE);
        base_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_bar_right=(ImageView)findViewById(R.id.iv_bar_right);
        iv_bar_right.setVisibility(View.VISIBLE);
        iv_bar_right.setImageResource(R.drawable.icon_fresh);
        iv_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh stays disabled until a scan result arrives, either through the receiver
                // or through statScanWifi's onPostExecute, or until no scan starts.
                iv_bar_right.setEnabled(false);
                initGPS();
            }
        });

        // setContentView runs after the action bar's custom view is set up, and the list view is
        // looked up from this layout.
        setContentView(R.layout.activity_ap_scan);
        mlistView = (ListView) findViewById(R.id.lvWiFi);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.notifyDataSetChanged();
                choice = position;
                // The SSID is copied here because a later scan may replace or clear list before
                // message 2 checks the connection.
                chosenSsid = list.get(position).SSID;
                // The tapped row's SSID and capabilities are passed on together with the fixed
                // password string.
                startConnectWifi(list.get(position).SSID,"12345678",list.get(position).capabilities);
            }});
        adapter = new NicnameAdapter(this);
        mlistView.setAdapter(adapter);
        // Refresh starts disabled because onResume starts the first scan, and a scan result
        // re-enables it.
        iv_bar_right.setEnabled(false);
        wifiUtils=new WifiUtils(this);
        intentFilter=new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Scan broadcasts can refresh the list at any time while the activity exists; onDestroy
        // undoes this registration.
        registerReceiver(wifiScanReceiver,intentFilter);
    }

    /**
     * From API 23 up, a missing coarse-location permission is requested first, with code 1 handled
     * in onRequestPermissionsResult. Otherwise the code checks that location services are on
     * before scanning. If they are off, a dialog opens the location settings with request 8, which
     * onActivityResult handles, or on cancel it re-enables refresh. Below API 23 only the
     * location-services check applies.
     */
    private void initGPS()
    {
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
            {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,},1);
            }else
            {
                if (!WifiUtils.isOPenGps(this))
                {
                    AndroidUtils.DigCancelApp(this, getResources().getString(R.string.tips), getResources().getString(R.string.open_gps), new AndroidUtils.CallBackCDiglog() {
                        @Override
                        public void resultOk() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent,8);
                        }
                        @Override
                        public void resultCancel() {
                            iv_bar_right.setEnabled(true);
                        }
                    });
                    return;
                }
                statScanWifi();
            }
        }else
        {
            if (!WifiUtils.isOPenGps(this))
            {
                AndroidUtils.DigCancelApp(this, getResources().getString(R.string.tips), getResources().getString(R.string.open_gps), new AndroidUtils.CallBackCDiglog() {
                    @Override
                    public void resultOk() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent,8);
                    }
                    @Override
                    public void resultCancel() {
                        iv_bar_right.setEnabled(true);
                    }
                });
                return;
            }
            statScanWifi();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The old results are dropped on each return to the screen so that stale rows are never
        // tapped.
        list.clear();
        adapter.notifyDataSetChanged();
        // This skips the scan only when the permission was refused earlier and is still not
        // granted, so a later grant in system settings scans again.
        if (!locationDenied || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initGPS();
        }
    }

    /**
     * 连接热点
     *
     * @param ssid
     * @param passwd
     * @param capabilities
     */
    private void startConnectWifi(String ssid, String passwd, String capabilities) {
        // If the phone is already on the tapped row's SSID, no join runs and AddWifiDeviceActivity
        // opens at once; an empty SSID or choice of -1 always leads to a join.
        String connectedName=wifiUtils.getWIFISSID(this);
        if(TextUtils.isEmpty(connectedName)||choice==-1||!connectedName.equals(list.get(choice).SSID)) {

            if (coWifi!=null) {
                coWifi.cancel(true);
            }
            coWifi = new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoading();
                    // The timeout counter restarts for each attempt, and any tick left from the
                    // previous attempt is removed before the first tick is sent 2 seconds later.
                    count=0;
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1,2000);
                }

                @Override
                protected Boolean doInBackground(String... params) {
                    return wifiUtils.connectWifi(params[0], params[1], params[2]);
                }

                @Override
                protected void onPostExecute(Boolean connected) {
                    super.onPostExecute(connected);
                    // The timeout only covers connectWifi itself; once it returns, the SSID poll
                    // or the failure toast takes over.
                    handler.removeMessages(1);
                    if (connected) {
                        // A true result only means the call succeeded; the first SSID check runs 2
                        // seconds later to confirm that the phone actually joined.
                        handler.sendEmptyMessageDelayed(2,2000);
                    } else {
                        dissMissLoading();
                        AndroidUtils.showToast(ApScanActivity.this, getString(R.string.tips_checkwifi));
                    }
                }
            };
            coWifi.execute(ssid, passwd, capabilities);
        }else
        {
            Intent intent = new Intent();
            intent.setClass(this, AddWifiDeviceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * If a dialog is already up, it is reused rather than a second one being shown.
     */
    private void showLoading(){
        if (loadingDialog==null) {
            loadingDialog= AndroidUtils.showLoading(this);
        }
    }
    private void dissMissLoading(){
        if (loadingDialog!=null) {
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }


    /**
     * Created on the main thread, so both messages run there and may touch views and the dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Each tick re-arms itself every 2 seconds. count reaches 6 on the sixth tick,
                // about 12 seconds after onPreExecute, and then the loading dialog is dismissed,
                // the join task is cancelled and the failure toast shows.
                case 1:/*总共连接时间*/
                    count++;
                    handler.removeMessages(1);
                    if(count>5)
                    {
                        count=0;
                        dissMissLoading();
                        if (coWifi!=null)
                        {
                            coWifi.cancel(true);
                        }
                        AndroidUtils.showToast(ApScanActivity.this, getString(R.string.tips_checkwifi));
                    }else {
                        handler.sendEmptyMessageDelayed(1,2000);
                    }
                    break;
                // This runs 2 seconds after a successful connectWifi and then every 3 seconds.
                // detecCount goes 0→1 on the first failed check, and on the seventh failed check,
                // about 20 seconds in (2 + 6×3), it is 6, which exceeds 5, so polling stops with
                // the failure toast.
                case 2: /*ssid*/
                    String connectedName=wifiUtils.getWIFISSID(ApScanActivity.this);
                    if(TextUtils.isEmpty(connectedName)||choice==-1||!connectedName.equals(chosenSsid)) {
                        if(detecCount>5)
                        {
                            dissMissLoading();
                            AndroidUtils.showToast(ApScanActivity.this, getString(R.string.tips_checkwifi));
                            detecCount=0;
                            count=0;
                        }else {
                            detecCount++;
                            handler.removeMessages(2);
                            handler.sendEmptyMessageDelayed(2, 3000);
                        }
                    }else
                    {
                        // The connection is confirmed, so both counters reset for the next attempt
                        // before the device-adding screen opens.
                        count=0;
                        detecCount=0;
                        dissMissLoading();
                        Intent intent = new Intent();
                        intent.setClass(ApScanActivity.this, AddWifiDeviceActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Rows are built straight from the activity's list and choice, so the list changes only
     * through the code that calls notifyDataSetChanged after it.
     */
    public class NicnameAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public NicnameAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScanResult item = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_wifi_list, null);
                holder = new ViewHolder();
                holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
                holder.imgRight = (ImageView) convertView.findViewById(R.id.imgRight);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tapped row is drawn in the accent colour and every other row in black; because
            // rows are recycled, the colour must be set for each row.
            holder.Nickname.setTextColor(choice == position ? getResources().getColor(R.color.color_1d82fe) : getResources().getColor(android.R.color.black));
            if (holder != null) {
                if (item != null) {
                    holder.Nickname.setText(item.SSID);
                    // The raw RSSI is mapped onto 0–99 and then into five icons in steps of 20;
                    // for example, a level of 65 shows wifi_4 and one of 19 shows wifi_1.
                    int level= WifiManager.calculateSignalLevel(item.level,100);
                    if(level>=80)
                    {
                        holder.imgRight.setImageResource(R.drawable.wifi_5);

                    }else if(level>=60)
                    {
                        holder.imgRight.setImageResource(R.drawable.wifi_4);
                    }else if(level>=40)
                    {
                        holder.imgRight.setImageResource(R.drawable.wifi_3);
                    }else if(level>=20)
                    {
                        holder.imgRight.setImageResource(R.drawable.wifi_2);
                    }else
                    {
                        holder.imgRight.setImageResource(R.drawable.wifi_1);
                    }
                }
            }

            return convertView;
        }

        /**
         * Cached in the row's tag so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView Nickname;
            public ImageView imgRight;
        }

    }


    /**
     * Any scan broadcast triggers a fresh read, whether or not EXTRA_RESULTS_UPDATED is true; the
     * flag is only logged. The read uses false as its last argument, where statScanWifi passes
     * true.
     */
    private  BroadcastReceiver wifiScanReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean success = intent.getBooleanExtra(
                    WifiManager.EXTRA_RESULTS_UPDATED, false);
            Log.i("LDF","        ================ onReceive 411================= "+success);
            list=wifiUtils.getScanWifiResult(true,IPCAP_PREFIX,false);
            // Refresh is re-enabled here, as a broadcast also ends a refresh.
            iv_bar_right.setEnabled(true);
            if (list != null&&list.size()>0) {
                mlistView.setVisibility(View.VISIBLE);
            } else {
                mlistView.setVisibility(View.GONE);
                AndroidUtils.showToast(ApScanActivity.this, getString(R.string.wifi_failed_tip));
            }
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Any running scan is cancelled first. Before the background work starts, choice, list and the
     * list view are reset on the UI thread and refresh is disabled. An empty result hides the list
     * and shows a different toast from the receiver's.
     */
    private void statScanWifi() {

        if (scanTask!=null)
        {
            scanTask.cancel(true);
        }
        scanTask=new AsyncTask<Void, Integer, List<ScanResult>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                choice=-1;
                list.clear();
                adapter.notifyDataSetChanged();
                iv_bar_right.setEnabled(false);
            }

            @Override
            protected List<ScanResult> doInBackground(Void... params) {
                // The results are handed to onPostExecute, which replaces the list on the UI
                // thread and tells the adapter.
                return wifiUtils.getScanWifiResult(true,IPCAP_PREFIX,true);
            }

            @Override
            protected void onPostExecute(List<ScanResult> results) {
                super.onPostExecute(results);
                list=results;
                iv_bar_right.setEnabled(true);
                if(list!=null&&list.size()>0) {
                    mlistView.setVisibility(View.VISIBLE);
                }else
                {
                    mlistView.setVisibility(View.GONE);
                    AndroidUtils.showToast(ApScanActivity.this, getString(R.string.no_usless_ap_list));
                }
                adapter.notifyDataSetChanged();
            }
        };
        scanTask.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
       // Code 1 matches the request in initGPS; a grant scans at once, whereas a refusal is
       // remembered so that onResume stops asking and refresh becomes usable again.
       if(requestCode==1)
       {
            if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED)
            {
                statScanWifi();
            }else
            {
                locationDenied = true;
                iv_bar_right.setEnabled(true);
            }
       }else {
           super.onRequestPermissionsResult(requestCode, permissions, grantResults);
       }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 8 is the location-settings screen opened from initGPS's dialog, and the scan runs
        // only if location services are now on.
        if(requestCode==8)
        {
            if (WifiUtils.isOPenGps(this))
            {
                statScanWifi();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiScanReceiver);
        // Pending timeout and SSID-check messages are removed so that none of them runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (coWifi!=null) {
            coWifi.cancel(true);
        }
        if (scanTask!=null) {
            scanTask.cancel(true);
        }
        dissMissLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_bar_right:
                iv_bar_right.setEnabled(false);
                statScanWifi();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
