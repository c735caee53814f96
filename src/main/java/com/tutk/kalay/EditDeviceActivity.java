package com.tutk.kalay;

import android.content.Intent;
import android.os.Bundle;

import com.beltenor.aicam.activity.setting.EditIpcActivity;

/**
 * The device edit screen of the live panels: EditIpcActivity, started with the live panels'
 * extras dev_uuid, dev_uid and camera_channel. Returns as EditIpcActivity does (6, with
 * dev_uuid, dev_uid and dev_nikname).
 */
public class EditDeviceActivity extends EditIpcActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra("uuid", intent.getStringExtra("dev_uuid"));
		intent.putExtra("uid", intent.getStringExtra("dev_uid"));
		intent.putExtra("channel", intent.getIntExtra("camera_channel", 0));
		super.onCreate(savedInstanceState);
	}
}
