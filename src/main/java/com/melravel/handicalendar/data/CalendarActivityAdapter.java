package com.melravel.handicalendar.data;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.data.BackgroundSelectedBaseAdapter;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.ImageLoader;
import com.melravel.handicalendar.util.ActPastDayComparer;
import com.melravel.handicalendar.util.ActTodayAndFutureComparer;
import com.melravel.handicalendar.util.ActivityInstanceHelper;
import com.melravel.handicalendar.util.ActivityStyle;
import com.melravel.handicalendar.util.CategoryUtil;
import com.melravel.handicalendar.util.DefaultActivityStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows activities for a date range. Expired activities are either removed, or kept with an
 * invisible filler row at the end. The filler is sized so the first active activity can be
 * scrolled to the top.
 */
public class CalendarActivityAdapter extends BackgroundSelectedBaseAdapter {
	
	/**
	 * An alarmed activity stays active for this many minutes after its end, which is 180000 ms.
	 */
	public static final int AMOUNT_OF_MINUTES_VISIBLE_AFTER_ALARM = 3;
	private static final int NO_ACTIVE_ACTIVITIES = -1;
	private List<ActivityInstance> mAllActivities; // All activities within the timespan, including past activities
	private List<ActivityInstance> mVisibleActivities; // List containing the activities that should be visible in the ListView
	private Context mContext;
	private HandiDate mStartDate;
	private HandiDate mEndDate;
	/**
	 * Heights of rows measured while scrolling forward. The filler row is sized from the last
	 * ones.
	 */
	private LinkedList<Integer> mActivityHeights;
	private int mLastViewPosition;
	private ActivityStyle mActivityStyle;
	private boolean mDisplayingPastDay;
    private boolean mHasInvisibleItem;
    private boolean mDisableSelection;
    private boolean mWithoutFullDayActivities;
	
	public CalendarActivityAdapter(Context context, boolean showDate) {
		super(context);
		
		mContext = context;
		mStartDate = new HandiDate();
		mStartDate.clearTime();
		// The default range runs from midnight today to midnight tomorrow.
		mEndDate = new HandiDate(mStartDate.getDateTimeInMs());
		mEndDate.addDays(1);
		
		// Initialize data collections
		mAllActivities = new ArrayList<ActivityInstance>();
		mVisibleActivities = new ArrayList<ActivityInstance>();
		mActivityHeights = new LinkedList<Integer>();
		
		// Initialize the style used to fill in activities
		mActivityStyle = new DefaultActivityStyle().setShowDate(showDate).setImageLoader(new ImageLoader(context));
	}
	
	/**
	 * Includes the filler row when there is one; getActualCount excludes it.
	 */
	public int getCount() {
	    if(mVisibleActivities != null) {
            if(mHasInvisibleItem)
                return mVisibleActivities.size() + 1;
            else
                return mVisibleActivities.size();
        } else
            return 0;
	}
	
	/**
	 * Valid only below getActualCount, because the filler row has no item.
	 */
	public Object getItem(int position) {
		return mVisibleActivities.get(position);
	}
	
	@Override
	public boolean isEmpty() {
		return (mVisibleActivities==null || mVisibleActivities.isEmpty());
	}

	@Override
	protected int getViewBackgroundResource(int position, boolean pressed) {
		// The filler row passes null to CategoryUtil.
		return CategoryUtil.getBackgroundResourceForActivity(position >= 0 && position < mVisibleActivities.size() ? mVisibleActivities.get(position) : null);
	}
	
	protected void setBackgroundForView(View view, int viewBackgroundResource) {
		// Setting the background resets the padding, so keep it
		int paddingBottom = view.getPaddingBottom();
		int paddingTop = view.getPaddingTop();
		int paddingRight = view.getPaddingRight();
		int paddingLeft = view.getPaddingLeft();
		
		view.setBackgroundResource(viewBackgroundResource);
		
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	@Override
    public void selectItem(int position) {
        if (!mDisableSelection) {
            super.selectItem(position);
        }
    }
	
	@Override
	public int getViewTypeCount() {
	    // A separate type keeps the filler view from being recycled as an activity row, and the
	    // reverse.
	    return 2; // Number of different types of views
	}
	
	@Override
	public int getItemViewType(int position) {
	    if (position >= getActualCount()) {
	        return 1; // The large empty view at the bottom of the listview
	    }
	    return 0; 
	}
	
	@Override
	public View getBaseView(int position, View convertView, ViewGroup parent) {
        
	    View view = null;
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.activity_list_item, null);
        } else {
            view = convertView;
            
            if(view.getVisibility() == View.INVISIBLE) {
            	// If we've previously set a minimum height on a reused view - make sure the height is reset
            	view.setMinimumHeight(0);
            }
        }
        
