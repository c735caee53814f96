/*
 * Shows a splash screen with a countdown, then opens PortalActivity; when a password is saved, the
 * countdown waits for it to be checked. A Handler reposts the same Runnable every second while
 * count runs down, and the skip text cancels it and moves on at once. The static isFirstLaunch
 * gives the first start in a process a 1000 ms wait before the countdown, and later starts 500 ms.
 */
package com.beltenor.aicam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.utils.AndroidUtils;
import com.tutk.kalay.R;

public class SplashActivity extends SherlockActivity {
	private static boolean isFirstLaunch = true;
	private Handler mHandler = new Handler();
	private int count = 5;
	private TextView txt;
	private TextView skipTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已有任务被带到前台时直接结束
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.splash);
		txt = (TextView) findViewById(R.id.txt);
		skipTv = (TextView) findViewById(R.id.skipTv);
		skipTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.removeCallbacks(mRunnable);
				Intent mainIntent = new Intent(SplashActivity.this, PortalActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
				SplashActivity.this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
			}
		});
		// A non-empty stored "userPwd" means the countdown starts only after DigCheckPassword
		// reports success; cancelling ends the process.
		String pwd = (String) SharedPreferencesUtils.getParam(SplashActivity.this, "userPwd", "");
		final long delay = isFirstLaunch ? 1000 : 500;
		if (!TextUtils.isEmpty(pwd)) {
			// 进行验证
			AndroidUtils.DigCheckPassword(SplashActivity.this, new AndroidUtils.CallBackCDiglog() {

				@Override
				public void resultOk() {
					mHandler.postDelayed(mRunnable, delay);
				}

				@Override
				public void resultCancel() {
					System.exit(0);
				}

			});
		}else{
			mHandler.postDelayed(mRunnable, delay);
		}
		isFirstLaunch = false;
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Starting from count 5, the text shows 4, 3, 2, 1 and 0 at one-second steps, and the
			// sixth run opens PortalActivity.
			if (count > 0) {
				txt.setText(count - 1 + "");
				// Removing before posting keeps at most one pending copy of the runnable.
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 1000);
				count--;
			} else {
				Intent mainIntent = new Intent(SplashActivity.this, PortalActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
				SplashActivity.this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops a pending run from starting PortalActivity after the splash is gone.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

}
