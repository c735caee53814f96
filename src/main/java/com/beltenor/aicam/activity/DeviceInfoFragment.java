/*
 * Shows every bound camera as one row in a vertical list and keeps each row's status label, icons
 * and thumbnail in step with the camera's connection callbacks. On creation the joined UIDs go to
 * an HTTP check, first at the main URL and then at a backup URL. setupView then builds a row and a
 * MyIstate for each camera and starts its connection. IOTC callbacks are posted to the main-thread
 * handler, find their camera in CameraList by identity, and update that camera's MyIstate. Row
 * buttons go through BtnClickListener, which opens other screens only when the stored status code
 * is connected. CameraList and DeviceList are index-aligned, maps ties each UUID to its row, and
 * quit disconnects everything and ends the process.
 */
package com.beltenor.aicam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.setting.EditIpcActivity;
import com.beltenor.aicam.activity.setting.PushActivity;
import com.beltenor.aicam.activity.setting.SettingActivity;
import com.beltenor.aicam.bean.CheckUUIDInfo;
import com.beltenor.aicam.bean.SendBean;
import com.beltenor.aicam.bean.SendCam;
import com.beltenor.aicam.bean.ipcListData;
import com.beltenor.aicam.http.AsyncHttpUtil;
import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.IUrlRequestCallBack;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.DesUtils;
import com.beltenor.aicam.utils.ReportCrashUtils;
import com.beltenor.aicam.utils.SDKContants;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.LanSerchActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.IState;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 监控设备列表主界面
 * 点击添加按钮 进入搜索设备界面
 */
public class DeviceInfoFragment extends InitCamActivity implements IRegisterIOTCListener, CameraListener {

    public final static int MODE_EVENT = 0;
    public static boolean mStartShowWithoutIOCtrl = false;
    public static boolean isRunSoft = true;//是否在软解
    public static boolean isChange = false;
    public static final boolean SupportEasyWiFiSetting = true;
    //二维码扫描的返回值
    public static final int RESULT_QR_DUPLICATED = 21; // 扫描二维码时
    /**
     * Result code from the add screen that only gets logged; no row is built for it.
     */
    public static final int RESULT_REFRESH_ADD = 22;//在更新列表状态下 弹出添加界面


    /**
     * Declared limit on the number of cameras; nothing in this class checks it.
     */
    public static final int CAMERA_MAX_LIMITS = 16;
    public static final int REQUEST_CODE_CAMERA_ADD = 0;
    public static final int REQUEST_CODE_CAMERA_VIEW = 1;
    public static final int REQUEST_CODE_CAMERA_EDIT = 2;
    public static final int REQUEST_CODE_CAMERA_EVENT_LIST = 3;
    public static final int REQUEST_CODE_CAMERA_SELECT_MONITOR = 4;
    /**
     * These edit result codes are compared with resultCode, not requestCode, so the value 1 here
     * does not clash with REQUEST_CODE_CAMERA_VIEW.
     */
    public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK = 1;
    public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = 5;
    public static final int REQUEST_CODE_CAMERA_EDIT_NICKNAME_OK = 6;
    public static final int REQUEST_CODE_LOGIN = 7;
    public static final int REQUEST_CODE_LOGIN_QUIT = 8;
    public static final int REQUEST_CODE_PUSH_SETTINGS = 9;
    private static final String TAG = "DeviceInfoFragment";
    /**
     * Passed as the state to every row's getState by isShowRefresh; MyIstate.getState only logs
     * the state value and then rebinds the row.
     */
    private final int ATTACH_IMAGE = 1111;
    public final int REQUEST_CODE_XMCALL = 262;
    /**
     * Only element 0 is read, when a removed camera's live view is stopped; Java zero-fills the
     * array, so that is channel 0 unless something assigns it.
     */
    public int[] arrSelectedChannel = new int[4];
    /**
     * Set only by the SendCam event and reused by onResume to reconnect that camera when isChange
     * is raised; local variables elsewhere with the same name shadow this field.
     */
    private MyCamera camera;
    private DeviceInfo dev;
    private LayoutInflater mInflater;
    /**
     * Maps each device UUID to its inflated row, so a removal can find the right child of
     * cam_list_ll to take out.
     */
    private HashMap<String, View> maps;
    private LinearLayout cam_list_ll;
    private RelativeLayout layout_no_device = null;
    /**
     * Full display width in pixels, used by getViewFone to size each row's preview area to 16:9.
     */
    private int screenWidth = 0;
    /**
     * Semicolon-joined device UIDs sent to the UUID check; the backup retry also reads this field.
     */
    private String all_uid = "";
    /**
     * Replaced by the server's list on a successful UUID check; setupView copies each entry's
     * status onto the matching device.
     */
    private List<ipcListData> ipcList = new ArrayList<ipcListData>();
    /**
     * Created on the main thread while the activity is constructed, so every Runnable posted here
     * runs on the UI thread, where views may be touched.
     */
    private Handler mHandlder = new Handler();

