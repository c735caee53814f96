/*
 * Hands every touch the activity receives to the image view's autoMouse.
 */
package com.beltenor.aicam;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.beltenor.aicam.view.MoveImageView;
import com.tutk.kalay.R;

public class testAct extends Activity {
	private MoveImageView moveImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		moveImageView = (MoveImageView) findViewById(R.id.ImageView01);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveImageView.autoMouse(event);
		// Returning false reports the event as not consumed.
		return false;
	}
}
