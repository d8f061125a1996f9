/*
 * Runs a step-by-step flow of screens that builds one new calendar activity. Each step is opened
 * with startActivityForResult, and each answer goes into the WhaleActivity in mActivity or into
 * separate date, time and time-zone fields. defineSequenceList rebuilds the steps in mSequenceList
 * from stored preferences and from earlier answers such as activity type, recurrence type and base
 * activity. onActivityResult reads the extras for the returning request code. goToNextView then
 * finds that code in the list and moves one past it, and setCurrentView opens the step in
 * mCurrentViewID. Cancelling steps back one position, and stepping back before the first step
 * closes the wizard. After the last step, saveActivity merges date, time and zone, may show
 * dialogs that loop back through onActivityResult, and stores the activity through ActivityDao.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.Window;
import android.view.WindowManager;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataCollection;
import com.melravel.handicalendar.calendarbase.model.ActivityAvailableFor;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.calendarbase.model.helpers.Reminders;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.ConflictingActivitiesResolver;
import com.melravel.handicalendar.info.CalendarInfoListView;
import com.melravel.handicalendar.shared.data.CheckListItem;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.info.HandiInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreator;
import com.melravel.handicalendar.shared.other.ListToolbar5BtnReturnList;
import com.melravel.handicalendar.shared.other.WizardHwKeyClick;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.CheckListView;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.views.pickers.DateInputView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.views.pickers.TimeInputView;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivitiesDao;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivityApplier;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivityLocalSortable;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;
import com.melravel.handicalendar.util.RemindersRemover;
import com.melravel.handicalendar.util.TimeZoneListHelper;
import com.melravel.handicalendar.shared.widgets.Caption;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Keeps all wizard state in fields so that each returning screen can update it. The request-code
 * constants are also the step IDs stored in mSequenceList and the keys of the switch in
 * setCurrentView.
 */
public class AddActivityWizard extends RootView {
	/**
	 * Request codes that are also step IDs; they are all distinct, which onActivityResult and
	 * setCurrentView rely on because both dispatch on the bare number.
	 */
	private static final int REQUEST_STARTDATE = 1;
	private static final int REQUEST_SELECT_IMAGE = 9;
	private static final int REQUEST_ASK_SAVE = 12;
	private static final int REQUEST_ALARM_CONFIRM = 13;
	private static final int REQUEST_REMINDER = 14;
	private static final int REQUEST_ACTIVITY_TYPE = 2;
	private static final int REQUEST_INFOMENU = 11;
	private static final int REQUEST_STARTTIME = 15;
	private static final int REQUEST_ENDTIME = 20;
	private static final int REQUEST_DURATION = 21;
	private static final int REQUEST_TIME_ZONE = 201;

	private static final int REQUEST_CATEGORY = 202;
	private static final int REQUEST_AVAILABLE_FOR = 203;
	private static final int REQUEST_BASEACTIVITY = 8;
	private static final int REQUEST_NAME = 10;
	private static final int REQUEST_MONTHDAYS = 5;
	private static final int REQUEST_YEARDAY = 7;
	private static final int REQUEST_WEEKDAYS = 4;
	private static final int REQUEST_RECURRENT_TYPE = 3;
	private static final int REQUEST_ENDDATE = 6;
	private static final int REQUEST_EDIT_INFO = 19;
	/**
	 * Never added to mSequenceList: goToNextView moves to it after the last step, and the
	 * confirmation dialogs jump to it directly so that saving is attempted again.
	 */
	private static final int REQUEST_FINISHED = 16;
	
	/**
	 * Request codes for dialogs raised during validation. They are not steps, so
	 * getSequencePosition cannot find them if they reach goToNextView.
	 */
	private static final int ACCEPT_PASSED_TIME_RESULT = 124;
	private static final int ACCEPT_TIME_OVER_TWO_DAYS_RESULT = 125;
	private static final int CONFLICTING_ACTIVITIES_RESULT = 126;
	private static final int INVALID_DATA_RESULT = 127;

	/**
	 * Values returned by the activity-type SelectView; they share numbers with some request codes
	 * but are only compared with each other.
	 */
	private static final int ACTIVITY_TYPE_SINGLE = 10;
	private static final int ACTIVITY_TYPE_ALL_DAY = 11;
	private static final int ACTIVITY_TYPE_RECURRENT = 12;

	/**
	 * Recurrence choices from SelectView; onActivityResult turns them into recurrent types 1, 2
	 * and 3 on the activity, which defineSequenceList then tests.
	 */
	private static final int RECURRENT_TYPE_WEEKLY = 30;
	private static final int RECURRENT_TYPE_MONTHLY = 31;
	private static final int RECURRENT_TYPE_YEARLY = 32;
	
	/**
	 * Returned by getSequencePosition for an unknown code, and used as mCurrentViewID so that
	 * setCurrentView finishes without saving.
	 */
	private static final int INVALID_VALUE = -1;

	/**
	 * Intent extra with the day to preset, in milliseconds; onCreate uses the current time when it
	 * is absent.
	 */
	public static final String ACTIVITY_START_DATE = "activityStartDate";

	/**
	 * Ordered step IDs for the current answers. defineSequenceList rebuilds the list in place, so
	 * goToNextView finds the step again by its code, while goToPreviousView uses the stored index.
	 */
	private final List <Integer> mSequenceList = new ArrayList<>();
	private int mSequencePosition = 0;
	/**
	 * True once a base activity has been applied; defineSequenceList then leaves out the content
	 * steps from addActivityDataSequence, since the base activity filled them.
	 */
	boolean mBaseActivityIsSet;
	private int mCurrentViewID;
	private WhaleActivity mActivity;
	private boolean mRecurrent;
	/**
	 * Last choices of the type and recurrence pickers, sent back as the default selection when
	 * those screens open again.
	 */
	private int mSelectActivityType;
	private int mSelectRecturrentType;
	private BaseActivityLocalSortable mSelectedBaseActivity;
	/**
	 * Info chosen in the info step or taken from a base activity; it is copied into mActivity only
	 * after validation in saveActivity.
	 */
	private InfoDataCollection mInfoCollection = new InfoDataCollection();

	/**
	 * Step switches read once from preferences in getViewSettings; each one adds or leaves out one
	 * step in defineSequenceList.
	 */
	private boolean mSettingSelectDate;
	private boolean mSettingShowBaseActivity;
	private boolean mSettingSelectImage;
	private boolean mSettingEnterName;
	private boolean mSettingInfoMenu;
	private boolean mSettingRemoveAfter;
	private boolean mSettingAlarmConfirm;
	private boolean mSettingReminder;
	private boolean mSettingEndTime;
	private boolean mSettingDuration;
	private boolean mSettingTravelMode;
	private boolean mSettingSelectActivityType;
	
