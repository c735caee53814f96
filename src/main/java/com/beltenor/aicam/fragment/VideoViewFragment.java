/*
 * Plays live video from one camera inside a host screen and keeps its connection overlay and
 * status label in step with the connection. The camera and device record are taken from two shared
 * lists at the index given to setPosition, so setPosition must run before the view is created. The
 * fragment registers itself as the camera's IOTC listener, and the camera callbacks turn each
 * event into a Message for the handler, which updates the UI, starts the stream or reconnects.
 * Frame callbacks track the decoded size, rescale the monitor and, on the first I-frame, send the
 * setup queries. If hardware decoding produces no picture size, the fragment saves a switch to
 * software decoding and restarts the show.
 */
package com.beltenor.aicam.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PreviewFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.kalay.Custom_OkPW_Dialog;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import java.io.File;

/**
 * 直播
 */
public class VideoViewFragment extends ScreenFragmentComm implements IRegisterIOTCListener,
        MediaCodecListener, MonitorClickListener, FragmentBackListener {

    private static final String TAG = "SV1";

    /**
     * Taken from InitCamActivity.CameraList at the fragment's position. It stays null when that
     * index is out of range, which is why most camera calls are guarded.
     */
    private MyCamera myCamera = null;
    private View v;
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Device record at the same index of DeviceInfoFragment.DeviceList. It supplies the UID,
     * channel, view account and password, and changes to it are written back through DbHelperUtil.
     */
    private DeviceInfo mDevice = null;
    /**
     * Only the monitor that matches DeviceInfoFragment.isRunSoft is looked up and attached. The
     * other one stays null unless the decoder mode changes later.
     */
    private IMonitor mSoftMonitor = null;
    private IMonitor mHardMonitor = null;
    private RelativeLayout mSoftMonitorLayout;
    private RelativeLayout mHardMonitorLayout;
    private CameraListener mCameraListener;
    /**
     * Copied from the device's camera channel. Frame and channel callbacks for any other channel
     * are ignored.
     */
    private int mSelectedChannel = 0;
    private long mVideoBPS = 0;
    /**
     * Decoded picture size. It stays 0 until the first frame arrives, and reScaleMonitor does
     * nothing while either value is 0.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Measured height of the hardware monitor layout. In portrait it is the upper limit for the
     * monitor height.
     */
    private int mMiniMonitorHeight;
    private int mMiniVideoHeight;
    private int mMiniVideoWidth;
    private int mFrameCount = 0;
    /**
     * Frames received between two receiveFrameInfo calls, found from the camera's running count.
     * For example, counts of 120 and then 135 give 15.
     */
    private int mRecvFPS = 0;
    /**
     * When true, listening is restarted with the selected channel on view setup and on resume.
     * Pause and deinitLiveUI clear it.
     */
    private boolean mIsListening = false;
    private String mConnStatus = "";
    private TextView btn_ConnectionStatus;
    private RelativeLayout rl_online;
    private ImageView play_img;
    private RelativeLayout layout_loading;
    private TextView txtResolution;
    private String mImgFilePath = null;
    private final int ALET_TIME = 1000 * 60 * 30;
    /**
     * Static, so it is shared by every instance. True means the next connected state or resume
     * should start the stream without a tap. It is cleared once the stream starts and on pause.
     */
    public static boolean isAutoRunLive = true;
    /**
     * True from view creation until onPause. onResume uses it to tell a fresh start from a return
     * after a pause.
     */
    private boolean mIsInit = false;
    /**
     * Set by the first call to initLiveUI and reset by deinitLiveUI. This makes the setup queries
     * run once per live session.
     */
    private boolean isWaitForFirstI = false;
    private boolean isNeedRecon = false;
    /**
     * isCheckHW ends the hardware-decoding check once a picture size appears. checkForHw counts
     * I-frames that arrived while the size was still 0.
     */
    private boolean isCheckHW = false;
    private boolean isShowToolBar = false;
    private int checkForHw = 0;
    private String eventType = "";
    private SharedPreferences mCodecSettings;
    /**
     * tmp_oldpw and tmp_newpw, together with isModifyPassword, are read only by the
     * password-change response case in the handler.
     */
    private String tmp_oldpw = "";
    private String tmp_newpw = "";
    private String tmp_UID = "";
    private boolean isModifyPassword = false;
    private MonitorClickListener mMonitorClickListener;
    private Custom_OkPW_Dialog.DialogListener mDialogListener;
    private String mDevUID;
    private String mDevUUID;
    private int id;

    /**
     * Private message codes for the handler. They are posted next to the raw connection states and
     * IO control types that are also used as msg.what.
     */
    private static final int START_CHANNEL_RET = 97;         // 启动频道返回
    private static final int STS_CHANGE_DEBUGINFO = 96;      // 改变调试信息状态
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99; // 频道流改变状态
    /**
     * Index into both shared lists. It is copied into id when the view is created.
     */
    private int position;

    /**
     * Must be called before onCreateView, because initOnCreate reads the position only once.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The host PreviewFragment receives this fragment as its back listener and turns interception
     * on, so back presses reach onbackForward.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PreviewFragment) {
            Debug_Log.i(TAG, "==== onAttach run ====");
            ((PreviewFragment) activity).setBackListener(VideoViewFragment.this);

                ((PreviewFragment) activity).setInterception(true);

        }
    }

    /**
     * Undoes onAttach by removing the back listener and turning interception off again.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (getActivity() instanceof PreviewFragment) {
            ((PreviewFragment) getActivity()).setBackListener(null);
            Debug_Log.i(TAG, "==== onDetach run ====");
            ((PreviewFragment) getActivity()).setInterception(false);
        }
    }

    /**
     * Monitors report clicks to this fragment through mMonitorClickListener. The OnClick override
     * is empty.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMonitorClickListener = this;
    }

    /**
     * Android needs a public no-argument constructor to re-create a fragment. A re-created
     * instance starts with position 0.
     */
    public VideoViewFragment(){	}

    /**
     * The layout has to be inflated into v before initOnCreate runs, because the view setup looks
     * up every widget in v.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewContainer, Bundle savedInstanceState) {
        inflater = layoutInflater;
        this.container = viewContainer;
        v = inflater.inflate(R.layout.videoview, container, false);
        initOnCreate();
        return v;
    }

    /**
     * Binds the camera and device at id, marks the camera as live, registers for callbacks and
     * starts a connection only if no session exists yet. Then it builds the monitor views. If id
     * is out of range, none of this happens and the view fields stay null.
     */
    private void initOnCreate() {
        mIsInit = true;
        id = position;
        if (InitCamActivity.CameraList != null){
            if (id <= InitCamActivity.CameraList.size()-1){
                myCamera = InitCamActivity.CameraList.get(id);
                mDevice = DeviceInfoFragment.DeviceList.get(id);
                mDevUID= mDevice.getDev_uid();
                mDevUUID = mDevice.UUID;
                mConnStatus = mDevice.Status;
                mSelectedChannel= mDevice.getCamera_channel();
                eventType= "";
                myCamera.bIsInLive = true;
                if (myCamera != null) {
                    myCamera.registerIOTCListener(this);
                    // An existing session is reused, and the listener waits for its state
                    // callbacks.
                    if(myCamera.isSessionConnected() == false) {
                        Debug_Log.i(TAG, "==== ! myCamera.isSessionConnected() ====");
                        myCamera.connect(mDevUID );
                    }
                }
                // onCreateView already runs on the UI thread, and runOnUiThread runs the action at
                // once when called from the UI thread. So the views are ready before onCreateView
                // returns v.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
                    }
                });
            }
        }
    }

    /**
     * Exactly one monitor is attached and visible. The hardware one also receives MediaCodec
     * callbacks, and the software one gets a white background.
     */
    private void setupViewInPortraitLayout(boolean runSoftwareDecode) {
        layout_loading = (RelativeLayout)v.findViewById(R.id.layout_loading);
        rl_online = (RelativeLayout)v.findViewById(R.id.rl_online);
        play_img = (ImageView)v.findViewById(R.id.play_img);
        s_progressBar = (ProgressBar)v.findViewById(R.id.s_progressBar);

        mSoftMonitorLayout = (RelativeLayout)v.findViewById(R.id.softMonitorLayout);
        mHardMonitorLayout = (RelativeLayout)v.findViewById(R.id.hardMonitorLayout);

        btn_ConnectionStatus= (TextView)v.findViewById(R.id.btn_ConnectionStatus);
        btn_ConnectionStatus.bringToFront();
        txtResolution= (TextView)v.findViewById(R.id.txtResolution);

        SurfaceView monitorView;
        txtResolution= (TextView)v.findViewById(R.id.txtResolution);
        rl_online.setOnClickListener(BtnClick);
        // The status label's background is chosen by comparing mConnStatus with the localized
        // status strings. Any status that matches none of them, such as disconnect, gets the
        // connecting background.
        if (btn_ConnectionStatus != null) {
            if (getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {
                btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
            } else if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
                btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_online);
            } else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
                btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_wrongpw);
            } else {
                btn_ConnectionStatus.setBackgroundResource(R.drawable.btn_corners_connecting);
            }
        }
        btn_ConnectionStatus.setText(mConnStatus);

        if (mIsListening && myCamera != null) {
            myCamera.startListening(mSelectedChannel, mIsListening);
        }

        if (! runSoftwareDecode) {
            // Restarts the hardware I-frame counter for this attach.
            checkForHw = 0;
            mHardMonitor = (IMonitor) v.findViewById(R.id.hardMonitor);
            // Registers the fragment as the MediaCodec listener, so receiveFrameDataForMediaCodec
            // and Unavailable are called by this monitor.
            mHardMonitor.setMediaCodecListener(this);
            mHardMonitor.SetOnMonitorClickListener(mMonitorClickListener);
            mHardMonitor.setMaxZoom(10.f);
            mHardMonitor.enableDither(myCamera.mEnableDither);
            mHardMonitor.attachCamera(myCamera, mSelectedChannel);
            mSoftMonitorLayout.setVisibility(View.GONE);
            mHardMonitorLayout.setVisibility(View.VISIBLE);
            // Drops frames queued from any earlier attach, so old frames are not shown after a
            // rebuild.
            mHardMonitor.cleanFrameQueue();
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            final int screenWidth = size.x;
            final int screenHeight = size.y;
            monitorView = (SurfaceView) mHardMonitor;

            monitorView.getLayoutParams().width = screenWidth;
            // wait until the monitor layout has been measured
            handler.post(new Runnable() {
                public void run() {
                    // The layout may not be measured yet, so the check runs again every 200 ms
                    // until the height is nonzero. The monitor then takes that height, and the
                    // mini size fields record it.
                    if (mHardMonitorLayout.getMeasuredHeight() == 0) {
                        handler.postDelayed(this, 200);
                    } else {
                        mMiniMonitorHeight = mHardMonitorLayout.getMeasuredHeight();
                        monitorView.getLayoutParams().height = mHardMonitorLayout.getMeasuredHeight();
                        mMiniVideoHeight = monitorView.getLayoutParams().height;
                        mMiniVideoWidth = monitorView.getLayoutParams().width;
                        monitorView.setLayoutParams(monitorView.getLayoutParams());
                    }
                }
            });
        }
        else {
            mSoftMonitor = (IMonitor) v.findViewById(R.id.softMonitor);
            mSoftMonitor.SetOnMonitorClickListener(mMonitorClickListener);
            mSoftMonitor.setMaxZoom(10.f);
            mSoftMonitor.enableDither(myCamera.mEnableDither);
            mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);

            mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
            mSoftMonitorLayout.setVisibility(View.VISIBLE);
            mHardMonitorLayout.setVisibility(View.GONE);
        }
        // This does nothing until a frame has set the video size, so on a first setup only the
        // measuring runnable sizes the view.
        reScaleMonitor();
    }

    @Override
    public void monitorIsReady() {
    }

    /**
     * Records how the monitor was last sized. onResume compares the mode with PORTRAIT.
     */
    enum FrameMode {
        PORTRAIT, LANDSCAPE_ROW_MAJOR, LANDSCAPE_COL_MAJOR
    }
    private FrameMode mFrameMode = FrameMode.PORTRAIT;
    /**
     * Resizes the active monitor to the current display and records the mode. It returns early
     * when the video size is unknown, when the monitor for the current decoder was never set up,
     * or when the views were never looked up.
     */
    private void reScaleMonitor() {
        if ( mVideoHeight == 0 || mVideoWidth == 0)
            return;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int screenWidth = size.x;
        final int screenHeight = size.y;

        final SurfaceView monitorView;
        if (DeviceInfoFragment.isRunSoft)
            monitorView = (SurfaceView) mSoftMonitor;
        else
            monitorView = (SurfaceView) mHardMonitor;

        if (monitorView == null || mHardMonitorLayout == null)
            return;

        Debug_Log.i(TAG, "==== reScaleMonitor run ==== screenHeight = " + screenHeight + " screenWidth = " + screenWidth);

        // Portrait when height is at least width. The width fills the screen, and the height is
        // cut down to the measured layout height. For example, on a 1080x2340 display with
        // mMiniMonitorHeight 600 and a current height of 800, the result is 1080x600.
        if (screenHeight >= screenWidth) {
            mFrameMode = FrameMode.PORTRAIT;
            monitorView.getLayoutParams().width = screenWidth;

            if (mMiniMonitorHeight < monitorView.getLayoutParams().height)
            {
                Debug_Log.i(TAG, "==== mMiniMonitorHeight run ==== " + mMiniMonitorHeight);
                monitorView.getLayoutParams().height = mMiniMonitorHeight;
            }
        }
        else if (monitorView.getLayoutParams().width > screenWidth) {
            mFrameMode = FrameMode.LANDSCAPE_COL_MAJOR;
            monitorView.getLayoutParams().width = screenWidth;
            monitorView.getLayoutParams().height = screenHeight;
        }
        else {
            mFrameMode = FrameMode.LANDSCAPE_ROW_MAJOR;
            monitorView.getLayoutParams().width = screenWidth;
            monitorView.getLayoutParams().height = screenHeight;
        }

        mMiniVideoHeight = monitorView.getLayoutParams().height;
        mMiniVideoWidth = monitorView.getLayoutParams().width;

        Debug_Log.i(TAG, "==== mMiniVideoHeight ==== " + mMiniVideoHeight + " " + "==== mMiniVideoWidth ==== " + mMiniVideoWidth + " mFrameMode = " + mFrameMode);
        // reScaleMonitor is also reached from frame callbacks, so applying the layout change is
        // posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                monitorView.setLayoutParams(monitorView.getLayoutParams());
            }
        });
    }

    /**
     * Runs once per live session, whichever comes first: an I-frame or a change in picture size.
     * It hides the overlay, cancels the I-frame timeout and sends five setup queries. Their
     * answers come back through receiveIOCtrlData to the handler.
     */
    public void initLiveUI() {
        if ( isWaitForFirstI == false && myCamera != null) {
            isWaitForFirstI = true;

            if (DeviceInfoFragment.isRunSoft == false) {
                checkForHw = 0;
            }

            // Dismiss connect dialog
            isAutoRunLive = false;
            reMoveDelayRunIframe();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    rl_online.setVisibility(View.GONE);
                }
            });

            //Get Audio format
            myCamera.commandGetAudioOutFormatWithChannel(0);
            //Get QUVGA
            myCamera.commandGetQVGAWithChannel(mDevice.getCamera_channel());
            //Get Flip/Mirror
            myCamera.commandSMsgAVIoctrlGetVideoModeReq(mDevice.getCamera_channel());
            //Get OSD
            myCamera.SMsgAVIoctrlGetOsdReq();
            //Get Environment
            myCamera.commandSMsgAVIoctrlGetEnvironmentReq(mDevice.getCamera_channel());
        }
    }

    /**
     * Puts the fragment back into the waiting state on the UI thread, so the next I-frame runs
     * initLiveUI again. isAutoRunLive is cleared only if the stream had actually started.
     */
    public void deinitLiveUI() {
        Debug_Log.i(TAG, "==== deinitLiveUI ====");
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                if (isWaitForFirstI) {
                    isAutoRunLive = false;
                    isWaitForFirstI = false;
                }

                mIsListening = false;
                // Show connect dialog
                rl_online.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Maps a status string to the overlay. Connecting shows the spinner; connected shows a play
     * button; a wrong password shows the unknown-device icon; anything else shows refresh. A null
     * status changes nothing.
     */
    public void setLiveBgUI(String ConnStatus) {
        Debug_Log.i(TAG, "==== setLiveBgUI ====");
        if (ConnStatus != null) {
            if (getText(R.string.connstus_connecting).toString().equals(ConnStatus)) {
                s_progressBar.setVisibility(View.VISIBLE);
                rl_online.setVisibility(View.VISIBLE);
                play_img.setVisibility(View.GONE);
            } else if (getText(R.string.connstus_connected).toString().equals(ConnStatus)) {
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                play_img.setImageResource(R.drawable.btn_play);
                play_img.setVisibility(View.VISIBLE);
                // isGetSnapshot is true only when the thumbnail exists under external storage at
                // Thumbnail/<uid>/Snapshot/Snapshot.png and decodes to a bitmap. The decoded
                // bitmap is used only for that test.
                File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/Thumbnail/" + mDevice.getDev_uid() + "/" + "Snapshot/" + "Snapshot.png");
                if (file2.exists()) {
                    Bitmap snapshotBitmap = BitmapFactory.decodeFile(file2.getAbsolutePath());
                    mDevice.isGetSnapshot = snapshotBitmap != null;
                } else {
                    mDevice.isGetSnapshot = false;
                }
            } else if (getText(R.string.connstus_wrong_password).toString().equals(ConnStatus)) {
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                play_img.setImageResource(R.drawable.btn_add_device_unknow);
                play_img.setVisibility(View.VISIBLE);
            } else {
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                play_img.setImageResource(R.drawable.btn_add_device_refresh);
                play_img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Software-decoding path. For example, a first 1280x720 frame differs from the stored 0x0, so
     * the size is saved and the monitor is rescaled. initLiveUI is safe to call again, because its
     * guard makes it run once per session.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIframe) {
        if (myCamera != camera || avChannel != mSelectedChannel)
            return;

        if (isIframe) {
            initLiveUI();
        }
        if (bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight) {
            initLiveUI();
            mVideoWidth = bmp.getWidth();
            mVideoHeight = bmp.getHeight();
            reScaleMonitor();
            Debug_Log.i(TAG, "==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== mVideoWidth = " + mVideoWidth + " " + "mVideoHeight = " + mVideoHeight);
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frmNo, byte[] bufInfo, boolean isIframe, int codecId) {
        Debug_Log.i(TAG, "==== receiveFrameDataForMediaCodec ==== mVideoWidth = " + mVideoWidth);
        // getClass().equals only passes when the monitor is exactly MediaCodecMonitor, not a
        // subclass. The picture size is read from the monitor, not from the frame buffer.
        if (mHardMonitor == null || mHardMonitor.getClass().equals(MediaCodecMonitor.class) == false) {
            return;
        }

        if ((mVideoWidth != ((MediaCodecMonitor) mHardMonitor).getVideoWidth()
                || mVideoHeight != ((MediaCodecMonitor) mHardMonitor).getVideoHeight())) {
            initLiveUI();
            mVideoWidth = ((MediaCodecMonitor) mHardMonitor).getVideoWidth();
            mVideoHeight = ((MediaCodecMonitor) mHardMonitor).getVideoHeight();
            reScaleMonitor();
        }

        // fall back to software decoding when hardware decoding yields no picture
        if (isWaitForFirstI && ! isCheckHW) {
            if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
                isCheckHW = true;
                checkForHw = 0;
            } else {
                if (checkForHw > 5) {
                    Debug_Log.i(TAG, "==== checkForHw >5 Run ====");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Unavailable();
                        }
                    });
                }

                if (isIframe) {
                    checkForHw++;
                }
            }
        }

        if (isIframe) {
            initLiveUI();
        }
    }

    /**
     * Session results carry an empty bundle, so the handler reads avChannel as 0. A session-level
     * connected state therefore matches only when the selected channel is 0.
     */
    @Override
    public void receiveSessionInfo(final Camera camera, final int resultCode) {
        Debug_Log.i(TAG, "==== receiveSessionInfo ==== stat = " + resultCode);
        if(myCamera == camera){
            Bundle bd = new Bundle();
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    /**
     * Only results for this camera's selected channel are forwarded, and they include the channel
     * so the connected case can check it.
     */
    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        Debug_Log.i(TAG, "==== receiveChannelInfo ==== chanel = " + avChannel);
        if((camera == myCamera ) && (avChannel == mSelectedChannel)){
            Bundle bd = new Bundle();
            bd.putInt("avChannel", avChannel);
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    /**
     * Stores the frame rate and bit rate, then posts STS_CHANGE_CHANNEL_STREAMINFO. The handler
     * has no case for that code, so it ends in default.
     */
    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
                                 int onlineNm, int frameCount, int incompleteFrameCount) {
        if((myCamera != camera) || (avChannel != mSelectedChannel))
            return;

        mRecvFPS = frameCount - mFrameCount;
        mVideoBPS = bitRate;
        mFrameCount= frameCount;

        Bundle bd = new Bundle();
        bd.putInt("avChannel", avChannel);
        Message msg = handler.obtainMessage();
        msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
        msg.setData(bd);
        handler.sendMessage(msg);

        Debug_Log.i(TAG, "==== receiveFrameInfo ==== mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight + " frameRate = " + frameRate + " mVideoBPS = " + mVideoBPS + " mRecvFPS = " + mRecvFPS);
    }

    /**
     * IO control replies for any channel are forwarded with their payload. The handler parses the
     * payload by message type.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
                                  byte[] data) {
        Debug_Log.i(TAG, "==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);
        if(myCamera == camera){
            Bundle bd = new Bundle();
            bd.putInt("avChannel", avChannel);
            bd.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean result) {
    }

    public void retStartListen(Camera camera, int avChannel, boolean result) {
    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int result) {
        Debug_Log.i(TAG, "==== retStartChannel ==== ret = " + result);
        if ( myCamera == camera) {
            Bundle bd = new Bundle();
            bd.putInt("ret", result);
            Message msg = handler.obtainMessage();
            msg.what = START_CHANNEL_RET;
            msg.setData(bd);
            handler.sendMessage(msg);
        }
    }

    /**
     * All three debug callbacks post the same STS_CHANGE_DEBUGINFO code, which the handler ignores
     * in default.
     */
    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {
        if(myCamera == camera){
            Message msg = handler.obtainMessage();
            msg.what = STS_CHANGE_DEBUGINFO;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
        if ((myCamera == camera) ){
            Message msg = handler.obtainMessage();
            msg.what = STS_CHANGE_DEBUGINFO;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data) {
        if(myCamera == camera){
            Message msg = handler.obtainMessage();
            msg.what = STS_CHANGE_DEBUGINFO;
            handler.sendMessage(msg);
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the fragment, so
     * the callbacks' UI work runs there. ret falls back to -1 and avChannel to 0 when the bundle
     * lacks them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bd = msg.getData();
            int avChannel = bd.getInt("avChannel");
            final byte[] data = bd.getByteArray("data");

            int ret = bd.getInt("ret", -1);

            St_SInfo pSInfo = new St_SInfo();
            // msg.what is a connection state (1-8) or an IO control message type
            switch (msg.what) {
                // If the session and the channel are already up, only the live state is reset.
                // Otherwise the connecting text and overlay are shown.
                case 1: {
                    deinitLiveUI();

                    if (myCamera.isSessionConnected() && myCamera.isChannelConnected(mSelectedChannel))
                        return;

                    mConnStatus = getText(R.string.connstus_connecting).toString();
                    if(btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                }
                break;
                // Connected needs three things: the session, a matching bundle channel and the
                // channel itself. If only the session is up, the default AV channel is started
                // with the stored view account and password, and a later callback arrives here
                // again. isAutoRunLive is set just before the branch, so the auto-live path is
                // taken.
                case 2:
                {
                    Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + isAutoRunLive);

                    if (myCamera.isSessionConnected() && avChannel == mSelectedChannel && myCamera.isChannelConnected(mSelectedChannel)) {
                        mConnStatus = getText(R.string.connstus_connected).toString();
                        if (btn_ConnectionStatus != null) {
                            btn_ConnectionStatus.setText(mConnStatus);
                        }
                        isAutoRunLive = true;
                        if (! isAutoRunLive && ! onLiveAutoCon) {
                            setLiveBgUI(mConnStatus);
                        } else {
                            isAutoRunLive = false;
                            rl_online.setVisibility(View.GONE);
                            if (mSoftMonitor != null)
                                mSoftMonitor.deattachCamera();
                            if (mHardMonitor != null)
                                mHardMonitor.deattachCamera();
                            // AutoConnect
                            AutoLive();
                        }
                    } else {
                        if (myCamera.isSessionConnected()) {
                            myCamera.start(Camera.DEFAULT_AV_CHANNEL, mDevice.getView_acc(), mDevice.getView_pwd());
                        }
                    }
                }
                break;

                // States 3, 4, 6 and 8 all end with the disconnect text and the refresh overlay,
                // so tapping the overlay reconnects through AutoLive.
                case 3:{
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if(btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                }
                break;

                case 4:{
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if(btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                }
                break;

                // The wrong-password text makes a later tap open the password dialog in AutoLive.
                case 5: {
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_wrong_password).toString();
                    if(btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                }
                break;

                case 6: {
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if(btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                }
                break;

                case 8: {
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_disconnect).toString();
                    if (btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                }
                break;

                // Needs 4 bytes. The little-endian int is read and not kept.
                case 801: {
                    if (!hasBytes(data, 4))
                        break;
                    byte[] bSize = new byte[4];
                    System.arraycopy(data, 0, bSize, 0, 4);
                    Packet.byteArrayToInt_Little(bSize);
                    break;
                }

                /** 获取摄像头码流类型 */
                case 803: {
                    if (!hasBytes(data, 5))
                        break;
                    int videoQuality = data[4];
                    Debug_Log.i(TAG," IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = " + videoQuality);
                    break;
                }

                /** 获取音频格式 */
                case 811:{
                    if (!hasBytes(data, 9))
                        break;
                    int audiochannel = Packet.byteArrayToInt_Little(data, 0);
                    int audioformat = Packet.byteArrayToInt_Little(data, 4);
                    int samplerate = data[8];
                    Debug_Log.i(TAG,"==== setAudioInputCodecId ==== ch = " + audiochannel + " audioformat = " + audioformat + " sample = " + samplerate);
                    mDevice.setAudioformat(audioformat);
                    DbHelperUtil.getInstance().update(mDevice);
                    break;
                }
                /** 修改设备密码返回  */
                case 819:{
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);
                    if(isModifyPassword && hasBytes(data, 4)){
                        byte[] ModifyPW = new byte[4];
                        // Copy from data buffer
                        System.arraycopy(data, 0, ModifyPW, 0, 4);
                        // Convert little endian bytes to int
                        int resultInt = Packet.byteArrayToInt_Little(ModifyPW);
                        Debug_Log.i("SV1"," IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + resultInt);
                        if(resultInt == 0){
                            mDevice.setView_pwd(tmp_newpw);
                            DbHelperUtil.getInstance().update(mDevice);
                            // Modify password successfully
                            myCamera.disconnect();
                            myCamera.connect(mDevice.getDev_uid());
                            final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(), getText(R.string.txt_Change_Password_Success).toString(), getText(R.string.ok).toString());
                            dlg.setCanceledOnTouchOutside(true);
                            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dlg.show();
                            Button btn_ok = (Button) dlg.findViewById(R.id.btnSingle);
                            btn_ok.setOnClickListener(new Button.OnClickListener() {
                                public void onClick(View view) {
                                    dlg.dismiss();
                                    isAutoRunLive = true;
                                    // Setting the flag and clicking the overlay runs AutoLive, so
                                    // the stream restarts after the dialog closes.
                                    rl_online.performClick();
                                }
                            });
                        }else{
                            tmp_newpw = tmp_oldpw;
                            final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(), getText(R.string.tips_new_passwords_do_not_match).toString(), getText(R.string.ok).toString());
                            dlg.setCanceledOnTouchOutside(true);
                            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dlg.show();
                        }
                    }
                    break;
                }

                // Both of these types are checked for length and then read without keeping the
                // values.
                case 1089: {
                    if (!hasBytes(data, 4))
                        break;
                    Packet.byteArrayToInt_Little(data, 0);
                    break;
                }

                case 1091: {
                    if (!hasBytes(data, 8))
                        break;
                    Packet.byteArrayToInt_Little(data, 0);
                    Packet.byteArrayToInt_Little(data, 4);
                    break;
                }

                /** 其他 */
                default:
                    break;
            }
        }

    };

    private ProgressBar s_progressBar;
    /**
     * Timeout toast for the first frame. reMoveDelayRunIframe cancels it when live starts, on
     * pause and on back.
     */
    private Runnable delayRunIframe = new Runnable() {
        @Override
        public void run() {
            Debug_Log.i(TAG, "==== delayRunIframe Run ====");
            Toast.makeText(getActivity(), getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Timeout for the password change. It hides the spinner and loading view and shows a dialog,
     * unless the reply to the password change cancels it first.
     */
    private Runnable delayRunDlg = new Runnable() {
        @Override
        public void run() {
            Debug_Log.i(TAG, "==== delayRunDlg Run ====");
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    s_progressBar.setVisibility(View.GONE);

                    layout_loading.setVisibility(View.GONE);
                }
            });
            final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(), getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
            dlg.setCanceledOnTouchOutside(true);
            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dlg.show();
        }
    };

    /** 硬解码不可用时切换到软解码 */
    @Override
    public void Unavailable() {
        Debug_Log.i(TAG, "==== Unavailable() return ==== type = " + DeviceInfoFragment.isRunSoft);
        if (DeviceInfoFragment.isRunSoft)
            return;

        isAutoRunLive = true;
        DeviceInfoFragment.isRunSoft = true;
        mCodecSettings = getActivity().getSharedPreferences("CodecSettings", Context.MODE_PRIVATE);
        if (mCodecSettings != null) {
            mCodecSettings.edit().putBoolean("unavailable", DeviceInfoFragment.isRunSoft).commit();
        }

        if (mSoftMonitor != null)
            mSoftMonitor.deattachCamera();
        if (mHardMonitor != null)
            mHardMonitor.deattachCamera();

        Configuration cfg = getResources().getConfiguration();

        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (myCamera != null) {
                        myCamera.stopShow(mSelectedChannel);
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                                setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
                            }
                        }, 1000);
                    }
                }
            });
        }
    }

    @Override
    public void OnClick() {
    }

    /**
     * Acts on mConnStatus and needs the views to be set up. Connecting does nothing. Connected
     * restarts the show. A wrong password asks for a new one. Any other status drops the
     * connection and reconnects.
     */
    private void AutoLive() {
        if(btn_ConnectionStatus!= null){
            if (getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {
            } else if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
                s_progressBar.setVisibility(View.VISIBLE);
                rl_online.setVisibility(View.VISIBLE);
                play_img.setVisibility(View.GONE);
                if (mSoftMonitor != null)
                    mSoftMonitor.deattachCamera();
                if (mHardMonitor != null)
                    mHardMonitor.deattachCamera();

                // A delay of 0 still posts the runnable, so the restart runs on a later turn of
                // the looper, after the detach calls above.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (DeviceInfoFragment.isRunSoft) {
                            myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                            mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
                        } else {
                            myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                            mHardMonitor.attachCamera(myCamera, mSelectedChannel);
                        }
                    }
                }, 0);
            } else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {
                // Wrapping the activity applies the HoloAlertDialog style to the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.HoloAlertDialog));
                final AlertDialog dlg = builder.create();
                dlg.setIcon(android.R.drawable.ic_menu_more);

                View view = dlg.getLayoutInflater().inflate(
                        R.layout.modify_dev_password, null);
                dlg.setView(view);

                TextView title=(TextView) view.findViewById(R.id.txt_titiletip);
                title.setText(getText(R.string.txt_input_password));

                final EditText edtPassword = (EditText) view
                        .findViewById(R.id.edtText);

                Button btnOK = (Button) view.findViewById(R.id.btnOK);
                Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

                btnOK.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {

                        // The entered text is saved as the view password without checks, even when
                        // empty. The reconnect then reports the result through the state
                        // callbacks.
                        String newPassWord = edtPassword.getText().toString();
                        mDevice.setView_pwd(newPassWord);
                        DbHelperUtil.getInstance().update(mDevice);
                        myCamera.disconnect();
                        myCamera.connect(mDevice.getDev_uid());

                        dlg.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new Button.OnClickListener() {

                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });

                dlg.show();
            } else {
                if (myCamera != null) {
                    myCamera.disconnect();
                    if (mSoftMonitor != null)
                        mSoftMonitor.deattachCamera();
                    if (mHardMonitor != null)
                        mHardMonitor.deattachCamera();
                    // The posted runnable disconnects again before connecting, so connect always
                    // starts from a closed session.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            myCamera.disconnect();
                            myCamera.connect(mDevUID );
                        }
                    }, 0);
                }
            }
        }
    }

    /**views onClick*/
    private View.OnClickListener BtnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_online:
                    AutoLive();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both monitors are detached on rotation. Only portrait rebuilds and re-attaches the views, so
     * in landscape nothing is re-attached here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug_Log.i(TAG, "==== onConfigurationChanged run ====");

        if (mSoftMonitor != null)
            mSoftMonitor.deattachCamera();

        if (mHardMonitor != null)
            mHardMonitor.deattachCamera();

        Configuration cfg = getResources().getConfiguration();

        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
        }
    }

    @Override
    public void zoomSurface(float zoomFactor) {
    }

    /**
     * While paused the fragment stops getting camera callbacks and shows no video. Resetting the
     * static isAutoRunLive also affects the next resume, sending it to the manual path unless
     * something sets the flag again.
     */
    @Override
    public void onPause() {
        super.onPause();

        reMoveDelayRunIframe();

        mIsInit = false;
        if (myCamera != null) {
            myCamera.bIsInLive = false;
            myCamera.unregisterIOTCListener(this);
        }
        if (mSoftMonitor != null)
            mSoftMonitor.deattachCamera();
        if (mHardMonitor != null)
            mHardMonitor.deattachCamera();

        mIsListening = false;
        isAutoRunLive = false;
    }

    /**
     * With a session up and auto-run set, the show starts in one of two ways. On a fresh view with
     * the one-shot mStartShowWithoutIOCtrl flag, it starts at once and the flag is consumed.
     * Otherwise it starts after 700 ms with the second argument false, sets the connected text and
     * attaches the monitor for the current decoder. Without a session or auto-run, the status
     * overlay is shown and AutoLive runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug_Log.i(TAG, "==== onResume ====");

        if (myCamera != null) {
            myCamera.bIsInLive = true;

            if (myCamera != null) {
                myCamera.registerIOTCListener(this);

                Debug_Log.i(TAG, "LiveView 0x1ff, onResume----->startShow() isAutoRunLive = " + isAutoRunLive);

                if (myCamera.isSessionConnected() && isAutoRunLive) {
                    if (eventType.equalsIgnoreCase("2000") && mDevice.getDev_type() == 1) {
                        mIsListening = true;
                    }

                    rl_online.setVisibility(View.GONE);
                    if (mIsInit && DeviceInfoFragment.mStartShowWithoutIOCtrl) {
                        myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);

                        DeviceInfoFragment.mStartShowWithoutIOCtrl = false;
                    }
                    else {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                myCamera.startShow(mSelectedChannel, false, DeviceInfoFragment.isRunSoft, false);

                                mConnStatus = getText(R.string.connstus_connected).toString();
                                btn_ConnectionStatus.setText(mConnStatus);

                                if (DeviceInfoFragment.isRunSoft) {
                                    mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
                                }
                                else {
                                    mHardMonitor.attachCamera(myCamera, mSelectedChannel);
                                }
                            }
                        }, 700);
                    }
                } else {
                    deinitLiveUI();
                    setLiveBgUI(mConnStatus);
                    AutoLive();
                }

                if (mIsListening && mFrameMode == FrameMode.PORTRAIT)
                {
                    myCamera.startListening(mSelectedChannel, mIsListening);
                }
                else if (mIsListening && mFrameMode != FrameMode.PORTRAIT) {
                    myCamera.startListening(mSelectedChannel, mIsListening);
                }
            }
        }
    }

    /**
     * A back press from the host only cancels the pending I-frame timeout.
     */
    @Override
    public void onbackForward() {
            reMoveDelayRunIframe();
    }

    /**
     * Unregisters again in case the fragment is destroyed without passing through onPause.
     */
    @Override
    public void onDestroy() {
        if (myCamera != null) {
            myCamera.unregisterIOTCListener(this);
        }
        super.onDestroy();
    }

    private void reMoveDelayRunIframe() {
        if(delayRunIframe != null) {
            handler.removeCallbacks(delayRunIframe);
        }
    }

    private void reMoveDelayRunDlg() {
        if (delayRunDlg != null) {
            Debug_Log.i(TAG, "==== reMoveDelayRunDlg ====");
            handler.removeCallbacks(delayRunDlg);
        }
    }

    /**
     * Returns false for null or short payloads. For example, the 811 case needs 9 bytes to read
     * index 8.
     */
    private static boolean hasBytes(byte[] data, int length) {
        return data != null && data.length >= length;
    }

    /**
     * Set from outside with setAutoConnect. The connected case checks it together with
     * isAutoRunLive.
     */
    private boolean onLiveAutoCon =false;
    public void setAutoConnect(boolean auto) {
        onLiveAutoCon =auto;
    }
}
