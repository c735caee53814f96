/*
 * An Activity, despite its name, that shows the sysconfig_fragment layout and turns the back key
 * into an exit prompt. Confirming calls ReportCrashUtils' uploadFile, finishes the activity and
 * ends the whole process.
 */
package com.beltenor.aicam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.beltenor.aicam.utils.AndroidUtils;
import com.beltenor.aicam.utils.ReportCrashUtils;
import com.tutk.kalay.R;

public class SystemConfigFragment extends Activity {

	private Context mContext;

	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, SystemConfigFragment.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sysconfig_fragment);
		mContext = this;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			AndroidUtils.DigCancelApp(SystemConfigFragment.this, getText(R.string.tips).toString(), getText(R.string.exit).toString(), new AndroidUtils.CallBackCDiglog() {

				@Override
				public void resultOk() {
					ReportCrashUtils.getInstance().uploadFile();
					SystemConfigFragment.this.finish();
					System.exit(0);
				}

				@Override
				public void resultCancel() {
				}

			});
			// Back is always consumed here, so the activity closes only through the dialog's
			// confirm path.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
