/*
 * Shows one camera tile in a preview grid. It maps the fragment's tag to an entry in the shared
 * camera and device lists, connects that camera, and draws live video through either a software
 * monitor or a hardware (MediaCodec) monitor. Camera callbacks arrive through the IOTC listener
 * and are turned into Messages for the handler, which updates the status text and the overlay and
 * restarts the stream. onCreateView/initOnCreate and onResume register the listener and start
 * showing; onPause saves a snapshot, stops the stream and detaches the monitors; onDestroy
 * unregisters everything. The static isAutoRunLive flag and DeviceInfoFragment.isRunSoft are
 * shared beyond one tile, so a codec fallback in one tile changes how later tiles start.
 */
package com.beltenor.aicam.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PreviewFragment;
import com.beltenor.aicam.bean.RefreshFragment;
import com.beltenor.aicam.bean.SendBean;
import com.beltenor.aicam.bean.SendCam;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.Custom_Ok_Dialog;
import com.tutk.kalay.Debug_Log;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.LanSerchActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;

/**
 * One grid tile: it is the IOTC listener for its camera, the MediaCodec listener and the monitor
 * click listener for its monitors, and the back listener for a PreviewFragment host. All UI
 * changes that start from camera callbacks are routed through the handler field rather than made
 * in the callback itself.
 */