    /**
     * True between onPause and onResume; click handlers check it and skip opening error dialogs
     * while the screen is not in front.
     */
    private boolean isOnpause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both views must be looked up before setupView or refreshLayout can run, because those
        // methods use them without null checks.
        setContentView(R.layout.device_info_fragment);
        cam_list_ll = (LinearLayout) findViewById(R.id.cam_list_ll);
        layout_no_device = (RelativeLayout) findViewById(R.id.layout_no_device);
        mInflater = LayoutInflater.from(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // Example: a display 1080 pixels wide stores 1080 here, which later gives rows 1080 by 607
        // pixels.
        screenWidth = outSize.x;

        maps = new HashMap<String, View>();
        all_uid = "";
        // With no cameras no request is made, so setupView is not called from here and no rows are
        // built.
        if (CameraList.size()>0){
            for (int i = 0; i < CameraList.size(); i++) {
                // Indexes DeviceList with the CameraList loop bound, which relies on both lists
                // holding the same number of entries in the same order.
                all_uid += DeviceList.get(i).getDev_uid() + ";";
            }
            // Drops the trailing semicolon; for UIDs A and B the text "A;B;" becomes "A;B".
            all_uid = all_uid.substring(0, all_uid.length() - 1).trim();
            // Starts with the main URL (count 0); if that request fails, the callback retries once
            // against the backup URL.
            doHttpCheckUUID(this, all_uid, 1, 0);
        }
        // Registered after the first request is sent; events arrive on the onEventMainThread
        // methods until onDestroy unregisters.
        EventBus.getDefault().register(this);
        Log.i("LDF"," oncreate -------------- ");
    }


    /**
     * 搜索设备绑定成功
     * @param event
     */
    public void onEventMainThread(SendBean event) {
        // EventBus calls methods named onEventMainThread on the main thread, so the screen can be
        // started and quit can run directly here.
        switch (event.category) {
            case SendBean.PROTAL_IPC:
                switch (event.msg) {
                    case SendBean.MSG_IPC_ADD:
                        //跳转到监控设备绑定界面
                        Intent mIntent = new Intent();
                        mIntent.setClass(DeviceInfoFragment.this, LanSerchActivity.class);
                        Log.d("lzc", "========DeviceInfoAct==into====0");
                        // The add screen's result comes back to onActivityResult under
                        // REQUEST_CODE_CAMERA_ADD, which builds the new row.
                        startActivityForResult(mIntent, REQUEST_CODE_CAMERA_ADD);
                        break;
                    default:
                        break;
                }
                break;
            case SendBean.CANCEL_APP:
                // Tears down every camera and ends the process, the same as choosing exit from the
                // back-key dialog.
                quit();
                break;
        }
    }

    /**
     * 类似监控列表的形式 同时 获取设备状态
     */
    private void setupView() {
        // Runs before the rows are rebuilt, so it reflects only whether CameraList is empty, not
        // how many rows will match.
        refreshLayout();
        // Clears old rows so a repeated call does not add a second copy of each camera.
        cam_list_ll.removeAllViews();
        if (CameraList.size() > 0) {
            for (int i = 0; i < CameraList.size(); i++) {
                MyCamera camera = CameraList.get(i);
                DeviceInfo mDeviceInfo = DeviceList.get(i);
                // No break here, so if the server lists the same UID twice, the last matching
                // entry's status wins; a device absent from the list keeps its current authStatus.
                for (int t = 0; t < ipcList.size(); t++) {
                    if (mDeviceInfo.getDev_uid().equalsIgnoreCase(ipcList.get(t).uid)) {
                        mDeviceInfo.authStatus = ipcList.get(t).status;
                    }
                }
                // A row is built only when the device at this index has the same UID and UUID as
                // the camera, both compared without regard to case; a pair that does not match
                // gets no row and no connection.
                if (mDeviceInfo.getDev_uid().equalsIgnoreCase(camera.getUID()) && mDeviceInfo.UUID.equalsIgnoreCase(camera.getUUID())) {
                    // Registered before connect, so the first session and channel callbacks reach
                    // this activity.
                    camera.registerIOTCListener(this);
                    View v = getViewFone(i, camera, mDeviceInfo);
                    this.maps.put(mDeviceInfo.UUID, v);
                    // The state object must be attached before getState and before any callback,
                    // because the callbacks cast camera.iState to MyIstate.
                    camera.iState = new MyIstate(i, v, mDeviceInfo, camera);
                    cam_list_ll.addView(v);
                    // Posts the row binding (listeners, name, thumbnail) to the main handler, so
                    // it runs after this loop finishes.
                    camera.iState.getState(0, null);
                    // Session and channel results come back through receiveSessionInfo and
                    // receiveChannelInfo.
                    camera.connect(mDeviceInfo.getDev_uid());
                }
            }
        }
    }

    /**
     * Inflates a row and sizes its preview area to the screen width with a 16:9 height; the
     * position, camera and device arguments are not read here.
     */
    private View getViewFone(int position, MyCamera cam, DeviceInfo dev) {
        View view = mInflater.inflate(R.layout.item_cam_list, null);
        LinearLayout rl_images = (LinearLayout) view.findViewById(R.id.rl_notline);
        rl_images.getLayoutParams().width = screenWidth;
        // Integer division truncates: a width of 1080 gives 9720 / 16 = 607.
        rl_images.getLayoutParams().height = screenWidth * 9 / 16;
        rl_images.setLayoutParams(rl_images.getLayoutParams());
        ImageView imageView = (ImageView) view.findViewById(R.id.bg_image);
        // The background icon starts hidden; getState shows it again when no saved thumbnail can
        // be decoded.
        imageView.setVisibility(View.GONE);
        imageView = (ImageView) view.findViewById(R.id.item_image);
        // Passes the same LayoutParams object to the snapshot ImageView, so the image fills the
        // sized area.
        imageView.setLayoutParams(rl_images.getLayoutParams());
        return view;
    }


