/*
 * Hosts one camera's live preview and its playback as child activities embedded in a single
 * container, with two tabs to switch between them. The position extra selects an entry of
 * DeviceInfoFragment.DeviceList, whose fields are passed to PlaybackNewActivity, while
 * PreviewFragment receives only the position. Child screens are driven through EventBus posts:
 * Msg(1) on switching to preview, SearchBean(1) from the search button, and SearchBean(3) or
 * SearchBean(4) when the orientation turns landscape or portrait. In landscape, Back rotates to
 * portrait rather than leaving.
 */
package com.beltenor.aicam.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beltenor.aicam.bean.Msg;
import com.beltenor.aicam.bean.SearchBean;
import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频详情页面
 * 包括预览界面、回放界面
 *
 */
public class DetailActivity extends ActivityGroup {
    /**
     * This is the tag of the child activity now shown; the preview tab compares against it to
     * avoid restarting itself.
     */
    private String currentTag;
    private RelativeLayout container,player_navigationbar;
    private ImageView player_fold_button, searchBtn;
    private View mode_preview,mode_player;
    private boolean isChange = false;
    /**
     * This is the time of the last accepted tab tap, shared by both tabs for debouncing. Its start
     * value of 0 lets the first tap through.
     */
    private long lastTime = 0;
    private int position = 0;
    private Map<String,View> childViews = new HashMap<>();
    /**
     * It is updated in onConfigurationChanged and read by onKeyDown to decide whether Back only
     * rotates.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }
    public static void startActivity(Context context){
            Intent intent = new Intent(context,DetailActivity.class);
            context.startActivity(intent);
    }

    /**
     * The position extra is read back in onCreate; the other overload leaves it at its default of
     * 0.
     */
    public static void startActivity(Activity act,int _position){
            Intent intent = new Intent(act,DetailActivity.class);
            intent.putExtra("position",_position);
            act.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen stays on while video is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_fragment);
        if (getIntent()!=null){
            position = getIntent().getIntExtra("position",0);
        }

        searchBtn = (ImageView) findViewById(R.id.searchBtn);
        player_fold_button = (ImageView) findViewById(R.id.player_fold_button);
        player_fold_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChange) {
                    Intent intent = new Intent();
                    // Result code 22 is set only when isChange is true; the activity closes either
                    // way.
                    setResult(22, intent);
                }
                finish();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SearchBean(1));

            }
        });
        container = (RelativeLayout) findViewById(R.id.player_display_container);
        player_navigationbar=(RelativeLayout)findViewById(R.id.player_navigationbar);
        mode_preview = findViewById(R.id.player_mode_preview);
        mode_player = findViewById(R.id.player_mode_playback);

        mode_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                long end = System.currentTimeMillis();
                // Taps accepted within 500 ms of the previous accepted tap on either tab are
                // ignored, because both tabs share lastTime, and so are taps while preview shows.
                if(end - lastTime >= 500 && !"mode_preview".equals(currentTag)){
                    lastTime = end;
                    searchBtn.setVisibility(View.INVISIBLE);
                    mode_preview.setSelected(true);
                    mode_player.setSelected(false);
                    EventBus.getDefault().post(new Msg(1));

                    Intent mIntent = new Intent(DetailActivity.this, PreviewFragment.class);
                    mIntent.putExtra("position",position);
                    startActivity("mode_preview", mIntent);
                }
            }
        });

        // The playback tab is debounced but not checked against currentTag, so tapping it again
        // starts the playback intent again. If position is not below DeviceList's size, for
        // example position 3 with three devices, nothing but lastTime changes.
        mode_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                long end = System.currentTimeMillis();
                if(end - lastTime >= 500){
                    lastTime = end;
                    if(position< DeviceInfoFragment.DeviceList.size()) {
                        searchBtn.setVisibility(View.VISIBLE);
                        mode_preview.setSelected(false);
                        mode_player.setSelected(true);
                        DeviceInfo mDevice= DeviceInfoFragment.DeviceList.get(position);
                        Intent intent = new Intent(DetailActivity.this, PlaybackNewActivity.class);
                        intent.putExtra("dev_uid", mDevice.getDev_uid());
                        intent.putExtra("dev_uuid", mDevice.UUID);
                        intent.putExtra("dev_nickname", mDevice.getDev_nickname());
                        intent.putExtra("conn_status",getString(R.string.connstus_connected));
                        intent.putExtra("view_acc", mDevice.getView_acc());
                        intent.putExtra("view_pwd", mDevice.getView_pwd());
                        intent.putExtra("camera_channel",0);
                        startActivity("mode_player", intent);
                    }
                }
            }
        });

        // Shows preview first, and passes both checks because lastTime is 0 and currentTag is
        // null.
        mode_preview.performClick();
    }

    /**
     * The current child's view is removed before the new child's window is added, so the container
     * holds exactly one child screen.
     */
    private void startActivity(String tag, Intent intent) {
        currentTag = tag;
        container.removeAllViews();
        container.addView(getLocalActivityManager().startActivity(tag, intent).getDecorView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // With isChange set, the result is recorded and Back falls through to the default
            // handling; otherwise in landscape Back is consumed and only rotates to portrait.
            if (isChange) {
                Intent intent = new Intent();
                setResult(22, intent);
            }
            else if(orientation== Configuration.ORIENTATION_LANDSCAPE)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
        }
        Log.i("LDF"," DetailActivity.inkeyDown = ");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored for onKeyDown. The navigation bar is hidden in landscape to leave room for the
        // video, and the child screens are told the new orientation through the matching
        // SearchBean code.
        orientation =newConfig.orientation;
        if(orientation==Configuration.ORIENTATION_LANDSCAPE)
        {
            player_navigationbar.setVisibility(View.GONE);
            EventBus.getDefault().post(new SearchBean(3));
        }else
        {
            player_navigationbar.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new SearchBean(4));
        }
        Log.i("LDF", " ==========cfg.orientation======= "+orientation);
    }

}
