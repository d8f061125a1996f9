/*
 * mMatrix maps the drawable into the view, starting as a centred fit, and every gesture posts onto
 * it: the scale detector zooms about the pinch focus, and single-finger moves past the touch slop
 * translate. After each change updateMatrix shifts the image so it is centred on any side smaller
 * than the view and leaves no gap on any side larger than it. mScale tracks zoom relative to the
 * fitted size and goes back to 1 whenever the image or the view size changes.
 * canScrollHorizontally reads the mapped image edges, which is how the drag and the parent's swipe
 * share the gesture.
 */
package com.melravel.handicalendar.shared.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Shows the whole image centred. Pinching zooms in up to the max zoom, and a zoomed image can be
 * dragged; while it can be dragged further sideways, a surrounding ViewPager does not take the
 * swipe. A tap without movement is a click.
 */
public class TouchImageView extends ImageView {
    /**
     * Maps drawable pixels to view pixels; zooms and drags are posted onto it, and resetZoom
     * replaces it with the fitted mapping.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Position of the finger that moves the image, as of the last applied move; each drag step is
     * measured from it.
     */
    private final PointF mLast = new PointF();
    private final ScaleGestureDetector mScaleDetector;
    private final int mTouchSlop;
    /**
     * Zoom relative to the fitted image, kept between 1 and mMaxZoom by onScale.
     */
    private float mScale = 1f;
    private float mMaxZoom = 3f;
    /**
     * Set once the finger passes the touch slop or a second finger goes down, so the following
     * ACTION_UP is not taken as a click.
     */
    private boolean mMoved;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps the zoom between 1 (whole image) and the max zoom.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), mMaxZoom / mScale));
                // E.g. at mScale 2 with max zoom 3, a detector factor of 2 is cut to 1.5, giving
                // 3, and a factor of 0.3 is raised to 0.5, giving 1.
                mScale *= factor;
                // Scaling about the focus keeps the point between the fingers still; updateMatrix
                // then centres the image or closes gaps.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    /**
     * Only read while pinching, so the current zoom is left as it is until the next pinch.
     */
    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    /**
     * Shows the whole image again, centred.
     */
    public void resetZoom() {
        mScale = 1f;
        Drawable drawable = getDrawable();
        // Without a drawable of known width, or before the view has a width, the old matrix stays;
        // onSizeChanged calls this again once the view has a size.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        // CENTER scales both sides by the same factor and centres, e.g. an 800x400 image in a
        // 400x400 view is scaled by 0.5 to 400x200 and moved down 100.
        mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(mMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts at the fitted size, not at the previous zoom.
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fitted mapping depends on the view size, so each resize recomputes it and drops any
        // zoom.
        resetZoom();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // At the fitted size the image needs no horizontal scrolling.
        if (getDrawable() == null || mScale <= 1f) {
            return false;
        }
        RectF rect = getImageRect();
        // A negative direction asks about content to the left, which exists while the image's left
        // edge is left of 0; a positive one checks whether the right edge is past the view width.
        return direction < 0 ? rect.left < 0 : rect.right > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, touches get the plain ImageView handling.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first, so isInProgress below is up to date for this move.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                mMoved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger means a pinch, which does not end in a click.
                mMoved = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Goes on from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // If the finger at index 0 lifts, the one at index 1 takes over, else the one at
                // 0; without this the next move would jump from the lifted finger's position.
                mLast.set(event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLast.x;
                float dy = event.getY() - mLast.y;
                // Until the slop is passed, mLast stays at the down point, so small jitter neither
                // drags the image nor stops the click.
                if (mMoved || Math.hypot(dx, dy) > mTouchSlop) {
                    mMoved = true;
                    // Moves during a pinch or with several fingers only update mLast, so dragging
                    // goes on without a jump.
                    if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        mMatrix.postTranslate(dx, dy);
                        updateMatrix();
                    }
                    mLast.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    performClick();
                }
                break;
        }
        // Taking every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * The drawable's bounds in view coordinates under the current matrix.
     */
    private RectF getImageRect() {
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(rect);
        return rect;
    }

    private void updateMatrix() {
        RectF rect = getImageRect();
        // Correcting after every change keeps the image from leaving a gap on a side where it is
        // larger than the view.
        mMatrix.postTranslate(fixOffset(rect.left, rect.right, getWidth()), fixOffset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * The shift that centres an image side smaller than the view, or else keeps its edges outside
     * the view.
     */
    private static float fixOffset(float start, float end, float size) {
        if (end - start <= size) {
            // E.g. a 200-wide side from 50 to 250 in a 400-wide view gives (400 - 50 - 250) / 2 =
            // 50, moving it to 100..300, centred.
            return (size - start - end) / 2;
        }
        if (start > 0) {
            // A gap at the left or top: shifting by -start puts that edge on 0.
            return -start;
        }
        if (end < size) {
            // A gap at the right or bottom: e.g. a side from -300 to 300 in a 400-wide view gives
            // 100, so that edge meets the view's end.
            return size - end;
        }
        return 0;
    }
}
