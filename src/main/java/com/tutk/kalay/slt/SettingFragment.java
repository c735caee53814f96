/*
 * Inflates a fixed layout as the fragment's view, with no logic or state; attachToRoot is false
 * because the fragment framework adds the returned view to container itself.
 */
package com.tutk.kalay.slt;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tutk.kalay.R;

/**
 * The settings page of PortalActivity, shown on btn2.
 */
public class SettingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slt_setting_fragment, container, false);
	}
}
