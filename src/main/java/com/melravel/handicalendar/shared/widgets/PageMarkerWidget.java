/*
 * A row of page indicator markers whose active images fade in and out to show the current pager
 * page. update rebuilds one inflated marker per page and shows only the marker at mCurrentIndex.
 * The pager callbacks then change marker alpha in place. suspendUpdate and resumeUpdate let
 * several setters run with one rebuild.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HLog;

public class PageMarkerWidget extends LinearLayout {
	private final static int OPAQUE = 255;
    private ImageView[] mPageMarkers;
    private LinearLayout mPageMarkerHolder;
    private int mNumberOfPages;
    private int mCurrentIndex;
    /**
     * Integer.MIN_VALUE means no custom drawable, so the marker layout keeps its own.
     */
    private int mActiveResourceId = Integer.MIN_VALUE;
    private int mInactiveResourceId = Integer.MIN_VALUE;
    private boolean mSuspenUpdate;

    public PageMarkerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public PageMarkerWidget(Context context) {
        super(context);
        inflate();
    }

    public void suspendUpdate() {
        mSuspenUpdate = true;
    }

    public void resumeUpdate(boolean update) {
        mSuspenUpdate = false;
        if (update) {
            update();
        }
    }

    public void setNumberOfPages(int numberOfPages) {
        mNumberOfPages = numberOfPages;
        update();
    }

    public void setActiveResource(int resourceId) {
        mActiveResourceId = resourceId;
        update();
    }

    public void setInactiveResource(int resourceId) {
        mInactiveResourceId = resourceId;
        update();
    }

    public int getNumberOfPages() {
        return mNumberOfPages;
    }

    private void inflate() {
        View view = View.inflate(getContext(), R.layout.page_marker_widget, this);
        mPageMarkerHolder = (LinearLayout) view.findViewById(R.id.page_marker_holder);
    }

    public void update() {
        if (!mSuspenUpdate) {
            // Every marker view is discarded and inflated again. Nothing happens while updates are
            // suspended.
            mPageMarkers = new ImageView[mNumberOfPages];
            HLog.l("PageMarkerWidget: numberOfPages=" + mNumberOfPages);
            mPageMarkerHolder.removeAllViews();
            View v;
            for (int i = 0; i < mNumberOfPages; i++) {
                v = View.inflate(getContext(), R.layout.page_marker, null);
                if (mInactiveResourceId > Integer.MIN_VALUE) {
                    v.setBackgroundDrawable(getContext().getResources().getDrawable(mInactiveResourceId));
                }
                if (mActiveResourceId > Integer.MIN_VALUE) {
                    ((ImageView) v.findViewById(R.id.active2))
                            .setImageDrawable(getContext().getResources().getDrawable(mActiveResourceId));
                }
                mPageMarkers[i] = ((ImageView) v.findViewById(R.id.active2));
                // Alpha 255 shows the active image and 0 hides it, leaving only the inactive
                // background.
                mPageMarkers[i].setAlpha(i == mCurrentIndex ? OPAQUE : 0);
                mPageMarkerHolder.addView(v);
            }
        }
    }

    public void setPagerScrollingIndex(int index, float positionOffset, int positionOffsetPixels) {
        if (mPageMarkers != null) {
            // Cross-fades between the current marker and the next one. Example: index 2 with
            // offset 0.25 gives marker 2 alpha (int)(255 * 0.75) = 191 and marker 3 alpha
            // (int)63.75 = 63. The next marker is skipped on the last page, but index itself must
            // be in range.
            if (mPageMarkers.length > index + 1) {
                mPageMarkers[index + 1].setAlpha((int) (OPAQUE * positionOffset));
            }
            mPageMarkers[index].setAlpha((int) (OPAQUE * (1.0f - positionOffset)));
        }
    }

    public void setPagerIndex(int index) {
        if (mPageMarkers != null) {
            // The index is stored only after markers exist, and it must be below the number of
            // pages.
            mCurrentIndex = index;
            if (mPageMarkers.length > 0) {
                for (ImageView pageMarker : mPageMarkers) {
                    pageMarker.setAlpha(0);
                }
                mPageMarkers[index].setAlpha(OPAQUE);
            }
        }
    }

}
