package com.beltenor.aicam.fragment;

import com.tutk.kalay.R;

/**
 * 16-screen grid: viewstub_item4 holds 16 ScreenItemFragment tiles tagged d0 to d15; tile N shows camera N.
 */
public class ScreenV4Fragment extends ScreenV2Fragment {

    @Override
    protected int layout() {
        return R.layout.viewstub_item4;
    }
}
