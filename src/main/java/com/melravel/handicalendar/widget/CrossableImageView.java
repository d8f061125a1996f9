/*
 * Image view that can draw a black X over its image, corner to corner, once crossImage(true) is
 * set; invalidate makes the change show on the next draw.
 */
package com.melravel.handicalendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatImageView;

import com.melravel.handicalendar.R;

public class CrossableImageView extends AppCompatImageView {
	private boolean mCrossImage = false;
	private Paint mCrossPaint;
	

	public CrossableImageView(Context context) {
		super(context);
		initDrawingTools();
	}

	public void crossImage(boolean cross) {
		mCrossImage = cross;
		this.invalidate();
	}
	
	private void initDrawingTools() {
		mCrossPaint = new Paint();
		mCrossPaint.setColor(getResources().getColor(R.color.black));
		mCrossPaint.setAntiAlias(true);
		mCrossPaint.setStrokeCap(Paint.Cap.ROUND);
		float strokeWidth = getContext().getResources().getDimension(R.dimen.cross_stroke);
		mCrossPaint.setStrokeWidth(strokeWidth);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mCrossImage) {
			drawCross(canvas);
		}
	}


	private void drawCross(Canvas canvas) {
		// Each end is inset by the stroke width so the round caps stay inside the view: with
		// stroke 4 on a 100 by 100 view, the lines run from (4,4) to (96,96) and from (4,96) to
		// (96,4).
		float strokeWidth = mCrossPaint.getStrokeWidth();
		canvas.drawLine(strokeWidth, strokeWidth, getWidth()
				- strokeWidth, getHeight() - strokeWidth, mCrossPaint);
		
		canvas.drawLine(strokeWidth, getHeight() - strokeWidth, getWidth()
				- strokeWidth, strokeWidth, mCrossPaint);
	}
}
