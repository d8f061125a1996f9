/*
 * Lays out child views on a one-day timeline 48 half-hour rows tall, placing each child by the
 * RectF in its R.id.TAG_RECT tag: left and right are fractions of the width inside the padding,
 * and top and bottom are milliseconds into the day. setDefaultHourHeight sets the base row height,
 * and zoom rescales it and the children. onMeasure turns the half-hour height into mHeight and
 * mWidth, which onLayout uses to map each rectangle to pixels. onDraw rules a line at every hour
 * boundary.
 */
package com.melravel.handicalendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melravel.handicalendar.R;

public class ActivitiesByTimeView extends ViewGroup {
    /**
     * Half of the hour height given to setDefaultHourHeight; zoom(float) always scales from this
     * value, so zoom factors do not compound here.
     */
    private float mDefaultHalfHourHeight;
    private float mCurrentHalfHourHeight;
    /**
     * Running product of the height ratios applied by zoom(), reset to 1 by setDefaultHourHeight.
     */
    private float mScaleRatio = 1.0f;

    private float mWidth;
    private float mHeight;

    public ActivitiesByTimeView(Context context) {
        super(context);
    }

    public ActivitiesByTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivitiesByTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultHourHeight(float height) {
        mDefaultHalfHourHeight = height/2;
        mScaleRatio = 1.0f;
        mCurrentHalfHourHeight = mDefaultHalfHourHeight;
    }

    public void zoom(float scaleRatio) {
        mCurrentHalfHourHeight = mDefaultHalfHourHeight * scaleRatio;
        zoom();
    }

    public void zoom() {
        // Recomputes the day height at once, e.g. a half-hour height of 20 gives 20 × 48 = 960
        // pixels, and requests it through new layout params.
        mHeight = (int)(mCurrentHalfHourHeight * 24 * 2);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)mHeight));
        // getHeight still returns the height from the last layout pass, so the ratio is new over
        // old: 480 to 960 gives 2, and mScaleRatio doubles.
        int oldHeight = getHeight();
        float scaleRatio = mHeight / oldHeight;
        mScaleRatio *= scaleRatio;

        for(int i=0; i<getChildCount(); i++) {
            scaleContents(getChildAt(i), this, mHeight);
        }
    }

    private void scaleContents(View child, View v, float height) {
        // The target height over this view's current height; when that is exactly 1, the
        // accumulated mScaleRatio is passed instead.
        float heightRatio = height/v.getHeight();
        ZoomLayout.scaleViewAndChildren(child, heightRatio == 1.0f ? mScaleRatio : heightRatio, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int left = getPaddingLeft();
        // Pixels per millisecond of a day
        double timeToHeightRatio = mHeight / 86400000f;
        // A child without a rectangle tag is not positioned. With mHeight 960, a top of 43,200,000
        // ms (noon) maps to y 480, and a left of 0.5 with mWidth 400 maps to x 200 plus the left
        // padding; ceil rounds each edge up.
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            RectF rect = (RectF) child.getTag(R.id.TAG_RECT);
            if(rect != null) {
                int x1 = (int) Math.ceil(rect.left * mWidth);
                int y1 = (int) Math.ceil(rect.top * timeToHeightRatio);
                int x2 = (int) Math.ceil(rect.right * mWidth);
                int y2 = (int) Math.ceil(rect.bottom * timeToHeightRatio);

                child.layout(left + x1, y1, left + x2, y2);
            }
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureWidth(widthMeasureSpec);
        // The height spec is ignored: the view is always as tall as the full day at the current
        // zoom.
        final int heightSize = (int)(mCurrentHalfHourHeight * 24 * 2);

        mHeight = heightSize;

        mWidth = widthSize - (getPaddingLeft() + getPaddingRight());

        setMeasuredDimension(widthSize, heightSize);

        // Measure all children
        for (int i = 0; i < getChildCount(); i++) {
            double heightRatio = mHeight / 86400000f;
            final View child = getChildAt(i);

            RectF rect = (RectF) child.getTag(R.id.TAG_RECT);
            if(rect != null) {
                // Each tagged child may take at most its rectangle's span, scaled as in onLayout;
                // untagged children are not measured.
                int width = (int)Math.ceil((rect.right - rect.left) * mWidth);
                int height = (int)Math.ceil((rect.bottom - rect.top) * heightRatio);

                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        drawLines(canvas);
        super.onDraw(canvas);
    }

    private void drawLines(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(0xFF000000);
        p.setStyle(Paint.Style.STROKE);

        float height = mHeight;
        canvas.drawLine(0, 0, 0, getHeight(), p);
        // One row per hour, so the lines fall at each hour boundary from rowHeight down to
        // mHeight, the last on the bottom edge, after a vertical line at x 0.
        float rowHeight = height / 24;
        float width = getWidth();

        for (int i = 1; i <= 24; i++) {
            float y = rowHeight * i;
            canvas.drawLine(0, y, width, y, p);
        }
    }

    private static int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int widthSize = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
            // We were told how big to be
            return widthSize;
        } else {
            // Unspecified: fall back to a default width
            return 500;
        }
    }
}
