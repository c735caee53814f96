/*
 * Presents three stream-quality buttons, keeps one selected and posts each choice on the default
 * EventBus as a SendBean with category PREVIEW_STREAM_MODE and msg MSG__STREAM_BTN1 to
 * MSG__STREAM_BTN3. The highlighted button is restored from the static quality_send_level, which
 * this fragment only reads and never writes; the same mapping runs when the view is created and
 * again when setUserVisibleHint reports the page visible. Creating the view also posts a
 * screen-mode SendBean for MSG__SCREEN_BTN1 with no view attached.
 */
package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.beltenor.aicam.bean.SendBean;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

/**
 * 带宽配置
 */

public class ThreeFragment extends Fragment {
    /**
     * Root view returned from onCreateView; inside each onClick the listener's parameter of the
     * same name hides this field.
     */
    private View v;
    /**
     * Null until onCreateView runs, which is why setUserVisibleHint checks all three before using
     * them.
     */
    private ImageButton preview_fluent_stream_image, preview_balance_stream_image, preview_clear_stream_image;
    // 5: 流畅, 3: 均衡, 1: 清晰
    public static int quality_send_level = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.preview_stream_mode_page, container, false);
        preview_fluent_stream_image = (ImageButton) v.findViewById(R.id.preview_fluent_stream_image);
        preview_balance_stream_image = (ImageButton) v.findViewById(R.id.preview_balance_stream_image);
        preview_clear_stream_image = (ImageButton) v.findViewById(R.id.preview_clear_stream_image);
        // Posted on every view creation with a null view, so receivers see v as null for this
        // message.
        EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_SCREEN_MODE,SendBean.MSG__SCREEN_BTN1,null));
        preview_fluent_stream_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks have no debounce and do not update quality_send_level, so a later view
                // rebuild or visibility change re-selects from the static value, not from the last
                // click.
                preview_fluent_stream_image.setSelected(true);
                preview_balance_stream_image.setSelected(false);
                preview_clear_stream_image.setSelected(false);
                EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_STREAM_MODE,SendBean.MSG__STREAM_BTN1,preview_fluent_stream_image));
            }
        });
        preview_balance_stream_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                preview_fluent_stream_image.setSelected(false);
                preview_balance_stream_image.setSelected(true);
                preview_clear_stream_image.setSelected(false);
                EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_STREAM_MODE,SendBean.MSG__STREAM_BTN2,preview_balance_stream_image));
            }
        });
        preview_clear_stream_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                preview_fluent_stream_image.setSelected(false);
                preview_balance_stream_image.setSelected(false);
                preview_clear_stream_image.setSelected(true);
                EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_STREAM_MODE,SendBean.MSG__STREAM_BTN3,preview_clear_stream_image));
            }
        });

        // Restores the highlight from the shared level: for example, 3 selects only the balance
        // button; any other value than 5, 3 or 1 leaves the buttons as inflated.
        if (quality_send_level == 5) {
            preview_fluent_stream_image.setSelected(true);
            preview_balance_stream_image.setSelected(false);
            preview_clear_stream_image.setSelected(false);
        } else if (quality_send_level == 3) {
            preview_fluent_stream_image.setSelected(false);
            preview_balance_stream_image.setSelected(true);
            preview_clear_stream_image.setSelected(false);
        } else if (quality_send_level == 1) {
            preview_fluent_stream_image.setSelected(false);
            preview_balance_stream_image.setSelected(false);
            preview_clear_stream_image.setSelected(true);
        }

        return v;
    }

    /**
     * This and the remaining lifecycle overrides only call the superclass.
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
    public void onDestroy() {
        super.onDestroy();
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("LDF", "  isVisibleToUser = " + isVisibleToUser + "  quality_send_level = " + quality_send_level);
        if (isVisibleToUser && preview_fluent_stream_image != null && preview_balance_stream_image != null && preview_clear_stream_image != null) {
            if (quality_send_level == 5) {
                preview_fluent_stream_image.setSelected(true);
                preview_balance_stream_image.setSelected(false);
                preview_clear_stream_image.setSelected(false);
            } else if (quality_send_level == 3) {
                preview_fluent_stream_image.setSelected(false);
                preview_balance_stream_image.setSelected(true);
                preview_clear_stream_image.setSelected(false);
            } else if (quality_send_level == 1) {
                preview_fluent_stream_image.setSelected(false);
                preview_balance_stream_image.setSelected(false);
                preview_clear_stream_image.setSelected(true);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
