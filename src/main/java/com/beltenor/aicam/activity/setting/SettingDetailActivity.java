/*
 * Shows and edits one group of settings for a single networked camera, chosen by the integer vid
 * passed to startActivity: network status, recording mode, SD card, password, system information,
 * or date and time. onCreate binds seven reusable rows, finds the matching MyCamera and DeviceInfo
 * by UID and UUID in shared static lists, and registers itself as that camera's IOTC listener.
 * initData then relabels the rows and sends the first query. Replies reach receiveIOCtrlData,
 * which forwards them by message type to a handler that decodes the byte payload at fixed offsets
 * and updates the views. Write actions show a loading overlay and post a 20-second timeout that
 * the matching reply cancels, and onDestroy unregisters the listener and drops that timeout.
 */
package com.beltenor.aicam.activity.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.SetWiFiActivity;
import com.beltenor.aicam.activity.TimeZoon.TimeZoonActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.view.ByteLimitWatcher;
import com.dsw.calendar.views.CallBackDate;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.TimeZoneUtils;
import com.tutk.kalay.EventSettingsActivity;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 此类介绍 设置详情：
 */
public class SettingDetailActivity extends Activity implements IRegisterIOTCListener {

    /**
     * Request code for the motion-detection screen opened from btnListener. onActivityResult
     * matches it and reloads the motion settings only when that screen returns RESULT_OK.
     */
    private final static int REQUEST_CODE_EVENT = 0x003;

    private TextView bar_title;// 标题
    private Button navigationbar_right;// 右侧按钮


    /**
     * Selects the screen initData builds: 2 network status, 4 recording mode, 5 SD card, 7
     * password change, 11 system information, 13 date and time. Any other value, including the
     * default 0, leaves the rows with their layout text.
     */
    private int vid;// 详情类型ID
    /**
     * Both are compared case-insensitively against the shared camera and device lists in onCreate.
     * A null value matches no entry, because equalsIgnoreCase(null) returns false.
     */
    private String uuid, uid;  //摄像机的相关信息
    /**
     * Read from the "channel" extra with default 0. The record and video-mode requests in this
     * class take their channel from mDevice.getCamera_channel().
     */
    private int channel; //通道

    /**
     * Camera whose replies drive this screen. It stays null when no list entry matches, and the
     * request sites check it before sending.
     */
    private MyCamera mCamera = null;
    /**
     * Matching device record. It supplies the channel for record and video-mode requests and the
     * nickname for Wi-Fi setup, and it receives the new password after a successful change.
     */
    private DeviceInfo mDevice = null;

    /**
     * Seven rows shared by every screen, each with a title, a value text, an edit field, a
     * checkbox image and a row container. initData relabels them and hides unused rows by setting
     * their container to GONE.
     */
    private TextView detail_title1, detail_title2, detail_title3, detail_title4, detail_title5, detail_title6, detail_title7;
    private TextView detail_dec1, detail_dec2, detail_dec3, detail_dec4, detail_dec5, detail_dec6, detail_dec7;
    private EditText edit1, edit2, edit3, edit4, edit5, edit6, edit7;
    private ImageView detail_checkbox1, detail_checkbox2, detail_checkbox3, detail_checkbox4, detail_checkbox5, detail_checkbox6, detail_checkbox7;
    private View detail_rel1, detail_rel2, detail_rel3, detail_rel4, detail_rel5, detail_rel6, detail_rel7;

    /**
     * Overlay shown while a write waits for its reply. The date and time screen looks it up again
     * after switching layouts.
     */
    private RelativeLayout layout_loading;

    //修改密码
    private String tmp_newpw = "";
    private ImageButton show_pwd_switch;

    private Context mContext;

