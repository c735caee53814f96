/*
 * Builds all of its children in code: a centred row of three wheels split by colon labels, then a
 * row of two buttons. The wheels read the clock once, when the view is built, so a view that is
 * kept and shown again still starts from that earlier time. The buttons do nothing until setDig
 * binds them to a dialog and a callback.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beltenor.aicam.utils.CommonDialog;
import com.dsw.calendar.views.CallBackDate;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time picker of the time dialog (AndroidUtils.DigTime): hour, minute and second wheels set to
 * the phone's time, with Cancel and OK. OK hands the choice to the callback as zero-padded
 * Strings ("08", "05", "00") and closes the dialog; Cancel only closes it.
 */
public class TimeView extends LinearLayout {
	private NumberPicker mHour;
	private NumberPicker mMinute;
	private NumberPicker mSecond;
	private Button mCancel;
	private Button mOk;

	/**
	 * One shared formatter serves both the wheel labels and the strings passed to the callback, so
	 * both show the same text, e.g. 7 becomes "07"; Locale.US keeps the digits ASCII whatever the
	 * phone's language.
	 */
	private static final NumberPicker.Formatter TWO_DIGITS = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		initView(context);
	}

	private void initView(Context context) {
		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(HORIZONTAL);
		wheels.setGravity(Gravity.CENTER);
		Calendar now = Calendar.getInstance();
		// The highest value is 23 because HOUR_OF_DAY counts 0 to 23; minutes and seconds go up to
		// 59.
		mHour = picker(context, 23, now.get(Calendar.HOUR_OF_DAY));
		mMinute = picker(context, 59, now.get(Calendar.MINUTE));
		mSecond = picker(context, 59, now.get(Calendar.SECOND));
		wheels.addView(mHour);
		wheels.addView(colon(context));
		wheels.addView(mMinute);
		wheels.addView(colon(context));
		wheels.addView(mSecond);
		addView(wheels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		mCancel = new Button(context);
		mCancel.setText(android.R.string.cancel);
		mOk = new Button(context);
		mOk.setText(android.R.string.ok);
		// A width of 0 with weight 1 for each button gives each button half of the row.
		buttons.addView(mCancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(mOk, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static NumberPicker picker(Context context, int max, int value) {
		NumberPicker p = new NumberPicker(context);
		p.setMinValue(0);
		p.setMaxValue(max);
		p.setFormatter(TWO_DIGITS);
		// The value is set after the range because NumberPicker clamps it to the current min and
		// max.
		p.setValue(value);
		// Blocking focus keeps the picker's inner text field from taking input, so values change
		// only by scrolling.
		p.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		return p;
	}

	private static TextView colon(Context context) {
		TextView tv = new TextView(context);
		tv.setText(":");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setPadding(8, 0, 8, 0);
		return tv;
	}

	/** Binds the buttons to the dialog that shows this view and to the caller's callback. */
	public void setDig(final CommonDialog dialog, final CallBackDate callBack) {
		mCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		mOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					// The callback runs before dismiss, while the wheels still hold the chosen
					// values.
					callBack.resultOk(TWO_DIGITS.format(mHour.getValue()), TWO_DIGITS.format(mMinute.getValue()),
							TWO_DIGITS.format(mSecond.getValue()));
				}
				dialog.dismiss();
			}
		});
	}
}
