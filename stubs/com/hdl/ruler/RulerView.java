/*
 * Stand-in for com.hdl.ruler.RulerView of the time-ruler library, written from the app's callers
 * (PlaybackNewActivity, layout id ruler_view): a horizontal time scale of one day with the
 * recordings (TimeSlot) drawn on it and a fixed bar in the middle marking the current time.
 *
 * Gestures and callbacks:
 * - One finger drags the scale under the bar: each step calls OnBarMoveListener.onDragBar then
 *   onBarMoving with the new bar time. The bar time stays inside the shown day (00:00:00 to
 *   23:59:59.999 of the day of the last setCurrentTimeMillis); a drag against either end calls
 *   onMoveExceedStartTime / onMoveExceedEndTime once per gesture (a step that leaves the bar time
 *   unchanged calls no move callback).
 * - Lifting the finger after a drag or a tap calls onBarMoveFinish(bar time), then actionUp().
 * - Two fingers pinch the scale around the bar (no move callbacks): the span shown runs from
 *   10 minutes to 24 hours; reaching either limit calls onMinScale / onMaxScale once.
 * - Whenever the span on show changes, OnSelectedTimeListener.onDragging(left, right) is called;
 *   onMinTime / onMaxTime when the left / right edge comes to the start / end of the day.
 * setCurrentTimeMillis and setVedioTimeSlot call no listener.
 */
