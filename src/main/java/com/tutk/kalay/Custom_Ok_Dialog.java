package com.tutk.kalay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A message with one button. The button dismisses the dialog; callers may replace its listener
 * through findViewById(R.id.btnSingle).
 */
public class Custom_Ok_Dialog extends Dialog {

	public Custom_Ok_Dialog(Context context, String message, String okText) {
		super(context, R.style.dialog);
		setContentView(R.layout.custom_ok_dialog);
		((TextView) findViewById(R.id.txtMessage)).setText(message);
		Button btnSingle = (Button) findViewById(R.id.btnSingle);
		btnSingle.setText(okText);
		btnSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
