/*
 * A calendar month grid widget that lays out 56 child cells in 7 rows of 8, all supplied by a
 * MonthViewAdapter. Row 0 holds weekday labels, column 0 holds week numbers, and the remaining 6
 * by 7 cells hold days. The adapter must be set before the first measure, because the border sizes
 * are taken from its header views. Adapter data-set changes, navigation and taps all end in
 * updateData, which flags a cell rebuild on the next layout pass and reports the adapter's month
 * to the observer.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.data.MonthViewAdapter;
import com.melravel.handicalendar.shared.util.HandiPreferences;

public class MonthView extends ViewGroup implements View.OnClickListener {

    /**
     * Item id the adapter returns for a cell without a date; onClick ignores taps on such cells.
     */
    public final static long NO_DATE_FIELD = -1L;
    private static final int COLS = 8;
    private static final int ROWS = 7;
    private final static int WANTED_SIZE = 300;
    /**
     * Position of the first weekday label (row 0, column 1); it is measured to find the header
     * height.
     */
    private final static int WEEK_DAY_VIEW = 1;

    /**
     * Position of the first week-number cell (row 1, column 0); it is measured to find the left
     * border width.
     */
    private final static int WEEK_NBR_VIEW = COLS;

    public interface MonthViewObserver {
        public void onDateSelected(HandiDate hamc);

        public void onChangedMonth(HandiDate c);
    }

    private int mBorderHeight;
    private int mBorderWidth;
    private boolean mDataChanged;
    private MonthViewObserver mObserver;
    private MonthViewAdapter mAdapter;
    private View[] mViews;

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViews = new View[ROWS * COLS];
        mBorderWidth = 0;
        mBorderHeight = 0;
        mDataChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // A pass with unchanged bounds still rebuilds the cells after updateData sets
        // mDataChanged.
        if (changed || mDataChanged) {
            mDataChanged = false;
            // Updates the layout of the table.
            int width = getMeasuredWidth() - mBorderWidth;
            // The seven day columns share the width left after the week-number border, and the six
            // week rows share the height below the header.
            int cellwidth = width / (ROWS);
            int height = getMeasuredHeight() - mBorderHeight;
            int cellheight = height / (ROWS - 1);
            // Cells are never taller than they are wide.
            cellheight = Math.min(cellheight, cellwidth);
            // Pixels lost to integer division go to the left border, so the day columns stay flush
            // right. Example: width 303 and border 20 give cellwidth 283/7 = 40 and rest 303 - (20
            // + 280) = 3.
            int rest = (getMeasuredWidth() - (mBorderWidth + (cellwidth) * (ROWS)));

            for (int i = 0; i < mViews.length; i++) {
                View oldView = mViews[i];
                // The adapter may recycle the old view. A new view replaces the old one as a
                // child, and its tag stores the grid position that onClick reads back.
                mViews[i] = mAdapter.getView(i, oldView, this);

                if (mViews[i] != oldView) {
                    addView(mViews[i]);
                    mViews[i].setOnClickListener(this);
                    mViews[i].setTag(i);

                    if (oldView != null) {
                        removeView(oldView);
                        oldView.setOnClickListener(null);
                    }
                }

                // Example: position 17 gives col 1 and row 2, the first day cell of the second
                // week.
                int col = i % COLS;
                int row = i / COLS;
                if (row == 0 && col == 0) {
                    // Top left slot.
                    measureView(mViews[i], mBorderWidth, mBorderHeight);
                    mViews[i].layout(0, 0, mBorderWidth + rest, mBorderHeight);
                } else if (row == 0) {
                    // First row
                    measureView(mViews[i], cellwidth, mBorderHeight);
                    mViews[i].layout((col - 1) * cellwidth + mBorderWidth + rest, 0, col * cellwidth + mBorderWidth + rest, mBorderHeight - 1);
                } else if (col == 0) {
                    // First col
                    measureView(mViews[i], mBorderWidth, cellheight);
                    mViews[i].layout(0, (row - 1) * cellheight + mBorderHeight, mBorderWidth + rest - 1, row * cellheight + mBorderHeight);
                } else {
                    measureView(mViews[i], cellwidth, cellheight);
                    mViews[i].layout((col - 1) * cellwidth + mBorderWidth + rest, (row - 1) * cellheight + mBorderHeight, col * cellwidth + mBorderWidth + rest,
                            row * cellheight + mBorderHeight);
                }
            }
        }
    }

    /*
     * @see android.view.View#onWindowVisibilityChanged(int)
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        boolean showHolidays = HandiPreferences.getBoolean(getContext(), R.string.setting_showholidays, false);
        if (mAdapter != null) {
            mAdapter.setShowHolidays(showHolidays);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to the last measured width, or 300 before any measure, so the grid
        // tends toward a square.
        int wantedWidth = getMeasuredWidth() > 0 ? getMeasuredWidth() : WANTED_SIZE;
        int measuredWidth = measureSize(widthMeasureSpec, WANTED_SIZE);
        int measuredHeight = measureSize(heightMeasureSpec, wantedWidth);

        // A zero border dimension means it has not been measured yet, and measuring calls into the
        // adapter.
        if (mBorderWidth == 0 || mBorderHeight == 0) {
            measureBorder();
        }

        int width = measuredWidth - mBorderWidth;
        int cellwidth = width / ROWS;
        int height = measuredHeight - mBorderHeight;
        int cellheight = height / (ROWS - 1);
        cellheight = Math.min(cellheight, cellwidth);

        // The reported height shrinks to the border plus six rows of the capped cell height.
        // Example: border 20 and cellwidth 40 give 20 + 6 * 40 = 260, subject to the height spec.
        setMeasuredDimension(measuredWidth, measureSize(heightMeasureSpec, mBorderHeight + (ROWS - 1) * cellheight));
    }

    /**
     * Returns the size for a widget. The mode is determined by
     * the mode in size.
     * 
     * @param size
     *            The requested size in a MeasureSpec.
     * @param defaultSize
     *            The default size.
     * @return Measured size for a View.
     */
    static private int measureSize(int size, int defaultSize) {
        // EXACTLY returns the spec size, AT_MOST returns the smaller of default and spec (300
        // against 250 gives 250), and any other mode returns the default.
        int result;
        int specSize = MeasureSpec.getSize(size);
        int specMode = MeasureSpec.getMode(size);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Parent says we can be as big as we want, up to specSize.
            result = Math.min(defaultSize, specSize);
        } else {
            // Parent says we can be as big as we want,
            // So make ourselves large enough to hold whatever we're
            // displaying
            result = defaultSize;
        }
        return result;
    }

    /**
     * Measures the first weekday label and the first week-number view under AT_MOST limits to size
     * the top and left borders. The views requested here are not added as children.
     */
    private void measureBorder() {
        // Measure border.
        int width_min = (getMeasuredWidth() / COLS);
        int height_min = (getMeasuredWidth() / (COLS - 1));

        // Week day label.
        View view = mAdapter.getView(WEEK_DAY_VIEW, null, this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int w_spec = MeasureSpec.makeMeasureSpec(width_min, MeasureSpec.AT_MOST);

        w_spec = getChildMeasureSpec(w_spec, 0, lp.width);
        int h_spec = MeasureSpec.makeMeasureSpec(height_min, MeasureSpec.AT_MOST);

        h_spec = getChildMeasureSpec(h_spec, 0, lp.height);
        view.measure(w_spec, h_spec);
        mBorderHeight = view.getMeasuredHeight();

        // Week number.
        view = mAdapter.getView(WEEK_NBR_VIEW, null, this);
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        w_spec = MeasureSpec.makeMeasureSpec(width_min, MeasureSpec.AT_MOST);

        w_spec = getChildMeasureSpec(w_spec, 0, lp.width);
        h_spec = MeasureSpec.makeMeasureSpec(height_min, MeasureSpec.AT_MOST);

        h_spec = getChildMeasureSpec(h_spec, 0, lp.height);
        view.measure(w_spec, h_spec);
        mBorderWidth = view.getMeasuredHeight();
    }

    /**
     * Children with no layout params are treated as filling their cell, which becomes an exact
     * spec. Wrap-content params become an AT_MOST spec of the cell size.
     */
    private static void measureView(View child, int width, int height) {
        // Respect child layout by measuring it.
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }

        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        childWidthSpec = getChildMeasureSpec(childWidthSpec, 0, lp.width);
        childHeightSpec = getChildMeasureSpec(childHeightSpec, 0, lp.height);
        child.measure(childWidthSpec, childHeightSpec);
    }

    public void goForwardOneMonth() {
        mAdapter.goForwardOneMonth();
    }

    /**
     * Moves back one month
     */
    public void goBackwardOneMonth() {
        mAdapter.goBackwardOneMonth();
    }

    /**
     * Sets the currently displayed month.
     * 
     * @param hamc The month to display.
     */
    public void setMonth(HandiDate hamc) {
        mAdapter.setMonth(hamc);
    }

    public int getYearMonth() {
        return mAdapter.getMonthCalendar().getYearMonth();
    }

    /**
     * Sets currently selected day in the month.
     * 
     * @param hamc The current date.
     */
    public void setSelectedDay(HandiDate hamc) {
        // The month is set on the adapter before the day is marked as selected.
        setMonth(hamc);
        mAdapter.setSelected(hamc);
    }

    /**
     * Sets an Obsever for when a new date is selected.
     * 
     * @param obs The observer.
     */
    public void setMonthViewObserver(MonthViewObserver obs) {
        mObserver = obs;
    }

    public void setMonthAdapter(MonthViewAdapter adapter) {
        // Detaching from the previous adapter stops its changes from triggering relayouts here.
        // The new adapter must not be null.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
    }

    /**
     * The adapter ( Model ) backing the widget.
     * 
     * @return The adapter.
     */
    public MonthViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Forced a redraw of the layout.
     */
    public void forceRedraw() {
        updateData();
    }

    /**
     * Adapter changes, including month moves requested through this view, are routed to
     * updateData.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateData();
        }
    };

    /**
     * requestLayout runs onLayout again, and the flag makes it fetch and place every cell again.
     * The observer is told about the month on every data change, not only on a month switch.
     */
    private void updateData() {
        mDataChanged = true;
        requestLayout();
        invalidate();
        alertObservers();
    }

    private void alertObservers() {
        if (mObserver != null) {
            mObserver.onChangedMonth(mAdapter.getMonthCalendar());
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was set to the grid position in onLayout.
        int position = (Integer) v.getTag();
        long newDate = mAdapter.getItemId(position);
        if (newDate != NO_DATE_FIELD) {
            // The observer is notified and the grid refreshed only when the adapter accepts the
            // new selection.
            if (mAdapter.setSelected(position)) {
                if (mObserver != null) {
                    mObserver.onDateSelected(new HandiDate(newDate));
                }
                updateData();
            }
        }
    }

    public void setShowHolidays(boolean showHolidays) {
        if (mAdapter != null) {
            mAdapter.setShowHolidays(showHolidays);
        }
    }

}