        // Only the position equal to the visible size is the filler. A null parent also stays here
        // because the filler needs the ListView to size itself.
        if(position < mVisibleActivities.size() || mVisibleActivities.size() == 0 || parent == null) {
        	// Normal activity list view
        	
        	view.setVisibility(View.VISIBLE);
        	
        	// Generate a view based on date and style
        	ActivityInstance actInst = mVisibleActivities.get(position);
    	    mActivityStyle.setView(view).setFetchedDate(mStartDate).fillFromActivityInstance(actInst);
    	    
    	    // Heights are recorded only when moving past the last position shown, so rows
    	    // revisited while scrolling back are not measured.
    	    if(position > mLastViewPosition) {
    	    	// We've scrolled past the last visible view
    	    	// Save the height of the current view to be able to calculate the heights of invisible views in case the first elements of the list are past their end time
    	    	ListView listView = null;
    	        try {
    	            listView = (ListView) parent;
    	        } catch (ClassCastException e) {
    	            Logg.logAndCrasch("CalendarActivityAdapter: Only use a ListView with this adapter! (cannot convert parent to ListView)", e);
    	        }
    	        
    	    	// Measures the natural height at no more than the list width, without a height
    	    	// limit.
    	    	int widthSpec = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
    	    	int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    	    	view.measure(widthSpec, heightSpec);
    	    	
    	    	mActivityHeights.addLast(view.getMeasuredHeight());
    	    }
    	    
        } else {
        	// An activity has expired - set an invisible view to achieve the right scroll position
        	// First and only invisible item is always added to end of list
        	
            ListView listView = null;
            try {
                listView = (ListView) parent;
            } catch (ClassCastException e) {
                Logg.logAndCrasch("CalendarActivityAdapter: Only use a ListView with this adapter! (cannot cast parent to ListView)", e);
            }
            
            int nActivitiesVisible = 0;
            // Counts the rows from the first active activity to the end. For example, 8 rows with
            // the first active at index 5 gives 3.
            int firstActiveActivity = getFirstActiveActivity();
            if(firstActiveActivity != NO_ACTIVE_ACTIVITIES)
            	nActivitiesVisible = mVisibleActivities.size()-firstActiveActivity;
            
            view.setVisibility(View.INVISIBLE); // Invisible view that occupies space in the listview
            
            int viewHeight = listView.getHeight();
            int dividerHeight = listView.getDividerHeight(); 
            
            // Subtracts the heights of the last nActivitiesVisible measured rows plus dividers.
            // For example, a 1000 px list with three 200 px rows and 2 px dividers gives 394
            // before the 10 is taken off. If fewer heights were recorded than active rows, the
            // start index is negative and nothing is subtracted.
            for(int i = mActivityHeights.size() - nActivitiesVisible; i >= 0 && i < mActivityHeights.size(); i++) {
                // Subtract the heights of the last measured views
                viewHeight-=(mActivityHeights.get(i) + dividerHeight);
            }
            
            viewHeight -= 10;
            view.setMinimumHeight(viewHeight);
            view.forceLayout();
        }
        
