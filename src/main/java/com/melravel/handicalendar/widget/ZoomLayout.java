/*
 * Shows one day's activities from an adapter: whole-day items in a row at the top, and timed items
 * in a scrollable time view beside a time indicator. Whenever the adapter reports a change, every
 * item view is rebuilt, given a click handler, sized, and placed by its whole-day tag. zoom
 * rescales the indicator, the time view and the whole-day row while keeping the scroll position at
 * the same time of day. getFirstVisiblePosition builds the reading order that
 * getNextPositionToRead walks, so it must be called first. setAdapter must come before any data
 * change or position query, since those read the adapter directly.
 */
package com.melravel.handicalendar.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.ActivitiesByTimeAdapter;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.shared.widgets.ScrollWithArrows;

import java.util.ArrayList;
import java.util.List;

public class ZoomLayout extends RelativeLayout {

	public final static int NO_ITEM = -1;
	private LinearLayout mActivitiesByTimeLayout;
	private OnSingleClickListener mSingleClickListener;
	/**
	 * Set to the index of the last clicked item and reset to NO_ITEM each time the data is
	 * rebuilt.
	 */
	private int mPreviouslySelected = NO_ITEM;
	private DataSetObserver mObserver;
	private ActivitiesByTimeAdapter mAdapter;
	private TimeIndicator mTimeIndicator;
	private ActivitiesByTimeView mActivitiesByTimeView;
	private LinearLayout mWholeDayLayout;
	private float mDefaultHourHeight;
	/**
	 * A value of 1 means unscaled; newly built views are rescaled only when the ratio differs from
	 * 1.
	 */
	private float mScaleRatio = 1;
	private ScrollWithArrows mScrollView;
	private HandiDate mHandiDate;
	/**
	 * Reading order of adapter positions, filled by getFirstVisiblePosition and read by
	 * getNextPositionToRead.
	 */
	private List<Integer> mIndexes;
	
	public ZoomLayout(Context context) {
		super(context);
		initLayout();
		setupObserver();
	}
	
