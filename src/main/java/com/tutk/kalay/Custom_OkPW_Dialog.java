package com.tutk.kalay;

import android.content.Context;
import android.view.View;

/**
 * Custom_Ok_Dialog shown when a password form is refused. Its button dismisses the
 * dialog and calls clickyes on the listener registered last, so the caller can act on it (ask for
 * the passwords again, or leave the screen).
 */
public class Custom_OkPW_Dialog extends Custom_Ok_Dialog {

	public interface DialogListener {
		void clickyes(int request);
	}

	private static DialogListener mDialogListener;

	public static void registDialogListener(DialogListener listener) {
		mDialogListener = listener;
	}

	public Custom_OkPW_Dialog(Context context, String message, String okText) {
		super(context, message, okText);
		findViewById(R.id.btnSingle).setOnClickListener(new View.OnClickListener() {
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
