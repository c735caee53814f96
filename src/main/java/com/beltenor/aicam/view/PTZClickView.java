/*
 * Builds a four-button zoom pad by inflating the ptz_zoom layout into itself, then filling the
 * RoundMenuView found there with four icon items and a center button. Presses on that menu become
 * EventPTZ messages on the default EventBus. A press posts a direction-control event with a
 * command code chosen by position, and a release always posts a stop event. Setup runs only
 * outside layout edit mode, so the editor preview shows the bare layout.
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

public class PTZClickView extends LinearLayout{
	private View mInflater;
    private Context mContext;
    private RoundMenuView roundMenuView;


    private View zoom_left, zoom_right, zoom_center, zoom_down, zoom_up;

    public PTZClickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        if (!isInEditMode()) {
            initView();
        }
    }


    private void initView() {
        // Inflating with this view as the attached parent lets the lookup of rmv below search the
        // inflated children. roundMenuView() needs that field set before it runs.
        mInflater = LayoutInflater.from(mContext).inflate(R.layout.ptz_zoom, this, true);
        roundMenuView = findViewById(R.id.rmv);
        roundMenuView();
    }
    private void roundMenuView() {
        // Items are added in the order down, left, up, right, each with the same select and stroke
        // colors and needRotate off.
        for (int i = 0; i < 4; i++) {
            RoundMenuView.RoundMenu menu = new RoundMenuView.RoundMenu();
            menu.selectSolidColor = Color.parseColor("#ececec");
            menu.strokeColor = Color.parseColor("#1D82FE");
            switch (i){
                case 0:
                    menu.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom_down);
                    menu.needRotate = false;
                    break;
                case 1:
                    menu.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom_left);
                    menu.needRotate = false;
                    break;
                case 2:
                    menu.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom_up);
                    menu.needRotate = false;
                    break;
                case 3:
                    menu.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom_right);
                    menu.needRotate = false;
                    break;
            }

            roundMenuView.addRoundMenu(menu);
        }
        roundMenuView.setCoreMenu(Color.parseColor("#ffffff"), Color.parseColor("#ececec"),
                Color.parseColor("#1D82FE"), 1, 0.43, BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom_center), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        roundMenuView.setOnClickDown(new RoundMenuView.OnClickDown() {
            @Override
            public void clickDown(int pos) {
                // The value -100 marks an unmapped position. Positions -1 through 3 each get a
                // fixed code (for example, pos 2 posts 25), and any other position keeps -100 and
                // posts nothing.
                int cotrol=-100;
                switch (pos){
                    case -1:
                        cotrol=35;
                        break;
                    case 0:
                        cotrol=26;
                        break;
                    case 1:
                        cotrol=23;
                        break;
                    case 2:
                        cotrol=25;
                        break;
                    case 3:
                        cotrol=24;
                        break;
                }
                if (cotrol!=-100){
                    EventBus.getDefault().post(new EventPTZ(EventPTZ.PTZ_DIRECTIONCONTROL, cotrol));
                }
            }

            @Override
            public void clickUp(int pos) {
                // A stop is posted for every release whatever the position, including one whose
                // press posted nothing.
                EventBus.getDefault().post(new EventPTZ(EventPTZ.PTZ_STOP, -100));
            }
        });
    }

    /**
     * Posts a SendBean carrying key code 0 and the touched view, as PTZ_CLICK on press and
     * PTZ_STOP on release. Returning false leaves the touch unconsumed, so other handling still
     * runs.
     */
    private OnTouchListener BtnTouch = new OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {
            int KeyCode = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.d("slt", "  \ufffd\ufffd\ufffd\ufffd");
                    EventBus.getDefault().post(new SendBean(SendBean.PTZ_CLICK, KeyCode, v));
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
