/*
 * Base fragment that stores the attaching Context in mActivity (null until onAttach) and offers a
 * sendMsg hook that does nothing unless a subclass overrides it.
 */
package com.beltenor.aicam.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public class ScreenFragmentComm extends Fragment{

    public Context mActivity;

    public void sendMsg(View v) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }
}
