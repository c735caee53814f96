/*
 * Stand-in for com.dsw.calendar.views.CircleCalendarView of the calendar library, written from
 * the app's caller (AndroidUtils.DigCalendar: the view with id circleMonthView in the dialog
 * layout dig_calendar, handed the dialog and a CallBackDate through setDig).
 *
 * A month page: a header row ("<" previous month, the month's name and year, ">" next month,
 * "x" close), a row of weekday initials and the days in rows of seven, today ringed. Tapping a day
 * calls CallBackDate.resultOk(year, month 1..12, day) with Integers and then dismisses the dialog;
 * "x" dismisses it without a callback.
 */
package com.dsw.calendar.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CircleCalendarView extends View {

	private static final int COLUMNS = 7;
	private static final int WEEK_ROWS = 6;
	/** Header cells: column 0 previous month, 5 next month, 6 close. */
	private static final int COL_PREV = 0;
	private static final int COL_NEXT = 5;
	private static final int COL_CLOSE = 6;

	private final Paint bgPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint weekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint todayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final int firstDayOfWeek;

	private int year;
	private int month; // Calendar.MONTH, 0-based
	private Dialog dialog;
	private CallBackDate callBack;
	/** Day of month under the finger, 0 for none. */
	private int pressedDay;
	private int downCol = -1;
	private int downRow = -1;

	public CircleCalendarView(Context context) {
		this(context, null);
	}

	public CircleCalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		bgPaint.setColor(Color.WHITE);
		textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
		textPaint.setTextAlign(Paint.Align.CENTER);
		headPaint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
		headPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, dm));
		headPaint.setTextAlign(Paint.Align.CENTER);
		weekPaint.setColor(Color.rgb(0x88, 0x88, 0x88));
		weekPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, dm));
		weekPaint.setTextAlign(Paint.Align.CENTER);
		todayPaint.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
		todayPaint.setStyle(Paint.Style.STROKE);
		todayPaint.setStrokeWidth(2 * density);
		pressPaint.setColor(Color.rgb(0xBB, 0xD7, 0xFB));
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH);
		firstDayOfWeek = now.getFirstDayOfWeek();
		setClickable(true);
	}

	/**
	 * The dialog holding this view, dismissed once a day is picked or "x" is tapped, and the
	 * callback told the picked day.
	 */
	public void setDig(Dialog dialog, CallBackDate callBack) {
		this.dialog = dialog;
		this.callBack = callBack;
	}

	private float cellWidth() {
		return getWidth() / (float) COLUMNS;
	}

	private float cellHeight() {
		return Math.min(cellWidth(), 48 * density);
	}

	private float weekRowHeight() {
		return cellHeight() * 0.6f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width == 0) {
			width = (int) (COLUMNS * 48 * density);
		}
		float cell = Math.min(width / (float) COLUMNS, 48 * density);
		int wanted = (int) (cell * (1 + WEEK_ROWS) + cell * 0.6f + 8 * density);
		setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
	}

	/** Column (0..6) of the first day of the month shown. */
	private int firstColumn() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + COLUMNS) % COLUMNS;
	}

	private int daysInMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Day of month in this grid cell of the day rows, or 0 when the cell holds none. */
	private int dayAt(int col, int row) {
		int day = row * COLUMNS + col - firstColumn() + 1;
		return (day >= 1 && day <= daysInMonth()) ? day : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cw = cellWidth();
		float ch = cellHeight();
		float wh = weekRowHeight();
		canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);

		// Header
		float headBase = ch / 2 - (headPaint.descent() + headPaint.ascent()) / 2;
		canvas.drawText("<", cw * (COL_PREV + 0.5f), headBase, headPaint);
		canvas.drawText(">", cw * (COL_NEXT + 0.5f), headBase, headPaint);
		canvas.drawText("x", cw * (COL_CLOSE + 0.5f), headBase, headPaint);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		String title = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(c.getTime());
		canvas.drawText(title, cw * 3, headBase, headPaint);

		// Weekday initials
		String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		float weekBase = ch + wh / 2 - (weekPaint.descent() + weekPaint.ascent()) / 2;
		for (int col = 0; col < COLUMNS; col++) {
			int dow = (firstDayOfWeek - 1 + col) % COLUMNS + 1;
			String name = names[dow];
			canvas.drawText(name.isEmpty() ? "" : name.substring(0, 1), cw * (col + 0.5f), weekBase, weekPaint);
		}

		// Days
		Calendar now = Calendar.getInstance();
		int today = (now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month) ? now.get(Calendar.DAY_OF_MONTH) : 0;
		float radius = Math.min(cw, ch) / 2 - 3 * density;
		float top = ch + wh;
		for (int row = 0; row < WEEK_ROWS; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				int day = dayAt(col, row);
				if (day == 0) {
					continue;
				}
				float cx = cw * (col + 0.5f);
				float cy = top + ch * (row + 0.5f);
				if (day == pressedDay) {
					canvas.drawCircle(cx, cy, radius, pressPaint);
				}
				if (day == today) {
					canvas.drawCircle(cx, cy, radius, todayPaint);
				}
				canvas.drawText(String.valueOf(day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float cw = cellWidth();
		float ch = cellHeight();
		if (cw <= 0 || ch <= 0) {
			return super.onTouchEvent(event);
		}
		int col = Math.min(COLUMNS - 1, Math.max(0, (int) (event.getX() / cw)));
		float y = event.getY();
		int row; // -1 header, -2 weekday row, 0.. day rows
		if (y < ch) {
			row = -1;
		} else if (y < ch + weekRowHeight()) {
			row = -2;
		} else {
			row = (int) ((y - ch - weekRowHeight()) / ch);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downCol = col;
			downRow = row;
			pressedDay = row >= 0 ? dayAt(col, row) : 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (col != downCol || row != downRow) {
				pressedDay = 0;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			pressedDay = 0;
			invalidate();
			if (col == downCol && row == downRow) {
				performClick();
				onCellTapped(col, row);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			pressedDay = 0;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void onCellTapped(int col, int row) {
		if (row == -1) {
			if (col == COL_PREV) {
				showMonth(-1);
			} else if (col == COL_NEXT) {
				showMonth(1);
			} else if (col == COL_CLOSE && dialog != null) {
				dialog.dismiss();
			}
			return;
		}
		if (row < 0 || row >= WEEK_ROWS) {
			return;
		}
		int day = dayAt(col, row);
		if (day == 0) {
			return;
		}
		if (callBack != null) {
			callBack.resultOk(Integer.valueOf(year), Integer.valueOf(month + 1), Integer.valueOf(day));
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void showMonth(int delta) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		c.add(Calendar.MONTH, delta);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		invalidate();
	}
}
