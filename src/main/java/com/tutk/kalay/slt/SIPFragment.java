package com.tutk.kalay.slt;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tutk.kalay.R;

/**
 * The SIP page of PortalActivity, shown first and on btn1.
 */
public class SIPFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slt_sip_fragment, container, false);
	}
}
