/*
 * Lists nearby Wi-Fi networks so the user can pick one and send its SSID, password and security
 * type to a device whose access point (SSID starting with IPCAP_) the phone is on. initGPS checks
 * location permission and location services first, then scans in an AsyncTask; the scan-results
 * broadcast also refreshes the list, and both paths replace the shared list field that the adapter
 * reads. Tapping a row opens a password dialog, startConnectWifi packs a 212-byte little-endian
 * frame, and getTcpData sends it over a TcpClient once it is online. Replies reach the main-thread
 * Handler, which reports the result and, on success, opens LanSerchActivity with the uid taken
 * from the reply.
 */
package com.beltenor.aicam.activity;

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

import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.CommonDialog;
import com.beltenor.aicam.utils.TcpClient;
import com.beltenor.aicam.utils.WifiUtils;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.LanSerchActivity;
import com.tutk.kalay.R;

import java.util.ArrayList;
import java.util.List;

public class AddWifiDeviceActivity extends Activity implements View.OnClickListener {

    /**
     * Networks shown by the adapter. Scans assign a new list to this field rather than filling the
     * old one; it is cleared in place only in onPreExecute.
     */
    private List<ScanResult> list = new ArrayList<>();
    private NicnameAdapter adapter;
    private WifiUtils wifiUtils;
    private ListView mlistView;
    /**
     * Row last tapped, or -1 when none. The adapter uses it to highlight the row, and onStop uses
     * it to decide whether to call randomConnect.
     */
    private int choice = -1;
    private ImageView iv_bar_right;
    private TcpClient tcpClient;
    /**
     * Created without a Looper argument, so it is bound to the thread that builds the activity,
     * the main thread. what 0 shows the loading dialog, 1 carries a reply frame from TcpClient,
     * and 2 only hides the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showLoading();
                    break;
                case 1:
                    dissMissLoading();
                    Bundle bundle = msg.getData();
                    byte[] data = bundle.getByteArray("data");
                    // A reply shorter than 12 bytes has no type and error fields at offsets 8 and
                    // 10, so it is dropped after the dialog is hidden.
                    if (data == null || data.length < 12) {
                        break;
                    }
                    // Only type 1 is handled. Any other type just dismisses the loading dialog and
                    // leaves the screen open.
                    int mType = Packet.byteArrayToShort_Little(data, 8);
                    if (mType == 1) {
                        short errorcode = Packet.byteArrayToShort_Little(data, 10);
                        AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(errorcode == 0 ? R.string.setting_success : R.string.failed_setting));
                        // An error code of 0 means success and leads to navigation. Any other
                        // value shows only the failure toast, and the user stays here to try
                        // again.
                        if (errorcode == 0) {
                            Intent mIntent = new Intent(AddWifiDeviceActivity.this, LanSerchActivity.class);
                            // CLEAR_TOP together with SINGLE_TOP reuses an existing
                            // LanSerchActivity in the task and removes the activities above it,
                            // instead of stacking a new copy.
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            String uid = "";
                            // The uid is read only when the reply reaches offset 16. Its length is
                            // the short at offset 12, clamped to the bytes actually present.
                            // Example: a 20-byte reply that claims length 10 is clamped to 4, so
                            // the uid is bytes 16 to 19. Shorter replies pass an empty uid.
                            if (data.length >= 16) {
                                int length = Packet.byteArrayToShort_Little(data, 12);
                                length = Math.max(0, Math.min(length, data.length - 16));
                                uid = Packet.byteArrayToString(data, 16, length);
                            }
                            mIntent.putExtra("uid", uid);
                            startActivity(mIntent);
                            finish();
                        }
                    }
                    break;
                case 2:
                    dissMissLoading();
                    break;
            }
        }
    };
    /**
     * At most one loading dialog exists at a time. The field is null whenever no dialog is
     * showing.
     */
    private CommonDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar title and buttons are looked up before setContentView. This works because the
        // custom action bar view belongs to the window decor, not to the content layout.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.base_navigationbar);
        TextView bar_title = (TextView) this.findViewById(R.id.navigationbar_title);
        bar_title.setText(getText(R.string.ipc_allocte));
        ImageView base_left_button = (ImageView) this.findViewById(R.id.iv_bar_left);
        base_left_button.setVisibility(View.VISIBLE);
        base_left_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_bar_right = (ImageView) this.findViewById(R.id.iv_bar_right);
        iv_bar_right.setVisibility(View.VISIBLE);
        iv_bar_right.setImageResource(R.drawable.icon_fresh);
        iv_bar_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the tap is ignored and the button stays enabled. Otherwise the
                // button is disabled until the scan finishes or a permission or location prompt is
                // declined.
                if (CommonsUtil.isNetworkAvailable(AddWifiDeviceActivity.this)) {
                    v.setEnabled(false);
                    initGPS();
                }
            }
        });
        setContentView(R.layout.activity_ap_scan);
        mlistView = (ListView) findViewById(R.id.lvWiFi);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen network is kept so the password dialog callback sends that network's
                // SSID and security type, even if a scan replaces the list meanwhile.
                choice = position;
                final ScanResult chosen = list.get(position);
                adapter.notifyDataSetChanged();
                AndroidUtils.DigApPassword(AddWifiDeviceActivity.this, new AndroidUtils.CallBackCDiglog1() {
                    @Override
                    public void resultOk(String... result) {
                        // result[0] is the password typed into the dialog.
                        startConnectWifi(chosen.SSID, result[0], wifiUtils.getSecurity(chosen.capabilities));
                    }

                    @Override
                    public void resultCancel() {

                    }
                });
            }
        });
        adapter = new NicnameAdapter(this);
        mlistView.setAdapter(adapter);
        // Refresh starts disabled until the first scan ends. The receiver is registered before
        // that scan so that broadcast results are not missed.
        iv_bar_right.setEnabled(false);
        wifiUtils = new WifiUtils(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiScanReceiver, intentFilter);
        initGPS();
    }

    /**
     * Gate run before every scan. On Android M and later it first needs coarse location
     * permission, requested with code 1 and answered in onRequestPermissionsResult. Location
     * services must then be on; if they are off, a dialog leads to the location settings with code
     * 8, answered in onActivityResult. Below M the permission step is skipped. Each path ends in
     * statScanWifi only when its prerequisites hold.
     */
    private void initGPS() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                if (!WifiUtils.isOPenGps(AddWifiDeviceActivity.this)) {
                    // If this dialog is cancelled no scan starts, and the refresh button is enabled
                    // again.
                    AndroidUtils.DigCancelApp(AddWifiDeviceActivity.this, getResources().getString(R.string.tips), getResources().getString(R.string.open_gps), new AndroidUtils.CallBackCDiglog() {
                        @Override
                        public void resultOk() {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 8);
                        }

                        @Override
                        public void resultCancel() {
                            iv_bar_right.setEnabled(true);
                        }
                    });
                } else {
                    statScanWifi();
                }
            }
        } else {
            if (!WifiUtils.isOPenGps(AddWifiDeviceActivity.this)) {
                AndroidUtils.DigCancelApp(AddWifiDeviceActivity.this, getResources().getString(R.string.tips), getResources().getString(R.string.open_gps), new AndroidUtils.CallBackCDiglog() {
                    @Override
                    public void resultOk() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 8);
                    }

                    @Override
                    public void resultCancel() {
                        iv_bar_right.setEnabled(true);
                    }
                });
            } else {
                statScanWifi();
            }
        }
    }

    /**
     * Opens a new TcpClient and sends the frame only after the connection reports onLine. The
     * listener callbacks post their UI work through the handler, so toasts and the dialog are
     * handled on the main thread.
     */
    private void getTcpData(final byte[] result) {
        showLoading();
        // A configuration sent again first closes the earlier client.
        if (tcpClient != null) {
            tcpClient.close();
        }
        tcpClient = new TcpClient();
        tcpClient.setListener(new TcpClient.NettyListener() {
            @Override
            public void onLine() {
                // The captured frame is sent once each time the client comes online.
                tcpClient.sendData(result);
            }

            @Override
            public void offLine() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dissMissLoading();
                        AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.failed_setting));
                    }
                });
            }

            @Override
            public void reciveData(byte[] buflen) {
                // The raw reply is wrapped in a what=1 message and parsed in handleMessage.
                Bundle bundle = new Bundle();
                bundle.putByteArray("data", buflen);
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void serviceClose() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dissMissLoading();
                        AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.disconnected));
                    }
                });
            }
        });
        // The camera.ap.host and camera.ap.port system properties can override the target;
        // otherwise the defaults given here are used.
        tcpClient.initClient(System.getProperty("camera.ap.host", "192.168.10.1"), Integer.getInteger("camera.ap.port", 8889));
    }

    /**
     * Sends the configuration only while a network is available and the current SSID is empty or
     * starts with IPCAP_. On any other network it shows a toast and closes the screen, because the
     * device is not reachable from there.
     */
    private void startConnectWifi(String ssid, String pwd, int authtype) {
        String wifissid = wifiUtils.getWIFISSID(AddWifiDeviceActivity.this);
        if (!CommonsUtil.isNetworkAvailable(AddWifiDeviceActivity.this)) {
            AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.network_error));
        } else {
            if (TextUtils.isEmpty(wifissid) || wifissid.startsWith("IPCAP_")) {
                // getBytes uses the platform default charset. The SSID field covers bytes 16 to 79
                // (64 bytes) and the password field bytes 80 to 207 (128 bytes). Longer values are
                // rejected so they cannot overrun the next field; for example, a 70-byte SSID gets
                // the failure toast.
                byte[] mSSid = ssid.getBytes();
                byte[] mPwd = pwd.getBytes();
                if (mSSid.length > 80 - 16 || mPwd.length > 208 - 80) {
                    AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.failed_setting));
                    return;
                }
                // Frame layout: a fixed int at 0, the int 1 at 4, zero shorts at 8 and 10 (the
                // offsets the reply parser reads as type and error code), and payload length 196
                // at 12. That is 64 bytes of SSID, plus 128 of password, plus 4 of auth type,
                // which equals 212 minus the 16-byte header. Unused field bytes stay zero because
                // a new Java array is zero-filled.
                byte[] result = new byte[212];
                System.arraycopy(Packet.intToByteArray_Little(0x01d78be4), 0, result, 0, 4);
                System.arraycopy(Packet.intToByteArray_Little(0x01), 0, result, 4, 4);
                System.arraycopy(Packet.shortToByteArray_Little((short) 0x0000), 0, result, 8, 2);
                System.arraycopy(Packet.shortToByteArray_Little((short) 0x0000), 0, result, 10, 2);
                System.arraycopy(Packet.intToByteArray_Little(192 + 4), 0, result, 12, 4);
                System.arraycopy(mSSid, 0, result, 16, mSSid.length);
                System.arraycopy(mPwd, 0, result, 80, mPwd.length);
                System.arraycopy(Packet.intToByteArray_Little(authtype), 0, result, 208, 4);
                getTcpData(result);
            } else {
                AndroidUtils.showToast(AddWifiDeviceActivity.this, AddWifiDeviceActivity.this.getString(R.string.ipc_ap_disconnect));
                finish();
            }
        }
    }

    /**
     * Does nothing while a dialog is already showing, so repeated calls do not stack dialogs.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = AndroidUtils.showLoading(AddWifiDeviceActivity.this);
        }
    }

    /**
     * Clears the field so the next showLoading creates a fresh dialog.
     */
    private void dissMissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // On denial nothing is scanned and refresh is enabled again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    statScanWifi();
                } else {
                    iv_bar_right.setEnabled(true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan starts only if location is on after returning from settings. Otherwise nothing
        // runs, and refresh stays disabled from the click or from onCreate.
        switch (requestCode) {
            case 8:
                if (WifiUtils.isOPenGps(AddWifiDeviceActivity.this)) {
                    statScanWifi();
                }
                break;
        }

    }

    /**
     * Kept so that a new scan cancels the running one. A cancelled AsyncTask calls onCancelled
     * instead of onPostExecute, so an older scan cannot overwrite newer results.
     */
    private AsyncTask scanTask;

    private void statScanWifi() {
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        scanTask = new AsyncTask<Void, Integer, List<ScanResult>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                iv_bar_right.setEnabled(false);
                // Clears the selection and the rows while scanning, so a stale index cannot point
                // into a different list.
                choice = -1;
                list.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            protected List<ScanResult> doInBackground(Void... voids) {
                // Hands the results to onPostExecute, which replaces the list reference on the UI
                // thread. The adapter reads the field on every call, so it sees the new list after
                // notifyDataSetChanged.
                return wifiUtils.getScanWifiResult(false, "IPCAP_", true);
            }

            @Override
            protected void onPostExecute(List<ScanResult> results) {
                super.onPostExecute(results);
                // results may be null; the size check below treats null like an empty list and
                // hides the list view.
                list = results;
                iv_bar_right.setEnabled(true);
                if (list != null && list.size() > 0) {
                    mlistView.setVisibility(View.VISIBLE);
                } else {
                    mlistView.setVisibility(View.GONE);
                    AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.wifi_failed_tip));
                }
                adapter.notifyDataSetChanged();
            }
        };
        scanTask.execute((Object[]) null);
    }

    /**
     * Handles btn_back by closing the screen and iv_bar_right by rerunning initGPS. Unlike the bar
     * listener, this path does not check the network first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.iv_bar_right:
                iv_bar_right.setEnabled(false);
                initGPS();
                break;
        }
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread. It re-reads the scan
     * results on each broadcast and updates the list, visibility and refresh button the same way
     * onPostExecute does.
     */
    private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
            Log.i("LDF", "        ================ onReceive 411================= ");
            list = wifiUtils.getScanWifiResult(false, "IPCAP_", false);
            iv_bar_right.setEnabled(true);
            if (list != null && list.size() > 0) {
                mlistView.setVisibility(View.VISIBLE);
            } else {
                mlistView.setVisibility(View.GONE);
                AndroidUtils.showToast(AddWifiDeviceActivity.this, getString(R.string.wifi_failed_tip));
            }
            adapter.notifyDataSetChanged();
        }
    };

    private IntentFilter intentFilter;

    /**
     * When the user has picked a row and the phone is still on an IPCAP_ network,
     * randomConnect("IPCAP_") is called as the screen leaves view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        String wifissid = wifiUtils.getWIFISSID(AddWifiDeviceActivity.this);
        if (!TextUtils.isEmpty(wifissid) && choice != -1 && wifissid.startsWith("IPCAP_")) {
            wifiUtils.randomConnect("IPCAP_");
        }
    }

    /**
     * Closes any TCP client and unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tcpClient != null) {
            tcpClient.close();
        }
        unregisterReceiver(wifiScanReceiver);
    }

    /**
     * Keeps no copy of its own: every call reads the outer list field, so a replaced list appears
     * after notifyDataSetChanged.
     */
    public class NicnameAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public NicnameAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across scans.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ScanResult item = list.get(position);
            ViewHolder holder;
            if (convertView == null) {
                // The row is inflated with a null parent, so the root layout parameters of the
                // item layout are not applied.
                convertView = mInflater.inflate(R.layout.item_wifi_list, null);
                holder = new ViewHolder();
                holder.Nickname = (TextView) convertView.findViewById(R.id.txtName);
                holder.imgRight = (ImageView) convertView.findViewById(R.id.imgRight);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The color is set on every bind, so a recycled row never keeps the highlight from an
            // earlier position.
            holder.Nickname.setTextColor(getResources().getColor(choice == position ? R.color.color_1d82fe : android.R.color.black));
            if (holder != null && item != null) {
                holder.Nickname.setText(item.SSID);
                // map the signal to one of five strength icons
                int level = WifiManager.calculateSignalLevel(item.level, 100);
                if (level >= 80) {
                    holder.imgRight.setImageResource(R.drawable.wifi_5);
                } else if (level >= 60) {
                    holder.imgRight.setImageResource(R.drawable.wifi_4);
                } else if (level >= 40) {
                    holder.imgRight.setImageResource(R.drawable.wifi_3);
                } else if (level >= 20) {
                    holder.imgRight.setImageResource(R.drawable.wifi_2);
                } else {
                    holder.imgRight.setImageResource(R.drawable.wifi_1);
                }
            }
            return convertView;
        }

        /**
         * Stored in the row's tag so that findViewById runs only when a row view is first
         * inflated.
         */
        public class ViewHolder {
            public TextView Nickname;
            public ImageView imgRight;
        }
    }
}