	public ZoomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
        setupObserver();
	}
	
	public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
        setupObserver();
	}
	
	public Adapter getAdapter(){
		return mAdapter;
	}
	
	public void setAdapter(ActivitiesByTimeAdapter adapter){
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
	}
	
	public void setOnSingleClickListener(OnSingleClickListener singleClickListener){
		mSingleClickListener = singleClickListener;
	}
	
	public float getDefaultHourHeight(){
		return mDefaultHourHeight;
	}
	
	/**
	 * Also sets the whole-day row height (half an hour height) and the row math in
	 * adjustNuberOfRows, so it should be set before data arrives.
	 */
	public void setDefaultHourHeight(float defaultHourHeight){
		mDefaultHourHeight = defaultHourHeight;
		mTimeIndicator.setDefaultHourHeight(defaultHourHeight);
		mActivitiesByTimeView.setDefaultHourHeight(mDefaultHourHeight);
	}
	
	public void zoom(float scaleRatio){
		// Changes smaller than 0.01 are ignored to avoid rescaling repeatedly during tiny zoom
		// steps.
		if (Math.abs(mScaleRatio - scaleRatio) < 0.01f)
			return;
		
		// Computed before scaling, from the old height: a scroll of 500 px over 1440 px of content
		// gives minute 500, which is scrolled back to after the resize.
		int selectedTimeAsMinutes = Math.round(mScrollView.getScrollTo() * (24 * 60f) / mActivitiesByTimeLayout.getMeasuredHeight());
		
		mScaleRatio = scaleRatio;
		
		mTimeIndicator.zoom(scaleRatio);
		mActivitiesByTimeView.zoom(scaleRatio);
		
		// Example: an 80 px hour height zoomed by 1.5 gives a 60 px whole-day row.
		float wholeDayHeight = mDefaultHourHeight / 2 * scaleRatio;
		
		if (mWholeDayLayout.getVisibility() != View.GONE)
			scaleContents(mWholeDayLayout, mWholeDayLayout, wholeDayHeight);
		
		// The scroll is posted to the scroll view, so it runs after zoom returns and reads the
		// content height at that point.
		scrollToTime(selectedTimeAsMinutes);
		
		requestLayout();
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		// Installed on both the inner time layout and this view, so touches on either reach the
		// listener.
		mActivitiesByTimeLayout.setOnTouchListener(listener);
		super.setOnTouchListener(listener);
	}
	
	public void scrollToTime(final int timeAsMinutes){
		mScrollView.post(new Runnable() {
			public void run() {
				// Minutes become a proportional offset: minute 480 on 1440 px of content scrolls
				// to 480 px.
				mScrollView.scrollTo(
						0, 
						(int)(mActivitiesByTimeLayout.getMeasuredHeight() * timeAsMinutes / (24 * 60f)));
			}
		});
	}
	
	/**
	 * The order starts with the leading full-day adapter items, stopping at the first timed one.
	 * Timed views whose top is below the scroll offset follow in child order, then those at or
	 * above it. The first entry is returned, or NO_ITEM when the adapter is empty.
	 */
	public int getFirstVisiblePosition(){
		mIndexes.clear();
		if(mAdapter.getCount() > 0){
			int i = 0;
			for(; i < mAdapter.getCount() && ((ActivityInstance) mAdapter.getItem(i)).isFullDay(); ++i){
				mIndexes.add(i);
			}
			List<Integer> otherIndexes = new ArrayList<Integer>(); 
			int height = mScrollView.getScrollY();
			for(int j = 0;  j < mActivitiesByTimeView.getChildCount(); ++j){
				Rect outRect = new Rect();
				View v = mActivitiesByTimeView.getChildAt(j);
				int pos = (Integer) v.getTag(R.id.TAG_POSITION);
				v.getHitRect(outRect);
				// The comparison is strict, so a view starting exactly at the scroll offset goes
				// to the later group.
				if(v.getTop() > height){
					mIndexes.add(pos);
				} else {
					otherIndexes.add(pos);
				}
			}
			mIndexes.addAll(otherIndexes);
			return mIndexes.get(0);
		} else {
			return NO_ITEM;
		}
	}
	
	/**
	 * Returns the position after pos in the reading order. If pos is last it returns 0, and if pos
	 * is not in the list indexOf gives -1, so the first entry is returned.
	 */
	public int getNextPositionToRead(int pos){
		int index = mIndexes.indexOf(pos);
		if(++index < mIndexes.size()){
			return mIndexes.get(index);
		} else {
			return 0;
		}	 
	}

	/**
	 * Explicit widths and heights are scaled with Math.round, while FILL_PARENT and WRAP_CONTENT
	 * stay as they are. Margins, padding and text size are scaled too, and the same is applied to
	 * every descendant.
	 */
	public static void scaleViewAndChildren(View root, float scale, int level){
		// Retrieve the layout parameters
	    ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
	    
	    // Scale the view itself
	    if(layoutParams.width != ViewGroup.LayoutParams.FILL_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT)
	    	layoutParams.width = Math.round((layoutParams.width) * scale);
	    
	    if (layoutParams.height != ViewGroup.LayoutParams.FILL_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) 
	    	layoutParams.height = Math.round((layoutParams.height) * scale);
	    
	    // Scale the view margins (if applicable)
	    if (layoutParams instanceof MarginLayoutParams){
	        MarginLayoutParams marginParams = (MarginLayoutParams)layoutParams;
	        marginParams.leftMargin = round(marginParams.leftMargin, scale);
	        marginParams.topMargin = round(marginParams.topMargin, scale);
	        marginParams.rightMargin = round(marginParams.rightMargin, scale);
	        marginParams.bottomMargin = round(marginParams.bottomMargin, scale);
	    }

	    // Set the layout parameters
	    root.setLayoutParams(layoutParams);
	    
	    // Scale the view paddings
	    
	    int paddingLeft = round(root.getPaddingLeft(), scale);
	    int paddingTop = round(root.getPaddingTop(), scale);
	    int paddingRight = round(root.getPaddingRight(), scale);
	    int paddingBottom = round(root.getPaddingBottom(), scale);
	    root.setPadding(paddingLeft, paddingTop, paddingRight,
	                    paddingBottom);
	    
	    // If the root view is a TextView, scale the size of its text
	    if(root instanceof TextView){
	        TextView textView = ((TextView)root);
	        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
	    }

	 // If the root view is a ViewGroup, scale all of its children recursively
	    if (root instanceof ViewGroup){
	        for(int i = 0; i < ((ViewGroup)root).getChildCount(); ++i)
	            scaleViewAndChildren(((ViewGroup)root).getChildAt(i), scale, level + 1);
	    }
	}
	
	// Use this function instead of casting to avoid views with height and width 0 
	private static int round(int value, float scale){
		// Growing rounds down and shrinking rounds up, so a 1 px value at scale 0.5 stays 1 and 3
		// px at scale 1.5 becomes 4.
		return (int) ((scale > 1) ? Math.floor(value * scale) : Math.ceil(value * scale));
	}

	public static void scaleContents(View root, View base, float targetHeight){
	    // The factor is target over current height, so a 40 px view with a 60 px target is scaled
	    // by 1.5.
	    scaleViewAndChildren(root, targetHeight / base.getHeight(), 0);
	}
	
	/**
	 * Every child in both containers must carry an Integer TAG_POSITION tag; exactly the matches
	 * are selected and all others cleared.
	 */
	public void setSelectedItem(int position){
		for(int i = 0; i < mWholeDayLayout.getChildCount(); ++i){
			View v = mWholeDayLayout.getChildAt(i);
			int pos = (Integer) v.getTag(R.id.TAG_POSITION);
			if(pos == position){
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
		for(int i = 0; i < mActivitiesByTimeView.getChildCount(); ++i){
			View v = mActivitiesByTimeView.getChildAt(i);
			int pos = (Integer) v.getTag(R.id.TAG_POSITION);
			if(pos == position){
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
		
	}
	
	public int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, getWidth(), r, b);
	}
	
	/**
	 * The layout resource must contain every one of these ids with the cast types, or the later
	 * calls fail.
	 */
	private void initLayout(){
		inflate(getContext(), R.layout.zoom_layout, this);
		mActivitiesByTimeLayout = (LinearLayout)findViewById(R.id.activities_by_time_layout);
		mTimeIndicator = (TimeIndicator)findViewById(R.id.time_indicator);
		mActivitiesByTimeView = (ActivitiesByTimeView)findViewById(R.id.activities_by_time);
		mWholeDayLayout = (LinearLayout)findViewById(R.id.whole_day_activities_layout);
		mScrollView = (ScrollWithArrows)findViewById(R.id.scroll_activities_by_time);
		mIndexes = new ArrayList<Integer>();
	}
	
	private void adjustNuberOfRows(View item) {
		// Tagged rectangles are in milliseconds, so they are converted to pixels at the unzoomed
		// hour height.
		double pixelsPerMs = mDefaultHourHeight / (float) HandiDate.HOUR_IN_MS;
		
		TextView title = (TextView)item.findViewById(R.id.title);
		TextView startTime = (TextView)item.findViewById(R.id.start_time);
		
		int startTimeHeight = startTime.getLineHeight();
		
		int rowHeight = title.getLineHeight();
		
		RectF rect = (RectF)item.getTag(R.id.TAG_RECT);
		int start  = (int) Math.ceil(rect.top * pixelsPerMs);
		int end = (int) Math.ceil(rect.bottom * pixelsPerMs);
		int paddingHeight = title.getPaddingBottom() + title.getPaddingTop() + startTimeHeight;
		
		// Example: 120 px per hour and a 30-minute item give 60 px; minus 8 px title padding and a
		// 20 px start-time line leaves 32, which is 1 row at a 20 px line height.
		int rows = end - start - paddingHeight;
		
		// Always show at least one row
		if (rows < rowHeight)
			rows = rowHeight;
		
		rows = rows / rowHeight;
		
		title.setLines(rows);
	}
	
	/**
	 * Only onChanged does work; onInvalidated fires an assertion.
	 */
	private void setupObserver(){
		mObserver = new DataSetObserver() {
			
			@Override
			public void onChanged() {
				dataSetChanged();
			}
			
			@Override
			public void onInvalidated() {
				// Never use, should not happen
				HandiAssert.isTrue(false, "HandiPagerListLayout: Do not use observer.onInvalidated().");
			}
		};
	}
	
	private void performItemClick(final View v, long id, int position) {
		if(mSingleClickListener != null){
			mSingleClickListener.onSingleClick(v, id, position);
		}
	}
	
	/**
	 * All views are rebuilt from scratch, so any selection shown before is lost until
	 * setSelectedItem is called again.
	 */
	private void dataSetChanged(){
		mHandiDate = mAdapter.getDate();
		mTimeIndicator.setDate(mHandiDate.getDateTimeInMs());
		
		mWholeDayLayout.removeAllViews();
		mActivitiesByTimeView.removeAllViews();
		mPreviouslySelected = NO_ITEM;

		for(int i = 0; i < mAdapter.getCount(); ++i){
			// Passing null as convertView makes the adapter create a new view for every item.
			final View view = mAdapter.getView(i, null, this);
			adjustNuberOfRows(view);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = (Integer) view.getTag(R.id.TAG_POSITION);
					if(index != mPreviouslySelected){
						mPreviouslySelected = index;
					}
					performItemClick(view, index, index);
				}
			});
			
			// Each adapter view must carry a Boolean TAG_WHOLE_DAY tag and an Integer TAG_POSITION
			// tag.
			if ((Boolean) view.getTag(R.id.TAG_WHOLE_DAY)){
				mWholeDayLayout.addView(view);
			}else{
				mActivitiesByTimeView.addView(view);
			}
		}
		
		for (int i = 0; i < mWholeDayLayout.getChildCount(); ++i){
			View view = mWholeDayLayout.getChildAt(i);
			// Whole-day items share the row equally: with 4 items each gets weight 0.25 and a
			// height of half the hour height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(mDefaultHourHeight / 2));
			params.weight = 1f/mWholeDayLayout.getChildCount();
			view.setLayoutParams(params);
		}
		
		if (mWholeDayLayout.getChildCount() > 0) {
			mWholeDayLayout.setVisibility(View.VISIBLE);
			
			// New views start at unscaled sizes, so the zoom already in effect is applied to them.
			if (mScaleRatio != 1)
				scaleViewAndChildren(mWholeDayLayout, mScaleRatio, 0);
		} else
			mWholeDayLayout.setVisibility(View.GONE);
		
		if (mScaleRatio != 1)
			mActivitiesByTimeView.zoom();
		
		requestLayout();
	}
	
}