        // Stored so the next call can tell whether the list scrolled forward.
        mLastViewPosition = position;
        return view;
    }
		
	public void setDate(HandiDate fromDate, HandiDate toDate) {
	    setDate(fromDate, toDate, false);
	}
	
	/**
	 * Activities are fetched again only when the range changes or force is set. The visible list
	 * is always rebuilt, because which activities have expired depends on the current time.
	 */
	public void setDate(HandiDate fromDate, HandiDate toDate, boolean force) {
	    if (!fromDate.equals(mStartDate) || !toDate.equals(mEndDate) || force) {
	        mStartDate = fromDate;
	        mEndDate = toDate;
	        
	        // Remember if we are setting the date to the past day in order to only remove old activities if we arrive from the present
	        mDisplayingPastDay = mStartDate.isPastDay();
	        
	        fetchActivitiesFromDb();
	    }
	    updateList();
	}
	
	public void setItemStyle(ActivityStyle activityStyle) {
		mActivityStyle = activityStyle;
	}
	
	/**
	 * When true, full-day activities count as active only by their end time, like any other
	 * activity.
	 */
	public void setFirstActiveActivityWithoutFullDay(boolean trueIfFullDayShouldNotBeTreatedAsActive) {
	    mWithoutFullDayActivities = trueIfFullDayShouldNotBeTreatedAsActive;
	}
	
	/**
	 * Should only be called for lists with items that never change.
	 */
	public void setItems(List<ActivityInstance> activities) {
	    // Reset date as it is only used to get information from db which never happens for this kind of list.
	    mStartDate = new HandiDate();
        // Start and end share one HandiDate object. The given list is used as is, not sorted here.
        mEndDate = mStartDate;
        mAllActivities = activities;
        updateList();
	}
	
	/**
	 * Sorts mAllActivities in place, using the past-day order when pastDay is true.
	 */
	public void updateCurrentItems(boolean pastDay) {
	    if (pastDay) {
	        Collections.sort(mAllActivities, new ActPastDayComparer());
	    } else {
	        Collections.sort(mAllActivities, new ActTodayAndFutureComparer());
	    }
	    updateList();
	}
	
	/**
	 * Returns an index into mVisibleActivities in its current order, or NO_ACTIVE_ACTIVITIES if no
	 * activity is active. Full-day activities count as active unless mWithoutFullDayActivities is
	 * set.
	 */
	public int getFirstActiveActivity() {
	    // Find first activity whose end time is later than now
        HandiDate today = new HandiDate();
        long nowInMs = today.getDateTimeInMs();
        for (int i = 0; i < mVisibleActivities.size(); i++) {
            ActivityInstance activityInstance = mVisibleActivities.get(i);
            if (!mWithoutFullDayActivities && activityInstance.isFullDay())
                return i;
            long compareTimeInMs = nowInMs;
            if(ActivityInstanceHelper.hasAlarm(activityInstance)) {
            	// Alarmed activities stay active 3 mins after their end time
            	compareTimeInMs = nowInMs - AMOUNT_OF_MINUTES_VISIBLE_AFTER_ALARM*HandiDate.MINUTE_IN_MS;
            }
            if (activityInstance.getInstanceEndDate() > compareTimeInMs) {
                return i;
            }
        }
        return NO_ACTIVE_ACTIVITIES;
	}
	
	public boolean hasExpiredActivities() {
	    // Also true when no activity is active (-1), as long as the list is not empty.
	    return getFirstActiveActivity() != 0 && mVisibleActivities.size() > 0;
	}
	
	public int getActualCount() {
	    return mVisibleActivities != null ? mVisibleActivities.size() : 0;
	}

    /**
     * Returns true on any difference in count, membership or exact content, and leaves the current
     * list untouched. Only when nothing differs are the freshly read instances adopted. updateList
     * is not called either way.
     */
    public boolean checkForNewOrUpdatedActivities(boolean isPastDay) {
        List<ActivityInstance> newActInstList = getActivityFromDate(mStartDate.getDateTimeInMs(), mEndDate.getDateTimeInMs(), true, isPastDay);
        List<ActivityInstance> currentActInstList = mAllActivities;

        if (currentActInstList.size() != newActInstList.size()) {
            return true;
        } else {
            Iterator<ActivityInstance> currentItr = currentActInstList.iterator();

            while (currentItr.hasNext()) {
                ActivityInstance currentActInst = currentItr.next();
                if (!newActInstList.contains(currentActInst)) {
                    return true;
                } else {
                    ActivityInstance newActInst = newActInstList.get(newActInstList.indexOf(currentActInst));
                    if (!ActivityInstanceHelper.exactlyEquals(currentActInst, newActInst)) {
                        return true;
                    }
                }
            }
            mAllActivities = newActInstList;
        }
        return false;
    }
	
	public void disableSelection() {
	    mDisableSelection = true;
	}
	
	public void enableSelection() {
	    mDisableSelection = false;
	}
	
	private void fetchActivitiesFromDb() {
	    // The sort order follows whether the start date is a past day.
	    mAllActivities = getActivityFromDate(mStartDate.getDateTimeInMs(), mEndDate.getDateTimeInMs(), true, mStartDate.isPastDay());
	}
	
	private static List<ActivityInstance> getActivityFromDate(long activitiesFrom, long activitiesTo, boolean includeRecurringActivities, boolean isPastDay){
	    // Recurring activities are included whenever true is passed, as every caller here does.
	    List<ActivityInstance>  activities = ActivityDao.getActivityInstancesBetweenDates(activitiesFrom, activitiesTo, includeRecurringActivities);
	    
        if (!isPastDay) {
            Collections.sort(activities, new ActTodayAndFutureComparer());
        } else {
            Collections.sort(activities, new ActPastDayComparer());
        }
	    
	    return activities;
	}
	
	private void updateList() {
	    // Works on a copy so removing expired rows leaves mAllActivities intact.
	    mVisibleActivities = new ArrayList<ActivityInstance>(mAllActivities);
	    mHasInvisibleItem = false;
	    mActivityHeights.clear();
	    mLastViewPosition = -1;
	    if (displayPassedActivities()) {
	        createInvisibleItem();
	    } else {
	        removePassedActivites();
	    }
	    updateObservers();
	}
	
	private void createInvisibleItem() {
	    mHasInvisibleItem = hasExpiredActivities() 	&& // If current date is active, but there are expired activities, then expired items should be added. 
	                        mStartDate.isToday(); 		//If date is in past or future, we should not add an expired item.
	}
	
	private boolean displayPassedActivities() {
		// This setting defaults to true, so passed activities are kept unless it is turned off.
		return HandiPreferences.getBoolean(mContext, R.string.setting_calendarview_scrollbwd, true);
	}
	
	private void removePassedActivites() {
	    // Nothing is removed on a past day. If no activity is active, the list becomes empty.
	    if(!mDisplayingPastDay && hasExpiredActivities()) {
	        if(!hasActiveActivites()) {
	            mVisibleActivities.clear();
	            return;
	        }
            int firstActiveAct = getFirstActiveActivity();
            // Index 0 is removed firstActiveAct times. For example, a first active row at index 3
            // drops the first three rows.
            for (int i = 0; i < firstActiveAct; i++) {
                mVisibleActivities.remove(0);
            }
        }
	}
	
	private boolean hasActiveActivites() {
	    return getFirstActiveActivity() != NO_ACTIVE_ACTIVITIES;
	}
}
