package com.beltenor.aicam.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tutk.kalay.R;

/**
 * 云台控制: the PTZ tab. Its page holds the direction pad (PTZDirectionControlView) and the zoom
 * pad (PTZClickView), which post EventPTZ for the single-screen live view to send to the camera.
 */
public class TwoFragment extends Fragment {
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.preview_ptz_mode_page, container, false);
        return v;
    }
}
