package com.tutk.kalay;

/**
 * Motion detection sensitivity picker. In: extras dev_uid, dev_uuid and int sens, the current
 * level (-1 when not known yet). Out: RESULT_OK with int extra sens, the chosen index into
 * R.array.motion_detection_ignore (0 low .. 3 max). EventSettingsActivity sends the level to the
 * camera when it is left.
 */
public class SensitivityActivity extends SetDevTypeActivity {

	@Override
	protected int title() {
		return R.string.sensitivity_title;
	}

	@Override
	protected int choices() {
		return R.array.motion_detection_ignore;
	}

	@Override
	protected String extra() {
		return "sens";
	}
}