	/**
	 * Set when the user agrees to a warning, so that the next save attempt skips that question
	 * instead of asking again.
	 */
	boolean mUserHasAcceptedPassedStartTime = false;
	private boolean mUserHasAcceptedTimeOverTwoDays = false;
	private boolean mUserHasAcceptedConflictingActivities = false;

	private HandiPreferences mSettings;
	private WizardHwKeyClick mWizardHwKeyClick;
	
	private TimeZoneListHelper mTimeZoneHelper;
	
	/**
	 * Start day at midnight, in milliseconds; for a timed activity, saveActivity adds mStartTime
	 * to this day in mTimeZone.
	 */
	private long mStartDate = 0;
	/**
	 * Times of day and duration in milliseconds; Long.MIN_VALUE means not set yet, and the "> -1"
	 * checks treat it as unset. mEndTime is kept as start plus duration, so it can go past one
	 * day.
	 */
	private long mStartTime = Long.MIN_VALUE;
	private long mEndTime = Long.MIN_VALUE;
	private long mDuration = Long.MIN_VALUE;
	private TimeZone mTimeZone = TimeZone.getDefault();
	
	private boolean mSettingCategory;
	private boolean mSettingAvailableFor;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final Intent intent = getIntent();
		// The preset date is cut to midnight in the same way the start-date result handler does
		// it.
		long startDate = intent.getLongExtra(ACTIVITY_START_DATE, System.currentTimeMillis());
		HandiDate handiDate = new HandiDate(startDate);
		handiDate.clearTime();
		mStartDate = handiDate.getDateTimeInMs();
		mActivity = new WhaleActivity();

		mSettings = new HandiPreferences(AddActivityWizard.this);
		// Settings must be loaded and mActivity must exist before defineSequenceList runs, because
		// it reads both of them.
		getViewSettings();
		defineSequenceList();
		mSequencePosition = 0;
		mBaseActivityIsSet = false;
		// The wizard always starts at the first entry of the freshly built list.
		mCurrentViewID = mSequenceList.get(mSequencePosition);
		mRecurrent = false;
		
		mSelectActivityType = ACTIVITY_TYPE_SINGLE;
		mSelectRecturrentType = RECURRENT_TYPE_WEEKLY;
		
		// get preselected alarm type
		mActivity.setAlarmType(getPreselectedAlarmType());
		mActivity.setRemindersBefore(getPreselectedReminders());
		
		// Passed to every step screen as "rootViewHardwareClickHandler".
		mWizardHwKeyClick = new WizardHwKeyClick(R.string.activity_wizard_cancel, R.drawable.add_activity_icn, CalendarMainView.class.getName());
		
		setCurrentView();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any cancelled screen, including a validation dialog, steps back one position from
		// mSequencePosition and opens that step again.
		if (resultCode == RESULT_CANCELED) {
			goToPreviousView();
			setCurrentView();
			return;
		}
		
		// Kept in a variable so that the edit-info branch can continue as though the info-menu
		// step had returned.
		int requestCodeToHandle = requestCode;
		
