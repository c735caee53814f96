/*
 * Lets the user rename a device and hosts two byte-limited password fields with show and hide
 * toggles. It is opened with uuid, uid and channel extras, and onCreate uses them to find the
 * matching camera in InitCamActivity.CameraList and the device record in
 * DeviceInfoFragment.DeviceList, then prefills the nickname. On confirm it writes the new nickname
 * to the record and the database and returns it to the caller with result code 6. The activity
 * registers itself as the camera's IOTC listener and handles replies of type 819 on the main
 * thread through mHandler. onDestroy unregisters the listener and drops pending posts.
 */
package com.beltenor.aicam.activity.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

public class EditIpcActivity extends Activity implements IRegisterIOTCListener, View.OnClickListener {

    private ImageView iv_confirm_open;
    private ImageView iv_new_open;

    private EditText edit1, edit2, edit3;
    private ImageButton detail_checkbox4;
    private String uuid, uid;
    private int vid, channel;
    /**
     * Set after a successful save, so later exits through the back key or the bar button set the
     * same result again.
     */
    private boolean isChange = false;

    private MyCamera mCamera = null;
    private DeviceInfo mDevice = null;

    /**
     * The result arrives with code 6, and only after a nickname has been saved.
     */
    public static void startActivity(Activity act, int requestCode, String uuid, String uid, int channel) {
        Intent mInten = new Intent(act, EditIpcActivity.class);
        mInten.putExtra("uuid", uuid);
        mInten.putExtra("uid", uid);
        mInten.putExtra("channel", channel);
        act.startActivityForResult(mInten, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                String newPwd = edit2.getText().toString();
                String confirmPwd = edit3.getText().toString();
                // An empty nickname shows a toast and keeps the screen open; nothing is saved.
                if (TextUtils.isEmpty(edit1.getText().toString())) {
                    AndroidUtils.showToast(EditIpcActivity.this,getText(R.string.nickname_cannot_empt).toString());
                    return;
                } else {
                    mDevice.setDev_nickname(edit1.getText().toString());
                    // The record is updated in memory and in the database before the result is
                    // built, so the caller and the stored data agree.
                    DbHelperUtil.getInstance().update(mDevice);
                    isChange = true;
                    AndroidUtils.showToast(EditIpcActivity.this,getText(R.string.modify_sucess).toString());
                    // The result has to be set before finish so that it reaches the caller.
                    changeNikname();
                    finish();
                }
                break;
        }
    }

    /**
     * All three extras come from mDevice, so this method may only run after mDevice has been found
     * in onCreate.
     */
    private void changeNikname() {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("dev_uuid", mDevice.UUID);
        extras.putString("dev_uid", mDevice.getDev_uid());
        extras.putString("dev_nikname", mDevice.getDev_nickname());
        intent.putExtras(extras);
        setResult(6, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before any save, back sets no result and the caller gets the default canceled result.
        if (isChange && keyCode == KeyEvent.KEYCODE_BACK) {
            changeNikname();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Written into the device record as the view password when an 819 reply reports success.
     */
    private String tmp_newpw = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.base_navigationbar);
        TextView bar_title = (TextView) findViewById(R.id.navigationbar_title);
        bar_title.setText(getResources().getString(R.string.edit_tx));
        ImageView navigationbar_left = (ImageView) findViewById(R.id.iv_bar_left);
        navigationbar_left.setVisibility(View.VISIBLE);

        setContentView(R.layout.edit_ipc);

        edit1 = (EditText) findViewById(R.id.edit1);
        edit2 = (EditText) findViewById(R.id.edit2);
        edit3 = (EditText) findViewById(R.id.edit3);
        // The watcher receives a limit of 30 and calls overLimit, whose tip is formatted with the
        // same 30; keep the two numbers equal.
        edit1.addTextChangedListener(new ByteLimitWatcher(edit1, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(EditIpcActivity.this, getString(R.string.device_input_tip, 30));
            }
        }, 30));

