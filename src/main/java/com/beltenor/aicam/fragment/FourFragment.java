package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltenor.aicam.bean.SendBean;
import com.beltenor.aicam.bean.SendBean2;
import com.tutk.kalay.R;

import de.greenrobot.event.EventBus;

/**
 * 对讲: the talk tab. A tap on the talk button posts PREVIEW_TALK_MODE / MSG__TALK_MSG with the
 * button; the single-screen live view starts or stops talking and marks the button selected while
 * talking. Leaving the tab posts MSG__TALK_CLOSE_MSG so talking stops. A failed talk channel
 * (SendBean2(1)) clears the button.
 */
public class FourFragment extends Fragment {
    private View v;
    private View preview_talk_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.preview_talk_mode_page, container, false);
        preview_talk_button = v.findViewById(R.id.preview_talk_button);
        preview_talk_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_TALK_MODE, SendBean.MSG__TALK_MSG, btn));
            }
        });
        return v;
    }

    /**
     * The talk channel could not be opened: the button goes back to "not talking".
     */
    public void onEventMainThread(SendBean2 event) {
        if (event != null && event.msg == 1) {
            resetState();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Talking stops when the tab is left.
        if (!isVisibleToUser && preview_talk_button != null && preview_talk_button.isSelected()) {
            EventBus.getDefault().post(new SendBean(SendBean.PREVIEW_TALK_MODE, SendBean.MSG__TALK_CLOSE_MSG, preview_talk_button));
        }
    }

    /**
     * Shows the button as "not talking". May be called before the view exists.
     */
    public void resetState() {
        if (preview_talk_button != null) {
            preview_talk_button.setSelected(false);
            preview_talk_button.setEnabled(true);
        }
    }
}