		if (requestCodeToHandle == REQUEST_STARTDATE) {
			final long date = intent.getLongExtra("handiDatePickerResult", -1);
			// A missing extra gives -1, so the earlier start date is kept.
			if (date > 0) {
				HandiDate handiDate = new HandiDate(date);
				handiDate.clearTime();
				mStartDate = handiDate.getDateTimeInMs();
			}
		} if (requestCodeToHandle == REQUEST_ACTIVITY_TYPE) {
			
			// A result of 0 means no choice came back; the activity flags and the step list then
			// stay unchanged.
			mSelectActivityType = intent.getIntExtra("com.melravel.handicalendar.shared.views.SelectView.SelectViewResult", 0);
			if (mSelectActivityType != 0) {
				// The flags set here choose the branch that defineSequenceList takes, so the list
				// is rebuilt right afterwards.
				switch (mSelectActivityType) {
				case ACTIVITY_TYPE_SINGLE:
					mRecurrent = false;
					mActivity.setFullDay(false);
					mActivity.setRemoveAfter(false);
					break;
				case ACTIVITY_TYPE_ALL_DAY:
					mRecurrent = false;
					mActivity.setFullDay(true);
					mActivity.setRemoveAfter(false);
					mActivity.setAlarmType(104);
					break;
				case ACTIVITY_TYPE_RECURRENT:
					mRecurrent = true;
					mActivity.setFullDay(false);
					mActivity.setRemoveAfter(true);
					break;
				default:
					break;
				}
				defineSequenceList();
			}
		} else if (requestCodeToHandle == REQUEST_RECURRENT_TYPE) {
			
			mSelectRecturrentType = intent.getIntExtra("com.melravel.handicalendar.shared.views.SelectView.SelectViewResult", 0);
			if (mSelectRecturrentType != 0) {
				// Types 1 and 2 make defineSequenceList add weekdays or month days, each followed
				// by an end date; any other type gets a single year-day step.
				switch (mSelectRecturrentType) {
				case RECURRENT_TYPE_WEEKLY:
					mActivity.setRecurrentType(1);
					break;
				case RECURRENT_TYPE_MONTHLY:
					mActivity.setRecurrentType(2);
					break;
				case RECURRENT_TYPE_YEARLY:
					mActivity.setRecurrentType(3);
					break;
				default:
					break;
				}
				defineSequenceList();
			}

		} else if (requestCodeToHandle == REQUEST_WEEKDAYS) {
			// The picker's int result is stored as the recurrence data without change.
			final int result = intent.getIntExtra("handiSelectWeekdaysViewResult", 0);
			mActivity.setRecurrentData(result);

		} else if (requestCodeToHandle == REQUEST_MONTHDAYS) {
			final int result = intent.getIntExtra("handiSelectMonthdaysViewResult", 0);
			mActivity.setRecurrentData(result);

		} else if (requestCodeToHandle == REQUEST_YEARDAY) {
			final long date = intent.getLongExtra("handiDatePickerResult", -1);
			HandiDate d = new HandiDate(date);
			// The year day is encoded as month*100 + day of month, so a getMonth of 3 and day 14
			// give 314. The picked date also becomes the start. Long.MAX_VALUE as end time is the
			// value onSelectEndDate refuses to preselect.
			final int result = d.getMonth()*100 +  d.getDayOfMonth();
			mActivity.setRecurrentData(result);
			mStartDate = date;
			mActivity.setStartTime(mStartDate);
			mActivity.setEndTime(Long.MAX_VALUE);
			
		} else if (requestCodeToHandle == REQUEST_ENDDATE) {
			final long date = intent.getLongExtra("handiDatePickerResult", -1);
			
			// Sets the start and end of the series; if the extra is missing, the end is stored as
			// -1.
			mActivity.setStartTime(mStartDate);
			mActivity.setEndTime(date);

		} else if (requestCodeToHandle == REQUEST_BASEACTIVITY) {
			// Times are reset before a base activity is applied, so values from an earlier choice
			// do not carry over.
			mStartTime = Long.MIN_VALUE;
			mEndTime = Long.MIN_VALUE;
			// A result without an id means no base activity was chosen, so the rebuilt list gets
			// the content steps back.
			if(null == intent || !intent.hasExtra("selected_data_item_id")) {
				mBaseActivityIsSet = false;
			} else {
					mSelectedBaseActivity = (BaseActivityLocalSortable) BaseActivitiesDao.get(intent.getStringExtra("selected_data_item_id"));
					new BaseActivityApplier(mSelectedBaseActivity).applyTo(mActivity);
					// After the applier has run, positive values on mActivity decide whether the
					// base start time and duration are taken. For example, start 28,800,000
					// (08:00) and duration 3,600,000 give mEndTime 32,400,000.
					if (mActivity.getStartTime()>0) {
						mStartTime = mSelectedBaseActivity.getStartTime();
					}
					if (mActivity.getDuration()>0) {
						mDuration = mSelectedBaseActivity.getDuration();
						mEndTime = mStartTime + mDuration;
					}
					if (mActivity.hasInfoItem()) {
						mInfoCollection = mActivity.getInfoItem();
					}
	
					mBaseActivityIsSet = true;
			}
			defineSequenceList();

		} else if (requestCodeToHandle == REQUEST_SELECT_IMAGE) {
			final String imagePath = intent.getStringExtra("handiImagePathResult");
			mActivity.setAbsoluteIconPath(imagePath);
			// Without a name step, the image step must pass the title-or-image check on its own.
			// On failure, a message opens and goToNextView moves one step on without opening it.
			// When the message returns, the INVALID_DATA_RESULT branch steps back onto this step:
			// for example, position 3 becomes 4 and then 3 again.
			if (!mSettingEnterName) {
				if (!validatingImageName()) {
					goToNextView(requestCodeToHandle);
					return;
				}
			}

		} else if (requestCodeToHandle == REQUEST_NAME) {
			final String name = intent.getStringExtra("handiTextInputResult");
			if (name != null) {
				mActivity.setTitle(name);
			}
			// If the check fails and there is no image step, the name step moves on so that the
			// message's step back lands on it again. With an image step, the position stays here,
			// so the step back opens the step before, which is the image step.
			if (!validatingImageName()) {
				if (!mSettingSelectImage) {
					goToNextView(requestCodeToHandle);
				}
				return;
			}

		} else if (requestCodeToHandle == REQUEST_INFOMENU) {
			// A result without a client means no info was chosen, so any info collected before is
			// cleared.
			if (intent.hasExtra("calendarInfoListView_INFO_CLIENT")) {
				final HandiInfoClient clickedInfoClient = (HandiInfoClient) intent.getSerializableExtra("calendarInfoListView_INFO_CLIENT");
				
				// Info that needs customising is built asynchronously and comes back as
				// REQUEST_EDIT_INFO, so the wizard does not move on here.
				if (clickedInfoClient.shouldBeCustomized()) {
					final HandiInfoCreator infoAsyncGuide = new HandiInfoCreator(this, REQUEST_EDIT_INFO);
					infoAsyncGuide.addParcelableExtraToAsyncGuide("rootViewHardwareClickHandler", mWizardHwKeyClick);
					infoAsyncGuide.asyncCreateInfoDataFrom(clickedInfoClient);
					return;
				}
			    
				mInfoCollection.set(HandiInfoCreator.getSimpleInfoDataFrom(clickedInfoClient));
					
				defineSequenceList();
			} else {
				mInfoCollection.clear();
				defineSequenceList();
			}

		} else if (requestCodeToHandle == REQUEST_EDIT_INFO) {
			final InfoData infoDataFromIntent = HandiInfoCreator.getInfoDataFromIntent(intent);
			mInfoCollection.set(infoDataFromIntent);
			defineSequenceList();
			// REQUEST_EDIT_INFO is not a step, so the wizard moves on from the info-menu position.
			requestCodeToHandle = REQUEST_INFOMENU;
			
		} else if (requestCodeToHandle == REQUEST_ALARM_CONFIRM) {
			final int alarm = intent.getIntExtra("handiAlarmVibrationResult", 0);
			mActivity.setAlarmType(alarm);
			mActivity.setCheckable(intent.getBooleanExtra("handiConfirmResult", false));

		} else if (requestCodeToHandle == REQUEST_CATEGORY) {
			final int category = intent.getIntExtra("handiBaseListViewResult", 0);
			mActivity.setCategory(category);
		} else if (requestCodeToHandle == REQUEST_AVAILABLE_FOR) {
			final boolean isSecret = intent.getBooleanExtra("availableForSecretResult", false);
			String exemptionsString = intent.getStringExtra("availableForExemptionsResult");
			ActivityAvailableFor activityAvailableFor = new ActivityAvailableFor(isSecret, ActivityAvailableFor.transformSecretExemptions(exemptionsString));
			mActivity.setAvailableFor(activityAvailableFor);
			
		} else if (requestCodeToHandle == REQUEST_ASK_SAVE) {
			mActivity.setRemoveAfter(intent.getBooleanExtra("handiSelectRemoveAfterViewResult", false));

		} else if (requestCodeToHandle == REQUEST_REMINDER) {
			// Only checked rows become reminders, by their result id; with no row checked, the
			// activity gets an empty Reminders.
			@SuppressWarnings("unchecked")
			List<CheckListItem> reminders = (ArrayList<CheckListItem>) intent.getExtras().get("handiBaseListViewResult");
			Reminders newReminders = new Reminders();
			for (CheckListItem reminderItem : reminders) {
				if (reminderItem.isChecked()) {
					newReminders.addReminder(reminderItem.getResultId());
				}
			}
			mActivity.setRemindersBefore(newReminders);
		} else if (requestCodeToHandle == REQUEST_STARTTIME) {
			
			// A missing extra gives Long.MIN_VALUE, which validatingStartTime rejects for timed
			// activities.
			mStartTime = intent.getLongExtra("se.melravel.shared.timeinputview.InputResult", Long.MIN_VALUE);
			
			// Same move-on-then-step-back pattern as the image and name steps: the message's
			// result opens the start-time step again.
			if (!validatingStartTime()) {
				goToNextView(requestCodeToHandle);
				return;
			}
			// With a base activity that has a duration, the end moves along with the new start.
			if (mSelectedBaseActivity != null && mSelectedBaseActivity.getDuration()>0) {
				changeEndTime();
			}

 
		} else if (requestCodeToHandle == REQUEST_ENDTIME) {
			
			mEndTime = intent.getLongExtra("se.melravel.shared.timeinputview.InputResult", Long.MIN_VALUE);
			changeDuration();
 
		} else if (requestCodeToHandle == REQUEST_DURATION) {
			
			mDuration = intent.getLongExtra("se.melravel.shared.timeinputview.InputResult", Long.MIN_VALUE);
			
			changeEndTime();
			
		} else if (requestCodeToHandle == INVALID_DATA_RESULT) {
			goToPreviousView();
			setCurrentView();
			return;
		} else if (requestCodeToHandle == ACCEPT_PASSED_TIME_RESULT) {
			// Yes jumps straight back to saving, where this flag now skips the question; No steps
			// back one position.
			mUserHasAcceptedPassedStartTime = intent.getBooleanExtra("messageViewResult", false);
			if (mUserHasAcceptedPassedStartTime) {
				mCurrentViewID = REQUEST_FINISHED;
			} else {
				goToPreviousView();
			}
			setCurrentView();
			return;
		} else if (requestCodeToHandle == ACCEPT_TIME_OVER_TWO_DAYS_RESULT) {
			// If the user declines, control falls through to goToNextView with a code that is not
			// in the list. That gives -1, then position 0, so the wizard opens its first step
			// again.
			mUserHasAcceptedTimeOverTwoDays = intent.getBooleanExtra("messageViewResult", false);
			if (mUserHasAcceptedTimeOverTwoDays) {
				mCurrentViewID = REQUEST_FINISHED;
				setCurrentView();
				return;
			}
		} else if (requestCodeToHandle == CONFLICTING_ACTIVITIES_RESULT) {
			// Any result that is not a cancel counts as accepting the conflicts.
			mUserHasAcceptedConflictingActivities = true;
			mCurrentViewID = REQUEST_FINISHED;
			setCurrentView();
			return;
		} else if (requestCodeToHandle == REQUEST_TIME_ZONE) {
			// Keeps the start on the same calendar day when the zone changes. d is the day in the
			// old zone; the midnight computed in the new zone is moved by one day if it falls on a
			// different day than d.
			HandiDate d = new HandiDate(mStartDate, mTimeZone);
			
			int timeZonePosition = intent.getIntExtra("handiBaseListViewResult", 0);
			// mTimeZoneHelper was created by onTimeZone before this screen opened, so it is set
			// here.
			mTimeZone = TimeZone.getTimeZone(mTimeZoneHelper.getTimeZoneIdFromPosition(timeZonePosition));
			
			HandiDate currentDateInNewTimeZone = new HandiDate(mStartDate, mTimeZone);
			currentDateInNewTimeZone.setTime(0);
			
			if (!(currentDateInNewTimeZone.isAtSameDayAs(d))) {
				if (currentDateInNewTimeZone.isEarlierThan(d)) {
					currentDateInNewTimeZone.addDays(1);
				} else {
					currentDateInNewTimeZone.addDays(-1);
				}
			}
			mStartDate = currentDateInNewTimeZone.getDateTimeInMs();
		}
		
