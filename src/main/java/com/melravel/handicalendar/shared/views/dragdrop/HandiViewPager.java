/*
 * Provides a ViewPager that stops intercepting touch events while drag mode is on, so a drag
 * inside a page is not taken over as a page swipe. DragViewPager switches the mode through
 * setDragMode.
 */
package com.melravel.handicalendar.shared.views.dragdrop;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager with attribute to determine action when dragging items between
 * pages
 */
public class HandiViewPager extends ViewPager {
	public boolean mDragMode;
	public HandiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Adds a 15 pixel gap between adjacent pages.
		setPageMargin(15);
		// The framework will not save or restore this pager's state.
		setSaveEnabled(false);
	}
	
	public void setDragMode(boolean dragMode) {
		mDragMode = dragMode;
	}
	
	/**
	 * Widens access to public so DragViewPager can call it directly.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom); 
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false lets the touch events reach the children and the parent.
		if(mDragMode) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
