package com.beltenor.aicam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Round control pad (PTZ): a ring cut into equal sectors around a core circle. With n sectors,
 * sector i is centred (i + 1) * 360 / n degrees clockwise from 3 o'clock, so with 4 sectors they
 * are down, left, up, right, and with 8 they run right-down, down, ... right. A sector's icon is
 * drawn in its middle, turned to the sector's direction when needRotate is set.
 * <p>
 * A press reports OnClickDown.clickDown(pos) and the release clickUp(pos), pos being the sector
 * index or -1 for the core; a press and release on the core also calls the core's click listener.
 */
public class RoundMenuView extends View {

	/** One sector of the ring. */
	public static class RoundMenu {
		/** Fill while pressed. */
		public int selectSolidColor = Color.LTGRAY;
		/** Border colour. */
		public int strokeColor = Color.GRAY;
		public Bitmap icon;
		/** Turn the icon (drawn pointing right) to the sector's direction. */
		public boolean needRotate = true;
	}

	public interface OnClickDown {
		void clickDown(int pos);

		void clickUp(int pos);
	}

	/** Pressed index meaning "nothing pressed". */
	private static final int NONE = -2;
	private static final int CORE = -1;
	private static final int SOLID_COLOR = Color.WHITE;

	private final List<RoundMenu> menus = new ArrayList<RoundMenu>();
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF oval = new RectF();
	private final Matrix matrix = new Matrix();

	private int coreSolidColor = SOLID_COLOR;
	private int coreSelectSolidColor = Color.LTGRAY;
	private int coreStrokeColor = Color.GRAY;
	private float strokeWidth;
	private double coreRadiusRatio = 0.4;
	private Bitmap coreIcon;
	private OnClickListener coreClickListener;
	private OnClickDown onClickDown;

	private int pressed = NONE;

	public RoundMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokeWidth = getResources().getDisplayMetrics().density;
		strokePaint.setStrokeWidth(strokeWidth);
		setClickable(true);
	}

	public void addRoundMenu(RoundMenu menu) {
		if (menu != null) {
			menus.add(menu);
			invalidate();
		}
	}

	/**
	 * The core circle: its colours, the border width (dp), its radius as a part of the whole
	 * radius, its icon, and the listener of a click on it.
	 */
	public void setCoreMenu(int solidColor, int selectSolidColor, int strokeColor, int strokeSize,
			double coreRadiusRatio, Bitmap icon, OnClickListener listener) {
		this.coreSolidColor = solidColor;
		this.coreSelectSolidColor = selectSolidColor;
		this.coreStrokeColor = strokeColor;
		this.strokeWidth = strokeSize * getResources().getDisplayMetrics().density;
		strokePaint.setStrokeWidth(strokeWidth);
		this.coreRadiusRatio = coreRadiusRatio;
		this.coreIcon = icon;
		this.coreClickListener = listener;
		invalidate();
	}

	public void setOnClickDown(OnClickDown onClickDown) {
		this.onClickDown = onClickDown;
	}

	private float radius() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - strokeWidth;
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	/** The centre angle of sector i, degrees clockwise from 3 o'clock. */
	private float sectorAngle(int i) {
		return (i + 1) * 360f / menus.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = radius();
		if (r <= 0) {
			return;
		}
		float cx = centerX();
		float cy = centerY();
		float coreR = (float) (r * coreRadiusRatio);
		int n = menus.size();
		if (n > 0) {
			oval.set(cx - r, cy - r, cx + r, cy + r);
			float sweep = 360f / n;
			for (int i = 0; i < n; i++) {
				RoundMenu menu = menus.get(i);
				float start = sectorAngle(i) - sweep / 2f;
				fillPaint.setColor(pressed == i ? menu.selectSolidColor : SOLID_COLOR);
				canvas.drawArc(oval, start, sweep, true, fillPaint);
				strokePaint.setColor(menu.strokeColor);
				canvas.drawArc(oval, start, sweep, true, strokePaint);
				if (menu.icon != null) {
					double rad = Math.toRadians(sectorAngle(i));
					float mid = (r + coreR) / 2f;
					drawIcon(canvas, menu.icon, cx + (float) (mid * Math.cos(rad)), cy + (float) (mid * Math.sin(rad)),
							(r - coreR) * 0.5f, menu.needRotate ? sectorAngle(i) : 0);
				}
			}
		}
		fillPaint.setColor(pressed == CORE ? coreSelectSolidColor : coreSolidColor);
		canvas.drawCircle(cx, cy, coreR, fillPaint);
		strokePaint.setColor(coreStrokeColor);
		canvas.drawCircle(cx, cy, coreR, strokePaint);
		if (coreIcon != null) {
			drawIcon(canvas, coreIcon, cx, cy, coreR * 1.2f, 0);
		}
	}

	/** Draws bmp centred at (x, y), fitted into a square of side size, turned by degrees. */
	private void drawIcon(Canvas canvas, Bitmap bmp, float x, float y, float size, float degrees) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (w <= 0 || h <= 0 || size <= 0) {
			return;
		}
		float scale = Math.min(size / w, size / h);
		matrix.reset();
		matrix.postTranslate(-w / 2f, -h / 2f);
		matrix.postScale(scale, scale);
		matrix.postRotate(degrees);
		matrix.postTranslate(x, y);
		canvas.drawBitmap(bmp, matrix, bitmapPaint);
	}

	/** -1 for the core, the sector index, or NONE when (x, y) is outside the pad. */
	private int hit(float x, float y) {
		float r = radius();
		double dx = x - centerX();
		double dy = y - centerY();
		double d = Math.sqrt(dx * dx + dy * dy);
		if (r <= 0 || d > r + strokeWidth) {
			return NONE;
		}
		if (d <= r * coreRadiusRatio) {
			return CORE;
		}
		int n = menus.size();
		if (n == 0) {
			return NONE;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx));
		double sweep = 360.0 / n;
		double shifted = angle - sweep / 2.0;
		shifted = ((shifted % 360.0) + 360.0) % 360.0;
		return ((int) (shifted / sweep)) % n;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressed = hit(event.getX(), event.getY());
			if (pressed == NONE) {
				return false;
			}
			invalidate();
			if (onClickDown != null) {
				onClickDown.clickDown(pressed);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pressed == NONE) {
				return false;
			}
			int pos = pressed;
			pressed = NONE;
			invalidate();
			if (onClickDown != null) {
				onClickDown.clickUp(pos);
			}
			if (pos == CORE && event.getActionMasked() == MotionEvent.ACTION_UP
					&& hit(event.getX(), event.getY()) == CORE && coreClickListener != null) {
				coreClickListener.onClick(this);
			}
			return true;
		default:
			return pressed != NONE;
		}
	}
}
