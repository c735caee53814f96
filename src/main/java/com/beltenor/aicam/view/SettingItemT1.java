/*
 * A settings-list row that reads an integer from its styled attributes when it is built. That
 * integer picks the icon, title and description shown, and also decides which screen a tap opens.
 * The constructor inflates and binds the row once, and setData later stores the device identifiers
 * and credentials. The click handler reads those fields at tap time rather than capturing them, so
 * setData may run after construction. It must still run before the first tap, or the launched
 * screens receive null strings and zero for channel and position.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltenor.aicam.activity.AboutActivity;
import com.beltenor.aicam.activity.SetWiFiActivity;
import com.beltenor.aicam.activity.setting.SettingDetailActivity;
import com.beltenor.aicam.activity.setting.SettingDisplayActivity;
import com.tutk.kalay.EventSettingsActivity;
import com.tutk.kalay.R;

public class SettingItemT1 extends LinearLayout {
    private View setting_item_rel;
    private ImageView item_img, img_more;
    private TextView item_name, item_dec;

    /**
     * Supplied by setData; these stay null until it is called, and the click handler forwards
     * whatever they hold at tap time.
     */
    private String uid, uuid, account, password;
    /**
     * aid selects the row kind; channel and posNum stay zero until setData and are forwarded
     * unchanged to the launched screens.
     */
    private int channel, aid, posNum;
    private Context mContext;
    private View mInflater;

    public SettingItemT1(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.adview);
        // Reads index 0 of the styleable array; when the attribute is absent the default -1
        // reaches the switch's default branch, leaving the row with layout defaults and no click
        // listener.
        aid = ta.getInt(0, -1);
        this.mContext = context;
        // In the layout preview initView is skipped, so the row shows no inflated content there.
        if (!isInEditMode()) {
            initView();
        }
        // Recycled only after initView, which reads aid, already copied out of the array.
        ta.recycle();
    }

    /**
     * Only stores values and updates no view, so the row's appearance depends on aid alone.
     */
    public void setData(String uuid, String uid, int channel, String account, String password, int posNum) {
        this.uuid = uuid;
        this.uid = uid;
        this.channel = channel;
        this.account = account;
        this.password = password;
        this.posNum = posNum;
    }
    private void initView() {
        // With attachToRoot true the layout is added to this row and the returned view is the row
        // itself, so the lookups below search the inflated children.
        mInflater = LayoutInflater.from(mContext).inflate(R.layout.setting_item, this, true);
        setting_item_rel = mInflater.findViewById(R.id.setting_item_rel);
        item_img = (ImageView) mInflater.findViewById(R.id.item_img);
        item_name = (TextView) mInflater.findViewById(R.id.item_name);
        item_dec = (TextView) mInflater.findViewById(R.id.item_dec);
        img_more = (ImageView) mInflater.findViewById(R.id.img_more);
        // Each recognised kind sets an icon and title and attaches a BtnClick carrying the same
        // id. Kinds 2, 5 and 11 leave the description as the layout provides it, while the others
        // clear it.
        switch (aid) {
            case 1:
                item_img.setImageResource(R.drawable.sys_config_wifi);
                item_name.setText("Wi-Fi");
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 2:
                item_img.setImageResource(R.drawable.network_state);
                item_name.setText(mContext.getText(R.string.net_status).toString());
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 3:
                item_img.setImageResource(R.drawable.display_label);
                item_name.setText(mContext.getText(R.string.display).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 4:
                item_img.setImageResource(R.drawable.remote_record_icon);
                item_name.setText(mContext.getText(R.string.remote_playback_player_page_record).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 5:
                item_img.setImageResource(R.drawable.remote_item_sd_card);
                item_name.setText("SD-Card");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 6:
                item_img.setImageResource(R.drawable.remote_md_icon);
                item_name.setText(mContext.getText(R.string.md_setting).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 7:
                item_img.setImageResource(R.drawable.password_item);
                item_name.setText(mContext.getText(R.string.help_config_page_new_password_dialog_title).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 11:
                item_img.setImageResource(R.drawable.remote_system_icon);
                item_name.setText(mContext.getText(R.string.sys_infor).toString());
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 12:
                item_img.setImageResource(R.drawable.video_standard_label);
                item_name.setText(mContext.getText(R.string.video_f).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 13:
                item_img.setImageResource(R.drawable.date_and_time_label);
                item_name.setText(mContext.getText(R.string.date_time).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            // Kinds 211, 212, 221 and 222 are the about-style rows; BtnClick maps each one to an
            // AboutActivity page number.
            case 211:

                item_img.setImageResource(R.drawable.sys_config_help);
                item_name.setText(mContext.getText(R.string.help).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 212:

                item_img.setImageResource(R.drawable.sys_config_about);
                item_name.setText(mContext.getText(R.string.about).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 221:
                item_img.setImageResource(R.drawable.sys_config_terms);
                item_name.setText(mContext.getText(R.string.service_term).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            case 222:
                item_img.setImageResource(R.drawable.sys_config_policy);
                item_name.setText(mContext.getText(R.string.privacy_term).toString());
                item_dec.setText("");
                setting_item_rel.setOnClickListener(new BtnClick(aid));
                break;
            default:
                break;

        }
    }

    /**
     * Routes a tap by the id given at construction. Ids 1, 3 and 6 build their own launches, the
     * four about ids pass page numbers 1 to 4, and every other id falls through to
     * SettingDetailActivity.
     */
    private class BtnClick implements OnClickListener {
        private int id;

        public BtnClick(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // The Wi-Fi screen is the only target given account and password, passed as Bundle
            // extras under the keys below.
            if (id == 1) {
                Bundle extras_wifi = new Bundle();
                extras_wifi.putString("dev_uid", uid);
                extras_wifi.putString("dev_uuid", uuid);
                extras_wifi.putString("view_acc", account);
                extras_wifi.putString("view_pwd", password);
                Intent mIntent = new Intent(mContext, SetWiFiActivity.class);
                mIntent.putExtras(extras_wifi);
                mContext.startActivity(mIntent);
            } else if (id == 3) {
                Log.d("temp", "===========点击显示=========" + id);
                // Display settings receive the full set of values, including posNum, which no
                // other target gets.
                SettingDisplayActivity.startActivity(mContext, uuid, uid, channel, account, password, posNum);
            } else if (id == 6) {
                // The event settings screen is given only uuid and uid.
                Intent intent = new Intent(mContext, EventSettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dev_uuid", uuid);
                bundle.putString("dev_uid", uid);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            } else if (id == 211) {
                AboutActivity.startActivity(mContext, 1);
            } else if (id == 212) {
                AboutActivity.startActivity(mContext, 2);
            } else if (id == 221) {
                AboutActivity.startActivity(mContext, 3);
            } else if (id == 222) {
                AboutActivity.startActivity(mContext, 4);
            } else {
                // Reached by ids 2, 4, 5, 7, 11, 12 and 13, the only other kinds that get a
                // listener. For example, a row with aid 4 opens SettingDetailActivity with id 4
                // plus uuid, uid and channel.
                SettingDetailActivity.startActivity(mContext, id, uuid, uid, channel);

            }

        }

    }

}
