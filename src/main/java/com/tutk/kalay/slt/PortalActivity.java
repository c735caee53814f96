/*
 * Shows one of two fragments in the layout's fragment_container and switches between them. The SIP
 * fragment is placed there when the activity is created, and listerN swaps fragments by the id of
 * the clicked view.
 */
package com.tutk.kalay.slt;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.tutk.kalay.R;

public class PortalActivity extends FragmentActivity {
	private Context mContext;
	private FragmentManager mFm;
	private FragmentTransaction transaction = null;
	private SIPFragment sipFragment = null;
	private SettingFragment settingFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slt_portal);
		mContext = this;
		mFm = getFragmentManager();
		sipFragment = new SIPFragment();
		settingFragment = new SettingFragment();

		// Both fragments are new instances just above, so this check passes on every creation and
		// the SIP fragment always replaces the container's content.
		if (!sipFragment.isAdded()) {
			android.app.FragmentTransaction transaction = mFm.beginTransaction();
			transaction.replace(R.id.fragment_container, sipFragment);
			transaction.commitAllowingStateLoss();
		}

	}

	/**
	 * Other view ids do nothing, and a fragment already added is not replaced again.
	 */
	public void listerN(View v) {
		if (v.getId() == R.id.btn1) {
			if (!sipFragment.isAdded()) {
				android.app.FragmentTransaction transaction = mFm.beginTransaction();
				transaction.replace(R.id.fragment_container, sipFragment);
				transaction.commitAllowingStateLoss();
			}
		} else if (v.getId() == R.id.btn2) {
			if (!settingFragment.isAdded()) {
				android.app.FragmentTransaction transaction = mFm.beginTransaction();
				transaction.replace(R.id.fragment_container, settingFragment);
				// The SIP swap is not on the back stack, but this one is, so Back pops the
				// settings fragment.
				transaction.addToBackStack( null );
				transaction.commit();
			}
		}
	}
}