package com.hdl.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.hdl.ruler.bean.OnBarMoveListener;
import com.hdl.ruler.bean.OnSelectedTimeListener;
import com.hdl.ruler.bean.TimeSlot;
import com.hdl.ruler.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RulerView extends View {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	/** Narrowest and widest span shown across the view, and the span shown at first. */
	private static final long MIN_SPAN = 10 * MINUTE;
	private static final long MAX_SPAN = DAY;
	private static final long DEFAULT_SPAN = 6 * HOUR;
	/** Steps between labelled ticks, the smallest one leaving enough room for a label is used. */
	private static final long[] TICK_STEPS = {MINUTE, 2 * MINUTE, 5 * MINUTE, 10 * MINUTE, 15 * MINUTE,
			30 * MINUTE, HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR};

	private final Paint bgPaint = new Paint();
	private final Paint slotPaint = new Paint();
	private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat tickFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
	private final SimpleDateFormat barFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	private final float density;

	private final List<TimeSlot> slots = new ArrayList<TimeSlot>();
	private long currentTimeMillis;
	private long dayStart;
	private long spanMillis = DEFAULT_SPAN;

	private OnBarMoveListener onBarMoveListener;
	private OnSelectedTimeListener onSelectedTimeListener;

	private final ScaleGestureDetector scaleDetector;
	private float lastX;
	private boolean scaledInGesture;
	private boolean exceedStartTold;
	private boolean exceedEndTold;
	private boolean atMinScale;
	private boolean atMaxScale;
	private boolean atMinTime;
	private boolean atMaxTime;

	public RulerView(Context context) {
		this(context, null);
	}

	public RulerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		bgPaint.setColor(Color.rgb(0xF2, 0xF2, 0xF2));
		slotPaint.setColor(Color.rgb(0x4D, 0xA6, 0xFF));
		tickPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
		tickPaint.setStrokeWidth(Math.max(1f, density));
		textPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, dm));
		textPaint.setTextAlign(Paint.Align.CENTER);
		barPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		barPaint.setStrokeWidth(2 * density);
		barTextPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
		barTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm));
		barTextPaint.setTextAlign(Paint.Align.CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scaledInGesture = true;
				scaleBy(detector.getScaleFactor());
				return true;
			}
		});
		setCurrentTimeMillis(System.currentTimeMillis());
	}

	public void setOnBarMoveListener(OnBarMoveListener listener) {
		this.onBarMoveListener = listener;
	}

	public void setOnSelectedTimeListener(OnSelectedTimeListener listener) {
		this.onSelectedTimeListener = listener;
	}

	/**
	 * Shows these recordings. The list is copied: later changes to the caller's list show only
	 * after the next call.
	 */
	public void setVedioTimeSlot(List<TimeSlot> timeSlots) {
		slots.clear();
		if (timeSlots != null) {
			slots.addAll(timeSlots);
		}
		invalidate();
	}

	/** Puts this time under the bar; the day shown becomes the local day holding it. */
	public void setCurrentTimeMillis(long millis) {
		currentTimeMillis = millis;
		dayStart = DateUtils.getTodayStart(millis);
		invalidate();
	}

	public long getCurrentTimeMillis() {
		return currentTimeMillis;
	}

	private long dayEnd() {
		return dayStart + DAY - 1;
	}

	private float millisPerPixel() {
		int w = getWidth();
		return (float) spanMillis / (w > 0 ? w : 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int wantedHeight = (int) (80 * density);
		int height = resolveSize(wantedHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastX = event.getX();
			scaledInGesture = false;
			exceedStartTold = false;
			exceedEndTold = false;
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Two fingers scale; the drag resumes from wherever the remaining finger is.
			lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				float x = event.getX();
				float dx = x - lastX;
				lastX = x;
				if (dx != 0) {
					dragBy(dx);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!scaledInGesture) {
				performClick();
				if (onBarMoveListener != null) {
					onBarMoveListener.onBarMoveFinish(currentTimeMillis);
					onBarMoveListener.actionUp();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** The finger moved dx pixels; the scale follows it, so the bar time moves the other way. */
	private void dragBy(float dx) {
		long wanted = currentTimeMillis - (long) (dx * millisPerPixel());
		long time = wanted;
		boolean exceededStart = false;
		boolean exceededEnd = false;
		if (time < dayStart) {
			time = dayStart;
			exceededStart = true;
		} else if (time > dayEnd()) {
			time = dayEnd();
			exceededEnd = true;
		}
		boolean moved = time != currentTimeMillis;
		currentTimeMillis = time;
		if (onBarMoveListener != null) {
			if (exceededStart && !exceedStartTold) {
				exceedStartTold = true;
				onBarMoveListener.onMoveExceedStartTime();
			}
			if (exceededEnd && !exceedEndTold) {
				exceedEndTold = true;
				onBarMoveListener.onMoveExceedEndTime();
			}
			if (moved) {
				onBarMoveListener.onDragBar(dx < 0, currentTimeMillis);
				onBarMoveListener.onBarMoving(currentTimeMillis);
			}
		}
		if (!moved) {
			return;
		}
		shownSpanChanged();
		invalidate();
	}

	/** A pinch by this factor: spreading the fingers (factor > 1) shows a shorter span. */
	private void scaleBy(float factor) {
		if (factor <= 0) {
			return;
		}
		long span = (long) (spanMillis / factor);
		if (span <= MIN_SPAN) {
			span = MIN_SPAN;
			if (!atMinScale && onBarMoveListener != null) {
				onBarMoveListener.onMinScale();
			}
			atMinScale = true;
		} else {
			atMinScale = false;
		}
		if (span >= MAX_SPAN) {
			span = MAX_SPAN;
			if (!atMaxScale && onBarMoveListener != null) {
				onBarMoveListener.onMaxScale();
			}
			atMaxScale = true;
		} else {
			atMaxScale = false;
		}
		spanMillis = span;
		shownSpanChanged();
		invalidate();
	}

	private void shownSpanChanged() {
		long left = currentTimeMillis - spanMillis / 2;
		long right = left + spanMillis;
		if (onSelectedTimeListener == null) {
			return;
		}
		onSelectedTimeListener.onDragging(left, right);
		boolean minTime = left <= dayStart;
		boolean maxTime = right >= dayEnd();
		if (minTime && !atMinTime) {
			onSelectedTimeListener.onMinTime();
		}
		if (maxTime && !atMaxTime) {
			onSelectedTimeListener.onMaxTime();
		}
		atMinTime = minTime;
		atMaxTime = maxTime;
	}

	private float xOf(long time, float centerX, float msPerPx) {
		return centerX + (time - currentTimeMillis) / msPerPx;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		float msPerPx = millisPerPixel();
		float centerX = w / 2f;
		float textH = textPaint.getTextSize();
		float barTextH = barTextPaint.getTextSize();
		float scaleTop = barTextH + 6 * density;
		float baseY = h - textH - 6 * density;

		canvas.drawRect(0, 0, w, h, bgPaint);

		// Recordings, each within its own day and within the day shown.
		long left = currentTimeMillis - (long) (centerX * msPerPx);
		long right = currentTimeMillis + (long) ((w - centerX) * msPerPx);
		for (TimeSlot slot : slots) {
			long start = Math.max(slot.startTime, slot.dayStartTimeMillis);
			long end = Math.min(slot.endTime, slot.dayStartTimeMillis + DAY);
			if (end < left || start > right || end < start) {
				continue;
			}
			float x1 = xOf(start, centerX, msPerPx);
			float x2 = Math.max(xOf(end, centerX, msPerPx), x1 + 1);
			canvas.drawRect(x1, scaleTop, x2, baseY, slotPaint);
		}

		// Scale: the base line over the day, labelled ticks and a short tick halfway between.
		float dayX1 = Math.max(0, xOf(dayStart, centerX, msPerPx));
		float dayX2 = Math.min(w, xOf(dayStart + DAY, centerX, msPerPx));
		canvas.drawLine(dayX1, baseY, dayX2, baseY, tickPaint);
		long step = TICK_STEPS[TICK_STEPS.length - 1];
		float labelRoom = textPaint.measureText("00:00") + 16 * density;
		for (long s : TICK_STEPS) {
			if (s / msPerPx >= labelRoom) {
				step = s;
				break;
			}
		}
		long half = step / 2;
		long first = dayStart + Math.max(0, (left - dayStart) / half) * half;
		float majorLen = 14 * density;
		float minorLen = 7 * density;
		for (long t = first; t <= dayStart + DAY && t <= right + half; t += half) {
			float x = xOf(t, centerX, msPerPx);
			boolean major = ((t - dayStart) % step) == 0;
			canvas.drawLine(x, baseY, x, baseY - (major ? majorLen : minorLen), tickPaint);
			if (major) {
				String label = (t == dayStart + DAY) ? "24:00" : tickFormat.format(new Date(t));
				canvas.drawText(label, x, h - 3 * density, textPaint);
			}
		}

		// The bar and the time under it.
		canvas.drawLine(centerX, scaleTop - 2 * density, centerX, baseY, barPaint);
		canvas.drawText(barFormat.format(new Date(currentTimeMillis)), centerX, barTextH, barTextPaint);
	}
}