    /**
     * 将字节流存入到本地文件
     *
     * @param filepath
     * @param filename
     * @param bis
     */
    @Override
    public void saveMyBitmap(String filepath, String filename, byte[] bis) {
        // Writes the bytes to the file named filepath + filename, making the directory and file
        // first when they are missing.
        File f = null;
        FileOutputStream fOut = null;
        try {
            f = new File(filepath);
            if (!f.exists()) {
                // mkdir creates only the last path element, so the parent of filepath must already
                // exist.
                f.mkdir();
            }
            // The two strings are joined with no separator added, so filepath must end with one.
            f = new File(filepath + filename);
            if (!f.exists()) {
                f.createNewFile();
            }
            fOut = new FileOutputStream(f);
            fOut.write(bis);
        } catch (Exception e) {
            // Any failure is only printed; the caller gets no sign that the write did not happen.
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, so an opened stream is always flushed and closed.
            if (fOut != null) {
                try {
                    fOut.flush();
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 按钮点击触发函数
     *
     * @param v
     */
    public void onBtnListener(View v) {
        // Only the empty-list search button is handled; any other view id does nothing.
        switch (v.getId()) {
            //点击搜索按钮
            case R.id.btnEmp:
                //跳转到监控设备绑定界面
                Intent mIntent = new Intent();
                mIntent.setClass(DeviceInfoFragment.this, LanSerchActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_CAMERA_ADD);
                break;
        }
    }

    /**
     * 从数据库及 监控集合中删除一台设备
     *
     * @param cam
     * @param dev
     */
    private void DeleteOneMonitor(MyCamera cam, DeviceInfo dev) {
        // Stops the live view on the first selected channel and channel 0 before disconnecting, so
        // the camera is shut down from the inside out.
        cam.stopShow(arrSelectedChannel[0]);
        cam.stop(0);
        cam.disconnect();
        // Unregistered before removal, so no later callback for this camera reaches the handlers
        // below.
        cam.unregisterIOTCListener(this);
        CameraList.remove(cam);
        DbHelperUtil.getInstance().delete(dev);
        // The camera and its device are removed from their lists together, which keeps the two
        // lists index-aligned.
        DeviceList.remove(dev);
        // Looks up the row by UUID; if the UUID is not in maps the lookup yields null and no row
        // is removed.
        cam_list_ll.removeView(this.maps.get(dev.UUID));
        this.maps.remove(dev.UUID);
        // Shows the empty-list layout when the last camera has just been removed.
        refreshLayout();
        // Deletes the saved thumbnail, so a device bound again later does not show the old image.
        reMoveSnapshot(dev.getDev_uid());
        Toast.makeText(DeviceInfoFragment.this, DeviceInfoFragment.this.getText(R.string.tips_remove_camera_ok), Toast.LENGTH_SHORT).show();
    }

    /**
     * @Description: 用来设置当删除所有设备 时 界面UI 更新
     */
    private void refreshLayout() {
        // Shows the empty-list layout exactly when CameraList has no entries, and hides it
        // otherwise.
        if (CameraList.size() == 0) {
            layout_no_device.setVisibility(View.VISIBLE);
        } else {
            layout_no_device.setVisibility(View.GONE);
        }
    }

    private void reMoveSnapshot(String uid) {
        // Same path that getState reads thumbnails from, so the two must stay in step.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + uid + "/Snapshot/Snapshot.png";
        File file = new File(path);
        if (file.exists()) {
            try {
                if (file.delete()) {
                    // After a successful delete, a media-scan broadcast is sent for the same path
                    // so the system media index drops the file.
                    Intent intentImage = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + uid + "/Snapshot/Snapshot.png"));
                    getApplicationContext().sendBroadcast(intentImage);
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void OnSnapshotComplete() {
    }

    /* 根据设备返回的信息 设置wifi按钮是否显示
     */
    @Override
    public void receiveIOCtrlData(final Camera camera, int sessionChannel, final int avIOCtrlMsgType, final byte[] data) {
        Log.d("receiveMsg", "=========设备界面===receiveIOCtrlData================" + avIOCtrlMsgType);

        // Reacts to one device reply, matched by its raw message type; all other IOCtrl messages
        // are ignored here.
        if (avIOCtrlMsgType == 805306383) {
            // Reads the int at byte offset 135 of the reply before posting, so the Runnable holds
            // only that value and not the buffer.
            final int bWifi = Packet.byteToInt(data, 135);
            mHandlder.post(new Runnable() {
                @Override
                public void run() {

                    for (int i = 0; i < CameraList.size(); i++) {
                        // Matches by object identity, because the callback hands back the same
                        // Camera instance that sits in CameraList.
                        if (CameraList.get(i) == camera) {
                            MyIstate mIstateUI = (MyIstate) CameraList.get(i).iState;
                            // A zero flag hides the row's WiFi button, and any other value shows
                            // it.
                            int mValue = bWifi == 0 ? View.GONE : View.VISIBLE;
                            mIstateUI.setWifiBtnVisive(mValue);

                        }
                    }
                }
            });
        }

    }

    @Override
    public void retStartListen(Camera camera, int i, Boolean aBoolean) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe) {
    }

    /** 获取设备的状态
     */
    @Override
    public void receiveSessionInfo(final Camera camera, final int resultCode) {
        // The session result is handled on the main thread because the row views are changed here.
        mHandlder.post(new Runnable() {
            public void run() {
                for (int i = 0; i < CameraList.size(); i++) {
                    if (CameraList.get(i) == camera) {
                        DeviceInfo mDevice = DeviceList.get(i);
                        Log.d("receiveMsg", ">>>>>>>>>设备界面>receiveSession>>>>>>>>>>>>>>UUID:" + CameraList.get(i).getUUID() + " resultCode:" + resultCode);
                        // Only a connected result with a live session starts channel 0 with the
                        // stored viewing account and password; any other result only updates the
                        // row.
                        if (resultCode == Camera.CONNECTION_STATE_CONNECTED && camera.isSessionConnected()) {
                            // The channel result then arrives through receiveChannelInfo, which
                            // shows the final state on the row.
                            camera.start(0, mDevice.getView_acc(), mDevice.getView_pwd());
                        } else {
                            MyIstate mIstateUI = (MyIstate) CameraList.get(i).iState;
                            // Writes the code into the device and redraws the row; the row's own
                            // clicks then check that stored code.
                            mIstateUI.refreshNetStatus(resultCode);

                        }
                    }
                }
            }
        });

    }

    /**
     * @param camera      the camera
     * @param sessionChannel       the camera channel
     * @param resultCode the channel state
     *  <p>
     *  refreshDataStatus - 设备状态 解析
     *  </p>
     */
    @Override
    public void receiveChannelInfo(final Camera camera, final int sessionChannel, final int resultCode) {
        // A null camera could not match any list entry, so nothing is posted.
        if (camera != null) {
            mHandlder.post(new Runnable() {
                public void run() {

                    for (MyCamera myCamera : CameraList) {
                        if (myCamera == camera) {
                            Log.d("receiveMsg", ">>>>>>>>>设备界面>receiveChannelInfo>>>>>>>>>>>>>>UUID:" + myCamera.getUUID() + " resultCode:" + resultCode + " avChannel:" + sessionChannel);
                            MyIstate mIstateUI = (MyIstate) myCamera.iState;
                            // Stores the code in the device and redraws the row, also taking the
                            // server authorization status into account when connected.
                            mIstateUI.refreshDataStatus(resultCode);
                            if (resultCode == Camera.CONNECTION_STATE_CONNECTED) {
                                // On a connected channel, a device-info request is sent to the
                                // camera.
                                myCamera.SMsgAVIoctrlGetDevInfoReq();
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 设备搜索绑定成功后更新监控集合
     *
     * @param data
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(SendCam data) {
        // Adds a row for a camera bound elsewhere; the camera is not added to CameraList,
        // registered or connected here.
        Log.d("lzc", "主界面收到intent");
        camera = data.camera;
        dev = data.dev;

        // Uses the last CameraList index as the row's position; BtnClickListener.getPosNum
        // resolves the real index again on click.
        View v = getViewFone(CameraList.size() - 1, data.camera, data.dev);

        data.camera.iState = new MyIstate(CameraList.size() - 1, v, data.dev, data.camera);
        cam_list_ll.addView(v);
        // Kept in maps so the row can be removed by UUID later.
        this.maps.put(data.dev.UUID, v);
        data.camera.iState.getState(0, null);
        refreshLayout();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts this activity again when the call screen returns, whatever its result.
        if (requestCode == REQUEST_CODE_XMCALL) {
            Intent i = new Intent(DeviceInfoFragment.this, DeviceInfoFragment.class);
            startActivity(i);

        } else if (requestCode == REQUEST_CODE_CAMERA_EVENT_LIST && resultCode == RESULT_OK) {
            // do nothing
        } else if (requestCode == REQUEST_CODE_CAMERA_ADD) { // set for one monitor

            Log.d("lzc", "========DeviceInfoAct==onActivityResult====requestCode:" + requestCode + "   resultCode:" + resultCode);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Reads the bound device's fields from the extras that the search and bind
                    // flow put in the result.
                    Bundle bundle = data.getExtras();
                    long db_id = bundle.getLong("db_id");
                    String dev_nickname = bundle.getString("dev_nickname");
                    String dev_uid = bundle.getString("dev_uid");
                    String view_acc = bundle.getString("view_acc");
                    String view_pwd = bundle.getString("view_pwd");
                    int channel = bundle.getInt("camera_channel");
                    int dev_type = bundle.getInt("dev_type");
                    Debug_Log.i("DeviceInfoFragment", "==== dev_nickname ==== " + dev_nickname);
                    MyCamera camera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd);
                    camera.LastAudioMode = 1;
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setId(db_id);
                    deviceInfo.setDev_nickname(dev_nickname);
                    deviceInfo.setDev_uid(dev_uid);
                    deviceInfo.setView_acc(view_acc);
                    deviceInfo.setView_pwd(view_pwd);
                    deviceInfo.setNotification_mode(3);
                    deviceInfo.setCamera_channel(channel);
                    deviceInfo.setDev_type(dev_type);
                    // Takes the UUID from the new MyCamera, so the later UID and UUID checks match
                    // this pair.
                    deviceInfo.UUID = camera.getUUID();
                    deviceInfo.setStatus("1");
                    //将用户名存入到 dev对象 实体中
                    String mCurrentAccount = (String)SharedPreferencesUtils.getParam(DeviceInfoFragment.this, "login_username", "");
                    deviceInfo.setPhone(mCurrentAccount);
                    // Authorization 1 lets a tap on the preview open the details screen once the
                    // camera is connected.
                    deviceInfo.authStatus = 1;
                    // Adds to DeviceList and CameraList together, keeping their shared index; the
                    // new pair lands at index size - 1.
                    DeviceList.add(deviceInfo);
                    CameraList.add(camera);
                    //refresh View
                    View v = getViewFone(CameraList.size() - 1, camera, deviceInfo);
                    camera.iState = new MyIstate(CameraList.size() - 1, v, deviceInfo, camera);
                    cam_list_ll.addView(v);
                    this.maps.put(deviceInfo.UUID, v);
                    camera.iState.getState(0, null);
                    refreshLayout();
                    // Registered before connect, as in setupView, so the first callbacks are not
                    // missed.
                    camera.registerIOTCListener(DeviceInfoFragment.this);
                    camera.connect(deviceInfo.getDev_uid());

                    break;
                case RESULT_REFRESH_ADD:
                    Log.d("lzc", "刷新设备数据===============");
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_EDIT) {
            switch (resultCode) {
                case REQUEST_CODE_CAMERA_EDIT_NICKNAME_OK:
                    Bundle bundl = data.getExtras();
                    // Updates only the label of the camera whose UUID and UID both match; other
                    // fields and DeviceList are untouched here.
                    String dev_uuid = bundl.getString("dev_uuid");
                    String dev_uid = bundl.getString("dev_uid");
                    String nikname = bundl.getString("dev_nikname");
                    for (MyCamera camera : CameraList) {
                        // Both keys are compared without regard to case, and the loop stops at the
                        // first match.
                        if (dev_uuid.equalsIgnoreCase(camera.getUUID()) && dev_uid.equalsIgnoreCase(camera.getUID())) {
                            MyIstate mIstate = (MyIstate) camera.iState;
                            mIstate.refreshNickname(nikname);
                            break;
                        }
                    }

                    break;
                case REQUEST_CODE_CAMERA_EDIT_DATA_OK:
                    Bundle bundle = data.getExtras();
                    Boolean isChange = bundle.getBoolean("PWDChange");
                    if (isChange) {
                        String dev_uuid2 = bundle.getString("dev_uuid");
                        String dev_uid2 = bundle.getString("dev_uid");
                        DeviceInfo mDeviceInfo = null;
                        for (DeviceInfo cam : DeviceList) {
                            if (dev_uuid2.equalsIgnoreCase(cam.UUID) && dev_uid2.equalsIgnoreCase(cam.getDev_uid())) {
                                mDeviceInfo = cam;
                                break;
                            }
                        }
                        MyCamera mCamera2 = null;
                        for (MyCamera camera : CameraList) {
                            if (dev_uuid2.equalsIgnoreCase(camera.getUUID()) && dev_uid2.equalsIgnoreCase(camera.getUID())) {
                                mCamera2 = camera;
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            switch (resultCode) {
                case RESULT_OK: {
                    break;
                }
                case REQUEST_CODE_LOGIN_QUIT: {
                    // After a login screen returns this code, the app is shut down through quit.
                    quit();
                }
                break;
                default:
                    break;
            }
        }
    }

    private void quit() {
        // 如果有报错信息，则上传
        ReportCrashUtils.getInstance().uploadFile();

        // Disconnects and unregisters each camera before the SDK-wide uninit, so no camera stays
        // active when the library shuts down.
        for (MyCamera camera : CameraList) {
            camera.disconnect();
            camera.unregisterIOTCListener(this);

        }
        MyCamera.uninit();
        setResult(Activity.RESULT_OK);
        finish();
        // Ends the whole process, not just this screen, so any other open screens go with it.
        System.exit(0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        isOnpause = false;
        // isChange is a public static flag other code can set; when set, the camera and device
        // from the last SendCam event are reconnected once and the flag is cleared.
        if (isChange) {
            camera.registerIOTCListener(this);
            this.camera.disconnect();
            this.camera.connect(dev.getDev_uid());
            isChange = false;
        }
    }

    private void isShowRefresh() {
        for (MyCamera mm : CameraList) {
            // Each row gets its listeners bound again and its thumbnail reloaded from disk.
            mm.iState.getState(ATTACH_IMAGE, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no event arrives during teardown; removing pending posts stops
        // queued Runnables from touching views after destruction.
        EventBus.getDefault().unregister(this);
        quit();
        mHandlder.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * 退出APP 方法处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen is not closed by default; the app
        // ends only when the user confirms the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AndroidUtils.DigCancelApp(this, getText(R.string.tips).toString(), getText(R.string.exit).toString(), new AndroidUtils.CallBackCDiglog() {

                @Override
                public void resultOk() {
                    quit();
                }

                @Override
                public void resultCancel() {

                }

            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }


    /**
     * @function 检测UUID是否已经绑定
     */
    private void doHttpCheckUUID(final Activity mActivity, final String UUID, int p2pType, final int count) {
        // Sends one parameter, sign: the current time, UUID list, P2P type, upgrade URL, version
        // code and version name joined with '|', then passed through DesUtils.strEnc with three
        // fixed key strings.
        HashMap<String, Object> params = new HashMap<String, Object>();

        DesUtils des = new DesUtils();
        String sign = des.strEnc(AndroidUtils.getCurrentDTime() + "|" + UUID + "||" + p2pType + "|" + SDKContants.DOMAIN_UPGRADE_URL + "|"
                + CommonsUtil.getVersionCode(mActivity) + "|" + CommonsUtil.getVersionName(mActivity), "DIK", "UER", "ORL");
        params.put("sign", sign);
        // The task id 2 passed here is the value both callbacks test; count 0 selects the main URL
        // and any other count the backup URL.
        AsyncHttpUtil.getInstance().doHttpTask(mActivity, 2, count == 0 ? SDKContants.DOMAIN_CHECKUUID_URL : SDKContants.DOMAIN_CHECKUUID_BACKUP_URL, AsyncHttpUtil.METHOD_GET, params, CheckUUIDInfo.class, 2, new IUrlRequestCallBack() {

            @Override
            public void urlRequestStart(int taskId) {
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> void urlRequestComplete(int taskId, T result) {

                switch (taskId) {
                    case 2:
                        CheckUUIDInfo mCheckUUIDInfo = (CheckUUIDInfo) result;
                        // Success needs a non-null result with ret 0 that also passes isOk;
                        // anything else shows an error toast and builds no rows.
                        if (mCheckUUIDInfo != null && mCheckUUIDInfo.ret == 0 && mCheckUUIDInfo.isOk()) {
                            ipcList = mCheckUUIDInfo.result.ipcList;
                            setupView();
                        } else {
                            AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.auth_error).toString());
                        }
                        break;

                    default:
                        break;
                }


            }

            @Override
            public void urlRequestException(int taskId, int errorCode, String errorName) {
                if (taskId == 2) {
                    // 首次请求失败时改用备用地址重试
                    if (count == 0) {
                        // First failure retries once with count 1, which selects the backup URL; a
                        // second failure builds the rows without server statuses.
                        doHttpCheckUUID(DeviceInfoFragment.this, all_uid, 1, 1);
                    } else {
                        setupView();
                    }

                }
            }
        });

    }


    /**
     * Keeps one row's views, device and camera together and redraws that row from status codes and
     * the thumbnail on disk; callbacks reach it through camera.iState.
     */
    class MyIstate implements IState {

        private DeviceInfo device;
        private View v;
        private ProgressBar s_progressBar;
        private ImageView device_refresh;
        private TextView device_status;
        public TextView device_name;
        private ImageView device_list_icon;
        private MyCamera camer;
        private ImageView imageView;
        private ImageView bg_image;
        private ImageView btn_push;//推送
        private ImageView btn_wifi;// Wifi
        private ImageView btn_setting;// 监控设置
        private ImageView btn_edit;//编辑
        private ImageView btn_remove;//删除
        /**
         * Index the row was created with; clicks resolve the current index again through
         * getPosNum, because removals shift the list.
         */
        private int position;

        public MyIstate(int i, View v, DeviceInfo deviceInfo, MyCamera camera) {
            this.v = v;
            this.device = deviceInfo;
            this.position = i;
            camer = camera;
            // 进度条
            s_progressBar = (ProgressBar) v.findViewById(R.id.s_progressBar);
            device_refresh = (ImageView) v.findViewById(R.id.device_refresh);
            // 是否在线文本状态
            device_status = (TextView) v.findViewById(R.id.device_status);
            // 设备名称文本
            device_name = (TextView) v.findViewById(R.id.device_name);
            // 设备icon
            device_list_icon = (ImageView) v.findViewById(R.id.device_list_icon);
            // 设备快照
            imageView = (ImageView) v.findViewById(R.id.item_image);
            // 快照背景icon 相机
            bg_image = (ImageView) v.findViewById(R.id.bg_image);
            // 推送
            btn_push = (ImageView) v.findViewById(R.id.btn_push);
            // wifi
            btn_wifi = (ImageView) v.findViewById(R.id.btn_wifi);
            // 监控设置
            btn_setting = (ImageView) v.findViewById(R.id.btn_setting);
            // 编辑
            btn_edit = (ImageView) v.findViewById(R.id.btn_edit);
            //删除
            btn_remove = (ImageView) v.findViewById(R.id.device_list_remove);
        }

        /**
         * @param nikname
         * @Description: 刷新昵称
         */
        public void refreshNickname(String nikname) {
            device_name.setText(nikname);
        }

        /** The state as the live screens read it from DeviceInfo.Status. */
        private String connStatus(int code) {
            // Maps a code to the status text saved on the device: 2 gives connected, 1 connecting,
            // 5 wrong password, and every other code, 3 for example, gives disconnected.
            return getText(code == 2 ? R.string.connstus_connected : code == 1 ? R.string.connstus_connecting
                    : code == 5 ? R.string.connstus_wrong_password : R.string.connstus_disconnect).toString();
        }

        /**
         * @Description: 刷新 网络状态 connected 等
         */
        public void refreshNetStatus(int code) {
            // The stored code is what the row's buttons check before opening other screens.
            device.statusCode = code;
            device.Status = connStatus(code);
            // Shows the spinner by default; each case below then sets the final spinner and
            // refresh-icon state.
            s_progressBar.setVisibility(View.VISIBLE);
            device_refresh.setVisibility(View.GONE);

            device_list_icon.setSelected(false);

            switch (code) {
                // Only the connecting state keeps the spinner; codes 3 to 6, 8 and any unknown
                // code show the refresh icon so the user can retry.
                case 1:
                    device_status.setText(getText(R.string.connecting));  //预连接
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.VISIBLE);
                    device_refresh.setVisibility(View.GONE);
                    break;
                case 2: //connected
                    device_status.setText(getText(R.string.connected));
                    device_list_icon.setSelected(true);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.GONE);
                    break;

                case 3: //disconnected
                    device_status.setText(getText(R.string.disconnected));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
                case 4: //illegaldevice
                    device_status.setText(getText(R.string.illegaldevice));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
                case 5: //errorpassword
                    device_status.setText(getText(R.string.errorpassword));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
                case 6: //timeout
                    device_status.setText(getText(R.string.timeout));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
                case 8: //erroraconnecting
                    device_status.setText(getText(R.string.errorConnecting));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
                default:
                    device_status.setText(getText(R.string.device_off));
                    // 设备离线
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * @param code
         * @Description: 刷新设备数据状态
         */
        public void refreshDataStatus(int code) {
            // Unlike refreshNetStatus, a connecting code (1) leaves the row's views as they are
            // and only stores the code.
            device.statusCode = code;
            device.Status = connStatus(code);
            switch (code) {
                case 1: //Connecting
                    break;
                case 2: //connected

                    // For a connected camera the server authorization picks the text: 2 shows the
                    // not-storage text with the icon off, 3 shows the device-limit text with the
                    // icon on, and any other value shows plain connected.
                    if (device.authStatus == 2) {
                        device_list_icon.setSelected(false);
                        device_status.setText(getText(R.string.not_storage));
                    } else if (device.authStatus == 3) {
                        device_list_icon.setSelected(true);
                        device_status.setText(getText(R.string.device_limit));
                    } else {
                        device_list_icon.setSelected(true);
                        device_status.setText(getText(R.string.connected));
                    }

                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.GONE);

                    break;

                case 3: //disconnected
                    device_status.setText(getText(R.string.disconnected));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
                case 4: //illegaldevice
                    device_status.setText(getText(R.string.illegaldevice));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
                case 5: //设备密码错误
                    device_status.setText(getText(R.string.errorpassword));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
                case 6: //超时
                    device_status.setText(getText(R.string.timeout));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
                case 8: //errorconnecting
                    device_status.setText(getText(R.string.errorConnecting));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;

                default:
                    device_status.setText(getText(R.string.device_off));
                    device_list_icon.setSelected(false);
                    s_progressBar.setVisibility(View.GONE);
                    device_refresh.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * @Description: 设置设备界面 中wifi 点击图标 是否显示
         */

        public void setWifiBtnVisive(int visiblility) {
            // The value is a View visibility constant, which receiveIOCtrlData chooses from the
            // device's WiFi flag.
            btn_wifi.setVisibility(visiblility);
        }

        @Override
        public void getState(final int state, final Bitmap thumbNail) {
            // Posted to the main handler so callers on any thread can use it; the state argument
            // is only logged and the bitmap argument is not read.
            mHandlder.post(new Runnable() {
                @Override
                public void run() {
                    Debug_Log.i(TAG, "==== state ==== " + state + " device.NickName = " + device.getDev_nickname());
                    if (v != null) {
                        // A new listener is bound to each clickable view on every call, replacing
                        // the one set before.
                        btn_push.setOnClickListener(new BtnClickListener(position, camer, device));
                        btn_wifi.setOnClickListener(new BtnClickListener(position, camer, device));
                        btn_setting.setOnClickListener(new BtnClickListener(position, camer, device));
                        btn_edit.setOnClickListener(new BtnClickListener(position, camer, device));
                        btn_remove.setOnClickListener(new BtnClickListener(position, camer, device));
                        imageView.setOnClickListener(new BtnClickListener(position, camer, device));
                        device_refresh.setOnClickListener(new BtnClickListener(position, camer, device));

                        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + device.getDev_uid() + "/Snapshot/Snapshot.png");
                        device_name.setText(device.getDev_nickname());
                        if (file.exists()) {
                            Debug_Log.i(TAG, "exists ====");

                            // decodeFile returns null for an unreadable image, which is treated
                            // the same as a missing file: the camera background icon is shown.
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (bitmap != null) {
                                bg_image.setVisibility(View.GONE);
                                // Records whether a thumbnail is shown, for code that reads the
                                // device later.
                                device.isGetSnapshot = true;
                                imageView.setImageBitmap(bitmap);
                                Debug_Log.i(TAG, "==== imageView.setImageBitmap(bitmap); ====");
                            } else {
                                device.isGetSnapshot = false;
                                bg_image.setVisibility(View.VISIBLE);
                            }
                        } else {
                            device.isGetSnapshot = false;
                            bg_image.setVisibility(View.VISIBLE);
                            Debug_Log.i(TAG, "no exists ====");
                        }
                    }
                }
            });
        }


    }

    /**
     * Handles all of a row's buttons through one listener type, switching on the clicked view's
     * id; most actions need the stored status code to be connected.
     */
    public class BtnClickListener implements View.OnClickListener {

        private MyCamera cam;
        private DeviceInfo dev;
        private int posNum;

        /**
         * Finds the device's current index in DeviceList by UUID and UID and caches it. For
         * example, a row built at index 2 returns 1 after the device at index 0 is removed; when
         * nothing matches, the last cached value is returned.
         */
        public int getPosNum() {
            for (int i = 0; i < DeviceList.size(); i++) {
                DeviceInfo deviceInfo = DeviceList.get(i);
                if (deviceInfo.UUID.equalsIgnoreCase(dev.UUID) && deviceInfo.getDev_uid().equalsIgnoreCase(dev.getDev_uid())) {
                    posNum = i;
                    break;
                }
            }
            return posNum;
        }

        public BtnClickListener(int position, MyCamera cam1, DeviceInfo dev1) {
            posNum = position;
            cam = cam1;
            dev = dev1;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //点击推送按钮
                case R.id.btn_push:

                    // Push, WiFi, setting and edit all require the stored status code to equal the
                    // connected constant; otherwise a retry-connection toast is shown.
                    if (dev.statusCode == Camera.CONNECTION_STATE_CONNECTED) {
                        PushActivity.startActivity(DeviceInfoFragment.this, dev.UUID, dev.getDev_uid());
                    } else {
                        AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.retry_con).toString());
                    }
                    break;
                //点击wifi设置按钮
                case R.id.btn_wifi:
                    if (dev.statusCode == Camera.CONNECTION_STATE_CONNECTED) {
                        Bundle bundle = new Bundle();
                        bundle.putString("dev_nickname", dev.getDev_nickname());
                        bundle.putString("dev_uid", dev.getDev_uid());
                        bundle.putString("dev_uuid", dev.UUID);
                        bundle.putString("view_acc", dev.getView_acc());
                        bundle.putString("view_pwd", dev.getView_pwd());
                        Intent intent = new Intent(DeviceInfoFragment.this, SetWiFiActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.retry_con).toString());
                    }
                    break;

                //点击摄像头设置按钮
                case R.id.btn_setting:

                    if (dev.statusCode == Camera.CONNECTION_STATE_CONNECTED) {
                        SettingActivity.startActivity(DeviceInfoFragment.this, dev.UUID, dev.getDev_uid(), dev.getCamera_channel(), dev.getView_acc(), dev.getView_pwd(), getPosNum());
                    } else {
                        AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.retry_con).toString());
                    }

                    break;
                //点击编辑按钮
                case R.id.btn_edit:
                    if (dev.statusCode == Camera.CONNECTION_STATE_CONNECTED) {
                        EditIpcActivity.startActivity(DeviceInfoFragment.this, 2, dev.UUID, dev.getDev_uid(), dev.getCamera_channel());
                    } else {
                        AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.retry_con).toString());
                    }
                    break;
                //点击删除按钮
                case R.id.device_list_remove:
                    // Removal happens only after the user confirms the dialog.
                    AndroidUtils.DigDeviceRemove(DeviceInfoFragment.this, new AndroidUtils.CallBackCDiglog() {

                        @Override
                        public void resultOk() {
                            DeleteOneMonitor(cam, dev);
                        }

                        @Override
                        public void resultCancel() {
                        }
                    });
                    break;
                //点击 camera状态界面
                case R.id.item_image:
                    //按住item进入详情页
                    if (dev != null) {
                        if (dev.statusCode == Camera.CONNECTION_STATE_CONNECTED) {
                            // Authorization 1 or 3 opens the details screen with the current
                            // index; 2 shows an unknown-device dialog unless the screen is paused;
                            // any other value does nothing.
                            if (dev.authStatus == 1 || dev.authStatus == 3) {
                                DetailActivity.startActivity(DeviceInfoFragment.this, getPosNum());
                            } else if (dev.authStatus == 2) {
                                if (!isOnpause) {
                                    AndroidUtils.DigSetError(DeviceInfoFragment.this, getString(R.string.device_unkown), new AndroidUtils.CallBackCDiglog() {
                                        @Override
                                        public void resultOk() {
                                        }

                                        @Override
                                        public void resultCancel() {
                                        }
                                    });
                                }
                            }
                        } else if (dev.statusCode == 5) {
                            if (!isOnpause) {
                                AndroidUtils.DigErrorPassword(DeviceInfoFragment.this, dev, new AndroidUtils.CallBackCDiglog() {
                                    @Override
                                    public void resultOk() {
                                        cam.disconnect();
                                        cam.connect(dev.getDev_uid());
                                    }

                                    @Override
                                    public void resultCancel() {

                                    }
                                });
                            }
                        } else {
                            AndroidUtils.showToast(DeviceInfoFragment.this, getText(R.string.retry_con).toString());
                        }
                    }
                    break;
                //点击 刷新 按钮
                case R.id.device_refresh:

                    // A wrong-password state asks for confirmation first; any other state
                    // reconnects at once.
                    if (!isOnpause && dev != null && dev.statusCode == 5) {
                        AndroidUtils.DigErrorPassword(DeviceInfoFragment.this, dev, new AndroidUtils.CallBackCDiglog() {
                            @Override
                            public void resultOk() {
                                // Hides the refresh icon, so the row waits for the new connection
                                // callbacks to set its status again.
                                v.setVisibility(View.GONE);

                                cam.disconnect();
                                cam.connect(dev.getDev_uid());


                            }

                            @Override
                            public void resultCancel() {
                            }
                        });
                    } else {
                        if (dev != null) {
                            v.setVisibility(View.GONE);
                            cam.disconnect();
                            // Registers the listener again before connecting, so this reconnect
                            // reports back to this activity.
                            cam.registerIOTCListener(DeviceInfoFragment.this);
                            cam.connect(dev.getDev_uid());
                        }
                    }
                    break;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after super.onPause, so click handlers see the paused state and skip their dialogs.
        isOnpause = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("LDF", " onNewIntent == ");
    }

}
