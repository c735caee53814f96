package com.beltenor.aicam.fragment;

import com.tutk.kalay.R;

/**
 * 9-screen grid: viewstub_item3 holds 9 ScreenItemFragment tiles tagged c0 to c8; tile N shows camera N.
 */
public class ScreenV3Fragment extends ScreenV2Fragment {

    @Override
    protected int layout() {
        return R.layout.viewstub_item3;
    }
}
