/*
 * Runs a multi-step wizard for creating a calendar activity, launching one sub-screen per step and
 * collecting each result in onActivityResult. defineSequenceList builds the ordered list of step
 * IDs from the current choices (single or recurring, and which recurrence kind), and
 * mSequencePosition tracks where the user is in it. An OK result stores the step's data, sometimes
 * rebuilds the list, and advances through goToNextView; a cancel steps back one position.
 * setCurrentView then launches whatever step mCurrentViewID names, and the final edit step's
 * result is passed back to the caller.
 */
package com.melravel.handicalendar.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.other.WizardHwKeyClick;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.views.pickers.DateInputView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddActivityViaEditViewWizard extends Activity{

    /**
     * Intent extra holding the initial start time; when absent, DEFAULT_DATE (-1) is used and the
     * edit screen gets no start date.
     */
    public static final String ACTIVITY_START_DATE              = "activityStartDate";
    /**
     * Step IDs double as request codes, so a result's requestCode names the step that just
     * finished.
     */
    private static final int REQUEST_ACTIVITY_TYPE              = 1;
    private static final int REQUEST_EDIT_ACTIVITY              = 2;
    private static final int REQUEST_RECURRENT_TYPE             = 3;
    private static final int REQUEST_WEEKDAYS                   = 4;
    private static final int REQUEST_MONTHDAYS                  = 5;
    private static final int REQUEST_ENDDATE                    = 6;
    private static final int REQUEST_YEARDAY                    = 7;

    private static final int ACTIVITY_TYPE_SINGLE               = 10;
    private static final int ACTIVITY_TYPE_ALL_DAY              = 11;
    private static final int ACTIVITY_TYPE_RECURRENT            = 12;
    
    private static final int RECURRENT_TYPE_WEEKLY              = 30;
    private static final int RECURRENT_TYPE_MONTHLY             = 31;
    private static final int RECURRENT_TYPE_YEARLY              = 32;
    
    /**
     * Also used as the "no step" marker in mCurrentViewID, which makes setCurrentView finish, and
     * as getSequencePosition's not-found value.
     */
    private static final int DEFAULT_DATE                       = -1;
    
    private static final String STATE_START_DATE                = "stateStartDate";
    private static final String STATE_RECURRENT_DAYS            = "stateRecurrentDays";
    private static final String STATE_RECURRENT                 = "stateRecurrent";
    private static final String STATE_ALL_DAY                   = "stateAllDay";
    private static final String STATE_CURRENT_VIEW_ID           = "stateCurrentViewID";
    private static final String STATE_SELECT_ACTIVITY_TYPE      = "stateSelectActivityType";
    private static final String STATE_SELECT_RECURRENT_TYPE     = "stateSelectRecurrentType";
    private static final String STATE_SEQUENCE_POSITION         = "stateSequencePosition";
    private static final String STATE_WHALE_ACTIVITY            = "stateWhaleActivity";

    private Long mStartDate;
    /**
     * Kept so the activity-type and recurrence-type results can undo the start date that the
     * yearly step overwrites with the picked date.
     */
    private Long mInitialStartDate;
    /**
     * Holds the weekday or month-day selection, or for yearly recurrence the month * 100 + day
     * encoding.
     */
    private int mRecurrentDays;
    
    private boolean mRecurrent;
    private boolean mAllDay;
    
    /**
     * The step to show next, or DEFAULT_DATE to end the wizard.
     */
    private int mCurrentViewID;
    private int mSelectActivityType;
    private int mSelectRecturrentType;
    
    /**
     * Index into mSequenceList of the step currently on screen; a cancel decrements it.
     */
    private int mSequencePosition;
    private final List<Integer> mSequenceList = new ArrayList<Integer>();
    private WizardHwKeyClick mWizardHwKeyClick;
   
    /**
     * When false, the activity-type step is left out and a single activity is created up front.
     */
    private boolean mSettingSelectActivityType = false;
	private WhaleActivity mWhaleActivity;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        mStartDate = intent.getLongExtra(ACTIVITY_START_DATE, DEFAULT_DATE);
        mInitialStartDate = mStartDate;
        
        // The handler is forwarded unchanged to every sub-screen as the same extra.
        mWizardHwKeyClick = (WizardHwKeyClick) intent.getExtras().get("rootViewHardwareClickHandler");
        
        // Read before restoreState so the restored sequence list includes or omits the
        // activity-type step the same way.
        mSettingSelectActivityType = HandiPreferences.getBoolean(this, R.string.setting_activitytype, true);

        // On restore no step is launched here; the next step is only shown once a result arrives
        // in onActivityResult.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
            return;
        }

        // Runs while mRecurrent is still false, so the first list is either activity type then
        // edit, or edit alone.
        defineSequenceList();

        mSequencePosition = 0;
        
        mCurrentViewID  = mSequenceList.get(mSequencePosition);
        
       
        // These only seed the default selection shown on the select screens.
        mSelectActivityType    = ACTIVITY_TYPE_SINGLE;
        mSelectRecturrentType  = RECURRENT_TYPE_WEEKLY;
        
        setCurrentView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mInitialStartDate and the preference flag are not saved; onCreate takes them again from
        // the intent and preferences.
        outState.putLong(STATE_START_DATE, mStartDate);
        outState.putInt(STATE_RECURRENT_DAYS, mRecurrentDays);
        outState.putBoolean(STATE_RECURRENT, mRecurrent);
        outState.putBoolean(STATE_ALL_DAY, mAllDay);
        outState.putInt(STATE_CURRENT_VIEW_ID, mCurrentViewID);
        outState.putInt(STATE_SELECT_ACTIVITY_TYPE, mSelectActivityType);
        outState.putInt(STATE_SELECT_RECURRENT_TYPE, mSelectRecturrentType);
        outState.putInt(STATE_SEQUENCE_POSITION, mSequencePosition);
        outState.putSerializable(STATE_WHALE_ACTIVITY, mWhaleActivity);
    }

    private void restoreState(Bundle state) {
        mStartDate = state.getLong(STATE_START_DATE);
        mRecurrentDays = state.getInt(STATE_RECURRENT_DAYS);
        mRecurrent = state.getBoolean(STATE_RECURRENT);
        mAllDay = state.getBoolean(STATE_ALL_DAY);
        mCurrentViewID = state.getInt(STATE_CURRENT_VIEW_ID);
        mSelectActivityType = state.getInt(STATE_SELECT_ACTIVITY_TYPE);
        mSelectRecturrentType = state.getInt(STATE_SELECT_RECURRENT_TYPE);
        // Must run after the flags and recurrence type are restored so the list matches them, and
        // before the activity is restored, because defineSequenceList may call
        // createSingleActivity and overwrite mWhaleActivity.
        defineSequenceList();
        mSequencePosition = state.getInt(STATE_SEQUENCE_POSITION);
        mWhaleActivity = (WhaleActivity) state.getSerializable(STATE_WHALE_ACTIVITY);
    }

    private void setCurrentView() {
      
        switch (mCurrentViewID)
        {
        case REQUEST_ACTIVITY_TYPE:
            onSelectActivityType();
            break;
        case REQUEST_EDIT_ACTIVITY:
           onEditActivity();
            break;
        case REQUEST_RECURRENT_TYPE:
            onSelectRecurrentType();
            break;
        case REQUEST_WEEKDAYS:
            onSelectWeekdays();
            break;
        case REQUEST_MONTHDAYS:
            onSelectMonthdays();
            break;
        case REQUEST_YEARDAY:
            onSelectYearday();
            break;
        case REQUEST_ENDDATE:
            onSelectEndDate();
            break;
        // DEFAULT_DATE lands here: the user cancelled the first step or the wizard was otherwise
        // ended.
        case -1:
            finish();         
            break;
        default:
            finish();
        }
    }

    private void onSelectActivityType() {
        Intent selectActivityTypeIntent  = new Intent(this,  SelectView.class);
        
        List<ListItem> selects = new ArrayList<ListItem>();
        selects.add(new ListItem(R.string.addactivity_single, ACTIVITY_TYPE_SINGLE));
        selects.add(new ListItem(R.string.addactivity_allday, ACTIVITY_TYPE_ALL_DAY));
        selects.add(new ListItem(R.string.addactivity_periodical, ACTIVITY_TYPE_RECURRENT));
        // ArrayList is Serializable, so the cast lets the list go as one extra; each item's value
        // is what SelectView returns as the result.
        selectActivityTypeIntent.putExtra("com.melravel.handicalendar.shared.views.SelectView.SelectItems", (Serializable) selects);
        // Preselects the user's previous choice when they come back to this step.
        selectActivityTypeIntent.putExtra("com.melravel.handicalendar.shared.views.SelectView.defaultSelection", mSelectActivityType);
        selectActivityTypeIntent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionTitle",   R.string.activitytype);
        selectActivityTypeIntent.putExtra("com.melravel.handicalendar.shared.views.SelectView.toolBarType", 2);
        selectActivityTypeIntent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
 
        startActivityForResult(selectActivityTypeIntent, REQUEST_ACTIVITY_TYPE);
    }
    
    private void onEditActivity() {
        Intent editViewIntent  = new Intent(this,  EditActivityView.class);
        // Passes the start date only if the caller supplied one.
        if (mStartDate != DEFAULT_DATE) {
        	 editViewIntent.putExtra("activityStartDate", mStartDate);
        }
        editViewIntent.putExtra("editActivityViewNewWhaleActivity", mWhaleActivity);
        editViewIntent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
        startActivityForResult(editViewIntent, REQUEST_EDIT_ACTIVITY);
    }
    
    private void onSelectRecurrentType() {
        Intent selectRecurrentTypeIntent  = new Intent(this,  SelectView.class);
        List<ListItem> selects = new ArrayList<ListItem>();
        selects.add(new ListItem(R.string.weekly, R.drawable.recurring_week_icn, RECURRENT_TYPE_WEEKLY));
        selects.add(new ListItem(R.string.monthly, R.drawable.recurring_month_icn, RECURRENT_TYPE_MONTHLY));
        selects.add(new ListItem(R.string.yearly, R.drawable.recurring_year_icn, RECURRENT_TYPE_YEARLY));
        selectRecurrentTypeIntent.putExtra("com.melravel.handicalendar.shared.views.SelectView.SelectItems", (Serializable) selects);
        selectRecurrentTypeIntent.putExtra("com.melravel.handicalendar.shared.views.SelectView.defaultSelection", mSelectRecturrentType);
        selectRecurrentTypeIntent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionTitle",   R.string.setperiod);
        selectRecurrentTypeIntent.putExtra("com.melravel.handicalendar.shared.views.SelectView.toolBarType", 0);
        selectRecurrentTypeIntent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
    
        startActivityForResult(selectRecurrentTypeIntent, REQUEST_RECURRENT_TYPE);
    }

    private void onSelectWeekdays() {
        Intent weekdaysIntent  = new Intent(this,  SelectWeekdaysView.class);
        weekdaysIntent.putExtra("handiRecurringDays", mRecurrentDays);
        weekdaysIntent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
        // Only the weekday screen receives the start date; the month-day screen gets just the
        // current selection.
        weekdaysIntent.putExtra("handiRecurringStartDate", mStartDate);
        startActivityForResult(weekdaysIntent, REQUEST_WEEKDAYS);
    }
 
    private void onSelectMonthdays() {
        Intent monthdaysIntent  = new Intent(this,  SelectMonthdaysView.class);
        monthdaysIntent.putExtra("handiRecurringDays", mRecurrentDays);
        monthdaysIntent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
        startActivityForResult(monthdaysIntent, REQUEST_MONTHDAYS);
    }
 
    private void onSelectYearday() {
        Intent selectYeardayIntent  = new Intent(this,  DateInputView.class);
        // For yearly recurrence the picked date itself becomes the start date once the result
        // returns.
        selectYeardayIntent.putExtra("handiDatePreSelected",      mStartDate);
        selectYeardayIntent.putExtra("handiDateToolbarType",           0);
        selectYeardayIntent.putExtra("handiDateInputTitle", getResources().getString(R.string.date_input_view_title));
        selectYeardayIntent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
        startActivityForResult(selectYeardayIntent, REQUEST_YEARDAY);
    }
  
    private void onSelectEndDate()
    {
        Intent selectEndDateIntent  = new Intent(this,  DateInputView.class);
        // Reuses a stored end time only when it lies after the start and is not Long.MAX_VALUE;
        // for example start 1000 and end 5000 preselect 5000, while end 0 or Long.MAX_VALUE falls
        // back to the start date.
        if (mWhaleActivity.getEndTime() > mStartDate && mWhaleActivity.getEndTime() < Long.MAX_VALUE) {
        	selectEndDateIntent.putExtra("handiDatePreSelected",      mWhaleActivity.getEndTime());
        } else {
        	selectEndDateIntent.putExtra("handiDatePreSelected",      mStartDate);
        }
        // Keeps the end date from being picked before the start.
        selectEndDateIntent.putExtra("handiFirstValidDate",       mStartDate);
        selectEndDateIntent.putExtra("handiEndDateMode",    true);
        selectEndDateIntent.putExtra("handiDateInputTitle",                  getResources().getString(R.string.enddate));
        selectEndDateIntent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
        startActivityForResult(selectEndDateIntent, REQUEST_ENDDATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out goes one position back in the sequence regardless of requestCode; with
        // sequence weekly [1, 3, 4, 6, 2] and position 2, cancel returns to position 1, the
        // recurrence-type screen.
        if (resultCode == RESULT_CANCELED)
        {
            if (mSequencePosition > 0)
            {
                mSequencePosition = mSequencePosition - 1;
                mCurrentViewID = mSequenceList.get(mSequencePosition);
            }
            else
            {
                // Cancelling the first step ends the wizard through setCurrentView.
                mCurrentViewID = DEFAULT_DATE;
            }
        }
        else
        {
            if      (requestCode == REQUEST_ACTIVITY_TYPE)
            {
                mSelectActivityType  = data.getIntExtra("com.melravel.handicalendar.shared.views.SelectView.SelectViewResult", 0);
                // Undoes any start date set by an earlier yearly pass before the user chooses
                // again.
                mStartDate = mInitialStartDate;
                // A missing result reads as 0, which leaves mCurrentViewID unchanged, so the same
                // screen is shown again.
                if (mSelectActivityType != 0) {
            		switch(mSelectActivityType) {
            		case ACTIVITY_TYPE_SINGLE:
                		// The flags are set before createSingleActivity because it reads mAllDay
                		// and mStartDate.
                		mAllDay = mRecurrent = false;
                    	createSingleActivity();
                        break;
            		case ACTIVITY_TYPE_ALL_DAY:
                		mRecurrent = false;
                		mAllDay = true;
                		createSingleActivity();
                        break;
            		case ACTIVITY_TYPE_RECURRENT:
                		// No activity is built yet; the recurrence-specific step creates it.
                		mRecurrent = true;
                		mAllDay = false;
                        break;
            		default:
            		}
                    // mRecurrent may have changed, so the list is rebuilt before the next step is
                    // found in it.
                    defineSequenceList();
                    goToNextView(REQUEST_ACTIVITY_TYPE);
            	}
            }
            else if (requestCode == REQUEST_RECURRENT_TYPE)
            {
                mSelectRecturrentType  = data.getIntExtra("com.melravel.handicalendar.shared.views.SelectView.SelectViewResult", 0);
                mStartDate = mInitialStartDate;
                if (mSelectRecturrentType != 0) {
                    // Rebuilding picks the branch for the chosen kind: weekly [1, 3, 4, 6, 2]
                    // moves on to 4, monthly [1, 3, 5, 6, 2] to 5, yearly [1, 3, 7, 2] to 7.
                    defineSequenceList();
                    goToNextView(REQUEST_RECURRENT_TYPE);
            	}
            }
            else if (requestCode == REQUEST_WEEKDAYS)
            {
            	mRecurrentDays = data.getIntExtra("handiSelectWeekdaysViewResult", 0);
            	// Replaces any activity from an earlier pass, so going back and reselecting starts
            	// from fresh data.
            	mWhaleActivity = new WhaleActivity(1, mRecurrentDays);
            	
            	goToNextView(REQUEST_WEEKDAYS);
            }
            else if (requestCode == REQUEST_MONTHDAYS)
            {
            	mRecurrentDays = data.getIntExtra("handiSelectMonthdaysViewResult", 0);
            	mWhaleActivity = new WhaleActivity(2, mRecurrentDays);
            	
            	goToNextView(REQUEST_MONTHDAYS);
            }
            else if (requestCode == REQUEST_YEARDAY)
            {
            	long yearday = data.getLongExtra("handiDatePickerResult", -1L);
            	HandiDate handiDate = new HandiDate(yearday);
            	// Yearly recurrence is stored as month * 100 + day of month
        		mRecurrentDays = (handiDate.getMonth()*100) + handiDate.getDayOfMonth();
        		mStartDate = yearday; 
            	mWhaleActivity = new WhaleActivity(3, mRecurrentDays);
            	mWhaleActivity.setStartTime(mStartDate);
            	// Yearly has no end-date step; Long.MAX_VALUE is the end value onSelectEndDate
            	// treats as not chosen.
            	mWhaleActivity.setEndTime(Long.MAX_VALUE);
            	
            	goToNextView(REQUEST_YEARDAY);
            }
            else if (requestCode == REQUEST_ENDDATE)
            {
            	long endDate = data.getLongExtra("handiDatePickerResult", -1L);
            	// Start is set here too, since the weekday and month-day steps create the activity
            	// without one.
            	mWhaleActivity.setStartTime(mStartDate);
            	mWhaleActivity.setEndTime(endDate);
            	
            	goToNextView(REQUEST_ENDDATE);
            }
            else if (requestCode == REQUEST_EDIT_ACTIVITY)
            {
                // The edit screen's data is returned as this wizard's result; return skips
                // setCurrentView so nothing else is launched.
                setResult(RESULT_OK, data);
                finish();
                return;
            }
        }
        // Shows the step now named by mCurrentViewID, or finishes on DEFAULT_DATE or an unknown
        // ID.
        setCurrentView();
    }
	
	/**
	 * Replaces mWhaleActivity with a non-recurring one using the current mAllDay and mStartDate,
	 * so callers set those first.
	 */
	private void createSingleActivity() {
		mWhaleActivity  = new WhaleActivity(0, 0);
		mWhaleActivity.setFullDay(mAllDay);
		mWhaleActivity.setStartTime(mStartDate);
	}
	
	/**
	 * Rebuilds the ordered step list from mSettingSelectActivityType, mRecurrent and
	 * mSelectRecturrentType; the edit step is always last. Any recurrence type other than weekly
	 * or monthly, including 0, takes the yearly branch, which has no end-date step.
	 */
	private void defineSequenceList()
    {
        mSequenceList.clear();
        if(mSettingSelectActivityType) {
        	mSequenceList.add(REQUEST_ACTIVITY_TYPE);
        } else {
        	// Without the type step the wizard goes straight to editing, so an activity must
        	// already exist to pass to it.
        	createSingleActivity();
        }
        if(mRecurrent) {
        	mSequenceList.add(REQUEST_RECURRENT_TYPE);
            if(mSelectRecturrentType == RECURRENT_TYPE_WEEKLY) {
            	mSequenceList.add(REQUEST_WEEKDAYS);
            	mSequenceList.add(REQUEST_ENDDATE);
            } else if(mSelectRecturrentType == RECURRENT_TYPE_MONTHLY) {
            	mSequenceList.add(REQUEST_MONTHDAYS);
            	mSequenceList.add(REQUEST_ENDDATE);
            } else {
            	mSequenceList.add(REQUEST_YEARDAY);
            }
        }
        mSequenceList.add(REQUEST_EDIT_ACTIVITY);
   }
     
    /**
     * Looks up the finished step in the possibly rebuilt list rather than trusting
     * mSequencePosition, so positions stay right after a rebuild. If the step is absent, -1 + 1
     * gives position 0, the first step.
     */
    private void goToNextView(int fromViewID) {
        mSequencePosition = getSequencePosition(fromViewID) + 1;
        mCurrentViewID = mSequenceList.get(mSequencePosition);
    }
    
    /**
     * Linear search; the Integer element is unboxed, so == compares values. Returns DEFAULT_DATE
     * (-1) when the ID is not in the list.
     */
    private int getSequencePosition(int viewId) {
        for (int i = 0; i < mSequenceList.size(); i++) {
        	if (mSequenceList.get(i) == viewId) {
        		return i;
        	}
        }
        return DEFAULT_DATE;
    }
}
