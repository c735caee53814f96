/*
 * Draws a progress bar with a centered text label over it: each setProgress call rebuilds the
 * label, and onDraw paints it over the bar. A raw progress of exactly 100 shows an installing
 * message instead of a percentage.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar{
    private Paint mPaint;
    private String text_progress;
    private Context mContext;
    public MyProgressBar(Context context) {
        super(context);
        initPaint(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    /**
     * The label is rebuilt only here, so onDraw shows the text from the last call.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setTextProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        mPaint.getTextBounds(text_progress, 0, text_progress.length(), rect);
        // Text bounds are measured from the baseline, so centerY is negative, and subtracting it
        // puts the baseline below the middle so the glyphs sit vertically centered.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(text_progress, x, y, mPaint);
    }

    private void initPaint(Context context){
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(14);
    }

    private void setTextProgress(int progress){
        if(progress == 100){
            Log.d("temp", "==============>" + mContext);
            text_progress = "Installing ...";
        }else {
            // The percentage is scaled by the bar's maximum: for example, progress 50 with max 200
            // gives 0.25, times 100, so the label reads 25%. The check above compares raw
            // progress, not the percentage, with 100.
            int percent = (int)(((progress*1.0f)/getMax())*100);
            text_progress = String.valueOf(percent) + "%";
        }
    }
}
