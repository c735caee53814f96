package com.beltenor.aicam.fragment;

/**
 * Fragment Back 传递接口
 */
public interface FragmentBackListener {
    /**
     * Called to hand a back action on to the implementing fragment.
     */
    public void onbackForward();
}