        // Both password fields use a limit of 15 and share the same tip.
        edit2.addTextChangedListener(new ByteLimitWatcher(edit2, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(EditIpcActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));
        edit3.addTextChangedListener(new ByteLimitWatcher(edit3, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(EditIpcActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));
        // Both fields start masked, which matches the toggles starting unselected below.
        edit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edit3.setTransformationMethod(PasswordTransformationMethod.getInstance());

        iv_confirm_open = (ImageView) findViewById(R.id.iv_confirm_open);
        iv_confirm_open.setSelected(false);
        iv_new_open = (ImageView) findViewById(R.id.iv_new_open);
        iv_new_open.setSelected(false);

        if (getIntent() != null) {
            vid = getIntent().getIntExtra("vid", 0);
            uuid = getIntent().getStringExtra("uuid");
            uid = getIntent().getStringExtra("uid");
            channel = getIntent().getIntExtra("channel", 0);
            // A camera must match both uid and uuid, case-insensitively; if none does, mCamera
            // stays null and no listener is registered.
            for (MyCamera camera : InitCamActivity.CameraList) {
                if (camera != null && camera.getUID().equalsIgnoreCase(uid)
                        && camera.getUUID().equalsIgnoreCase(uuid)) {
                    mCamera = camera;
                    mCamera.registerIOTCListener(this);
                    break;
                }
            }
            // The caller must pass the uid and uuid of a device already in DeviceList, because
            // mDevice is dereferenced right after this loop without a null check.
            for (DeviceInfo dev : DeviceInfoFragment.DeviceList) {
                if (dev != null && dev.getDev_uid().equalsIgnoreCase(uid)
                        && dev.UUID.equalsIgnoreCase(uuid)) {
                    mDevice = dev;
                    break;
                }
            }
            edit1.setText(mDevice.getDev_nickname());
        }


        navigationbar_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isChange) {
                    changeNikname();
                }
                finish();
            }
        });

        iv_new_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A selected toggle means plain text is shown. Changing the transformation puts
                // the cursor at the start, so it is moved back to the end of any text.
                boolean isSelected = v.isSelected();
                v.setSelected(!isSelected);
                edit2.setTransformationMethod(!isSelected ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                String txt = edit2.getText().toString();
                if (!TextUtils.isEmpty(txt))
                    edit2.setSelection(txt.length());
            }
        });
        iv_confirm_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isSelected = v.isSelected();
                v.setSelected(!isSelected);
                edit3.setTransformationMethod(!isSelected ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                String txt = edit3.getText().toString();
                if (!TextUtils.isEmpty(txt))
                    edit3.setSelection(txt.length());
            }
        });
        findViewById(R.id.tv_confirm).setOnClickListener(this);

    }

    /**
     * Created on the main thread along with the activity; receiveIOCtrlData posts to it so that
     * toasts, database writes and reconnects run there.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bitmap, boolean isKeyFrame) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFormat,
            byte[] sps_pps, boolean flag, int pTS) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int videoWidth,
            int videoHeight, int extra) {
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, final int avIOCtrlMsgType, final byte[] data) {

        // 819: set-password response
        if (avIOCtrlMsgType == 819) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The first four bytes of the reply are read as a little-endian int; 0 means
                    // success and any other value is reported as failure.
                    int result = Packet.byteArrayToInt_Little(
                            data, 0);
                    if (result == 0) {
                        AndroidUtils.showToast(EditIpcActivity.this,getText(R.string.modify_sucess).toString());
                        mDevice.setView_pwd(tmp_newpw);
                        DbHelperUtil.getInstance().update(mDevice);
                        // After the record is saved, the camera session is closed and reopened
                        // with the device uid.
                        mCamera.disconnect();
                        mCamera.connect(mDevice.getDev_uid());
                    } else {
                        AndroidUtils.showToast(EditIpcActivity.this,getText(R.string.modify_fail).toString());
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_SETPASSWORD_RESP>>>>>result:" + result);

                }
            });
        }
    }

    @Override
    public void retStartChannel(Camera camera, int sessionChannel, int result) {

    }

    @Override
    public void retStartListen(Camera camera, int sessionChannel, Boolean isListening) {

    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void debugChannelInfo(Camera camera, int sessionChannel, int resultCode) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, int ioctrlBufferSize, byte[] ioctrlBuffer) {

    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the camera from calling back into this activity, and clearing the
        // handler drops any reply runnable still queued.
        if (mCamera != null)
            mCamera.unregisterIOTCListener(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * This overload takes a primitive boolean and is separate from the interface's Boolean version
     * above.
     */
    public void retStartListen(Camera camera, int sessionChannel, boolean isListening) {
    }

}