public class ScreenItemFragment extends ScreenFragmentComm implements IRegisterIOTCListener, MediaCodecListener,
        MonitorClickListener, CameraListener, FragmentBackListener {
    private View v;
    /**
     * Taken by index from InitCamActivity.CameraList in initOnCreate and onResume. It is not owned
     * here: the same object is shared with the list, so flags such as bIsInLive and LastAudioMode
     * set here are visible to other code that holds the camera.
     */
    private MyCamera myCamera = null;
    /**
     * Entry at the same index in DeviceInfoFragment.DeviceList. The UID, channel, view account and
     * password, audio format and auth status all come from it, and cases 811 and 819 of the
     * handler write back into it.
     */
    private DeviceInfo mDevice = null;

    /**
     * Only one of the two monitors is in use at a time. setupViewInPortraitLayout picks one from
     * the decode mode and makes its layout visible, and reScaleMonitor picks the one that matches
     * the current value of DeviceInfoFragment.isRunSoft.
     */
    private IMonitor mSoftMonitor = null;
    private IMonitor mHardMonitor = null;
    private RelativeLayout mSoftMonitorLayout;
    private RelativeLayout mHardMonitorLayout;

    private int mSelectedChannel = 0;

    private boolean mIsListening = false;
    private boolean mIsWaitSpeaking = false;
    private String mDevUID;
    private String mDevUUID;
    /**
     * Holds one of the localized connection-status strings. setLiveBgUI, AutoLive and
     * pscSelectLayout compare it with getText results rather than with a code, so it must always
     * be set from those same string resources.
     */
    private String mConnStatus = "";
    private String mImgFilePath = null;
    private boolean mIsInit = false;
    private boolean isFulllScreen = false;
    /**
     * Static and public, so it is shared by every tile and by other code. When it is set, the next
     * "connected" message on any tile starts the stream without a tap; initLiveUI, the connected
     * case and onPause clear it again.
     */
    public static boolean isAutoRunLive = false;
    /**
     * Set by initLiveUI on the first I-frame or on a size change, and cleared by deinitLiveUI and
     * onPause. It gates the select button, hiding the progress bar, the hardware-decode check and
     * whether onPause saves a snapshot.
     */
    private boolean isWaitForFirstI = false;
    private boolean isNeedRecon = false;
    /**
     * Set once the hardware monitor has reported a non-zero video size while isWaitForFirstI
     * holds; after that, receiveFrameDataForMediaCodec stops counting I-frames toward the software
     * fallback.
     */
    private boolean isChecking = false;
    private boolean isCheckHW = false;
    private boolean isShowToolBar = false;
    private String eventType = "";

    private int mVideoWidth;
    private int mVideoHeight;
    private int mMiniMonitorHeight;

    private TextView btn_ConnectionStatus;
    private ImageButton btn_FullScreen;
    private ImageButton btn_FullScreen_Hard;
    private RelativeLayout btn_select, rl_online;
    private ProgressBar s_progressBar;
    private ImageView play_img;
    private ImageView item_first_image;
    private MonitorClickListener mMonitorClickListener;
    private CameraListener mCameraListener;
    private SharedPreferences mCodecSettings;

    private RelativeLayout layout_loading;

    private int position;
    private String key;

    private String tag, viewId;

    /**
     * Used by compressImage as a pixel-count threshold: 1280 × 720 = 921,600 pixels. Larger images
     * are decoded with a sample size of 4.
     */
    private final int THUMBNAIL_LIMIT_HEIGHT = 720, THUMBNAIL_LIMIT_WIDTH = 1280;
    private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
    private static final String TAG = "SV1";
    private static final int BUILD_VERSION_CODES_ICE_CREAM_SANDWICH = 14;
    /**
     * Counts I-frames that arrived while the hardware monitor still reported a zero size. It is
     * reset to 0 by initLiveUI (in hardware mode), by setupViewInPortraitLayout for the hardware
     * path, and once decoding is confirmed.
     */
    private int checkForHw = 0;
    /**
     * Stores the quality byte from the handler's case 803 reply; it stays -1 until such a reply
     * arrives.
     */
    private int quality_send_level = -1;
    /**
     * Password pair for case 819: on success tmp_newpw is stored as the device's view password,
     * and on failure it is reset to tmp_oldpw.
     */
    private String tmp_oldpw = "";
    private String tmp_newpw = "";
    @SuppressWarnings("unused")
    private String tmp_UID = "";
    /**
     * Case 819 of the handler only acts on a reply while this is true.
     */
    private boolean isModifyPassword = false;

    public ScreenItemFragment() {
    }

    /**
     * Runs on the main thread under EventBus's onEventMainThread convention, once registered in
     * onCreate. Only the tile whose full tag (viewId, letters included) equals event.vid reacts:
     * it marks DeviceInfoFragment.isChange and re-posts the id as a RefreshFragment event.
     */
    public void onEventMainThread(SendCam event) {
        if (event != null) {
            if (viewId.equals(event.vid)) {
                Log.d("lzc", "+++++++++item收到消息++++++++++" + viewId);
                DeviceInfoFragment.isChange = true;
                EventBus.getDefault().post(new RefreshFragment(event.vid));
            }
        }

    }


    private int id = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("lzc", "==itemFragment== onCreate");
        // Both listener fields point at this fragment, so it handles its own monitor clicks and
        // camera events. EventBus registration here is undone in onDestroy.
        mMonitorClickListener = this;
        mCameraListener = this;
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("lzc", "==itemFragment== onCreateView");
        // A view kept from an earlier onCreateView may still be attached to its old parent. It has
        // to be detached before returning, because a View can have only one parent.
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        try {

            v = inflater.inflate(R.layout.screenitem_portrait, container, false);
            layout_loading = (RelativeLayout) v.findViewById(R.id.layout_loading);
            rl_online = (RelativeLayout) v.findViewById(R.id.rl_online);
            item_first_image = (ImageView) v.findViewById(R.id.item_first_image);
            play_img = (ImageView) v.findViewById(R.id.play_img);
            s_progressBar = (ProgressBar) v.findViewById(R.id.s_progressBar);
            mSoftMonitorLayout = (RelativeLayout) v.findViewById(R.id.softMonitorLayout);
            mHardMonitorLayout = (RelativeLayout) v.findViewById(R.id.hardMonitorLayout);
            btn_FullScreen = (ImageButton) v.findViewById(R.id.btn_FullScreen);
            btn_FullScreen_Hard = (ImageButton) v.findViewById(R.id.btn_FullScreen_Hard);
            btn_ConnectionStatus = (TextView) v.findViewById(R.id.btn_ConnectionStatus);
            btn_ConnectionStatus.bringToFront();
            btn_FullScreen.setVisibility(View.GONE);
            btn_FullScreen_Hard.setVisibility(View.GONE);
            // The overlay tile has two roles. On the tile one past the last camera (id equals the
            // list size) it opens the LAN search screen and passes the full tag as "key". On a
            // camera tile it marks the id in PreviewFragment.map and calls AutoLive to connect or
            // start the stream.
            rl_online.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (id == InitCamActivity.CameraList.size()) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LanSerchActivity.class);
                        intent.putExtra("key", viewId);
                        startActivity(intent);
                    } else {
                        PreviewFragment.map.put(id, "");
                        AutoLive();
                    }
                }
            });

            btn_select = (RelativeLayout) v.findViewById(R.id.btn_select);

            btn_select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The select event is posted only while the tile is actually showing live
                    // video: the status is "connected", the play icon is hidden, and the first
                    // I-frame has arrived. These are the same conditions that make pscSelectLayout
                    // show the button.
                    if (getText(R.string.connstus_connected).toString().equals(mConnStatus) && play_img.getVisibility() == View.GONE && isWaitForFirstI) {
                        EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_SCREEN_MODE, SendBean.MSG__SCREEN_BTN1, id));
                    }
                }
            });
            initOnCreate();
        } catch (final InflateException e) {
            // inflation errors are ignored; the previous view (if any) is returned
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Debug_Log.i(TAG, "==== onActivityCreated ====");
    }


    /**
     * Derives the numeric id from the tag by removing every 'b', 'c' and 'd': "b3" becomes "3", so
     * the tile shows CameraList.get(3). viewId keeps the original tag, and its letter picks the
     * icon size and whether the ad tip can show. viewId is dereferenced even when the tag is null,
     * so the fragment has to be added with a tag.
     */
    private void initOnCreate() {
        tag = getTag();
        viewId = getTag();
        if (tag != null) {
            tag = tag.replace("b", "");
            tag = tag.replace("c", "");
            tag = tag.replace("d", "");
            id = Integer.parseInt(tag);
        } else {
            id = 0;
        }
        mIsInit = true;
        if (viewId.contains("d")) {
            play_img.setImageResource(R.drawable.btn_play_small);
        } else {
            play_img.setImageResource(R.drawable.btn_play_mid);
        }
        // Three cases follow. An index inside the list is a camera tile. An index equal to the
        // list size is the "add device" tile with the add icon. Any larger index shows only the
        // loading layout.
        if (InitCamActivity.CameraList != null && id <= InitCamActivity.CameraList.size() - 1) {
            layout_loading.setVisibility(View.GONE);
            myCamera = InitCamActivity.CameraList.get(id);
            mDevice = DeviceInfoFragment.DeviceList.get(id);
            mDevUID = mDevice.getDev_uid();
            mDevUUID = mDevice.UUID;
            mConnStatus = mDevice.Status;
            mSelectedChannel = mDevice.getCamera_channel();
            eventType = "";
            myCamera.bIsInLive = true;
            // A device with authStatus 2 gets the loading layout and a fixed status text, and is
            // never registered or connected here. Any other status goes on to connect.
            if (mDevice.authStatus == 2) {
                rl_online.setVisibility(View.GONE);
                layout_loading.setVisibility(View.VISIBLE);
                btn_ConnectionStatus.setText("设备未入库");
            } else {
                if (mDevice.authStatus == 3 && viewId.contains("b")) {
                    v.findViewById(R.id.adTip).setVisibility(View.VISIBLE);
                }
                if (myCamera != null) {

                    myCamera.registerIOTCListener(this);
                    // Clears queued commands for the channel before a session is started or
                    // reused. connect is called only when the session is not already up, so
                    // another tile sharing the camera does not force a reconnect.
                    myCamera.removeAllCmd(mSelectedChannel);
                    if (!myCamera.isSessionConnected()) {
                        myCamera.connect(mDevUID);
                    }
                    initAudioFormat();
                }
                setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
                // Marks this tile as the selected one in the grid when its index equals
                // PreviewFragment.position.
                v.setSelected(PreviewFragment.position == id);
            }
        } else {
            btn_ConnectionStatus.setVisibility(View.GONE);
            if (id == InitCamActivity.CameraList.size()) {
                play_img.setImageResource(R.drawable.btn_addv);
                rl_online.setVisibility(View.VISIBLE);
            } else {
                rl_online.setVisibility(View.GONE);
                layout_loading.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pushes the device's saved audio format into the camera only when it differs from the codec
     * the camera currently uses for the channel, so repeated calls after connecting or after a
     * case 811 reply are harmless.
     */
    private void initAudioFormat() {
        if (mDevice.getAudioformat() != myCamera.getAudioInputCodecId(mSelectedChannel)) {
            myCamera.setAudioInputCodecId(mSelectedChannel, mDevice.getAudioformat());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnpause = true;
        if (myCamera != null) {
            // Cancels the pending I-frame timeout, so it cannot call quit after the tile has left
            // the screen.
            reMoveDelayRunIframe();
            mIsInit = false;
            if (myCamera != null) {
                // Read here: the flag is cleared below before the worker runs.
                final boolean hadFirstI = isWaitForFirstI;
                // Saving the snapshot and stopping the stream run off the main thread. The
                // snapshot goes to Thumbnail/<uid>/Snapshot/Snapshot.png on external storage,
                // which is the same file setLiveBgUI later loads as the tile's still image. The
                // folders are created one level at a time with mkdir because each parent must
                // exist first. stopShow runs after setSnapshot so the last frame is still
                // available.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (hadFirstI) {
                            File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/");
                            File uidFolder = new File(rootFolder.getAbsolutePath() + File.separator + myCamera.getUID());
                            File targetFolder = new File(uidFolder.getAbsolutePath() + File.separator + "Snapshot");
                            if (!rootFolder.exists()) {
                                try {
                                    rootFolder.mkdir();
                                } catch (SecurityException e) {
                                }
                            }
                            if (!uidFolder.exists()) {
                                try {
                                    uidFolder.mkdir();
                                } catch (SecurityException e) {
                                }
                            }
                            if (!targetFolder.exists()) {
                                try {
                                    targetFolder.mkdir();
                                } catch (SecurityException e) {
                                }
                            }
                            String thumbnail_path = targetFolder.getAbsoluteFile() + File.separator + "Snapshot.png";
                            myCamera.setSnapshot(getActivity(), mSelectedChannel, thumbnail_path);
                            Debug_Log.i(TAG, "==== onPause setSnapshot ====");
                        }
                        Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()");
                        myCamera.stopShow(mSelectedChannel);
                        Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()111");
                    }
                }).start();
                Debug_Log.i(TAG, "LiveView 0x2ff, onPause----->stopShow()222");
                // The listener is unregistered on the main thread right after the worker starts,
                // so no further callbacks reach this tile once it is paused. Audio in both
                // directions is also stopped.
                myCamera.bIsInLive = false;
                myCamera.unregisterIOTCListener(this);
                myCamera.stopSpeaking(mSelectedChannel);
                myCamera.stopListening(mSelectedChannel);
            }
            if (mSoftMonitor != null) {
                mSoftMonitor.deattachCamera();
            }
            if (mHardMonitor != null) {
                mHardMonitor.deattachCamera();
            }
            mIsListening = false;
            mIsWaitSpeaking = false;
            isAutoRunLive = false;
            isWaitForFirstI = false;
            // Removes every pending posted runnable and message, including delayed startShow or
            // attach calls, so none of them runs against detached monitors.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Same tag-to-id parsing as initOnCreate, without the UI setup: for example "d12" gives id 12.
     */
    private void initData() {
        tag = getTag();
        viewId = getTag();
        if (tag != null) {
            tag = tag.replace("b", "");
            tag = tag.replace("c", "");
            tag = tag.replace("d", "");
            id = Integer.parseInt(tag);
        } else {
            id = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnpause = false;
        // tag was already stripped of its letters by initOnCreate, so stripping it again leaves
        // the same digits and id is only recomputed.
        if (tag != null) {
            tag = tag.replace("b", "");
            tag = tag.replace("c", "");
            tag = tag.replace("d", "");
            id = Integer.parseInt(tag);
        } else {
            id = 0;
        }
        mIsInit = true;
        if (viewId.contains("d")) {
            play_img.setImageResource(R.drawable.btn_play_small);
            btn_ConnectionStatus.setTextSize(10);
        } else {
            play_img.setImageResource(R.drawable.btn_play_mid);
        }
        if (InitCamActivity.CameraList != null && id <= InitCamActivity.CameraList.size() - 1) {
            Log.d("lzc", "tag:" + tag + "+++++++++item" + "onResume++已进入++++++++viewId:" + viewId);
            myCamera = InitCamActivity.CameraList.get(id);
            mDevice = DeviceInfoFragment.DeviceList.get(id);
            mDevUID = mDevice.getDev_uid();
            mDevUUID = mDevice.UUID;
            mConnStatus = mDevice.Status;

            mSelectedChannel = mDevice.getCamera_channel();
            eventType = "";
            myCamera.bIsInLive = true;
            if (myCamera != null) {
                myCamera.bIsInLive = true;
                if (myCamera != null) {
                    myCamera.registerIOTCListener(this);
                    // A tile already marked in PreviewFragment.map whose session is still up
                    // resumes streaming without going through AutoLive. Otherwise the UI is reset
                    // to the "not live" state, redrawn from the saved status, and AutoLive
                    // reconnects or restarts.
                    if (PreviewFragment.map.containsKey(id) && myCamera.isSessionConnected()) {
                        rl_online.setVisibility(View.GONE);
                        play_img.setVisibility(View.GONE);
                        // mStartShowWithoutIOCtrl is a one-shot shared flag: the first resuming
                        // tile that sees it starts at once and clears it, and any other tile takes
                        // the delayed 700 ms path below.
                        if (mIsInit && DeviceInfoFragment.mStartShowWithoutIOCtrl) {
                            myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, true);
                            DeviceInfoFragment.mStartShowWithoutIOCtrl = false;
                        } else {
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    myCamera.startShow(mSelectedChannel, false, DeviceInfoFragment.isRunSoft, false);
                                    mConnStatus = getText(R.string.connstus_connected).toString();
                                    btn_ConnectionStatus.setText(mDevice.getDev_nickname() + "|" + mConnStatus);
                                    // Another tile may have switched to software decoding
                                    // after this one set up only its hardware monitor.
                                    if (DeviceInfoFragment.isRunSoft && mSoftMonitor == null)
                                        setupViewInPortraitLayout(true);
                                    else if (DeviceInfoFragment.isRunSoft)
                                        mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
                                    else if (mHardMonitor != null)
                                        mHardMonitor.attachCamera(myCamera, mSelectedChannel);

                                    pscSelectLayout();
                                }
                            }, 700);
                        }
                    } else {
                        deinitLiveUI();// 先重绘UI
                        setLiveBgUI(mConnStatus);
                        AutoLive();
                    }
                    // Listening was on before the pause, so audio playback is restarted for the
                    // selected channel.
                    if (mIsListening) {
                        myCamera.startListening(mSelectedChannel, mIsListening);
                    }
                }
            }
        } else {
            btn_ConnectionStatus.setVisibility(View.GONE);
            if (id == InitCamActivity.CameraList.size()) {
                play_img.setImageResource(R.drawable.btn_addv);
                rl_online.setVisibility(View.VISIBLE);
            } else {
                rl_online.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void receiveFrameData(Camera camera, final int avChannel, final Bitmap bmp, boolean isIframe) {
        if (myCamera == camera && avChannel == mSelectedChannel) {
            if (isIframe)
                initLiveUI();
            if (bmp.getWidth() != mVideoWidth || bmp.getHeight() != mVideoHeight) {
                initLiveUI();
                mVideoWidth = bmp.getWidth();
                mVideoHeight = bmp.getHeight();
                reScaleMonitor();
                Debug_Log.i(TAG, "==== receiveFrameData(Camera camera, int i, Bitmap bitmap) ==== mVideoWidth = " + mVideoWidth + " mVideoHeight = " + mVideoHeight);
            }
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frmNo, byte[] frmInfo, boolean isIframe, int codecId) {
        Debug_Log.i(TAG, "==== receiveFrameDataForMediaCodec ==== mVideoWidth = " + mVideoWidth);
        if (myCamera == camera && mHardMonitor != null && mHardMonitor.getClass().equals(MediaCodecMonitor.class)) {
            if (mVideoWidth != ((MediaCodecMonitor) mHardMonitor).getVideoWidth() || mVideoHeight != ((MediaCodecMonitor) mHardMonitor).getVideoHeight()) {
                initLiveUI();
                mVideoWidth = ((MediaCodecMonitor) mHardMonitor).getVideoWidth();
                mVideoHeight = ((MediaCodecMonitor) mHardMonitor).getVideoHeight();
                reScaleMonitor();
            }
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_FullScreen_Hard.setEnabled(true);
                    }
                }, 100);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_FullScreen_Hard.setEnabled(false);
                    }
                }, 100);
            }
            // Hardware decode is judged only while isWaitForFirstI is set and before it has passed
            // once. A non-zero size marks it working and clears the I-frame counter.
            if (isWaitForFirstI && !isCheckHW) {// i frame for checking
                // unavailable
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    isCheckHW = true;
                    checkForHw = 0;
                } else {
                    // Fallback to software decoding: the check comes before the increment, so
                    // Unavailable is scheduled on frames that arrive after six I-frames have been
                    // counted without a size. Unavailable does nothing once isRunSoft is true, so
                    // repeated posts cause only one switch.
                    if (checkForHw > 5) {
                        Debug_Log.i(TAG, "==== checkForHw >5 Run ====");
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Unavailable();
                            }
                        }, 100);
                    }
                    if (isIframe)
                        checkForHw++;
                }
            }
            if (isIframe)
                initLiveUI();
        }
    }

    @Override
    public void receiveFrameInfo(Camera camera, final int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
        Debug_Log.i(TAG, "==== receiveFrameInfo ==== avChannel = " + avChannel);
    }

    @Override
    public void receiveSessionInfo(final Camera camera, final int resultCode) {
        Debug_Log.i(TAG, "==== receiveSessionInfo ==== resultCode = " + resultCode);
        if (myCamera == camera && !isOnpause) {
            Bundle bundle = new Bundle();
            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveChannelInfo(final Camera camera, final int avChannel, final int resultCode) {
        Debug_Log.i(TAG, "==== receiveChannelInfo ==== chanel = " + avChannel + " resultCode  : " + resultCode);
        if (camera == myCamera && avChannel == mSelectedChannel && !isOnpause) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);

            Message msg = handler.obtainMessage();
            msg.what = resultCode;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void receiveIOCtrlData(final Camera camera, final int avChannel, final int avIOCtrlMsgType, final byte[] data) {
        Debug_Log.i(TAG, "==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);
        if (myCamera == camera && !isOnpause) {
            reMoveprogress();
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);

            Message msg = handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * True only when external storage reports the MEDIA_MOUNTED state.
     */
    private static boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. Every UI change that starts from a camera callback or a delayed
     * action goes through it, and onPause and onDestroy clear it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            int avChannel = bundle.getInt("avChannel");
            byte[] data = bundle.getByteArray("data");

            switch (msg.what) {
                case 1:// connecting
                    Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTING run ==== ");
                    deinitLiveUI();
                    // A "connecting" report is ignored when the session and channel are both
                    // already up, so a late report cannot overwrite a working connected state. The
                    // live UI is still scheduled to reset first.
                    if (myCamera.isSessionConnected()) {
                        if (myCamera.isChannelConnected(mSelectedChannel)) {
                            return;
                        }
                    }
                    mConnStatus = getText(R.string.connstus_connecting).toString();// ("连接中");
                    if (btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                    break;

                case 2:// connected
                    Debug_Log.i(TAG, "==== CONNECTION_STATE_CONNECTED run ==== isAutoRunLive = " + isAutoRunLive);
                    // Only a report for a fully connected session and selected channel counts as
                    // connected. That report reapplies the audio format, updates the label, and
                    // either starts live view at once (auto-run) or shows the still image with the
                    // play icon.
                    if (myCamera.isSessionConnected() && avChannel == mSelectedChannel
                            && myCamera.isChannelConnected(mSelectedChannel)) {
                        initAudioFormat();

                        mConnStatus = getText(R.string.connstus_connected).toString();// ("设备连接");
                        if (btn_ConnectionStatus != null) {
                            btn_ConnectionStatus.setText(mDevice.getDev_nickname() + "|" + mConnStatus);
                        }

                        if (isAutoRunLive) {
                            isAutoRunLive = false;
                            rl_online.setVisibility(View.GONE);
                            if (mSoftMonitor != null) {
                                mSoftMonitor.deattachCamera();
                            }
                            if (mHardMonitor != null) {
                                mHardMonitor.deattachCamera();
                            }
                            // The stream is started 100 ms after detaching the monitors. In
                            // software mode a missing soft monitor is created through
                            // setupViewInPortraitLayout, which also attaches it; an existing one
                            // is reattached.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (DeviceInfoFragment.isRunSoft) {
                                        myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                                        if (mSoftMonitor == null)
                                            setupViewInPortraitLayout(true);
                                        else
                                            mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
                                    } else {
                                        myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                                        mHardMonitor.attachCamera(myCamera, mSelectedChannel);
                                    }
                                }
                            }, 100);
                        } else {
                            setLiveBgUI(mConnStatus);
                        }
                        // A tile already marked in PreviewFragment.map also runs AutoLive 500 ms
                        // later, which restarts show and attach for the live stream.
                        if (PreviewFragment.map.containsKey(id)) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AutoLive();
                                }
                            }, 500);
                        }
                        break;
                    }
                    // The session is up but the channel is not, so the channel is started with the
                    // stored view account and password.
                    if (myCamera.isSessionConnected()) {
                        myCamera.start(Camera.DEFAULT_AV_CHANNEL, mDevice.getView_acc(), mDevice.getView_pwd());
                    }
                    break;
                // Cases 3, 4, 6 and 8 are all handled the same way: reset the live UI and show the
                // disconnected status with the refresh icon.
                case 3:
                    deinitLiveUI();

                    mConnStatus = getText(R.string.connstus_disconnect).toString();// ("离线");
                    if (btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                    break;
                case 4:
                    deinitLiveUI();

                    mConnStatus = getText(R.string.connstus_disconnect).toString();// ("离线");
                    if (btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }

                    setLiveBgUI(mConnStatus);
                    break;
                case 6:
                    deinitLiveUI();

                    mConnStatus = getText(R.string.connstus_disconnect).toString();// ("离线");
                    if (btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }

                    setLiveBgUI(mConnStatus);
                    break;
                case 5:// wrong password
                    deinitLiveUI();
                    mConnStatus = getText(R.string.connstus_wrong_password).toString();// ("密码错误");
                    if (btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }
                    setLiveBgUI(mConnStatus);
                    break;
                case 8:
                    deinitLiveUI();

                    mConnStatus = getText(R.string.connstus_disconnect).toString();// ("离线");
                    if (btn_ConnectionStatus != null) {
                        btn_ConnectionStatus.setText(mConnStatus);
                    }

                    setLiveBgUI(mConnStatus);
                    break;

                case 1091:
                    int IOTYPE_USER_IPCAM_DEVCONTROL_RESP = Packet.byteArrayToInt_Little(data, 0);
                    int IOTYPE_USER_IPCAM_DEVCONTROL_RESP_COMMAND = Packet.byteArrayToInt_Little(data, 4);
                    break;
                case 803:// 画质返回
                    // Reads the quality from byte 4 of the reply and keeps it in
                    // quality_send_level.
                    int videoQuality = data[4];
                    Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP videoQuality = " + videoQuality);
                    quality_send_level = videoQuality;
                    break;
                case 801:// 设置串流返回
                    // The first four bytes are read as a little-endian int and only logged.
                    byte[] bSize = new byte[4];
                    System.arraycopy(data, 0, bSize, 0, 4);
                    int ret_GETSTREAM = Packet.byteArrayToInt_Little(bSize);
                    Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP ret = " + ret_GETSTREAM);

                    break;
                case 1089:
                    int channel = Packet.byteArrayToInt_Little(data, 0);
                    break;
                // Per its log text this is the set-password reply; it cancels the timeout dialog
                // and hides loading before anything else.
                case 819:
                    reMoveDelayRunDlg();
                    layout_loading.setVisibility(View.GONE);

                    if (isModifyPassword) {
                        byte[] bcbSize = new byte[4];
                        System.arraycopy(data, 0, bcbSize, 0, 4);
                        int result = Packet.byteArrayToInt_Little(bcbSize);
                        Debug_Log.i(TAG, " IOTYPE_USER_IPCAM_SETPASSWORD_RESP = " + result);

                        // Result 0 stores the new password on the device and reconnects with it.
                        // The dialog's OK button sets isAutoRunLive and clicks the overlay, so
                        // AutoLive starts the stream as soon as the reconnect reports connected.
                        if (result == 0) {
                            mDevice.setView_pwd(tmp_newpw);
                            myCamera.disconnect();
                            myCamera.connect(mDevice.getDev_uid());
                            final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(), getText(R.string.txt_Change_Password_Success).toString(),
                                    getText(R.string.ok).toString());
                            dlg.setCanceledOnTouchOutside(true);
                            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dlg.show();
                            Button btn_ok = (Button) dlg.findViewById(R.id.btnSingle);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dlg.dismiss();
                                    isAutoRunLive = true;
                                    rl_online.performClick();
                                }
                            });

                        } else {
                            tmp_newpw = tmp_oldpw;
                            final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(), getText(R.string.tips_new_passwords_do_not_match).toString(),
                                    getText(R.string.ok).toString());
                            dlg.setCanceledOnTouchOutside(true);
                            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
                            dlg.show();

                        }
                    }
                    break;
                case 811:// 設置音訊編碼
                    // Layout of the reply: channel as a little-endian int at offset 0, format at
                    // offset 4, sample byte at offset 8. The format is saved to the device record
                    // and to the database, then applied to the camera.
                    int audiochannel = Packet.byteArrayToInt_Little(data, 0);
                    int format = Packet.byteArrayToInt_Little(data, 4);
                    byte sample = data[8];
                    Debug_Log.i(TAG, "==== setAudioInputCodecId ==== ch = " + audiochannel + " audioformat = " + format + " sample = " + sample);

                    mDevice.setAudioformat(format);
                    DbHelperUtil.getInstance().update(mDevice);
                    initAudioFormat();
                    break;
            }
        }
    };

    /**
     * Attaches the camera to the monitor chosen by runSoftwareDecode and shows only that monitor's
     * layout. The overlay stays hidden when an auto-run is pending. Listening is restarted if it
     * was on.
     */
    private void setupViewInPortraitLayout(final boolean runSoftwareDecode) {
        if (isAutoRunLive) {
            rl_online.setVisibility(View.GONE);
        } else {
            rl_online.setVisibility(View.VISIBLE);
        }
        reMoveprogress();
        btn_ConnectionStatus.setText(mDevice.getDev_nickname() + "|" + mConnStatus);
        if (mIsListening) {
            if (myCamera != null) {
                myCamera.startListening(mSelectedChannel, mIsListening);
            }
        }
        if (!runSoftwareDecode) {
            checkForHw = 0;
            mHardMonitor = (IMonitor) v.findViewById(R.id.hardMonitor);
            mHardMonitor.setMediaCodecListener(this);
            mHardMonitor.SetOnMonitorClickListener(this);
            // 最大放大
            mHardMonitor.setMaxZoom(10.0f);
            mHardMonitor.enableDither(myCamera.mEnableDither);
            mHardMonitor.attachCamera(myCamera, mSelectedChannel);
            mSoftMonitorLayout.setVisibility(View.GONE);
            mHardMonitorLayout.setVisibility(View.VISIBLE);
            mHardMonitor.cleanFrameQueue();
            Display d = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            d.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            final SurfaceView surfaceView = (SurfaceView) mHardMonitor;
            // The surface takes the full screen width at once. Its height depends on the layout,
            // which has no measured height until a layout pass runs, so the runnable below
            // re-posts itself every 200 ms until a non-zero height appears. That height is kept as
            // mMiniMonitorHeight for reScaleMonitor.
            surfaceView.getLayoutParams().width = screenWidth;
            // wait until the layout has been measured before taking its height
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mHardMonitorLayout.getMeasuredHeight() == 0) {
                        handler.postDelayed(this, 200);
                    } else {
                        mMiniMonitorHeight = mHardMonitorLayout.getMeasuredHeight();
                        surfaceView.getLayoutParams().height = mHardMonitorLayout.getMeasuredHeight();
                        surfaceView.setLayoutParams(surfaceView.getLayoutParams());
                    }
                }
            }, 100);
        } else {
            mSoftMonitor = (IMonitor) v.findViewById(R.id.softMonitor);
            mSoftMonitor.SetOnMonitorClickListener(this);
            mSoftMonitor.setMaxZoom(10.0f);
            mSoftMonitor.enableDither(myCamera.mEnableDither);
            mSoftMonitor.setMonitorBackgroundColor(Color.WHITE);
            mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
            mSoftMonitorLayout.setVisibility(View.VISIBLE);
            mHardMonitorLayout.setVisibility(View.GONE);
        }
        reScaleMonitor();
    }

    /**
     * Sizes the active monitor's SurfaceView. Nothing happens until a video size is known.
     * Portrait (height ≥ width) sets the screen width and caps the height at the measured tile
     * height. Landscape sets the full screen size. The new parameters are applied 100 ms later
     * through the handler.
     */
    private void reScaleMonitor() {
        // The monitor is chosen from the current shared decode flag, not from the one this tile
        // was set up with.
        IMonitor mMonitor = DeviceInfoFragment.isRunSoft ? mSoftMonitor : mHardMonitor;
        if (mVideoHeight == 0 || mVideoWidth == 0) return;
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int screenWidth, screenHeight;
        d.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        if (mMonitor != null && mHardMonitorLayout != null) {
            Debug_Log.i(TAG, "==== reScaleMonitor run ==== screenHeight = " + screenHeight + " screenWidth = " + screenWidth);
            if (screenHeight >= screenWidth) {// portrait
                ((SurfaceView) mMonitor).getLayoutParams().width = screenWidth;
                // mMiniMonitorHeight is 0 until the measuring runnable in
                // setupViewInPortraitLayout has run; with 0 the cap is applied whenever the
                // current height is positive.
                if (mMiniMonitorHeight < ((SurfaceView) mMonitor).getLayoutParams().height) {
                    Debug_Log.i(TAG, "==== mMiniMonitorHeight run ==== " + mMiniMonitorHeight);
                    ((SurfaceView) mMonitor).getLayoutParams().height = mMiniMonitorHeight;
                }
            } else {// landscape
                if (((SurfaceView) mMonitor).getLayoutParams().width > screenWidth) {
                    ((SurfaceView) mMonitor).getLayoutParams().width = screenWidth;
                    ((SurfaceView) mMonitor).getLayoutParams().height = screenHeight;
                } else {
                    ((SurfaceView) mMonitor).getLayoutParams().width = screenWidth;
                    ((SurfaceView) mMonitor).getLayoutParams().height = screenHeight;
                }
            }

            final SurfaceView view = (SurfaceView) mMonitor;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setLayoutParams(view.getLayoutParams());
                }
            }, 100);
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 5 and decodes it again. An image over 921,600
     * pixels is decoded at a quarter of its width and height: 1920×1080 (2,073,600 pixels) comes
     * back as 480×270. If anything throws, the original bitmap is returned unchanged.
     */
    private Bitmap compressImage(Bitmap image) {
        Bitmap tempBitmap = image;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 5, baos);
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            if (image.getWidth() * image.getHeight() > THUMBNAIL_LIMIT_WIDTH * THUMBNAIL_LIMIT_HEIGHT) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 4;
                tempBitmap = BitmapFactory.decodeStream(isBm, null, opts);
            } else {
                tempBitmap = BitmapFactory.decodeStream(isBm, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempBitmap;
    }

    /**
     * Records the audio mode on the shared camera (1 while listening, 0 otherwise) and clears
     * bIsInLive, then finishes the host activity. The ret argument is not read.
     */
    private void quit(int ret) {
        Debug_Log.i(TAG, "==== onKeyDown KEYCODE_BACK myCamera = " + myCamera);
        reMoveprogress();

        if (myCamera != null) {
            myCamera.bIsInLive = false;
            if (mIsListening) {
                myCamera.LastAudioMode = 1;
            } else {
                myCamera.LastAudioMode = 0;
            }
        }
        Log.d("lzc", "==========act finish()=======");
        getActivity().finish();
    }


    /**
     * Builds a file name of the form year, month, day, '_', hour, minute, second, ".png", with
     * every field after the year zero-padded to two digits. For example, month 3, day 7 at 9:05:02
     * gives "0307_090502.png" after the year.
     */
    private static String getFileNameWithTime() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        int mHour = c.get(Calendar.HOUR_OF_DAY);// 获取当前小时
        int mMinute = c.get(Calendar.MINUTE);// 获取当前分钟
        int mSec = c.get(Calendar.SECOND);
        int mMsec = c.get(Calendar.MILLISECOND);

        StringBuffer sb = new StringBuffer();
        sb.append(mYear);

        if (mMonth < 10) {
            sb.append('0');
        }
        sb.append(mMonth);

        if (mDay < 10) {
            sb.append('0');
        }
        sb.append(mDay);
        sb.append('_');

        if (mHour < 10) {
            sb.append('0');
        }
        sb.append(mHour);

        if (mMinute < 10) {
            sb.append('0');
        }
        sb.append(mMinute);

        if (mSec < 10) {
            sb.append('0');
        }
        sb.append(mSec);

        sb.append(".png");
        return sb.toString();
    }

    /**
     * Maps 0, 1 and 2 to the P2P, relay and LAN labels; any other value gives the "none" label.
     */
    private String getSessionMode(int mode) {
        String result;

        if (mode == 0) {
            result = getText(R.string.connmode_p2p).toString();
        } else if (mode == 1) {
            result = getText(R.string.connmode_relay).toString();
        } else if (mode == 2) {
            result = getText(R.string.connmode_lan).toString();
        } else {
            result = getText(R.string.connmode_none).toString();
        }
        return result;

    }

    /**
     * Runs its body only once per live run, because isWaitForFirstI guards it and deinitLiveUI or
     * onPause must clear it first. It resets the hardware check counter when in hardware mode,
     * drops any pending auto-run, cancels the I-frame timeout, and 500 ms later hides the overlay
     * and updates the select button.
     */
    public void initLiveUI() {
        if (!isWaitForFirstI) {
            isWaitForFirstI = true;
            if (!DeviceInfoFragment.isRunSoft) {
                checkForHw = 0;
            }
            isAutoRunLive = false;
            reMoveDelayRunIframe();
            reMoveprogress();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    rl_online.setVisibility(View.GONE);
                    pscSelectLayout();
                }
            }, 500);
        }
    }

    /**
     * All resets run 100 ms later on the handler. Clearing isWaitForFirstI allows the next I-frame
     * to start the live UI again, and the overlay is shown so the tile offers play or refresh.
     */
    public void deinitLiveUI() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isWaitForFirstI) {
                    isAutoRunLive = false;
                    isWaitForFirstI = false;
                }
                reMoveprogress();
                btn_FullScreen_Hard.setEnabled(false);
                mIsListening = false;
                mIsWaitSpeaking = false;
                rl_online.setVisibility(View.VISIBLE);

            }
        }, 100);
    }

    /**
     * Chooses the overlay for a status by comparing it with the localized strings. "Connecting"
     * shows the spinner. "Connected" shows the play icon over the saved snapshot when that file
     * decodes, and records the result in mDevice.isGetSnapshot. "Wrong password" and every other
     * status show their own icons. A null status changes only the select button.
     */
    public void setLiveBgUI(String ConnStatus) {
        Debug_Log.i(TAG, "==== setLiveBgUI ====");
        if (ConnStatus != null) {
            if (getText(R.string.connstus_connecting).toString().equals(ConnStatus)) {// 可能会有断线重连现象
                s_progressBar.setVisibility(View.VISIBLE);
                rl_online.setVisibility(View.VISIBLE);
                play_img.setVisibility(View.GONE);
            } else if (getText(R.string.connstus_connected).toString().equals(ConnStatus)) {// 可以收到串流
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                if (viewId.contains("d")) {
                    play_img.setImageResource(R.drawable.btn_play_small);
                } else {
                    play_img.setImageResource(R.drawable.btn_play_mid);
                }
                play_img.setVisibility(View.VISIBLE);
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Thumbnail/" + mDevice.getDev_uid() + "/Snapshot/Snapshot.png");
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    if (bitmap != null) {
                        mDevice.isGetSnapshot = true;
                        item_first_image.setImageBitmap(bitmap);

                        item_first_image.setVisibility(View.VISIBLE);
                        Debug_Log.i(TAG, "==== imageView.setImageBitmap(bitmap); ====");
                    } else {
                        mDevice.isGetSnapshot = false;
                        item_first_image.setVisibility(View.GONE);
                    }
                } else {
                    mDevice.isGetSnapshot = false;
                    item_first_image.setVisibility(View.GONE);
                }
            } else if (getText(R.string.connstus_wrong_password).toString().equals(ConnStatus)) {
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                item_first_image.setVisibility(View.GONE);
                play_img.setImageResource(R.drawable.btn_add_device_unknow);
                play_img.setVisibility(View.VISIBLE);
            } else {
                rl_online.setVisibility(View.VISIBLE);
                s_progressBar.setVisibility(View.GONE);
                item_first_image.setVisibility(View.GONE);
                play_img.setImageResource(R.drawable.btn_add_device_refresh);
                play_img.setVisibility(View.VISIBLE);
            }
        }
        pscSelectLayout();
    }

    /**
     * Does nothing while connecting apart from updating the select button. When connected it shows
     * the spinner and, 100 ms after detaching, starts the stream into whichever monitor exists, or
     * reconnects if neither exists. A wrong password opens the password dialog, whose OK
     * reconnects. Any other status reconnects.
     */
    private void AutoLive() {
        if (btn_ConnectionStatus != null && !getText(R.string.connstus_connecting).toString().equals(mConnStatus)) {
            if (getText(R.string.connstus_connected).toString().equals(mConnStatus)) {
                s_progressBar.setVisibility(View.VISIBLE);
                rl_online.setVisibility(View.VISIBLE);
                play_img.setVisibility(View.GONE);
                if (mSoftMonitor != null) {
                    mSoftMonitor.deattachCamera();
                }
                if (mHardMonitor != null) {
                    mHardMonitor.deattachCamera();
                }
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (DeviceInfoFragment.isRunSoft && mSoftMonitor != null) {
                            myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                            mSoftMonitor.attachCamera(myCamera, mSelectedChannel);
                        } else if (mHardMonitor != null) {
                            myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                            mHardMonitor.attachCamera(myCamera, mSelectedChannel);
                        } else {
                            reConnect();
                        }
                    }
                }, 100);

            } else if (getText(R.string.connstus_wrong_password).toString().equals(mConnStatus)) {

                AndroidUtils.DigErrorPassword(getActivity(), mDevice, new AndroidUtils.CallBackCDiglog() {

                    @Override
                    public void resultOk() {
                        myCamera.disconnect();
                        myCamera.connect(mDevice.getDev_uid());
                    }

                    @Override
                    public void resultCancel() {

                    }
                });
            } else {
                reConnect();
            }
        }
        pscSelectLayout();
    }

    /**
     * Disconnects and detaches both monitors, then disconnects again and connects with the stored
     * UID 100 ms later. The resulting connecting and connected reports come back through the
     * handler.
     */
    private void reConnect() {
        if (myCamera != null) {
            myCamera.disconnect();
            if (mSoftMonitor != null) {
                mSoftMonitor.deattachCamera();
            }
            if (mHardMonitor != null) {
                mHardMonitor.deattachCamera();
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    myCamera.disconnect();
                    myCamera.connect(mDevUID);
                }
            }, 100);
        }
    }

    @Override
    public void OnClick() {
    }


    /**
     * The select button is shown, and brought above the overlay, only when the status is
     * "connected" and the play icon is hidden, which is the live-video state.
     */
    private void pscSelectLayout() {
        if (PreviewFragment.position == id) {
            Log.i("LDF", " id = " + id + " status = " + mConnStatus + " visibility = " + play_img.getVisibility());
        }
        if (getText(R.string.connstus_connected).toString().equals(mConnStatus) && play_img.getVisibility() == View.GONE) {
            btn_select.bringToFront();
            btn_select.setVisibility(View.VISIBLE);
        } else {
            btn_select.setVisibility(View.GONE);
        }
    }

    /**
     * Set in onPause and cleared in onResume; while it is true, the session, channel and IOCtrl
     * callbacks post nothing to the handler.
     */
    private boolean isOnpause = false;

    @Override
    public void OnSnapshotComplete() {

    }

    /**
     * The host forwards the back press here; the timeout is cancelled first so it cannot fire
     * after quit has finished the activity.
     */
    @Override
    public void onbackForward() {
        Log.d("lzc", "============onbackForward===fragment=======");
        reMoveDelayRunIframe();
        quit(0);
    }

    /**
     * Undoes onCreate's EventBus registration and the camera listener, and drops every pending
     * handler task so none touches views after destruction.
     */
    @Override
    public void onDestroy() {
        Log.d("lzc", "============onDestroy=======" + viewId);
        if (myCamera != null) {
            myCamera.unregisterIOTCListener(this);
        }

        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void reMoveDelayRunIframe() {
        if (delayRunIframe != null) {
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
     * When run, shows a timeout toast and finishes the activity through quit(1). initLiveUI,
     * onPause and onbackForward remove it from the handler.
     */
    private Runnable delayRunIframe = new Runnable() {
        @Override
        public void run() {
            Debug_Log.i(TAG, "==== delayRunIframe Run ====");
            Toast.makeText(getActivity(), getText(R.string.txtTimeout).toString(), Toast.LENGTH_SHORT).show();
            quit(1);
        }
    };
    /**
     * When run, hides the spinner and the loading layout and shows a timeout dialog; case 819
     * removes it when the reply arrives.
     */
    private Runnable delayRunDlg = new Runnable() {
        @Override
        public void run() {
            s_progressBar.setVisibility(View.GONE);
            layout_loading.setVisibility(View.GONE);
            final Custom_Ok_Dialog dlg = new Custom_Ok_Dialog(getActivity(), getText(R.string.txtTimeout).toString(), getText(R.string.ok).toString());
            dlg.setCanceledOnTouchOutside(true);
            dlg.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            dlg.show();
        }
    };

    /**
     * The spinner is hidden only after the first I-frame has been seen, and then 100 ms later on
     * the handler. Before that it stays visible.
     */
    private void reMoveprogress() {
        if (s_progressBar != null && s_progressBar.getVisibility() == View.VISIBLE) {
            if (isWaitForFirstI)
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        s_progressBar.setVisibility(View.GONE);
                    }
                }, 100);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a PreviewFragment host receives this fragment as its back listener with
        // interception turned on; onDetach clears both again.
        if (activity instanceof PreviewFragment) {
            ((PreviewFragment) activity).setBackListener(this);
            ((PreviewFragment) activity).setInterception(true);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof PreviewFragment) {
            ((PreviewFragment) getActivity()).setBackListener(null);
            ((PreviewFragment) getActivity()).setInterception(false);
        }
    }

    @Override
    public void Unavailable() {
        Debug_Log.i(TAG, "==== Unavailable() return ==== type = " + DeviceInfoFragment.isRunSoft);
        if (!DeviceInfoFragment.isRunSoft) {
            isAutoRunLive = true;
            DeviceInfoFragment.isRunSoft = true;
            mCodecSettings = getActivity().getSharedPreferences("CodecSettings", Context.MODE_PRIVATE);
            if (mCodecSettings != null) {
                mCodecSettings.edit().putBoolean("unavailable", DeviceInfoFragment.isRunSoft).commit();
            }
            if (mSoftMonitor != null) {
                mSoftMonitor.deattachCamera();
            }
            if (mHardMonitor != null) {
                mHardMonitor.deattachCamera();
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (myCamera != null) {
                        myCamera.stopShow(mSelectedChannel);
                    }
                }
            }, 100);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    myCamera.startShow(mSelectedChannel, true, DeviceInfoFragment.isRunSoft, false);
                    setupViewInPortraitLayout(DeviceInfoFragment.isRunSoft);
                }
            }, 1000);
        }
    }

    @Override
    public void monitorIsReady() {
        Log.i("LDF", " =====monitorIsReady====== ");
        reMoveprogress();
    }

    @Override
    public void zoomSurface(float zoomFactor) {

    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean isListening) {

    }

    public void retStartListen(Camera camera, int avChannel, boolean isListening) {

    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int ret) {

    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int result, byte[] data) {

    }

    @Override
    public void sendMsg(View view) {
        view.getId();
        super.sendMsg(v);
    }
}
