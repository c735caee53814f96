/*
 * Builds an eight-way pan-tilt pad by inflating the ptz_direction layout into itself, then filling
 * the RoundMenuView found there with eight items that share one icon, plus a center button. Menu
 * presses become EventPTZ messages on the default EventBus. A press posts a direction-control
 * event with a code picked by position, and any release posts a stop event. Nothing is built in
 * layout edit mode.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.beltenor.aicam.bean.EventPTZ;
import com.beltenor.aicam.bean.SendBean;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

public class PTZDirectionControlView extends LinearLayout {
	private View mInflater;
    private Context mContext;
    private RoundMenuView roundMenuView;


    private View btn_left, btn_up, btn_right, btn_center, btn_right_up,
    btn_down, btn_left_down, btn_right_down, btn_left_up;

    public PTZDirectionControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (!isInEditMode()) {
            initView();
        }
    }


    private void initView() {
        // Attaching to this view lets findViewById reach rmv, and the field must be set before
        // roundMenuView() adds items.
        mInflater = LayoutInflater.from(mContext).inflate(R.layout.ptz_direction, this, true);
        roundMenuView = findViewById(R.id.rmv);
        roundMenuView();
    }

    private void roundMenuView() {
        for (int i = 0; i < 8; i++) {
            RoundMenuView.RoundMenu menu = new RoundMenuView.RoundMenu();
            menu.selectSolidColor = Color.parseColor("#ececec");
            menu.strokeColor = Color.parseColor("#1D82FE");
            // All eight items use the same ic_right bitmap and, unlike the zoom pad, never set
            // needRotate.
            menu.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_right);
            roundMenuView.addRoundMenu(menu);
        }
        roundMenuView.setCoreMenu(Color.parseColor("#ffffff"), Color.parseColor("#ececec"),
                Color.parseColor("#1D82FE"), 1, 0.43, BitmapFactory.decodeResource(getResources(), R.drawable.ic_center), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        roundMenuView.setOnClickDown(new RoundMenuView.OnClickDown() {
            @Override
            public void clickDown(int pos) {
                // The value -100 means no command. Positions -1 through 7 each map to one code
                // (for example, pos 3 gives 3 and pos 5 gives 1), while any other position posts
                // nothing.
                int cotrol=-100;
                switch (pos){
                    case -1:
                        cotrol=9;
                        break;
                    case 0:
                        cotrol=8;
                        break;
                    case 1:
                        cotrol=2;
                        break;
                    case 2:
                        cotrol=5;
                        break;
                    case 3:
                        cotrol=3;
                        break;
                    case 4:
                        cotrol=4;
                        break;
                    case 5:
                        cotrol=1;
                        break;
                    case 6:
                        cotrol=7;
                        break;
                    case 7:
                        cotrol=6;
                        break;
                }
                if (cotrol!=-100){
                    EventBus.getDefault().post(new EventPTZ(EventPTZ.PTZ_DIRECTIONCONTROL, cotrol));
                }
            }

            @Override
            public void clickUp(int pos) {
                // A stop is posted on every release regardless of position, even when the press
                // was unmapped.
                EventBus.getDefault().post(new EventPTZ(EventPTZ.PTZ_STOP, -100));
            }
        });
    }



    /**
     * Posts a SendBean with key code 0 and the touched view, typed PTZ_DIRECTIONCONTROL on press
     * and PTZ_STOP on release. Returning false lets the touch continue to other handlers.
     */
    private OnTouchListener BtnTouch = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            int KeyCode = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("slt", "  \ufffd\ufffd\ufffd\ufffd");
                    EventBus.getDefault().post(new SendBean(SendBean.PTZ_DIRECTIONCONTROL, KeyCode, v));
                    break;

                case MotionEvent.ACTION_UP:
                    Log.d("slt", "   \ufffd\ufffd\ufffd\ufffd");
                    EventBus.getDefault().post(new SendBean(SendBean.PTZ_STOP, KeyCode, v));
                    break;
            }
            return false;
        }
    };
}
