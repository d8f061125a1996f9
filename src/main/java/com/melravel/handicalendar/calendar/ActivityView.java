/*
 * Shows one activity instance and lets the user sign it off, choose its alarm type, delete it,
 * edit it, speak it or return to the calendar on its start day. The sign-off, alarm, delete and
 * edit actions first check that the stored activity still exists; if it does not, a message screen
 * opens and this view closes with RESULT_CANCELED. Dialog answers come back through
 * onActivityResult, which dispatches on the request code to delete, confirm, save the alarm type
 * or reload the edited instance. While the view is started, a delayed refresh is scheduled for
 * when the activity stops being current, and onStop cancels it and stops the countdown widget.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.alarm.ActivityAlarmUtil;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.ActivityInstanceHelper;
import com.melravel.handicalendar.util.EditActivityHelper;

public class ActivityView extends BaseActivityView {

	/**
	 * Created in onCreate, so the delayed refresh runs on the thread that created the view.
	 */
	private Handler mUpdateHandler;
	private Runnable mUpdateRunnable;
	/**
	 * Milliseconds until the instance stops being current; starts at 0 and keeps its previous
	 * value when neither branch in onStart sets it.
	 */
	private long msToInactive;
	/**
	 * Added after msToInactive so the refresh lands just past the end time rather than exactly on
	 * it.
	 */
	private static final int EXRA_TIME_TO_UPDATE = 1000;
	/**
	 * Passed as the second MessageViewData argument in onTryingEditRemovedActivity.
	 */
	private static final int INVALID_VALUE = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUpdateHandler = new Handler();
		mUpdateRunnable = new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		};
	}
	
	protected void onStart() {
		super.onStart();
		if(getActivityInstance() != null){
			if (!getActivityInstance().isFullDay()) {
				// Example: if the instance ends 1,800,000 ms after mHandiDate's date-time,
				// msToInactive is 1,800,000 and the refresh is posted 1,801,000 ms later.
				msToInactive = getActivityInstance().getInstanceEndDate() - mHandiDate.getDateTimeInMs();
			} else if (new HandiDate(getActivityInstance().getInstanceStartDate()).isToday()) {
				// Milliseconds left until the end of today
				msToInactive = HandiDate.DAY_IN_MS - mHandiDate.getTimeInMs();
			}
			
			// Zero or negative means the end has already passed, so no refresh is posted and only
			// the immediate updateView runs.
			if( msToInactive > 0){
				mUpdateHandler.postDelayed(mUpdateRunnable, msToInactive + EXRA_TIME_TO_UPDATE); 
			}
			
			updateView();
		}
	}

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the pending refresh keeps updateView from firing while stopped; onStart posts a
        // fresh one on the next start.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        getQHW().stopQHW();
    }

    protected void onAskConfirm() {
    	if(isNonExistingActivity()){
    		onTryingEditRemovedActivity();
    	} else {
    		super.onAskConfirm();
    	}  
    }
    
    protected void initToolbar() {
    	boolean showDelete = mSettings.getBoolean(R.string.setting_activityview_delete, true); 
    	boolean showEdit = mSettings.getBoolean(R.string.setting_activityview_edit, true);
    	// Slots 0, 1, 2 and 4 are cleared first so a repeat call from updateActivity rebuilds them
    	// from the current instance and settings; slots 3 and 5 are always added again below.
    	mToolbar.setNbrOfButtons(6);
    	mToolbar.removeButton(0);
    	mToolbar.removeButton(1);
    	mToolbar.removeButton(2);
    	mToolbar.removeButton(4);
        
        // The sign-off button appears only while the instance is checkable and not yet signed off.
        if(getActivityInstance().isCheckable() && !getActivityInstance().isSignedOff()){
            mToolbar.addButton(0, R.drawable.btn_check_pressed);
        }
        if(showAlarmToolbarButton()){
        	mToolbar.addButton(1, getAlarmVibrateButton());
        }
        if(showDelete){
        	mToolbar.addButton(2, R.drawable.btn_delete_pressed);
        }
        if(showEdit){
        	mToolbar.addButton(4, R.drawable.btn_edit_pressed);
        }
        mToolbar.addButton(3, R.drawable.btn_tts_active, showSpeakButton());
        mToolbar.addButton(5, R.drawable.btn_ok_pressed);
    }

    protected boolean showSpeakButton() {
        return mSettings.getBoolean(R.string.setting_use_TTS, false);
    }

    /**
     * Hidden when the setting is off, for full-day instances, and for checkable instances that are
     * already signed off.
     */
    private boolean showAlarmToolbarButton() {
    	return mSettings.getBoolean(R.string.setting_activityview_choose_alarm, true) 
    			&& !getActivityInstance().isFullDay()
    			&& !(getActivityInstance().isCheckable() && getActivityInstance().isSignedOff());
	}

	protected void initQhw() {
		HandiDate startDate = new HandiDate(getActivityInstance().getInstanceStartDate());
		HandiDate endDate = new HandiDate(getActivityInstance().getInstanceEndDate());
		
		
		// The countdown applies only to timed instances that start or end today.
		boolean showQhw = !getActivityInstance().isFullDay() && (endDate.isToday() || startDate.isToday());
		if(showQhw){
			// Before the instance begins the widget counts down to its start; once it has begun,
			// to its end.
			if(getActivityInstance().getInstanceStartDate() > System.currentTimeMillis()){
				getQHW().setAlarmTime(startDate);
			} else {
				getQHW().setAlarmTime(endDate);
			}
			
			boolean showQhw2 = mSettings.getBoolean(R.string.setting_activityview_show_qhw2, true);
			boolean showQhw2AsDots = mSettings.getBoolean(R.string.setting_activityview_qhw2, true);
			getQHW().setLastQuarterAsDots(showQhw2AsDots);
			boolean qhwIsDigital = mSettings.getBoolean(R.string.setting_activityview_digital_countdown, true);
			getQHW().setShowDigitalCountdown(qhwIsDigital);
			LinearLayout qhwCountainer = (LinearLayout)findViewById(R.id.qhw_container);
			// When showQhw2 is false the container is hidden along with the widget, whereas the
			// outer else hides only the widget and leaves the container as it was.
			if(showQhw2){
				qhwCountainer.setVisibility(View.VISIBLE);
				getQHW().showQHW();
			} else {
				qhwCountainer.setVisibility(View.GONE);
				getQHW().hideQHW();
			}
		} else {
			getQHW().hideQHW();
		}
	}

    public void onToolbarClick(Toolbar toolbar, int button) {
        super.onToolbarClick(toolbar, button);
        // Button numbers match the slots laid out in initToolbar; 3 and 5 are the only cases that
        // skip the existence check.
        switch (button) {
        case 0:
            onAskConfirm();
            break;
        case 1:
            onSetAlarmVibration();
            break;
        case 2:
            onAskDelete();
            break;
        case 3:
            toggleSpeak();
            break;
        case 4:
            onEdit();
            break;
        case 5:
        	goToCalendarView();
            break;
        }
    }
    
    private void goToCalendarView() {
    	Intent data = new Intent();
    	// The start time in milliseconds goes back under this key as the day to display.
    	data.putExtra("handiCalendarViewDayToDisplay", getActivityInstance().getInstanceStartDate());
        setResult(RESULT_OK, data);
		finish();
	}

    
    private void onSetAlarmVibration() {

    	if(isNonExistingActivity()){
    		onTryingEditRemovedActivity();
    	} else {
    		Intent intent = new Intent(ActivityView.this, SelectView.class);  
    		// The offered alarm options depend on whether the current alarm type fires only at the
    		// start.
    		boolean onlyStartDateAlarm = ActivityAlarmUtil.hasAlarmOnlyOnStart(getActivityInstance().getAlarmType());
    		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.SelectItems", EditActivityHelper.getAlarmTypeListItems(onlyStartDateAlarm));
    		// Preselects the code from getAlarmVibrationType that matches the current alarm.
    		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.defaultSelection", getAlarmVibrationType());
    		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionTitle", R.string.alarm_choose);
    		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.toolBarType", 1);
    		// The result arrives in onActivityResult.
    		startActivityForResult(intent, SET_ALARM_VIBRATION);
    	}
    }

    private void onAskDelete() {
    	if(isNonExistingActivity()){
    		onTryingEditRemovedActivity();
    	} else {
        	Intent intent = new Intent(this, CalendarMessageView.class);
        	intent.putExtra("se.melravel.handicalendar.CalendarMessageView.ActivityInstance", getActivityInstance());
        	intent.putExtra("se.melravel.handicalendar.CalendarMessageView.DialogAction", CalendarMessageView.DELETE);
        	// The dialog gets the whole instance and the delete action; its answer returns under
        	// ASK_DELETE_ANSWER.
        	startActivityForResult(intent, ASK_DELETE_ANSWER);
        }
    }

    private void onEdit() {
    	if(isNonExistingActivity()){
    		onTryingEditRemovedActivity();
    	} else {
    		Intent intent = new Intent(this, EditActivityView.class);
        	intent.putExtra("activityToEdit", getActivityInstance());
        	startActivityForResult(intent, UPDATE_ACTIVITY_AFTER_EDIT);
    	}
    }

    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // A cancel or a CALENDARVIEW_RESULT_CANCELED result leaves everything unchanged for every
        // request.
        if (resCode == RESULT_CANCELED || resCode == CalendarMessageView.CALENDARVIEW_RESULT_CANCELED) {
            return;
        } else if (reqCode == ASK_DELETE_ANSWER) {
            // The answer is the delete scope handed to deleteActivity; 0 or a missing extra
            // deletes nothing and keeps the view open.
            int result = data.getIntExtra("se.melravel.handicalendar.CalendarMessageView.CalendarMessageResult", 0);
            if (result != 0) {
            	deleteActivity(result);
                finish();
            }
        } else if (reqCode == ASK_CONFIRM_ANSWER) {
            int result = data.getIntExtra("se.melravel.handicalendar.CalendarMessageView.CalendarMessageResult", 0);
            if (result != 0) {
            	confirmActivity();
                finish();
            }
        } else if (reqCode == SET_ALARM_VIBRATION) {
        	// 0 or a missing extra leaves the alarm type unchanged.
        	int alarmType = data.getIntExtra("com.melravel.handicalendar.shared.views.SelectView.SelectViewResult", 0);
        	if(alarmType != 0){
            	saveAlarmVibration(alarmType);
            }
        } else if (reqCode == UPDATE_ACTIVITY_AFTER_EDIT) {
        	// The view reloads only when the returned intent carries a non-null activityToEdit.
        	updateActivity(data);
        } else if (reqCode == ACTIVITY_REMOVED_CONFIRM) {
        	finish();
        } 
    }

    private void deleteActivity(int result) {
        ActivityInstance instance = getActivityInstance();
        // A non-recurring activity is deleted whatever the result. For a recurring activity, a
        // result other than SINGLE, RECURRENT or ALL deletes nothing.
        if(!isReccurring(getActivityInstance())){
            ActivityDao.deleteSingleActivity(instance);
        } else {
            if (result == CalendarMessageView.SINGLE) {
                ActivityDao.deleteActivity(instance, ActivityDao.ActivityDaoAction.OnlyThis);
            } else if (result == CalendarMessageView.RECURRENT) {
                ActivityDao.deleteActivity(instance, ActivityDao.ActivityDaoAction.ThisAndForward);
            } else if (result == CalendarMessageView.ALL) {
                ActivityDao.deleteActivity(instance, ActivityDao.ActivityDaoAction.All);
            }
        }
    }
    
    private static boolean isReccurring(ActivityInstance instance) {
    	// Any nonzero recurrent type counts as recurring.
    	return instance.getRecurrentType() != 0;
    }

    private void saveAlarmVibration(int result) {
    	// The in-memory instance is updated first so getAlarmVibrateButton at the end reflects the
    	// new type.
    	getActivityInstance().setAlarmType(result);
        // A non-recurring instance has its stored activity updated directly; a recurring one
        // updates only this occurrence through the OnlyThis action.
        if (getActivityInstance().getRecurrentType() == 0) {
            WhaleActivity whaleActivity = ActivityDao.getWhaleActivityById(getActivityInstance().getId());
            whaleActivity.setAlarmType(result);
            ActivityDao.addOrUpdateWhaleActivity(whaleActivity);
        } else {
            ActivityDao.updateWhaleActivityFromInstance(getActivityInstance(), ActivityDao.ActivityDaoAction.OnlyThis);
        }
        // Re-adding slot 1 swaps the alarm button's icon to match the new type.
        mToolbar.addButton(1, getAlarmVibrateButton());
	}

    private boolean isNonExistingActivity(){
    	// The lookup by instance id runs on every call, so an activity removed after this view
    	// opened is caught before any action.
    	return ActivityDao.getWhaleActivityById(getActivityInstance().getId()) == null;
    }
    
    private void onTryingEditRemovedActivity(){
    	Intent intent = new Intent(this, MessageView.class);
    	MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(R.string.activity_does_not_exist, INVALID_VALUE, MessageView.TOOLBAR_OK);
    	intent.putExtra("messageViewData", messageViewData);
    	startActivity(intent);
    	// The view closes right after launching the message, returning RESULT_CANCELED.
    	setResult(RESULT_CANCELED);
    	finish();
    }
    
    private void updateActivity(Intent data) {
    	ActivityInstance activityInstance = null;
    	if(data.hasExtra("activityToEdit")){
    		activityInstance = (ActivityInstance)data.getSerializableExtra("activityToEdit");
    	}
    	
    	// Order matters here: initQhw, initToolbar and the caption all read the instance set on
    	// the line above.
    	if(activityInstance != null){
    		setActivityInstance(activityInstance);
    		initQhw();
        	initToolbar();
	        initActivityCaption();
	        updateView();
    	}	
	}

    /**
     * Sound with vibration takes precedence over sound alone, then vibration, then silent; with
     * none of these the no-alarm icon is returned.
     */
    private int getAlarmVibrateButton() {
		boolean hasSoundAlarm = ActivityInstanceHelper.hasSoundAlarm(getActivityInstance());
		boolean hasVibrateAlarm = ActivityInstanceHelper.hasVibrateAlarm(getActivityInstance());
		boolean hasSilentAlarm = ActivityInstanceHelper.isSilentAlarm(getActivityInstance());
		
		if(hasSoundAlarm && hasVibrateAlarm){
			return R.drawable.btn_alarm_plus_vibration_pressed;
		} else if (hasSoundAlarm){
			return R.drawable.btn_alarm_pressed;
		} else if (hasVibrateAlarm){
			return R.drawable.btn_vibration_pressed;
		} else if (hasSilentAlarm){
			return R.drawable.btn_silent_alarm_pressed;
		} else { 
			return R.drawable.btn_no_alarm_pressed;	
		}
	}
    
    private int getAlarmVibrationType() {
		boolean hasSoundAlarm = ActivityInstanceHelper.hasSoundAlarm(getActivityInstance());
		boolean hasVibrateAlarm = ActivityInstanceHelper.hasVibrateAlarm(getActivityInstance());
		boolean hasSilentAlarm = ActivityInstanceHelper.isSilentAlarm(getActivityInstance());
		
		boolean onlyStartDateAlarm = ActivityInstanceHelper.hasAlarmOnlyOnStart(getActivityInstance().getAlarmType());
		// The start-only branch and the other branch map each alarm kind to separate select codes,
		// and both give 104 when no kind applies. Example: start-only with sound and no vibration
		// gives 99, while the same alarm outside start-only gives 101.
		if(onlyStartDateAlarm){
			if(hasSoundAlarm && hasVibrateAlarm){
				return 95;
			} else if (hasSoundAlarm){
				return 99;
			} else if (hasVibrateAlarm){
				return 96;
			} else if (hasSilentAlarm){
				return 98;
			} else { 
				return 104;
			}
		} else {
			if(hasSoundAlarm && hasVibrateAlarm){
	        	return 100;
	        } else if (hasSoundAlarm){
	        	return 101;
	        }  else if (hasVibrateAlarm){
	        	return 102;
	        } else if (hasSilentAlarm){
	        	return 103;
	        } else { 
	        	return 104;
	        }
		}	
	}
}
