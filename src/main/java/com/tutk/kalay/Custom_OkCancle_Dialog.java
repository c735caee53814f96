package com.tutk.kalay;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A question with a yes and a no button. Each dismisses the dialog, then yes calls ok() and no
 * calls cancel() on the listener registered last.
 */
public class Custom_OkCancle_Dialog extends Dialog {

	public interface OkCancelDialogListener {
		void ok();

		void cancel();
	}

	private static OkCancelDialogListener mDialogListener;

	public static void SetDialogListener(OkCancelDialogListener listener) {
		mDialogListener = listener;
	}

	public Custom_OkCancle_Dialog(Context context, String message, String yesText, String noText) {
		super(context, R.style.dialog);
		setContentView(R.layout.custom_okcancel_dialog);
		((TextView) findViewById(R.id.txtMessage)).setText(message);
		Button btnOK = (Button) findViewById(R.id.btnOK);
		btnOK.setText(yesText);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mDialogListener != null) {
					mDialogListener.ok();
				}
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setText(noText);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mDialogListener != null) {
					mDialogListener.cancel();
				}
			}
		});
	}
}