    /**
     * Starts this screen. The four extras written here are read back under the same keys in
     * onCreate, so renaming a key on one side breaks the camera lookup.
     */
    public static void startActivity(Context context, int vid, String uuid, String uid, int channel) {
        Intent mInten = new Intent(context, SettingDetailActivity.class);
        mInten.putExtra("vid", vid);
        mInten.putExtra("uuid", uuid);
        mInten.putExtra("uid", uid);
        mInten.putExtra("channel", channel);
        context.startActivity(mInten);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The action bar uses a custom navigation layout. Its title, back icon and right button
        // are found before setContentView, and the right button is made visible only on the
        // password screen.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.base_navigationbar);
        bar_title = (TextView) findViewById(R.id.navigationbar_title);
        // Default title, replaced by initData for each known vid.
        bar_title.setText(getResources().getString(R.string.title1));
        ImageView navigationbar_left = (ImageView) findViewById(R.id.iv_bar_left);
        navigationbar_left.setVisibility(View.VISIBLE);
        navigationbar_right = (Button) findViewById(R.id.navigationbar_right);

        // The back icon closes the screen without confirmation. Edits on the password or date
        // screens that were never sent are simply dropped.
        navigationbar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingDetailActivity.this.finish();
            }
        });

        // Base layout holding the seven rows and the loading overlay. The date and time screen
        // later replaces it with its own layout.
        setContentView(R.layout.layout_setting_detail);
        layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);

        detail_title1 = (TextView) findViewById(R.id.detail_title1);
        detail_title2 = (TextView) findViewById(R.id.detail_title2);
        detail_title3 = (TextView) findViewById(R.id.detail_title3);
        detail_title4 = (TextView) findViewById(R.id.detail_title4);
        detail_title5 = (TextView) findViewById(R.id.detail_title5);
        detail_title6 = (TextView) findViewById(R.id.detail_title6);
        detail_title7 = (TextView) findViewById(R.id.detail_title7);

        detail_dec1 = (TextView) findViewById(R.id.detail_dec1);
        detail_dec2 = (TextView) findViewById(R.id.detail_dec2);
        detail_dec3 = (TextView) findViewById(R.id.detail_dec3);
        detail_dec4 = (TextView) findViewById(R.id.detail_dec4);
        detail_dec5 = (TextView) findViewById(R.id.detail_dec5);
        detail_dec6 = (TextView) findViewById(R.id.detail_dec6);
        detail_dec7 = (TextView) findViewById(R.id.detail_dec7);

        edit1 = (EditText) findViewById(R.id.edit1);
        edit2 = (EditText) findViewById(R.id.edit2);
        edit3 = (EditText) findViewById(R.id.edit3);
        // The first three edits are the old, new and confirm password fields. Each gets a
        // byte-limit watcher built with 15, whose over-limit callback shows the same password-rule
        // toast that btnListener shows for a length outside 1 to 16.
        edit1.addTextChangedListener(new ByteLimitWatcher(edit1, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(SettingDetailActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));
        edit2.addTextChangedListener(new ByteLimitWatcher(edit2, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(SettingDetailActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));
        edit3.addTextChangedListener(new ByteLimitWatcher(edit3, new ByteLimitWatcher.ByteLimitTextWatcher() {
            @Override
            public void overLimit() {
                AndroidUtils.showToast(SettingDetailActivity.this, getString(R.string.txt_Change_Password));
            }
        }, 15));
        edit4 = (EditText) findViewById(R.id.edit4);
        edit5 = (EditText) findViewById(R.id.edit5);
        edit6 = (EditText) findViewById(R.id.edit6);
        edit7 = (EditText) findViewById(R.id.edit7);

        detail_checkbox1 = (ImageView) findViewById(R.id.detail_checkbox1);
        detail_checkbox2 = (ImageView) findViewById(R.id.detail_checkbox2);
        detail_checkbox3 = (ImageView) findViewById(R.id.detail_checkbox3);
        detail_checkbox4 = (ImageView) findViewById(R.id.detail_checkbox4);
        detail_checkbox5 = (ImageView) findViewById(R.id.detail_checkbox5);
        detail_checkbox6 = (ImageView) findViewById(R.id.detail_checkbox6);
        detail_checkbox7 = (ImageView) findViewById(R.id.detail_checkbox7);

        detail_rel1 = findViewById(R.id.detail_rel1);
        detail_rel2 = findViewById(R.id.detail_rel2);
        detail_rel3 = findViewById(R.id.detail_rel3);
        detail_rel4 = findViewById(R.id.detail_rel4);
        detail_rel5 = findViewById(R.id.detail_rel5);
        detail_rel6 = findViewById(R.id.detail_rel6);
        detail_rel7 = findViewById(R.id.detail_rel7);

        // The camera is found by matching both UID and UUID, ignoring case. Null entries are
        // skipped, and the first match ends the loop.
        if (getIntent() != null) {
            vid = getIntent().getIntExtra("vid", 0);
            uuid = getIntent().getStringExtra("uuid");
            uid = getIntent().getStringExtra("uid");
            channel = getIntent().getIntExtra("channel", 0);
            for (MyCamera camera : InitCamActivity.CameraList) {
                if (camera == null) continue;
                if (camera.getUID().equalsIgnoreCase(uid) && camera.getUUID().equalsIgnoreCase(uuid)) {
                    mCamera = camera;
                    // Registering here is what lets receiveIOCtrlData get this camera's replies.
                    // onDestroy removes the registration.
                    mCamera.registerIOTCListener(this);
                    break;
                }
            }

            // The device record is located by the same UID and UUID pair. It stays null when
            // nothing matches.
            for (DeviceInfo dev : DeviceInfoFragment.DeviceList) {
                if (dev == null) continue;
                if (dev.getDev_uid().equalsIgnoreCase(uid) && dev.UUID.equalsIgnoreCase(uuid)) {
                    mDevice = dev;
                    break;
                }
            }
        }

        // initData runs only after both lookups, so its first query goes out only when mCamera was
        // found.
        initData();
    }

    /**
     * Relabels the shared rows for the chosen vid, wires that screen's click listeners and sends
     * the first query. Values arrive later through the handler, so the rows stay blank until the
     * camera answers.
     */
    private void initData() {
        switch (vid) {
            case 2:
                //网络状态
                bar_title.setText(getResources().getString(R.string.net_status));
                detail_title1.setText(getResources().getString(R.string.ip_address));
                detail_title2.setText(getResources().getString(R.string.subnet_masking));
                detail_title3.setText(getResources().getString(R.string.gateway));
                detail_title4.setText(getResources().getString(R.string.mac_address));
                detail_title5.setText(getResources().getString(R.string.primary_dns));
                detail_title6.setText(getResources().getString(R.string.secondary_dns));
                detail_title7.setText("");
                // The network screen uses six rows: IP address, subnet mask, gateway, MAC address
                // and two DNS servers. The seventh row is hidden.
                detail_rel7.setVisibility(View.GONE);

                if (mCamera != null) {
                    // The answer is handled as message 805306389, which fills rows 1 to 6 from
                    // fixed offsets.
                    mCamera.commandSMsgAVIoctrlGetNetStatReq();
                }
                break;
            case 4:
                //录像设置
                bar_title.setText(getResources().getString(R.string.remote_playback_player_page_record));
                // On the record screen the checkboxes act as a radio group. A click on box 1, 2 or
                // 3 sends mode 0, 1 or 2, and the get-record reply maps the same numbers back to
                // the boxes.
                detail_title1.setText(getResources().getString(R.string.close_recording));
                detail_checkbox1.setVisibility(View.VISIBLE);
                detail_title2.setText(getResources().getString(R.string.all_day_recording));
                detail_checkbox2.setVisibility(View.VISIBLE);
                detail_title3.setText(getResources().getString(R.string.event_recording));
                detail_checkbox3.setVisibility(View.VISIBLE);
                detail_rel4.setVisibility(View.GONE);
                detail_rel5.setVisibility(View.GONE);
                detail_rel6.setVisibility(View.GONE);
                detail_rel7.setVisibility(View.GONE);
                //请求
                if (mCamera != null && mDevice != null) {
                    // Reads the current mode so the boxes start out matching the camera. The 787
                    // reply leaves at most one box selected.
                    mCamera.commandSMsgAVIoctrlGetRecordReq(mDevice.getCamera_channel());
                }

                detail_checkbox1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the box that is already selected sends nothing. Otherwise the
                        // boxes switch at once, before the camera confirms, and the set-record
                        // reply rolls the change back on failure.
                        if (mCamera != null && !detail_checkbox1.isSelected()) {
                            detail_checkbox1.setSelected(true);
                            detail_checkbox2.setSelected(false);
                            detail_checkbox3.setSelected(false);
                            detail_checkbox4.setSelected(false);
                            // Sending before or after the overlay and timer gives the same result.
                            // The reply is handled on the main thread, which stays busy with this
                            // click until it returns.
                            mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 0);

                            // Cancelling the previous timer first keeps only one timeout pending.
                            // Without it, a quick second change would still get the first click's
                            // timeout dialog 20 * 1000 = 20000 ms after that click.
                            reMoveDelayRun();
                            layout_loading.setVisibility(View.VISIBLE);
                            handler.postDelayed(delayRun, 20 * 1000);
                        }
                    }
                });

                detail_checkbox2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same sequence as the first box, sending mode 1.
                        if (mCamera != null && !detail_checkbox2.isSelected()) {
                            detail_checkbox1.setSelected(false);
                            detail_checkbox2.setSelected(true);
                            detail_checkbox3.setSelected(false);
                            detail_checkbox4.setSelected(false);

                            reMoveDelayRun();
                            layout_loading.setVisibility(View.VISIBLE);
                            handler.postDelayed(delayRun, 20 * 1000);

                            mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 1);
                        }
                    }
                });

                detail_checkbox3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same sequence, sending mode 2.
                        if (mCamera != null && !detail_checkbox3.isSelected()) {
                            detail_checkbox1.setSelected(false);
                            detail_checkbox2.setSelected(false);
                            detail_checkbox3.setSelected(true);
                            detail_checkbox4.setSelected(false);

                            reMoveDelayRun();
                            layout_loading.setVisibility(View.VISIBLE);
                            handler.postDelayed(delayRun, 20 * 1000);

                            mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 2);
                        }
                    }
                });

                detail_checkbox4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 3 belongs to the fourth box, both here and in the get-record reply.
                        if (mCamera != null && !detail_checkbox4.isSelected()) {
                            detail_checkbox1.setSelected(false);
                            detail_checkbox2.setSelected(false);
                            detail_checkbox3.setSelected(false);
                            detail_checkbox4.setSelected(true);

                            reMoveDelayRun();
                            layout_loading.setVisibility(View.VISIBLE);
                            handler.postDelayed(delayRun, 20 * 1000);

                            mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 3);

                        }
                    }
                });
                break;
            case 5:
                //sdcard信息
                bar_title.setText("SD-Card");
                // The SD card screen shows capacity, mount state and free space, in rows 1, 3 and
                // 4.
                detail_title1.setText(getResources().getString(R.string.capacity));
                detail_title2.setText(getResources().getString(R.string.sd_format));
                detail_title3.setText(getResources().getString(R.string.mount));
                detail_title4.setText(getResources().getString(R.string.unused_capacity));
                detail_rel2.setVisibility(View.GONE);
                detail_rel5.setVisibility(View.GONE);
                detail_rel6.setVisibility(View.GONE);
                detail_rel7.setVisibility(View.GONE);
                Button btnFormat = (Button) findViewById(R.id.btn_format);
                btnFormat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Formatting needs confirmation in a dialog. Only resultOk sends the
                        // request, and its reply (897) shows success or failure.
                        AndroidUtils.DigCancelApp(SettingDetailActivity.this, getResources().getString(R.string.tips), getResources().getString(R.string.format_sd), new AndroidUtils.CallBackCDiglog() {
                            @Override
                            public void resultOk() {
                                if (mCamera != null) {
                                    mCamera.commandFormatExtStorageReq(0);
                                }
                            }

                            @Override
                            public void resultCancel() {

                            }
                        });
                    }
                });

                //sdcard信息
                if (mCamera != null) {
                    // Besides the sizes, the disk reply shows or hides the format button depending
                    // on the reported status.
                    mCamera.commandSMsgAVIoctrlGetDiskInfoReq();
                }
                break;
            case 7:
                //更改密码
                bar_title.setText(getResources().getString(R.string.set_password));
                navigationbar_right.setVisibility(View.VISIBLE);
                navigationbar_right.setBackgroundResource(R.drawable.btn_save_n);
                detail_title1.setText(getResources().getString(R.string.old_password));
                detail_title2.setText(getResources().getString(R.string.help_config_page_new_password_dialog_new_password_placeholder));
                detail_title3.setText(getResources().getString(R.string.help_config_page_new_password_dialog_confirm_password_placeholder));
                detail_title4.setText(getResources().getString(R.string.showpassword));
                edit1.setVisibility(View.VISIBLE);
                edit2.setVisibility(View.VISIBLE);
                edit3.setVisibility(View.VISIBLE);
                edit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                edit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                edit3.setTransformationMethod(PasswordTransformationMethod.getInstance());
                detail_checkbox4.setVisibility(View.VISIBLE);
                detail_checkbox4.setImageResource(R.drawable.remote_toggle_selector);
                detail_rel5.setVisibility(View.GONE);
                detail_rel6.setVisibility(View.GONE);
                detail_rel7.setVisibility(View.GONE);

                navigationbar_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnListener(v);
                    }
                });

                detail_checkbox4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The toggle's current state picks the transformation. The state flip
                        // itself is posted to the view's queue, so it applies after this click
                        // finishes. A selected toggle means the text is shown in clear.
                        if (detail_checkbox4.isSelected()) {
                            detail_checkbox4.post(new Runnable() {
                                @Override
                                public void run() {
                                    detail_checkbox4.setSelected(false);
                                }
                            });
                            edit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            edit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            edit3.setTransformationMethod(PasswordTransformationMethod.getInstance());

                        } else {
                            detail_checkbox4.post(new Runnable() {
                                @Override
                                public void run() {
                                    detail_checkbox4.setSelected(true);
                                }
                            });
                            edit1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            edit2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            edit3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                        }
                        // Changing the transformation method can move the caret, so each non-empty
                        // field gets its caret put back at the end of its text.
                        String s = edit1.getText().toString();
                        if (!TextUtils.isEmpty(s))
                            edit1.setSelection(s.length());
                        s = edit2.getText().toString();
                        if (!TextUtils.isEmpty(s))
                            edit2.setSelection(s.length());
                        s = edit3.getText().toString();
                        if (!TextUtils.isEmpty(s))
                            edit3.setSelection(s.length());

                    }
                });
                break;
            case 11:
                //摄像机的信息
                bar_title.setText(getResources().getString(R.string.sys_infor));

                // When AVIOCTRLDEFs.comp equals "LO", ignoring case, the five rows are filled
                // directly from static values in AVIOCTRLDEFs and no request is sent. Otherwise
                // four rows wait for the device-info reply.
                if ("LO".equalsIgnoreCase(AVIOCTRLDEFs.comp)) {
                    detail_title1.setText(getResources().getString(R.string.soft_model));
                    detail_title2.setText(getResources().getString(R.string.soft_version));
                    detail_title3.setText(getResources().getString(R.string.product));
                    detail_title4.setText(getResources().getString(R.string.all_space));
                    detail_title5.setText(getResources().getString(R.string.available_space));

                    detail_dec1.setText(AVIOCTRLDEFs.model);
                    detail_dec2.setText(AVIOCTRLDEFs.ipcVersion);
                    detail_dec3.setText(AVIOCTRLDEFs.comp);
                    // A total of "0", after trimming spaces, shows the no-card text in both
                    // storage rows instead of numbers.
                    if ("0".equals(AVIOCTRLDEFs.total.trim())) {
                        detail_dec4.setText(getResources().getString(R.string.no_sdcard));
                        detail_dec5.setText(getResources().getString(R.string.no_sdcard));
                    } else {
                        detail_dec4.setText(AVIOCTRLDEFs.total);
                        detail_dec5.setText(AVIOCTRLDEFs.free);
                    }
                    detail_rel6.setVisibility(View.GONE);
                    detail_rel7.setVisibility(View.GONE);
                } else {
                    detail_title1.setText(getResources().getString(R.string.txtName));
                    detail_title2.setText(getResources().getString(R.string.fir_version));
                    detail_title3.setText(getResources().getString(R.string.hardware_version));
                    detail_title4.setText(getResources().getString(R.string.serial));
                    detail_rel5.setVisibility(View.GONE);
                    detail_rel6.setVisibility(View.GONE);
                    detail_rel7.setVisibility(View.GONE);

                    //请求
                    if (mCamera != null) {
                        // Reply 805306383 fills rows 1 to 4 from fixed 32-byte strings in the
                        // payload.
                        mCamera.SMsgAVIoctrlGetDevInfoReq();
                    }
                }
                break;
            case 13:
                //摄影机的时间设置

                setContentView(R.layout.layout_setting_data);
                // The content layout was just replaced, so the overlay and every view of this
                // screen are looked up anew. The seven shared rows of the base layout are no
                // longer on screen.
                bar_title.setText(getResources().getString(R.string.date_time));
                layout_loading = (RelativeLayout) findViewById(R.id.layout_loading);
                setting_setdate = findViewById(R.id.setting_setdate);
                tvDate = (TextView) findViewById(R.id.tvDate);
                tvTime = (TextView) findViewById(R.id.tvTime);
                tvForamt = (TextView) findViewById(R.id.tvForamt);
                tv_zx = (TextView) findViewById(R.id.tv_zx);
                tvTimezone = (TextView) findViewById(R.id.tvTimezone);

                checkbox_zx = (ImageView) findViewById(R.id.checkbox_zx);
                checkbox_phone = (ImageView) findViewById(R.id.checkbox_phone);
                setting_settime = findViewById(R.id.setting_settime);
                setting_setformat = findViewById(R.id.setting_setformat);
                setting_timezoom = findViewById(R.id.setting_timezoom);
                setting_syntime = findViewById(R.id.setting_syntime);

                if (mCamera != null) {
                    // The time reply (805306369) fills tv_year through tv_second, szTimeZone and
                    // both formats. Until it arrives, tv_year is null, and both checkbox_zx and
                    // the sync button return early.
                    mCamera.commandSMsgAVIoctrlGetSystemTimeReq();
                }

                setting_setdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picked year, month and day are kept as strings, with month and day
                        // padded to two digits: month 3 becomes "03", and 12 stays "12".
                        AndroidUtils.DigCalendar(SettingDetailActivity.this, new CallBackDate() {
                            @Override
                            public void resultOk(Object year, Object month, Object day) {
                                tv_year = String.valueOf(year);
                                tv_month = String.valueOf(month);
                                if (tv_month.length() == 1) tv_month = "0" + tv_month;
                                tv_day = String.valueOf(day);
                                if (tv_day.length() == 1) tv_day = "0" + tv_day;

                                // The dash-joined date is converted by dateFormatConvert from a
                                // fixed source code to the current nDateFmt, in the zone id
                                // derived from szTimeZone.
                                tvDate.setText(TimeZoneUtils.dateFormatConvert(tv_year + "-" + tv_month + "-" + tv_day, 3, nDateFmt, AndroidUtils.TimeZoomId(SettingDetailActivity.this,szTimeZone)));
                            }
                        });
                    }
                });

                setting_settime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtils.DigTime(SettingDetailActivity.this, new CallBackDate() {
                            @Override
                            public void resultOk(Object hour, Object minute, Object second) {
                                // The picker's values are cast straight to String, so it must pass
                                // strings. changeTime is set so the sync request passes a true
                                // edited flag to getUTCDateTime.
                                tv_hour = (String) hour;
                                tv_mintue = (String) minute;
                                tv_second = (String) second;

                                changeTime = true;
                                // Rebuilds a full date-time string from the current parts, so the
                                // time text can be reformatted for the zone and the nTimeFmt == 0
                                // flag.
                                String localFmtTime = tv_year + "-" + tv_month + "-" + tv_day + " " + tv_hour + ":" + tv_mintue + ":" + tv_second;
                                tvTime.setText(TimeZoneUtils.timeFormatConvert(localFmtTime, true, nTimeFmt == 0, AndroidUtils.TimeZoomId(SettingDetailActivity.this,szTimeZone)));

                            }
                        });
                    }
                });

                setting_setformat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AndroidUtils.DigDateFmt(SettingDetailActivity.this, nDateFmt, new AndroidUtils.CallBackDateFmt() {
                            @Override
                            public void resultOk(int posNum) {
                                // The old format is saved in src because the displayed date is
                                // converted from it to the new one. For example, choosing format 2
                                // while the format is 0 changes YYYYMMDD order into DDMMYYYY.
                                int src = nDateFmt;
                                nDateFmt = posNum;

                                // Same label mapping as the time reply: 1 gives MMDDYYYY, 2 gives
                                // DDMMYYYY, and any other value gives YYYYMMDD.
                                if (nDateFmt == 1) {
                                    tvForamt.setText("MMDDYYYY");
                                } else if (nDateFmt == 2) {
                                    tvForamt.setText("DDMMYYYY");
                                } else {
                                    tvForamt.setText("YYYYMMDD");
                                }

                                tvDate.setText(TimeZoneUtils.dateFormatConvert(tvDate.getText().toString(), src, nDateFmt, AndroidUtils.TimeZoomId(SettingDetailActivity.this,szTimeZone)));
                            }
                        });
                    }
                });

                checkbox_zx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing has been loaded or picked yet, so there is no time to reformat.
                        if (TextUtils.isEmpty(tv_year)) return;

                        // A selected box means nTimeFmt 0. The time reply applies the same rule
                        // when it sets the box.
                        if (checkbox_zx.isSelected()) {
                            checkbox_zx.setSelected(false);
                            nTimeFmt = 1;
                        } else {
                            checkbox_zx.setSelected(true);
                            nTimeFmt = 0;
                        }
                        String localFmtTime = tv_year + "-" + tv_month + "-" + tv_day + " " + tv_hour + ":" + tv_mintue + ":" + tv_second;
                        tvTime.setText(TimeZoneUtils.timeFormatConvert(localFmtTime, true, nTimeFmt == 0, AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone)));
                    }
                });

                //同步手机时间
                checkbox_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selection is flipped only as tap feedback. A task posted 200 ms
                        // later clears it again.
                        v.setSelected(!v.isSelected());

                        // The phone's zone text, with ":00" removed, is matched as a substring
                        // against the zone name array; for a text such as "GMT+08:00" the key is
                        // "GMT+08". The first name that contains it sets szTimeZone from the value
                        // array at the same index. With no match, the zone stays as it was.
                        String currentTimeZone = TimeZoneUtils.getCurrentTimeZone().replace(":00", "");
                        Log.i("LDF", "  currentTimeZone = " + currentTimeZone);
                        String[] mSensLst = getResources().getStringArray(R.array.timezoom_name);
                        String[] mSensValue = getResources().getStringArray(R.array.timezoom_value);
                        String curStr = "";
                        for (int i1 = 0; i1 < mSensLst.length; i1++) {
                            curStr = mSensLst[i1];

                            if (curStr.contains(currentTimeZone)) {
                                szTimeZone = mSensValue[i1];
                                tvTimezone.setText(mSensLst[i1]);
                                break;
                            }
                        }

                        // Reads the phone clock in its default zone as "yyyy-MM-dd HH:mm:ss". The
                        // text is split at the space, then at "-" and ":", into three date parts
                        // and three time parts.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = sdf.format(new Date());

                        String[] split = date.split(" ")[0].split("-");
                        tv_year = split[0];
                        tv_month = split[1];
                        tv_day = split[2];
                        tvDate.setText(TimeZoneUtils.dateFormatConvert(tv_year + "-" + tv_month + "-" + tv_day, 3, nDateFmt, AndroidUtils.TimeZoomId(SettingDetailActivity.this, szTimeZone)));


                        split = date.split(" ")[1].split(":");
                        tv_hour = split[0];
                        tv_mintue = split[1];
                        tv_second = split[2];

                        // Marks the time as edited, which the sync button passes on to
                        // getUTCDateTime.
                        changeTime = true;
                        tvTime.setText(TimeZoneUtils.timeFormatConvert(date, true, nTimeFmt == 0, AndroidUtils.TimeZoomId(SettingDetailActivity.this,szTimeZone)));

                        // Clears the tap highlight 200 ms later through the shared handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkbox_phone.setSelected(false);
                            }
                        }, 200);

                    }
                });

                setting_timezoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The zone picker's choice comes back through onActivityResult, which
                        // accepts a 339 result's "value" and "name" extras as the new zone.
                        TimeZoonActivity.startActivity(SettingDetailActivity.this);
                    }
                });

                setting_syntime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A camera and loaded time parts are both required. Without either, the
                        // not_get_camera toast is shown and nothing is sent.
                        if (mCamera == null || TextUtils.isEmpty(tv_year)) {
                            AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.not_get_camera));
                            return;
                        }

                        String localFmtTime = tv_year + "-" + tv_month + "-" + tv_day + " " + tv_hour + ":" + tv_mintue + ":" + tv_second;
                        // getUTCDateTime turns the local time into a byte payload for the selected
                        // zone. Its two flags are changeTime || nTimeFmt == 0 and nTimeFmt == 0.
                        byte[] stime =AndroidUtils.getUTCDateTime(localFmtTime, AndroidUtils.TimeZoomId(SettingDetailActivity.this,szTimeZone)
                                , changeTime || nTimeFmt == 0, nTimeFmt == 0);
                        // The zone value and both format codes go out with the time. Reply
                        // 805306371 clears the overlay and timeout, then shows a success toast for
                        // result 0 and a failure toast otherwise.
                        mCamera.commandSMsgAVIoctrlSetSystemTimeReq(stime, szTimeZone, nDateFmt, nTimeFmt);


                        reMoveDelayRun();
                        layout_loading.setVisibility(View.VISIBLE);
                        handler.postDelayed(delayRun, 20 * 1000);
                    }
                });

                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetSystemTimeReq();
                }
                break;
        }
    }

    /**
     * Date and time screen state: the views bound after its layout switch, the six time parts as
     * strings, the date format code, the time-format code and the zone value sent back to the
     * camera.
     */
    private TextView tvDate, tvTime, tvForamt, tv_zx, tvTimezone;
    private View setting_setdate, setting_settime, setting_setformat, setting_timezoom, setting_syntime;
    private ImageView checkbox_zx, checkbox_phone;
    private String tv_year, tv_month, tv_day, tv_hour, tv_mintue, tv_second;
    private int nDateFmt;
    private int nTimeFmt;
    private String szTimeZone;
    /**
     * Set by the time picker and the phone-sync button, and never reset, so after either is used
     * it stays true while this screen is open.
     */
    private boolean changeTime = false;
    /**
     * Raw fields of the last system-time reply. Only timeDayUTC feeds the displayed date and time.
     */
    AVIOCTRLDEFs.STimeDay timeDayUTC;
    int nDstEnable;
    int nDstOffset;
    AVIOCTRLDEFs.SDstTimeInfo sDstBegin, sDstEnd;
    /**
     * Push flag from the get-system reply. It is stored and logged.
     */
    private int bPushEnable;


    /**
     * Runs 20 seconds after a write unless a reply removed it first. It hides the overlay and
     * shows a timeout dialog whose buttons take no further action.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            layout_loading.setVisibility(View.GONE);
            AndroidUtils.DigSetError(SettingDetailActivity.this, getText(R.string.txtTimeout).toString(), new AndroidUtils.CallBackCDiglog() {
                @Override
                public void resultOk() {

                }

                @Override
                public void resultCancel() {

                }
            });
        }
    };
    /**
     * Drops any pending timeout. It is called before each new post and by the set-time, set-record
     * and set-system replies that end a wait.
     */
    private void reMoveDelayRun() {
        if (delayRun != null)
            handler.removeCallbacks(delayRun);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the motion settings screen returns OK, the reload is posted rather than run
        // inline, so it runs after onActivityResult returns.
        if (requestCode == REQUEST_CODE_EVENT) {
            if (resultCode == RESULT_OK) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initEventSettings();
                    }
                }, 0);
            }
        } else if (requestCode == 339 && resultCode == RESULT_OK) {
            // 时区选择结果
            Bundle extras = data.getExtras();
            // The zone value is kept for the next sync and the readable name replaces the label.
            // Nothing is sent to the camera until the sync button is pressed.
            szTimeZone = extras.getString("value");
            tvTimezone.setText(extras.getString("name"));
            Log.d("temp", "时区:" + extras.getString("name") + "值:" + szTimeZone);
        }
    }

    /**
     * Asks the camera again for its motion detection settings, if a camera was found.
     */
    private void initEventSettings() {
        if (mCamera != null) {
            mCamera.commandGetMotionDetect();
        }
    }

    //各按钮的点击处理
    public void btnListener(View view) {
        // Dispatches by view id. The password branch runs from the action-bar save button, and
        // each other id either sends one query or command, or opens Wi-Fi or motion settings.
        switch (view.getId()) {
            case R.id.navigationbar_right:
                String oldPwd = edit1.getText().toString();
                String newPwd = edit2.getText().toString();
                String s = edit3.getText().toString();
                // Old and new passwords must be non-empty, and new must equal confirm. Only then
                // is the length checked: 1 to 16 characters are accepted, so a 17-character
                // password gets the rule toast.
                if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd)) {
                    if (newPwd.equals(s)) {

                        if (newPwd.length() < 1 || newPwd.length() > 16) {
                            AndroidUtils.showToast(SettingDetailActivity.this, getText(R.string.txt_Change_Password).toString());
                            return;
                        }

                        if (mCamera != null) {
                            // The new password is held until the 819 reply, which writes it to the
                            // device record only on success.
                            tmp_newpw = newPwd;
                            mCamera.commandSetPasswordWithOld(oldPwd, newPwd);
                        }
                    } else {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.help_config_page_new_password_dialog_not_same_err));
                    }
                } else {
                    AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.password_cannot_empt));
                }
                break;
            case R.id.btn_wifi_list:
                //wifi列表
                if (mCamera != null) {
                    mCamera.commandListWifiApReq();
                }
                break;

            case R.id.btn_wifi_connect:
                //设置WIFI
                Bundle extras = new Bundle();
                // Gives the Wi-Fi setup screen the nickname, UID and UUID it needs to find the
                // same camera.
                extras.putString("dev_nickname", mDevice.getDev_nickname());
                extras.putString("dev_uid", uid);
                extras.putString("dev_uuid", uuid);

                Intent mIntent = new Intent(this, SetWiFiActivity.class);
                mIntent.putExtras(extras);
                startActivity(mIntent);

                break;

            case R.id.btn_network:
                //网络状态
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetNetStatReq();
                }
                break;
            case R.id.btn_display:
                //显示设置(获取)
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetVideoModeReq(mDevice.getCamera_channel());
                }
                break;
            case R.id.btn_record:
                //录像设置
                if (mCamera != null) {
                    mCamera.commandSetRecordReq(mDevice.getCamera_channel(), 0);
                }
                break;
            case R.id.btn_sdcard:
                //sdcard信息
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetDiskInfoReq();
                }
                break;
            case R.id.btn_md:
                //移动侦测
                Intent intent = new Intent(this, EventSettingsActivity.class);
                Bundle bundle = new Bundle();
                // The motion settings screen receives UUID and UID. It is started for a result so
                // that REQUEST_CODE_EVENT can trigger a reload.
                bundle.putString("dev_uuid", mDevice.UUID);
                bundle.putString("dev_uid", mDevice.getDev_uid());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_EVENT);
                break;
            case R.id.btn_systemInfo:
                //设备型号和软件版本
                if (mCamera != null) {
                    mCamera.SMsgAVIoctrlGetDevInfoReq();
                }
                break;
            case R.id.btn_date:
                //获取日期时间
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlGetSystemReq();
                }
                break;
            case R.id.btn_fhcc:
                //恢复出厂
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlDefaultReq();
                }
                break;
            case R.id.btn_reboot:
                //重启
                if (mCamera != null) {
                    mCamera.commandSMsgAVIoctrlRebootReq();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the camera from calling into this activity after it is destroyed,
        // and a pending timeout is dropped so its dialog never opens on a destroyed screen.
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        reMoveDelayRun();
        // A running timeThread is stopped by clearing isFlag and by interrupting it, which covers
        // both a loop test and a blocking wait.
        if (timeThread != null) {
            isFlag = false;
            timeThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Background thread that onDestroy stops, if one is set.
     */
    private Thread timeThread = null;
    /**
     * Loop flag that onDestroy clears before interrupting timeThread.
     */
    private boolean isFlag = true;
    /**
     * Created while the activity is built on the main thread, so it handles messages there and may
     * touch views. It also runs delayRun and the short UI delays.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Each message carries the reply payload under "data" and its reply type in msg.what.
            // The offsets below index that byte array and assume each type's fixed layout.
            Bundle data = msg.getData();
            int avChannel = data.getInt("avChannel");
            byte[] result = data.getByteArray("data");
            int ret = data.getInt("ret",-1);
            St_SInfo struct = new St_SInfo();

            switch (msg.what) {
                // Device-info reply: four 32-byte strings at offsets 0, 32, 64 and 96, followed by
                // eight single flag bytes from 128 to 135. Only the strings reach the screen.
                case 805306383:
                    // IOTYPE_USER_IPCAM_GET_DEVINFO_RESP
                    String szSoftver = Packet.byteArrayToString(result, 0, 32);
                    String szHardver = Packet.byteArrayToString(result, 32, 32);
                    String szSerial = Packet.byteArrayToString(result, 64, 32);
                    String szModel = Packet.byteArrayToString(result, 96, 32);
                    int bMotion = Packet.byteToInt(result, 128);
                    int bPir = Packet.byteToInt(result, 129);
                    int nAin = Packet.byteToInt(result, 130);
                    int nAout = Packet.byteToInt(result, 131);
                    int bPtz = Packet.byteToInt(result, 132);
                    int nIoin = Packet.byteToInt(result, 133);
                    int nIoout = Packet.byteToInt(result, 134);
                    int bWifi = Packet.byteToInt(result, 135);
                    // On screen the rows are model, software, hardware and serial, which differs
                    // from their order in the payload.
                    detail_dec1.setText(szModel + "");
                    detail_dec2.setText(szSoftver + "");
                    detail_dec3.setText(szHardver + "");
                    detail_dec4.setText(szSerial + "");
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_DEVINFO_RESP>>>>>>szSoftver:" + szSoftver +
                            " szHardver:" + szHardver + " szSerial:" + szSerial + " szModel:" + szModel +
                            " bMotion:" + bMotion + " bPir:" + bPir + "nAin:" + nAin + " nAout:" + nAout +
                            " bPtz:" + bPtz + " nIoin:" + nIoin + "  nIoout:" + nIoout + "  bWifi:" + bWifi);
                    break;
                // The environment, video-mode set, reboot and factory-default replies are only
                // decoded and logged. Each starts with a little-endian int at offset 0.
                case 865:
                    // IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP
                    int envSetResult = Packet.byteArrayToInt_Little(result, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP>>>>>result:" + envSetResult);
                    break;
                case 867:
                    // IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP
                    int envGetResult = Packet.byteArrayToInt_Little(result, 0);

                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP>>>>>result:" + envGetResult);
                    break;
                case 881:
                    // IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP
                    int videoModeResult = Packet.byteArrayToInt_Little(result, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP>>>>>result:" + videoModeResult);
                    break;
                // Get-video-mode reply: the channel as a little-endian int at 0 and the mode as a
                // byte at 4, both only logged.
                case 883:
                    // IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP
                    int channel = Packet.byteArrayToInt_Little(result, 0);
                    int mode = Packet.byteToInt(result, 4);

                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP>>>>>channel:" + channel + "  mode:" + mode);
                    break;
                case 805306391:
                    // IOTYPE_USER_IPCAM_CTRL_REBOOT_RESP
                    int rebootResult = Packet.byteArrayToInt_Little(result, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_CTRL_REBOOT_RESP>>>>>result:" + rebootResult);
                    break;
                case 805306393:
                    // IOTYPE_USER_IPCAM_CTRL_DEFAULT_RESP
                    int defaultResult = Packet.byteArrayToInt_Little(result, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_CTRL_DEFAULT_RESP>>>>>result:" + defaultResult);
                    break;
                // Password reply: 0 means success. The new password is saved in the device record
                // and the database, the camera disconnects and reconnects by UID, and the screen
                // closes. Any other value keeps the screen open with a failure toast.
                case 819:
                    // IOTYPE_USER_IPCAM_SETPASSWORD_RESP
                    int pwdResult = Packet.byteArrayToInt_Little(result, 0);
                    if (pwdResult == 0) {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.modify_sucess));
                        mDevice.setView_pwd(tmp_newpw);
                        DbHelperUtil.getInstance().update(mDevice);
                        mCamera.disconnect();
                        mCamera.connect(mDevice.getDev_uid());
                        SettingDetailActivity.this.finish();
                    } else {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.modify_fail));
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_SETPASSWORD_RESP>>>>>result:" + pwdResult);
                    break;
                // System-time reply: a time structure at the start, a 32-byte zone string at 8,
                // the date format byte at 40, the time format byte at 41, the DST flag at 43, a
                // DST offset int at 44, and DST start and end structures at 48 and 56.
                case 805306369:
                    // 获取系统时间响应
                    timeDayUTC = new AVIOCTRLDEFs.STimeDay(result);
                    szTimeZone = Packet.byteArrayToString(result, 8, 32);
                    nDateFmt = Packet.byteToInt(result, 40);
                    nTimeFmt = Packet.byteToInt(result, 41);

                    Log.d("temp", nDateFmt+"||||"+szTimeZone+"|||"+nTimeFmt);
                    nDstEnable = Packet.byteToInt(result, 43);
                    nDstOffset = Packet.byteArrayToInt_Little(result, 44);
                    sDstBegin = AVIOCTRLDEFs.byteArrayToSDstTimeInfo(result, 48);
                    sDstEnd = AVIOCTRLDEFs.byteArrayToSDstTimeInfo(result, 56);

                    // The UTC time becomes local parts in the camera's zone. These parts seed
                    // every later date edit, format change and sync.
                    String timeZoomId = AndroidUtils.TimeZoomId(SettingDetailActivity.this,szTimeZone);
                    String[] Sdata = timeDayUTC.localDateTime(timeZoomId);
                    tv_year = Sdata[0];
                    tv_month = Sdata[1];
                    tv_day = Sdata[2];
                    tv_hour = Sdata[3];
                    tv_mintue = Sdata[4];
                    tv_second = Sdata[5];

                    String time = tv_year + "-" + tv_month + "-" + tv_day;
                    tvDate.setText(TimeZoneUtils.dateFormatConvert(time, 3, nDateFmt, AndroidUtils.TimeZoomId(SettingDetailActivity.this,szTimeZone)));

                    if (nDateFmt == 1) {
                        tvForamt.setText("MMDDYYYY");
                    } else if (nDateFmt == 2) {
                        tvForamt.setText("DDMMYYYY");
                    } else {
                        tvForamt.setText("YYYYMMDD");
                    }

                    //时间格式
                    if (nTimeFmt == 0) {
                        checkbox_zx.setSelected(true);
                    } else {
                        checkbox_zx.setSelected(false);
                    }

                    // The time text comes straight from the UTC structure, using the same nTimeFmt
                    // == 0 flag that decides checkbox_zx.
                    tvTime.setText(timeDayUTC.dispTime(timeZoomId, nTimeFmt == 0));

                    // The label shows the readable name for the zone value, while szTimeZone keeps
                    // the raw value for the sync request.
                    tvTimezone.setText(AndroidUtils.TimeZoomName(SettingDetailActivity.this,szTimeZone));

                    break;
                case 805306371:
                    // IOTYPE_USER_IPCAM_SET_SYSTIME_RESP
                    reMoveDelayRun();
                    layout_loading.setVisibility(View.GONE);
                    int sysTimeResult = Packet.byteArrayToInt_Little(result, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_SYSTIME_RESP>>>>>result:" + sysTimeResult);
                    if(sysTimeResult == 0){
                        AndroidUtils.showToast(SettingDetailActivity.this,getResources().getString(R.string.syncTime_succe));
                    }else{
                        AndroidUtils.showToast(SettingDetailActivity.this,getResources().getString(R.string.syncTime_fail));
                    }
                    break;
                case 785:
                    // IOTYPE_USER_IPCAM_SETRECORD_RESP
                    reMoveDelayRun();
                    layout_loading.setVisibility(View.GONE);
                    int recordResult = Packet.byteArrayToInt_Little(result, 0);
                    if (recordResult != 0) {
                        if (mCamera != null && mDevice != null) {
                            mCamera.commandSMsgAVIoctrlGetRecordReq(mDevice.getCamera_channel());//请求恢复原来的状态
                        }
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.failed_setting));
                    }

                    Log.d("temp", "IOTYPE_USER_IPCAM_SETRECORD_RESP>>>>>result:" + recordResult);
                    break;
                case 787:
                    // IOTYPE_USER_IPCAM_GETRECORD_RESP
                    int _channel = Packet.byteArrayToInt_Little(result, 0);
                    int recordType = Packet.byteArrayToInt_Little(result, 4);

                    // The box for the reported type becomes the only one selected, so a click the
                    // camera refused is undone. An unknown type leaves no box selected.
                    detail_checkbox1.setSelected(false);
                    detail_checkbox2.setSelected(false);
                    detail_checkbox3.setSelected(false);
                    detail_checkbox4.setSelected(false);
                    switch (recordType) {
                        case 0:
                            detail_checkbox1.setSelected(true);
                            break;
                        case 1:
                            detail_checkbox2.setSelected(true);
                            break;
                        case 2:
                            detail_checkbox3.setSelected(true);
                            break;
                        case 3:
                            detail_checkbox4.setSelected(true);
                            break;
                    }

                    Log.d("temp", "IOTYPE_USER_IPCAM_GETRECORD_RESP>>>>>_channel:" + _channel + "  recordType:" + recordType);
                    break;
                // Email reply: enable and SSL bytes at 0 and 1, a port short at 2, host and sender
                // as 64 bytes each from 4, a 32-byte password at 132, three 64-byte recipients
                // from 164, and the attachment byte at 164 + 192 = 356.
                case 805306373:
                    // IOTYPE_USER_IPCAM_GET_EMAIL_RESP
                    int bEnable = Packet.byteToInt(result, 0);
                    int bSsl = Packet.byteToInt(result, 1);
                    short nPort = Packet.byteArrayToShort_Little(result, 2);
                    String szHost = Packet.byteArrayToString(result, 4, 64);
                    String szSender = Packet.byteArrayToString(result, 68, 64);
                    String szPwd = Packet.byteArrayToString(result, 132, 32);
                    String szRecipient1 = Packet.byteArrayToString(result, 164, 64);
                    String szRecipient2 = Packet.byteArrayToString(result, 164 + 64, 64);
                    String szRecipient3 = Packet.byteArrayToString(result, 164 + 128, 64);
                    int bAttachment = Packet.byteToInt(result, 164 + 192);

                    // The password is logged as "***" when present, so its text is not written to
                    // the log.
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_EMAIL_RESP>>>>>>bEnable:" + bEnable +
                            " bSsl:" + bSsl + " nPort:" + nPort + " szHost:" + szHost +
                            " szSender:" + szSender + " szPwd:" + (TextUtils.isEmpty(szPwd) ? "" : "***") +
                            "szRecipient1:" + szRecipient1 + " szRecipient2:" + szRecipient2 +
                            " szRecipient3:" + szRecipient3 + " bAttachment:" + bAttachment);
                    break;
                case 805306375:
                    // IOTYPE_USER_IPCAM_SET_EMAIL_RESP
                    int emailResult = Packet.byteArrayToInt_Little(result, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_EMAIL_RESP>>>>>result:" + emailResult);
                    break;

                case 805306379:
                    // IOTYPE_USER_IPCAM_SET_OSD_RESP
                    int osdResult = Packet.byteArrayToInt_Little(result, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_OSD_RESP>>>>>result:" + osdResult);
                    break;

                // OSD reply: name flag byte at 0, name position shorts at 4 and 6, a 32-byte name
                // at 8, time flag byte at 40, and time position shorts at 44 and 46. All are only
                // logged.
                case 805306377:
                    // IOTYPE_USER_IPCAM_GET_OSD_RESP
                    int _bNameShow = Packet.byteToInt(result, 0);
                    short _nNameXPos = Packet.byteArrayToShort_Little(result, 4);
                    short _nNameYPos = Packet.byteArrayToShort_Little(result, 6);
                    String _szName = Packet.byteArrayToString(result, 8, 32);
                    int _bTimeShow = Packet.byteToInt(result, 40);
                    short _nTimeXPos = Packet.byteArrayToShort_Little(result, 44);
                    short _nTimeYPos = Packet.byteArrayToShort_Little(result, 46);
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_OSD_RESP>>>>>>_bNameShow:" + _bNameShow +
                            " _nNameXPos:" + _nNameXPos +
                            " _nNameYPos:" + _nNameYPos + " _szName:" + _szName + " _bTimeShow:" + _bTimeShow +
                            " _nTimeXPos:" + _nTimeXPos + "_nTimeYPos:" + _nTimeYPos);
                    break;

                case 805306387:
                    // IOTYPE_USER_IPCAM_SET_PIR_RESP
                    int pirResult = Packet.byteArrayToInt_Little(result, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_PIR_RESP>>>>>result:" + pirResult);
                    break;

                // The PIR set reply carries a result int and the get reply an enable byte at 0.
                // Both are only logged.
                case 805306385:
                    // IOTYPE_USER_IPCAM_GET_PIR_RESP
                    int pirEnable = Packet.byteToInt(result, 0);
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_PIR_RESP>>>>>bEnable:" + pirEnable);
                    break;

                // Format reply: 0 means success. The disk rows are not refreshed here.
                case 897:
                    //格式化SD响应
                    int formatResult = Packet.byteArrayToInt_Little(result, 0);
                    if (formatResult == 0) {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.format_sucess));
                    } else {
                        AndroidUtils.showToast(SettingDetailActivity.this, getResources().getString(R.string.format_fail));
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP>>>>>result:" + formatResult);
                    break;
                case 805306397:
                    // IOTYPE_USER_IPCAM_SET_SYSTEM_RESP
                    reMoveDelayRun();
                    layout_loading.setVisibility(View.GONE);
                    int systemResult = Packet.byteArrayToInt_Little(result, 0);
                    if (systemResult != 0 && mCamera != null) {
                        mCamera.commandSMsgAVIoctrlGetSystemReq(); //修改失败 再重新获取
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_SET_SYSTEM_RESP>>>>>result:" + systemResult);
                    break;
                case 805306395:
                    // IOTYPE_USER_IPCAM_GET_SYSTEM_RESP
                    int _nDateFmt = Packet.byteToInt(result, 0);
                    int _nTimeFmt = Packet.byteToInt(result, 1);
                    int _bPushEnable = Packet.byteToInt(result, 2);

                    nDateFmt = _nDateFmt;
                    nTimeFmt = _nTimeFmt;
                    bPushEnable = _bPushEnable;

                    switch (_nDateFmt) {
                        case 0:
                            detail_checkbox1.setSelected(true);
                            detail_checkbox2.setSelected(false);
                            detail_checkbox3.setSelected(false);
                            break;
                        case 1:
                            detail_checkbox1.setSelected(false);
                            detail_checkbox2.setSelected(true);
                            detail_checkbox3.setSelected(false);
                            break;
                        case 2:
                            detail_checkbox1.setSelected(false);
                            detail_checkbox2.setSelected(false);
                            detail_checkbox3.setSelected(true);
                            break;
                    }
                    switch (_nTimeFmt) {
                        case 0:
                            detail_checkbox4.setSelected(true);
                            detail_checkbox5.setSelected(false);
                            break;
                        case 1:
                            detail_checkbox4.setSelected(false);
                            detail_checkbox5.setSelected(true);
                            break;
                    }
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_SYSTEM_RESP>>>>>nDateFmt:" + nDateFmt + " nTimeFmt:" + nTimeFmt + "  bPushEnable:" + bPushEnable);
                    break;
                // Net-status reply: type byte at 0; IP, mask and gateway as 16-byte strings at 4,
                // 20 and 36; MAC as 20 bytes at 52; the two DNS servers as 16 bytes at 72 and 88.
                case 805306389:
                    // IOTYPE_USER_IPCAM_GET_NETSTATUS_RESP
                    int nType = Packet.byteToInt(result, 0);
                    String szIpAddr = Packet.byteArrayToString(result, 4, 16);
                    String szSubnet = Packet.byteArrayToString(result, 20, 16);
                    String szGateway = Packet.byteArrayToString(result, 36, 16);
                    String szMac = Packet.byteArrayToString(result, 52, 20);
                    String szDns1 = Packet.byteArrayToString(result, 72, 16);
                    String szDns2 = Packet.byteArrayToString(result, 88, 16);
                    detail_dec1.setText(szIpAddr + "");
                    detail_dec2.setText(szSubnet + "");
                    detail_dec3.setText(szGateway + "");
                    detail_dec4.setText(szMac + "");
                    detail_dec5.setText(szDns1 + "");
                    detail_dec6.setText(szDns2 + "");
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_NETSTATUS_RESP>>>>>>nType:" + nType +
                            " szIpAddr:" + szIpAddr + " szSubnet:" + szSubnet +
                            " szGateway:" + szGateway + " szMac:" + szMac + " szDns1:" + szDns1 + " szDns2:" + szDns2);
                    break;
                // Disk reply: total and free as little-endian ints at 0 and 4, and status as an
                // int at 8. Bytes 8 to 10 are also read singly but not shown.
                case 805306381:
                    // IOTYPE_USER_IPCAM_GET_DISKINFO_RESP
                    int nTotoal = Packet.byteArrayToInt_Little(result, 0);
                    int ntree = Packet.byteArrayToInt_Little(result, 4);
                    int nStatus = Packet.byteArrayToInt_Little(result, 8);
                    int nBsp_status = Packet.byteToInt(result, 8);
                    int nRecord_status = Packet.byteToInt(result, 9);
                    int nFtp_status = Packet.byteToInt(result, 10);
                    // Sizes use integer division by 1024 before the "M" suffix: 2097152 shows as
                    // "2048M", and 1500 shows as "1M".
                    detail_dec1.setText(nTotoal / (1024) + "M");
                    // Status 0 hides the format button and shows unformatted and unmounted. Any
                    // other status shows formatted and mounted and brings the button back.
                    if (nStatus == 0) {
                        findViewById(R.id.btn_format).setVisibility(View.GONE);
                        detail_dec2.setText(getResources().getString(R.string.not_formated));
                        detail_dec3.setText(getResources().getString(R.string.not_mounted));

                    } else {
                        findViewById(R.id.btn_format).setVisibility(View.VISIBLE);
                        detail_dec2.setText(getResources().getString(R.string.formated));
                        detail_dec3.setText(getResources().getString(R.string.mounted));

                    }
                    detail_dec4.setText(ntree / (1024) + "M");
                    Log.d("temp", "IOTYPE_USER_IPCAM_GET_DISKINFO_RESP>>>>>>nTotoal:" + nTotoal + " ntree:" + ntree + " nStatus:" + nStatus);

                    break;
            }
        }
    };

    /**
     * 将字节数组转换成字符串，数组为null时返回null
     */
    public static String byteArrayToStr(byte[] data) {
        // Decodes with the platform default charset. A null array gives null.
        return data == null ? null : new String(data);
    }

    /**
     * 将字节数组的指定区间转换成字符串（遇到0结束）
     */
    String getMyString(byte[] data, int pos, int len) {
        // Copies len bytes starting at pos, then keeps only the text before the first zero byte:
        // bytes 65, 66, 0, 67 give "AB". If pos plus len goes past the array, arraycopy throws.
        byte[] tmp = new byte[len];
        System.arraycopy(data, pos, tmp, 0, len);
        return getString(tmp);
    }


    /**
     * The listener callbacks below that this screen does not need are empty or only log.
     */
    @Override
    public void retStartListen(Camera camera, int sessionChannel, Boolean result) {

    }

    /**
     * Same name with a primitive flag. It is not marked as an override, and it is empty.
     */
    public void retStartListen(Camera camera, int sessionChannel, boolean result) {

    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp, boolean isIframe) {
        Log.d("temp", "==================receiveFrameData=======");
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
        Log.d("temp", "==================receiveFrameDataForMediaCodec=======");
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
        Log.d("temp", "==================receiveFrameInfo=======");
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Log.d("temp", "==================receiveSessionInfo=======");
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        Log.d("temp", "==================receiveChannelInfo=======");
    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void debugChannelInfo(Camera camera, int sessionChannel, int resultCode) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, final int avChannel, final int avIOCtrlMsgType, final int result, byte[] data) {

    }

    @Override
    public void retStartChannel(Camera camera, int sessionChannel, int avChannel) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, final int avChannel, final int avIOCtrlMsgType, byte[] data) {
        // Logs the reply type and the payload length, counting a null payload as length 0.
        Log.d("temp", "========receiveIOCtrlData==========收到" + avIOCtrlMsgType + "\n data length:" + (data == null ? 0 : data.length));
        // Replies from any camera other than the one found in onCreate are dropped. The payload
        // and type go into a message, so all decoding and view updates run on the handler's
        // thread.
        if (mCamera == camera) {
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
     * Turns each byte directly into a char with no charset decoding. It stops at the first zero
     * byte, or at the array end if there is none.
     */
    private static String getString(byte[] cByte) {

        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < cByte.length; i++) {
            if (cByte[i] == 0x00)
                break;
            sBuilder.append((char) cByte[i]);
        }
        return sBuilder.toString();
    }


    private String getVersion(int version) {
        byte[] bytVer = new byte[4];
        StringBuffer sb = new StringBuffer();

        bytVer[3] = (byte) version;

        bytVer[2] = (byte) (version >>> 8);

        bytVer[1] = (byte) (version >>> 16);

        bytVer[0] = (byte) (version >>> 24);

        sb.append(bytVer[0] & 0xff);
        sb.append('.');
        sb.append(bytVer[1] & 0xff);
        sb.append('.');
        sb.append(bytVer[2] & 0xff);
        sb.append('.');
        sb.append(bytVer[3] & 0xff);

        return sb.toString();
    }

    /**
     * Back finishes the screen directly and returns false. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