		// Every branch that did not return moves on from the handled code's position and opens the
		// next step.
		goToNextView(requestCodeToHandle);
		setCurrentView();
	}
	
	/**
	 * Derives mDuration from start and end times of day, wrapping past midnight, then sets
	 * mEndTime to start plus duration. For example, start 79,200,000 (22:00) and end 7,200,000
	 * (02:00) give 86,400,000 − 72,000,000 = 14,400,000, and mEndTime 93,600,000.
	 */
	protected void changeDuration() {
		// An unset start (Long.MIN_VALUE) leaves all three fields unchanged.
		if (mStartTime > -1) {
			if (mEndTime < 0) {
				mDuration = -1;
				return;
			} else {
				// The end is reduced to a time of day first, because a stored mEndTime may already
				// include a wrap past midnight; equal start and end give a duration of 0.
				mEndTime = (mEndTime%(DateUtils.DAY_IN_MILLIS));
				if (mStartTime <= mEndTime) {
					mDuration = mEndTime - mStartTime;
				} else {
					mDuration = DateUtils.DAY_IN_MILLIS - (mStartTime-mEndTime);
				}
				
				mEndTime = mStartTime + mDuration;
			}
		}
	}

	/**
	 * Derives mEndTime from start and duration; a negative duration marks the end as unset with
	 * -1.
	 */
	protected void changeEndTime() {
		if (mStartTime > -1) {
			if (mDuration < 0) {
				mEndTime = -1;
				return;
			} else {
				// Durations of a day or more are reduced modulo one day, so 25 hours become 1 hour
				// before being added to the start.
				mDuration = (mDuration%(DateUtils.DAY_IN_MILLIS));
				mEndTime = mStartTime + mDuration;
			}
		}
	}

	/**
	 * Opens the screen for mCurrentViewID. Each opener uses the step ID as the request code, which
	 * is how onActivityResult knows which step answered.
	 */
	private void setCurrentView (){
		
		switch (mCurrentViewID) {
		
		case REQUEST_STARTDATE:
			onSelectStartDate();
			break;
		
		case REQUEST_ACTIVITY_TYPE:
			onSelectActivityType();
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

		case REQUEST_BASEACTIVITY:
			onBaseActivitiesView();
			break;

		case REQUEST_SELECT_IMAGE:
			onSelectImage();
			break;

		case REQUEST_NAME:
			onName();
			break;

		case REQUEST_INFOMENU:
			onInfoMenu();
			break;

		case REQUEST_ALARM_CONFIRM:
			onAlarmConfirm();
			break;

		case REQUEST_CATEGORY:
			onCategory();
			break;
			
		case REQUEST_AVAILABLE_FOR:
			onAvailableFor();
			break;
			
		case REQUEST_ASK_SAVE:
			onRemoveAfter();
			break;
			
		case REQUEST_REMINDER:
			onReminder();
			break;
			
		case REQUEST_STARTTIME:
			onStartTime();
			break;
			
		case REQUEST_DURATION:
			onDuration();
			break;
			
		case REQUEST_ENDTIME:
			onEndTime();
			break;
			
		case REQUEST_TIME_ZONE:
			onTimeZone();
			break;

		case REQUEST_FINISHED:
			// saveActivity returns false when it has opened a dialog; the wizard then stays open
			// and carries on from that dialog's result.
			if (saveActivity()) {
				gotoActivity(CalendarMainView.class, "handiCalendarViewDayToDisplay", mActivity.getStartTime());
				finish();
			}
			break;

		// Reached by stepping back before the first step; the wizard closes without saving, as it
		// does for unknown IDs.
		case INVALID_VALUE:
			finish();
			break;

		default:
			finish();
			break;
		}
	}
	
	private void onSelectStartDate() {
		final Intent intent = new Intent(AddActivityWizard.this, DateInputView.class);
		intent.putExtra("handiDatePreSelected", mStartDate);
		intent.putExtra("handiEndDateMode", false);
		intent.putExtra("handiDateToolbarType", 2);
		intent.putExtra("handiDateInputTitle", getResources().getString(R.string.date_input_view_title));
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_STARTDATE);
	}
	
	
	private void onSelectActivityType() {
		final Intent intent = new Intent(AddActivityWizard.this, SelectView.class);

		ArrayList<ListItem> items = new ArrayList<ListItem>();
		items.add(new ListItem(R.string.addactivity_single, ACTIVITY_TYPE_SINGLE));
		items.add(new ListItem(R.string.addactivity_allday, ACTIVITY_TYPE_ALL_DAY));
		items.add(new ListItem(R.string.addactivity_periodical, ACTIVITY_TYPE_RECURRENT));

		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.SelectItems", items);
		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.defaultSelection", mSelectActivityType);
		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionTitle", R.string.activitytype);
		// The first step of the sequence gets a different toolbar type from later steps.
		if (mSequencePosition == 0) {
			intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.toolBarType", 2);
		} else {
			intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.toolBarType", 0);
		}
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_ACTIVITY_TYPE);
	}
	
	
	private void onSelectRecurrentType() {
		final Intent intent = new Intent(AddActivityWizard.this, SelectView.class);

		ArrayList<ListItem> items = new ArrayList<ListItem>();
		items.add(new ListItem(R.string.weekly, R.drawable.recurring_week_icn, RECURRENT_TYPE_WEEKLY));
		items.add(new ListItem(R.string.monthly, R.drawable.recurring_month_icn, RECURRENT_TYPE_MONTHLY));
		items.add(new ListItem(R.string.yearly, R.drawable.recurring_year_icn, RECURRENT_TYPE_YEARLY));
		
		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.SelectItems", items);
		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.defaultSelection", mSelectRecturrentType);
		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionTitle", R.string.setperiod);
		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.toolBarType", 0);
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_RECURRENT_TYPE);
	}
	
	
	private void onSelectWeekdays() {
		final Intent intent = new Intent(AddActivityWizard.this, SelectWeekdaysView.class);
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_WEEKDAYS);
	}
	
	
	private void onSelectMonthdays() {
		final Intent intent = new Intent(AddActivityWizard.this, SelectMonthdaysView.class);
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_MONTHDAYS);
	}
	
	
	private void onSelectYearday() {
		final Intent intent = new Intent(AddActivityWizard.this, DateInputView.class);
		intent.putExtra("handiDatePreSelected", mStartDate);
		intent.putExtra("handiDateToolbarType", 0);
		intent.putExtra("handiDateInputTitle", getResources().getString(R.string.date_input_view_title));
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_YEARDAY);
	}
	
	
	private void onSelectEndDate() {
		final Intent intent = new Intent(AddActivityWizard.this, DateInputView.class);
		// A stored end date is preselected only when it lies after the start and is not the
		// Long.MAX_VALUE set on the year-day path; otherwise the start date is shown, which is
		// also the first date allowed.
		if (mActivity.getEndTime() > mStartDate && mActivity.getEndTime() < Long.MAX_VALUE) {
			intent.putExtra("handiDatePreSelected", mActivity.getEndTime());
		} else {
			intent.putExtra("handiDatePreSelected", mStartDate);
		}
		intent.putExtra("handiFirstValidDate", mStartDate);
		intent.putExtra("handiEndDateMode", true);
		intent.putExtra("handiDateInputTitle", getResources().getString(R.string.enddate));
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_ENDDATE);
	}
	
	
	private void onBaseActivitiesView() {
		final Intent intent = new Intent(AddActivityWizard.this,  BaseActivitiesListView.class);
		// Asks the list for a choice of no activity, which comes back without
		// "selected_data_item_id".
		intent.putExtra("baseActivitiesListViewShowNoActivityButton", true);
		// Any previously selected base activity is cleared before a new selection is made
		if(null != mSelectedBaseActivity) {
			mSelectedBaseActivity = null;
		}
		startActivityForResult(intent, REQUEST_BASEACTIVITY);
	}
	
	
	private void onSelectImage() {
		final Intent intent = new Intent(AddActivityWizard.this, ImagePickerView.class);
		intent.putExtra("handiToolbarMode", 4);
		// A stored icon is preselected only when one exists.
		if (mActivity.getIcon() != null) {
			intent.putExtra("handiPreSelectedImage", mActivity.getIcon());
		}
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_SELECT_IMAGE);
	}
	
	
	private void onName() {
		final Intent intent = new Intent(AddActivityWizard.this, TextInputView.class);
		intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getResources().getString(R.string.nameactivity));
		// Prefills any title already on the activity, for example when the name step is reopened
		// after a step back.
		intent.putExtra("handiTextInputPreFilledText", mActivity.getTitle());
		intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_NAME);
	}
	
	
	private void onInfoMenu() {
		final Intent intent = new Intent(AddActivityWizard.this, CalendarInfoListView.class);
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_INFOMENU);
	}
	
	
	private void onAlarmConfirm() {
		final Intent intent = new Intent(AddActivityWizard.this, SelectAlarmConfirmView.class);
		intent.putExtra("handiFullDay", mActivity.isFullDay());
		intent.putExtra("handiAlarmVibration", mActivity.getAlarmType());
		intent.putExtra("handiConfirm", mActivity.isCheckable());
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_ALARM_CONFIRM);
	}
	
	private void onCategory() {
		final Intent intent = new Intent(AddActivityWizard.this, CalendarCategoryListView.class);
		intent.putExtra("toolbarMode", 1);
		intent.putExtra("preSelectedCategory", mActivity.getCategory());
		startActivityForResult(intent, REQUEST_CATEGORY);
	}
	
	private void onAvailableFor() {
		final Intent intent = new Intent(AddActivityWizard.this, AvailableForView.class);
		intent.putExtra("preAvailableForSecret", mActivity.getAvailableFor().isSecret());
		intent.putExtra("preAvailableForExemptions", mActivity.getAvailableFor().getSecretExemptionsAsCommaSeparated());
 		startActivityForResult(intent, REQUEST_AVAILABLE_FOR);
	}

	
	private void onRemoveAfter() {
		final Intent intent = new Intent(AddActivityWizard.this, SelectRemoveAfterView.class);
		intent.putExtra("handiRemoveAfter", mActivity.isRemoveAfter());
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_ASK_SAVE);
	}
	
	
	private void onReminder() {
		// Builds one row for each index of three parallel resource arrays and checks the rows
		// whose value is already a reminder. reminder_values must be at least as long as
		// reminder_names, or indexing it throws ArrayIndexOutOfBoundsException.
		final List<Integer> alarmTimesBefore = mActivity.getRemindersBefore().getAlarmTimesBefore();
		
		final Intent intent = new Intent(AddActivityWizard.this, CheckListView.class);
		ArrayList<CheckListItem> items = new ArrayList<CheckListItem>();
		
		TypedArray reminderNames = getResources().obtainTypedArray(R.array.reminder_names);
		TypedArray reminderIcons = getResources().obtainTypedArray(R.array.reminder_icons);
		int[] reminderValues = getResources().getIntArray(R.array.reminder_values);
		
		for (int i = 0; i < reminderNames.length(); i++) {
			int name = reminderNames.getResourceId(i, -1);
			int icon = reminderIcons.getResourceId(i, -1);
			int value = reminderValues[i];
			
			boolean checked = alarmTimesBefore.contains(value);
			
			// Rows with a missing resource or a value of -1 are skipped.
			if (name != -1 && icon != -1 && value != -1) {
				items.add(new CheckListItem(name, icon, value, checked));
			}
		}
		// The TypedArrays are recycled once all rows have been read.
		reminderNames.recycle();
		reminderIcons.recycle();
		
		intent.putExtra("handiBaseListViewItems", items);
		intent.putExtra("handiBaseListViewCaptionIcon", R.drawable.reminder_icn);
		intent.putExtra("handiBaseListViewCaptionTitle", R.string.reminder_caption);
		intent.putExtra("AbsHandiListViewToolbarEventHandler", new ListToolbar5BtnReturnList(this, 101));
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		startActivityForResult(intent, REQUEST_REMINDER);
	}
	
	
	private void onStartTime() {
		final Intent intent = new Intent(AddActivityWizard.this, TimeInputView.class);
		intent.putExtra("se.melravel.shared.timeinputview.STATE", 3);
		intent.putExtra("se.melravel.shared.timeinputview.CaptionTitle", R.string.setstarttime);
		intent.putExtra("TimerInputCaptionClock", true);
		// A time is preset only when a start exists; Long.MIN_VALUE fails this test.
		if (mStartTime>-1) {
			intent.putExtra("se.melravel.shared.timeinputview.TIME", mStartTime);
		}
		// The toolbar type depends on whether more steps follow this one.
		if (mSequencePosition < mSequenceList.size() - 1) {
			intent.putExtra("handiTimeToolbarType", 3);
		} else {
			intent.putExtra("handiTimeToolbarType", 2);
		}
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);

		startActivityForResult(intent, REQUEST_STARTTIME);
	}
	
	
	private void onEndTime() {
		
		final Intent intent = new Intent(AddActivityWizard.this, TimeInputView.class);
		intent.putExtra("se.melravel.shared.timeinputview.STATE", 3);
		intent.putExtra("se.melravel.shared.timeinputview.CaptionTitle", R.string.setendtime);
		intent.putExtra("TimerInputCaptionClock", true);
		intent.putExtra("se.melravel.shared.views.pickers.TimeInputView.NO_INPUT_RESULT", true);
		// mEndTime may lie past midnight, so only its time of day is preset; a zero duration
		// leaves the picker empty.
		if (mEndTime > 0 && mDuration != 0) {
			intent.putExtra("se.melravel.shared.timeinputview.TIME", mEndTime%(DateUtils.DAY_IN_MILLIS));
		}
		if (mSequencePosition < mSequenceList.size() - 1) {
			intent.putExtra("handiTimeToolbarType", 3);
		} else {
			intent.putExtra("handiTimeToolbarType", 2);
		}
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		
		startActivityForResult(intent, REQUEST_ENDTIME);
	}
	
	
	private void onDuration() {
		final Intent intent = new Intent(AddActivityWizard.this, TimeInputView.class);
		intent.putExtra("se.melravel.shared.timeinputview.STATE", 2);
		intent.putExtra("se.melravel.shared.timeinputview.CaptionTitle", R.string.set_duration);
		intent.putExtra("TimerInputCaptionClock", true);
		intent.putExtra("se.melravel.shared.timeinputview.SHOW_TIMEINFO", true);
		// The duration is sent as it is, Long.MIN_VALUE included, before any duration is known.
		intent.putExtra("se.melravel.shared.timeinputview.TIME", mDuration);
		intent.putExtra("se.melravel.shared.views.pickers.TimeInputView.NO_INPUT_RESULT", true);
		if (mSequencePosition < mSequenceList.size() - 1) {
			intent.putExtra("handiTimeToolbarType", 3);
		} else {
			intent.putExtra("handiTimeToolbarType", 2);
		}
		intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		
		
		startActivityForResult(intent, REQUEST_DURATION);
	}
	
	private void onTimeZone() {
		// Created the first time this step opens; the REQUEST_TIME_ZONE result handler uses the
		// same helper.
		if (mTimeZoneHelper == null) {
			mTimeZoneHelper = new TimeZoneListHelper(this);
		}
		
		final ArrayList<ListItem> timeZoneList = mTimeZoneHelper.getTimeZonesAsListItems();
		// The current zone's position in the helper's list is sent as the default selection.
		int timeZonePosition = mTimeZoneHelper.getPositionForTimeZone(mTimeZone.getID());
		
		final Intent intent = new Intent(AddActivityWizard.this, BaseListView.class);
		
		intent.putExtra("handiBaseListViewCaptionTitle", R.string.time_zone_picker);
		intent.putExtra("handiBaseListViewCaptionStyle", Caption.USER_MODE);
		
		
		intent.putExtra("handiBaseListViewItems", timeZoneList);
		
		intent.putExtra("handiBaseListViewToolbarType", BaseListView.TOOLBAR_NEXT_BACK);

		intent.putExtra("handiBaseListViewDefaultSelection", timeZonePosition);
		intent.putExtra("handiForceAbsHandiListViewUpdate", true);
		
		startActivityForResult(intent, REQUEST_TIME_ZONE);
	}
	
	/**
	 * Passes when there is a title or an icon. Otherwise it opens a message with
	 * INVALID_DATA_RESULT and returns false, and the caller must stop so that the message's result
	 * can step back.
	 */
	private boolean validatingImageName() {
		if (StringsUtil.isNullOrEmpty(mActivity.getTitle()) && StringsUtil.isNullOrEmpty(mActivity.getIcon())) {
			final Intent intent = new Intent(AddActivityWizard.this, MessageView.class);
			intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.nonameorimage, MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK));
			startActivityForResult(intent, INVALID_DATA_RESULT);
			return false;
		}
		return true;
	}
	
	
	private boolean validatingStartTime() {
		// All-day activities need no start time; for timed ones, any negative value fails,
		// including the unset Long.MIN_VALUE.
		if (!mActivity.isFullDay() && !(mStartTime >= 0)) {
			final Intent intent = new Intent(AddActivityWizard.this, MessageView.class);
			intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.nostarttime, MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK));
			startActivityForResult(intent, INVALID_DATA_RESULT);
			return false;
		}
		return true;
	}
	

	/**
	 * Rebuilds the steps: an optional date step and type step, then one branch for single, all-day
	 * or recurrent, and finally a time-zone step. With preferences at their defaults, base
	 * activities present and a single timed type, the order is type, base activity, image, name,
	 * info, remove-after, alarm, category, available-for, reminder, start time, end time.
	 */
	private void defineSequenceList() {
		mSequenceList.clear();
		boolean hasBaseActivities = hasBaseActivities();
		if (mSettingSelectDate) {
			mSequenceList.add(REQUEST_STARTDATE);
		}
		if (mSettingSelectActivityType) {
			mSequenceList.add(REQUEST_ACTIVITY_TYPE);
		} else {
			// Without a type step, the recurrence type is reset to 0.
			mActivity.setRecurrentType(0);
		}
		if (!mActivity.isFullDay() && !mRecurrent) {
			if (mSettingShowBaseActivity && hasBaseActivities) {
				mSequenceList.add(REQUEST_BASEACTIVITY);
			}
			// A base activity that has been applied replaces the content steps.
			if (!mBaseActivityIsSet) {
				addActivityDataSequence();
			}
			mSequenceList.add(REQUEST_STARTTIME);
			if (mSettingDuration) {
				mSequenceList.add(REQUEST_DURATION);
			}
			if (mSettingEndTime){
				mSequenceList.add(REQUEST_ENDTIME);
			}
		} else if (mActivity.isFullDay() && !mRecurrent){
			if (mSettingShowBaseActivity && hasBaseActivities) {
				mSequenceList.add(REQUEST_BASEACTIVITY);
			}
			if (!mBaseActivityIsSet) {
				addActivityDataSequence();
			}
		}
		// For a series, the recurrence steps come first, then the base-activity and content steps,
		// then the time steps.
		if (mRecurrent) {
			mSequenceList.add(REQUEST_RECURRENT_TYPE);
				if (mActivity.getRecurrentType() == 1) {
					mSequenceList.add(REQUEST_WEEKDAYS);
					mSequenceList.add(REQUEST_ENDDATE);
				} else if (mActivity.getRecurrentType() == 2) {
					mSequenceList.add(REQUEST_MONTHDAYS);
					mSequenceList.add(REQUEST_ENDDATE);
				} else {
					mSequenceList.add(REQUEST_YEARDAY);
				}
				
				if (mSettingShowBaseActivity && hasBaseActivities) {
					mSequenceList.add(REQUEST_BASEACTIVITY);
				}
				if (!mBaseActivityIsSet) {
					addActivityDataSequence();
				}
				mSequenceList.add(REQUEST_STARTTIME);
				if (mSettingDuration) {
					mSequenceList.add(REQUEST_DURATION);
				}
				if (mSettingEndTime){
					mSequenceList.add(REQUEST_ENDTIME);
				}
		}
		// In travel mode, timed activities get the time-zone step last.
		if (!mActivity.isFullDay() && mSettingTravelMode) {
			mSequenceList.add(REQUEST_TIME_ZONE);
		}
	}
	
	private boolean hasBaseActivities() {
		// Asked again on each rebuild, so the base-activity step appears only while the list holds
		// at least one entry.
		if (BaseActivitiesDao.getSize() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Appends the content steps in a fixed order. Image comes right before name, which the
	 * failed-name fallback in onActivityResult depends on. Category and reminder are left out for
	 * all-day activities.
	 */
	private void addActivityDataSequence() {
		if (mSettingSelectImage) {
			mSequenceList.add(REQUEST_SELECT_IMAGE);
		}
		if (mSettingEnterName) {
			mSequenceList.add(REQUEST_NAME);
		}
		if (mSettingInfoMenu) {
			mSequenceList.add(REQUEST_INFOMENU);
		}
		if (mSettingRemoveAfter) {
			mSequenceList.add(REQUEST_ASK_SAVE);
		}
		if (mSettingAlarmConfirm) {
			mSequenceList.add(REQUEST_ALARM_CONFIRM);			
		}
		if (!mActivity.isFullDay() && mSettingCategory) {
			mSequenceList.add(REQUEST_CATEGORY);			
		}
		if (mSettingAvailableFor) {
			mSequenceList.add(REQUEST_AVAILABLE_FOR);			
		}
		if (!mActivity.isFullDay() && mSettingReminder) {
			mSequenceList.add(REQUEST_REMINDER);
		}
	}
	
	
	private void goToNextView(final int requestCode) {
		// A code not in the list gives -1, so the position becomes 0. Past the end, mCurrentViewID
		// becomes REQUEST_FINISHED and mSequencePosition equals the list size, so a later step
		// back lands on the last step.
		mSequencePosition = getSequencePosition(requestCode);
		mSequencePosition++;
		if (mSequencePosition < mSequenceList.size()) {
			mCurrentViewID = mSequenceList.get(mSequencePosition);
		} else {
			mCurrentViewID = REQUEST_FINISHED;
		}
	}
	
	
	private void goToPreviousView() {
		// Uses the stored index without a lookup; at position 0, INVALID_VALUE makes
		// setCurrentView close the wizard.
		if (mSequencePosition > 0) {
			mSequencePosition--;
			mCurrentViewID = mSequenceList.get(mSequencePosition);
		} else {
			mCurrentViewID = INVALID_VALUE;
		}
	}
	
	
	private int getSequencePosition(final int requestCode) {
		for (int i = 0; i < mSequenceList.size(); i++) {
			// The Integer element is unboxed for the comparison with an int, so == compares
			// values; the first match wins.
			if (mSequenceList.get(i) == requestCode) {
				return i;
			}
		}
		return INVALID_VALUE;
	}
	
	
	/**
	 * Same wrap logic as changeDuration, but the duration goes onto mActivity as an int and a
	 * negative end stores 0. For example, start 32,400,000 and end 37,800,000 give 5,400,000. When
	 * the start lies within one day, the result is at most one day.
	 */
	private void changeActivityDuration() {
		if (mEndTime < 0) {
			mActivity.setDuration(0);
			return;
		} else {
			mEndTime = (mEndTime%(DateUtils.DAY_IN_MILLIS));
			if (mStartTime <= mEndTime) {
				mActivity.setDuration((int) (mEndTime - mStartTime));
			} else {
				mActivity.setDuration((int)(DateUtils.DAY_IN_MILLIS - (mStartTime-mEndTime)));
			}
			
			// A wrap past midnight leaves mEndTime above one day; for example, 22:00 to 02:00
			// gives 93,600,000, which triggers the end-time warning in validatingActivityValues.
			mEndTime = mStartTime + mActivity.getDuration();
		}
	}
	

	private boolean saveActivity() {
		// Full-day activities start at mStartDate; timed ones get mStartTime added to that day in
		// mTimeZone, and their duration is set from the end time.
		if (mActivity.isFullDay()) {
			mActivity.setStartTime(mStartDate);
		} else {
			HandiDate d = new HandiDate(mStartDate, mTimeZone);
			d.setTime((int) mStartTime);
			mActivity.setStartTime(d.getDateTimeInMs());
			mActivity.setTimeOfDay(mStartTime);
			changeActivityDuration();
		}
		// A single activity ends at start plus duration; a series keeps the end set in the
		// recurrence steps.
		if (!mActivity.isRecurring()) { // Not a recurring activity
			mActivity.setEndTime(mActivity.getStartTime() + mActivity.getDuration());
		}
		mActivity.setTimezone(mTimeZone.getID());
		
		// These changes stay on mActivity when validation opens a dialog, and the next save
		// attempt computes them again from the fields.
		if (!validatingActivityValues(mActivity)) {
			return false;
		}
				
		
		// Info is attached only after every check has passed.
		mActivity.setInfoItem(mInfoCollection);
		
		// insert the activity
		ActivityDao.addOrUpdateWhaleActivity(mActivity);
		return true;
	}
	
	
	/**
	 * Runs its checks in a fixed order and stops at the first one that opens a dialog with a
	 * result. Each answer comes back to onActivityResult, and the accept flags let the next
	 * attempt skip the questions already answered.
	 */
	private boolean validatingActivityValues(final WhaleActivity whaleActivity) {
		if (!validatingImageName()) {
			return false;
		}
		if (!validatingStartTime()) {
			return false;
		}
		final HandiDate startTime = new HandiDate(mActivity.getStartTime());
		// A start in the past is checked only for single activities. When setting_on_passed_time
		// is off, it is a hard error; when on, the user is asked once.
		if (!mRecurrent) {
			if ((mActivity.isFullDay() && startTime.isPastDay()) || (!mActivity.isFullDay() && startTime.isEarlierThan(System.currentTimeMillis()))) {
				
				if (!mSettings.getBoolean(R.string.setting_on_passed_time, false)) {
					Intent intent = new Intent(AddActivityWizard.this, MessageView.class);
					intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.starttimeerror, MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK));
					startActivityForResult(intent, INVALID_DATA_RESULT);
					return false;
				} else if (!mUserHasAcceptedPassedStartTime) {
					Intent intent = new Intent(AddActivityWizard.this, MessageView.class);
					intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.starttimewarning, MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_YES_NO));
					startActivityForResult(intent, ACCEPT_PASSED_TIME_RESULT);
					return false;
				}
			}
		}
		// An end beyond one day means the activity runs past midnight, and the user is asked to
		// confirm once.
		if (!mActivity.isFullDay() && !(mEndTime <= -1) && mEndTime > DateUtils.DAY_IN_MILLIS && !mUserHasAcceptedTimeOverTwoDays) {
			Intent intent = new Intent(AddActivityWizard.this, MessageView.class);
			intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.endtimewarning, MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_YES_NO));
			startActivityForResult(intent, ACCEPT_TIME_OVER_TWO_DAYS_RESULT);
			return false;
		}
		
		// Reminders that have already passed are removed from mActivity. The notice opens without
		// waiting for a result, so saving carries on.
		int numberOfRemovedReminders = RemindersRemover.removePassedReminders(mActivity);
		if (numberOfRemovedReminders > 0) {
			Intent intent = new Intent(AddActivityWizard.this, MessageView.class);
			int resId = numberOfRemovedReminders > 1 ? R.string.reminders_timewarning: R.string.remindertimewarning;
			intent.putExtra("messageViewData", new MessageView.MessageViewData(resId, MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK));
			startActivity(intent);
		}
		// Conflicts are looked up only for timed activities and only until the user has accepted
		// them.
		if (!mActivity.isFullDay() && !mUserHasAcceptedConflictingActivities) {
			final ConflictingActivitiesResolver cActRes = new ConflictingActivitiesResolver(this);
			cActRes.calculateActivityConflicts(mActivity);
			if (cActRes.getNumberOfElements() > 0) {
				Intent intent = new Intent(AddActivityWizard.this, ConflictMessageView.class);
				intent.putExtra("se.melravel.shared.conflictmessageview.ConflictItems", new ArrayList(cActRes.getConflictingItems()) );
				startActivityForResult(intent, CONFLICTING_ACTIVITIES_RESULT);
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * The second argument is the value used when a preference was never stored: most steps default
	 * to on, while date, duration and travel mode default to off.
	 */
	private void getViewSettings() {
		mSettingSelectDate = mSettings.getBoolean(R.string.setting_wizard_select_date, false); 
		mSettingSelectActivityType = mSettings.getBoolean(R.string.setting_wizard_add_edittype, true);
		mSettingShowBaseActivity = mSettings.getBoolean(R.string.setting_wizard_pickactivity, true);
		mSettingSelectImage = mSettings.getBoolean(R.string.setting_wizard_choose_picture, true);
		mSettingEnterName = mSettings.getBoolean(R.string.setting_wizard_nameactivity, true);
		mSettingInfoMenu = mSettings.getBoolean(R.string.setting_wizard_add_infomenu, true);
		mSettingRemoveAfter = mSettings.getBoolean(R.string.setting_wizard_savediary, true);
		mSettingAlarmConfirm = mSettings.getBoolean(R.string.setting_wizard_add_extra, true);
		mSettingReminder = mSettings.getBoolean(R.string.setting_wizard_reminder_caption, true);
		mSettingEndTime = mSettings.getBoolean(R.string.setting_wizard_endtime, true);
		mSettingDuration = mSettings.getBoolean(R.string.setting_wizard_duration, false);
		mSettingTravelMode = mSettings.getBoolean(R.string.setting_travel_mode, false);
		mSettingCategory = mSettings.getBoolean(R.string.setting_wizard_add_category, true);
		mSettingAvailableFor = mSettings.getBoolean(R.string.setting_wizard_add_availablefor, true);
	}
	
	private int getPreselectedAlarmType() {
		// Adds 100 to the stored setting, so a stored 2 becomes alarm type 102; with nothing
		// stored, the result is 100.
		return mSettings.getInt(R.string.setting_preselected_alarmtype, 0) + 100;
	}
	
	private Reminders getPreselectedReminders() {
		// The stored string, or null when nothing is stored, is passed to the Reminders
		// constructor.
		String reminderSettings = mSettings.getString(R.string.setting_user_reminders, null);
		return new Reminders(reminderSettings);
	}
}
