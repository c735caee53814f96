package com.tutk.kalay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A message with one button, shown when a password form is refused. The button dismisses the
 * dialog and calls clickyes on the listener registered last, so the caller can act on it (ask for
 * the passwords again, or leave the screen).
 */
public class Custom_OkPW_Dialog extends Dialog {

	public interface DialogListener {
		void clickyes(int request);
	}

	private static DialogListener mDialogListener;

	public static void registDialogListener(DialogListener listener) {
		mDialogListener = listener;
	}

	public Custom_OkPW_Dialog(Context context, String message, String okText) {
		super(context, R.style.dialog);
		setContentView(R.layout.custom_ok_dialog);
		((TextView) findViewById(R.id.txtMessage)).setText(message);
		Button btnSingle = (Button) findViewById(R.id.btnSingle);
		btnSingle.setText(okText);
		btnSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mDialogListener != null) {
					mDialogListener.clickyes(0);
				}
			}
		});
	}
}
