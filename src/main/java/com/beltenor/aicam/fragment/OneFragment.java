/*
 * Shows four screen-layout buttons, keeps one of them selected and broadcasts each choice on the
 * default EventBus as a SendBean with category PREVIEW_SCREEN_MODE and msg MSG__SCREEN_BTN1 to
 * MSG__SCREEN_BTN4. The fragment registers for events in onCreate and unregisters in onDestroy;
 * while registered, a Msg whose value is MSG__SCREEN_BTN1 replays a click on the first button. All
 * four click handlers share one lastTime field, so the 500 ms debounce covers taps across buttons,
 * not just repeats on one button.
 */
package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltenor.aicam.bean.Msg;
import com.beltenor.aicam.bean.SendBean;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

/**
 * 单屏,多屏,九屏
 */

public class OneFragment extends Fragment{
    /**
     * Assigned in onCreateView and null before it, so defaultSelect and the Msg handler depend on
     * the view having been created.
     */
    private View preview_screen_1, preview_screen_2, preview_screen_3, preview_screen_4;
    /**
     * Time in milliseconds of the last accepted click on any of the four buttons; starting at 0
     * lets the first click pass, since the current time is far beyond 500.
     */
    private long lastTime = 0;
    private View mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; both run once per fragment instance, so events
        // keep arriving while the view is destroyed and rebuilt in between.
        EventBus.getDefault().register(this);
    }

    //销毁fragment时取消注册事件
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted Msg; performClick goes through the
     * first button's listener, so the debounce, the selection change and the SendBean post all
     * happen as they would for a real tap.
     */
    public void onEventMainThread(Msg event){
        if(event!=null) {
            if(event.msg == SendBean.MSG__SCREEN_BTN1) {
                preview_screen_1.performClick();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater.inflate(R.layout.preview_screen_mode_page, container,false);
        preview_screen_1 = mInflater.findViewById(R.id.preview_toolbar_one_screen_button);
        preview_screen_2 = mInflater.findViewById(R.id.preview_toolbar_four_screen_button);
        preview_screen_3 = mInflater.findViewById(R.id.preview_toolbar_nine_screen_button);
        preview_screen_4 = mInflater.findViewById(R.id.preview_toolbar_sixteen_screen_button);
        // The first button starts selected so the highlight matches the default layout before any
        // click.
        preview_screen_1.setSelected(true);
        preview_screen_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long end = System.currentTimeMillis();
                // Example: an accepted click at 10000 ms sets lastTime to 10000; a click on any
                // button at 10300 is dropped because 300 is under 500 and does not move lastTime,
                // while one at 10500 passes.
                if (end - lastTime >= 500) {
                    lastTime = end;
                    preview_screen_1.setSelected(true);
                    preview_screen_2.setSelected(false);
                    preview_screen_3.setSelected(false);
                    preview_screen_4.setSelected(false);
                    // Selection is updated before posting, and the clicked view travels as the
                    // SendBean's v.
                    EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_SCREEN_MODE,SendBean.MSG__SCREEN_BTN1,preview_screen_1));
                }
            }
        });
        preview_screen_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long end = System.currentTimeMillis();
                // Same shared debounce as the first button, so switching to another button within
                // 500 ms of an accepted click is ignored too.
                if (end - lastTime >= 500) {
                    lastTime = end;
                    preview_screen_1.setSelected(false);
                    preview_screen_2.setSelected(true);
                    preview_screen_3.setSelected(false);
                    preview_screen_4.setSelected(false);
                    EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_SCREEN_MODE,SendBean.MSG__SCREEN_BTN2,preview_screen_2));
                }

            }
        });
        preview_screen_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                long end = System.currentTimeMillis();
                if (end - lastTime >= 500) {
                    lastTime = end;
                    preview_screen_1.setSelected(false);
                    preview_screen_2.setSelected(false);
                    preview_screen_3.setSelected(true);
                    preview_screen_4.setSelected(false);
                    EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_SCREEN_MODE,SendBean.MSG__SCREEN_BTN3,preview_screen_3));
                }
            }
        });
        preview_screen_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long end = System.currentTimeMillis();
                if (end - lastTime >= 500) {
                    lastTime = end;
                    preview_screen_1.setSelected(false);
                    preview_screen_2.setSelected(false);
                    preview_screen_3.setSelected(false);
                    preview_screen_4.setSelected(true);
                    EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_SCREEN_MODE,SendBean.MSG__SCREEN_BTN4,preview_screen_4));
                }
            }
        });
        return mInflater;
    }

    /**
     * 默认单屏幕
     */
    public void defaultSelect() {
        preview_screen_1.setSelected(true);
        preview_screen_2.setSelected(false);
        preview_screen_3.setSelected(false);
        preview_screen_4.setSelected(false);
    }

    /**
     * This and the lifecycle overrides below only call the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
