/*
 * A layout that wraps its content in an inner scroll view and overlays up and down arrows that
 * fade in and out. The arrows show whether more content lies above or below. Views added after
 * init are redirected into the scroll view. The arrows are recalculated on layout, on size change,
 * on every touch, and when the scroll view reports that scrolling has stopped after the finger
 * lifts.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melravel.handicalendar.R;

public class ScrollWithArrows extends RelativeLayout implements View.OnTouchListener,
        ScrollViewOnScrollStoppedExtension.OnScrollStoppedListener {

    private ScrollViewOnScrollStoppedExtension mScrollView;
    private ImageView mUpArrow;
    private ImageView mDownArrow;
    /**
     * The last child redirected into the scroll view; updateArrows measures it, so one must be
     * added before layout.
     */
    private View mLayoutArea;

    public ScrollWithArrows(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ScrollWithArrows(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public ScrollWithArrows(Context context) {
        super(context, null, 0);
        init(context);
    }

    private void init(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.scrollview_with_arrows, this, true);
        mScrollView = (ScrollViewOnScrollStoppedExtension) findViewById(R.id.scroller);
        mUpArrow = (ImageView) findViewById(R.id.arrow_up_image);
        mDownArrow = (ImageView) findViewById(R.id.arrow_down_image);
        mScrollView.setOnScrollStoppedListener(this);
        mScrollView.setOnTouchListener(this);
        // Keeps the arrows drawn above the scroll view they overlap.
        mUpArrow.bringToFront();
        mDownArrow.bringToFront();
    }

    @Override
    public void addView(View child, int width, int height) {
        // Allows adding children from the layout to the scrollview
        if (mUpArrow != null && mDownArrow != null && mScrollView != null) {
            mLayoutArea = child;
            mScrollView.addView(child);
        } else {
            super.addView(child, width, height);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Allows adding children from the layout to the scrollview
        if (mUpArrow != null && mDownArrow != null && mScrollView != null) {
            mLayoutArea = child;
            mScrollView.addView(child);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public void addView(View child, int index) {
        // Allows adding children from the layout to the scrollview
        if (mUpArrow != null && mDownArrow != null && mScrollView != null) {
            mLayoutArea = child;
            mScrollView.addView(child);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Allows adding children from the layout to the scrollview
        if (mUpArrow != null && mDownArrow != null && mScrollView != null) {
            mLayoutArea = child;
            mScrollView.addView(child);
        } else {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child) {
        // Allows adding children from the layout to the scrollview
        if (mUpArrow != null && mDownArrow != null && mScrollView != null) {
            mLayoutArea = child;
            mScrollView.addView(child);
        } else {
            super.addView(child);
        }
    }

    /**
     * The child's size and scroll range are known only after layout, so the arrows are checked
     * here.
     */
    @Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateArrows();
	}

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	updateArrows();
    }

    @Override
    public void scrollTo(int x, int y) {
        mScrollView.scrollTo(x, y);
    }
    
    public int getScrollTo() {
        return mScrollView.getScrollY();
    }
    
    public void setFillViewport(boolean fillViewport) {
        mScrollView.setFillViewport(fillViewport);
    }

    private void updateArrows() {
        // Check if any arrows should be shown/hidden
        int layoutSize = mLayoutArea.getHeight() - mLayoutArea.getPaddingBottom();
        int scrollViewSize = mScrollView.getHeight();
        int scrollY = mScrollView.getScrollY();

        // The up arrow appears once the scroll position passes the content's top padding.
        if (scrollY > mLayoutArea.getPaddingTop()) {
            // Checking the visibility first keeps repeated calls from restarting the fade.
            if (mUpArrow.getVisibility() == View.INVISIBLE) {
                mUpArrow.setVisibility(View.VISIBLE);
                final Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_in);
                mUpArrow.startAnimation(anim);
            }
        } else {
            if (mUpArrow.getVisibility() == View.VISIBLE) {
                mUpArrow.setVisibility(View.INVISIBLE);
                final Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_out);
                mUpArrow.startAnimation(anim);
            }
        }
        if (layoutSize <= scrollViewSize || scrollY >= layoutSize - scrollViewSize) {
            if (mDownArrow.getVisibility() == View.VISIBLE) {
                mDownArrow.setVisibility(View.INVISIBLE);
                final Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_out);
                mDownArrow.startAnimation(anim);
            }
        } else {
            if (mDownArrow.getVisibility() == View.INVISIBLE) {
                mDownArrow.setVisibility(View.VISIBLE);
                final Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_in);
                mDownArrow.startAnimation(anim);
            }
        }
    }

    @Override
    public void onScrollStopped() {
        updateArrows();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A fling keeps moving after the finger lifts, so polling starts here to catch when it
        // ends.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mScrollView.startScrollerTask();
        }
        updateArrows();
        // Returning false lets the scroll view still handle the touch.
        return false;
    }
}
