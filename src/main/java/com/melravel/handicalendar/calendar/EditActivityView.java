/*
 * Runs the screen for creating a calendar activity or editing an existing one, working on one
 * WhaleActivity held in mActivity. onCreate draws the layout, reads the launching intent to choose
 * between edit mode (INSTANCE_TO_EDIT) and new mode (NEW_WHALE_ACTIVITY), then binds the views and
 * fills them from the activity. Each field opens a picker screen with startActivityForResult, and
 * onActivityResult sends the answer by request code to an update method. Date, start time, end
 * time and duration are kept in separate fields and only written into the activity on save. Saving
 * passes through validation, a single-or-recurring question and a conflict check; each dialog's
 * answer re-enters saveActivity until the activity is written and the screen finishes with the
 * resulting instance.
 */
package com.melravel.handicalendar.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.alarm.ActivityAlarmUtil;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityAvailableFor;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.calendarbase.model.AvailableForType;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.calendarbase.model.helpers.Reminders;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.data.ConflictingActivitiesResolver;
import com.melravel.handicalendar.info.CalendarInfoListView;
import com.melravel.handicalendar.shared.data.CheckListItem;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.info.HandiInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreator;
import com.melravel.handicalendar.shared.info.HandiInfoProvider;
import com.melravel.handicalendar.shared.other.ListToolbar5BtnReturnList;
import com.melravel.handicalendar.shared.other.WizardHwKeyClick;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TimeUtil;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.CheckListView;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.views.pickers.DateInputView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.views.pickers.TimeInputView;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivitiesDao;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivityApplier;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivityLocalSortable;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;
import com.melravel.handicalendar.util.ActivityInstanceHelper;
import com.melravel.handicalendar.util.CategoryUtil;
import com.melravel.handicalendar.util.EditActivityHelper;
import com.melravel.handicalendar.util.RemindersRemover;
import com.melravel.handicalendar.util.TimeZoneListHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Screen class whose state lives in its fields between picker round trips, so every update method
 * both changes a field or mActivity and refreshes the matching button text.
 */
public class EditActivityView extends RootView {
	/**
	 * Marks an unset end time or duration. Start time uses Long.MIN_VALUE instead, and the checks
	 * "mStartTime > INVALID_VALUE" treat both -1 and Long.MIN_VALUE as unset.
	 */
	private static final int INVALID_VALUE = -1;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so every value
	 * must stay distinct.
	 */
	protected static final int DATE_RESULT = 100;
	protected static final int NAME_RESULT = 101;
	protected static final int IMAGE_RESULT = 102;
	protected static final int START_TIME_RESULT = 103;
	protected static final int END_TIME_RESULT = 104;
	protected static final int INFO_LIST_VIEW_RESULT = 105;
	protected static final int REMINDER_RESULT = 108;
	protected static final int ALARM_RESULT = 109;
	protected static final int ACCEPT_PASSED_TIME_RESULT = 124;
	protected static final int ACCEPT_TIME_OVER_TWO_DAYS_RESULT = 125;
	protected static final int CONFLICTING_ACTIVITIES_RESULT = 126;
	protected static final int BASE_ACTIVITY_RESULT = 127;
	protected static final int ASK_UPDATE_RECURRING_ANSWER = 129;
	protected static final int INFO_EDIT_RESULT = 130;
	protected static final int TIME_ZONE_VIEW_RESULT = 201;
	protected static final int DURATION_RESULT = 202;
	protected static final int EDIT_CATEGORY_RESULT = 203;
	protected static final int AVAILABLE_FOR_RESULT = 204;

	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState. Only these six values
	 * are written. Other fields are set again when onCreate re-reads the launching intent, or they
	 * keep their initial values.
	 */
	private static final String SAVED_DURATION = "se.melravel.handicalendar.EditActivityView.SAVED_DURATION";
	private static final String SAVED_ENDTIME = "se.melravel.handicalendar.EditActivityView.SAVED_ENDTIME";
	private static final String SAVED_STARTTIME = "se.melravel.handicalendar.EditActivityView.SAVED_STARTTIME";
	private static final String SAVED_STARTDATE = "se.melravel.handicalendar.EditActivityView.SAVED_STARTDATE";
	private static final String SAVED_ACTIVITY = "se.melravel.handicalendar.EditActivityView.SAVED_ACTIVITY";
	private static final String SAVED_ALARM = "se.melravel.handicalendar.EditActivityView.SAVED_ALARM";

	final public static String ACTIVITY_START_DATE = "activityStartDate";
	/**
	 * Intent extra keys. INSTANCE_TO_EDIT is also the key under which finishAndSetResult returns
	 * the saved instance to the caller.
	 */
	final public static String NEW_WHALE_ACTIVITY = "editActivityViewNewWhaleActivity";
	final public static String INSTANCE_TO_EDIT = "activityToEdit";

	/**
	 * Values of the setting_showmonthsymbol preference compared in setTextToField; SHOW_NOTHING is
	 * the default when the preference is absent.
	 */
	private static final int SHOW_WEEK_NUM = 2;
	private static final int SHOW_NOTHING = 3;

	/**
	 * True only when the intent carried INSTANCE_TO_EDIT. It decides whether default alarm and
	 * reminders are applied, the cancel or back icon, whether passed start times are checked, and
	 * whether the recurring dialog is shown.
	 */
	private boolean mEditActivity = false;
	/**
	 * The activity being edited; every picker result writes into it, and it is serialized whole on
	 * instance state save.
	 */
	private WhaleActivity mActivity;
	/**
	 * Stays null for new activities, and then getOriginalInstancesStartDate falls back to the
	 * edited start.
	 */
	private ActivityInstance mOriginalInstance;

	private Button mDurationButton;
	private Button mImageButton;
	private ImageButton mInfoButton;
	private RelativeLayout mDurationHolder;
	private TextView mCategoryField;

	private View mAvailableForLayout;
	private Button mAvailableForButton;

	private Button mCategoryButton;
	private Button mDateButton;
	private Button mNameButton;
	private Button mFullDayButton;
	private Button mRemoveAfterButton;
	private Button mStartTimeButton;
	private Button mEndTimeButton;
	private Button mTimeZoneButton;
	private ImageButton mBaseActivityButton;

	private TextView mNameField;
	private ImageButton mImageField;
	private TextView mFullDayField;
	private TextView mStartTimeField;
	private TextView mEndTimeField;
	private TextView mRemoveAfterField;

	private RelativeLayout mTimeZoneHolder;

	/* used to detect changed time */
	private boolean mDirtyTime = false;

	/**
	 * Acceptance flags are set from dialog answers in onActivityResult, so the next pass through
	 * saveActivity skips the check the user has already answered.
	 */
	boolean mUserHasAcceptedPassedStartTime = false;
	private boolean mUserHasAcceptedTimeOverTwoDays = false;
	private boolean mUserHasAcceptedConflictingActivities = false;
	private boolean mUserHasChosenSingleOrRecurring;
	/**
	 * Holds the CalendarMessageView answer (SINGLE or RECURRENT) once the recurring dialog
	 * returns; it is read in saveActivityToDb.
	 */
	private int mRecurrentCode = INVALID_VALUE;

	/**
	 * mStartTime and mEndTime are milliseconds past midnight, and mDuration is in milliseconds.
	 * mEndTime can pass one day: start 22:00 with duration 3 h gives an end of 25:00, which
	 * triggers the over-one-day warning on save. mStartDate is midnight of the chosen date in
	 * mTimeZone.
	 */
	private long mEndTime = INVALID_VALUE;
	private long mStartTime = Long.MIN_VALUE;
	private long mDuration = INVALID_VALUE;
	private long mStartDate = 0;
	/**
	 * Set by updateDate when the picked date differs from the previous one. It makes saves skip
	 * the recurring dialog and update only this instance.
	 */
	private boolean mStartDateChanged = false;

	/**
	 * Remembers the alarm type while full day forces alarm 104, so turning full day off can
	 * restore it.
	 */
	private int mAlarm;
	private HandiPreferences mSettings;
	private TimeZoneListHelper mTimeZoneHelper;
	/**
	 * Starts as the device zone, and is replaced by the edited instance's zone or by the time zone
	 * picker.
	 */
	private TimeZone mTimeZone = TimeZone.getDefault();

	/**
	 * Taken from the launching intent and passed on to child screens (category list, info list,
	 * info editor).
	 */
	private WizardHwKeyClick mWizardHwKeyClick;

	/**
	 * Reads the CheckListView result list and keeps the result id of each checked item. These ids
	 * are the reminder_values ints put in by getRemindersView. An all-unchecked list gives an
	 * empty Reminders object.
	 */
	@SuppressWarnings("unchecked")
	protected static Reminders getReminders(final Intent data) {
		final List<CheckListItem> itemList = (ArrayList<CheckListItem>) data
				.getExtras().get("handiBaseListViewResult");
		Reminders reminders = new Reminders();
		for (CheckListItem item : itemList) {
			if (item.isChecked()) {
				reminders.addReminder(item.getResultId());
			}
		}
		return reminders;
	}

	/**
	 * True for a timed, checkable activity with alarm type 104. Validation then blocks the save
	 * with the checkable_no_alarm message. Full-day activities are left out because toggling full
	 * day forces 104.
	 */
	private static boolean isNotAlarmingCheckable(ActivityBase activity) {
		// 104: no alarm
		return !activity.isFullDay()
				&& activity.getAlarmType() == 104
				&& activity.isCheckable();
	}

	/**
	 * The order matters: drawLayout must come before initiateUI looks up views, and
	 * fetchIncludedInfo must create mActivity before initiateUI reads it. The hardware key handler
	 * is read first so it can be forwarded to child screens.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSettings = new HandiPreferences(this);
		if (getIntent().hasExtra("rootViewHardwareClickHandler")) {
			mWizardHwKeyClick = (WizardHwKeyClick) getIntent().getExtras()
					.get("rootViewHardwareClickHandler");
		}
		drawLayout();
		fetchIncludedInfo();
		initiateUI();
	}

	/**
	 * Setting-dependent visibility is applied again on every start, so the current preferences
	 * take effect each time the screen becomes visible.
	 */
	@Override
	public void onStart() {
		super.onStart();
		setupSettingDependentViews();
	}

	// BUTTON CLICKS AND RESULTS //

	public void onBaseActivityClick(final View v) {
		startBaseListView();
	}

	/**
	 * Opens the date picker preselected on the current start date; the answer arrives as
	 * DATE_RESULT.
	 */
	public void onDateClick(final View v) {
		final Intent intent = new Intent(this, DateInputView.class);
		intent.putExtra("handiDatePreSelected", mStartDate);
		startActivityForResult(intent, DATE_RESULT);
	}

	/**
	 * Opens a multi-line, sentence-capitalized text input prefilled with the current title; the
	 * answer arrives as NAME_RESULT.
	 */
	public void onNameClick(final View v) {
		final Intent intent = new Intent(this, TextInputView.class);
		intent.putExtra(
				"se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE",
				getResources().getString(
						R.string.nameactivity));
		intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		intent.putExtra("handiTextInputPreFilledText", mActivity.getTitle());

		startActivityForResult(intent, NAME_RESULT);
	}

	/**
	 * mDirtyTime is set when the picker opens, even if the user then cancels, so a later save of
	 * an edited activity reruns the conflict check. The current start is passed only when it is
	 * set.
	 */
	public void onStartTimeClick(final View v) {
		mDirtyTime = true;
		final Intent intent = new Intent(this, TimeInputView.class);
		intent.putExtra("se.melravel.shared.timeinputview.STATE", 3);
		intent.putExtra("se.melravel.shared.timeinputview.CaptionTitle", R.string.setstarttime);
		intent.putExtra("TimerInputCaptionClock", true);
		if (mStartTime > INVALID_VALUE) {
			intent.putExtra("se.melravel.shared.timeinputview.TIME", mStartTime);
		}
		startActivityForResult(intent, START_TIME_RESULT);
	}

	/**
	 * The end is sent modulo one day, so an end stored as 25:00 opens the picker at 01:00.
	 */
	public void onEndTimeClick(final View v) {
		mDirtyTime = true;
		final Intent intent = new Intent(this, TimeInputView.class);
		intent.putExtra("se.melravel.shared.timeinputview.STATE", 3);
		intent.putExtra("se.melravel.shared.timeinputview.CaptionTitle", R.string.setendtime);
		intent.putExtra("TimerInputCaptionClock", true);
		if (mEndTime > 0) {
			intent.putExtra("se.melravel.shared.timeinputview.TIME", mEndTime % HandiDate.DAY_IN_MS);
		}
		startActivityForResult(intent, END_TIME_RESULT);
	}

	/**
	 * The duration is passed modulo one day, and only when it is positive; the answer arrives as
	 * DURATION_RESULT.
	 */
	public void onDurationClick(final View view) {
		mDirtyTime = true;
		final Intent intent = new Intent(this, TimeInputView.class);
		intent.putExtra("se.melravel.shared.timeinputview.STATE", 2);
		intent.putExtra("se.melravel.shared.timeinputview.SHOW_TIMEINFO", true);
		intent.putExtra("se.melravel.shared.timeinputview.CaptionTitle", R.string.set_duration);
		intent.putExtra("TimerInputCaptionClock", true);
		intent.putExtra("se.melravel.shared.views.pickers.TimeInputView.NO_INPUT_RESULT", true);
		if (mDuration > 0) {
			intent.putExtra("se.melravel.shared.timeinputview.TIME", mDuration % HandiDate.DAY_IN_MS);
		}
		startActivityForResult(intent, DURATION_RESULT);
	}

	public void onTimeZoneClick(final View v) {
		openTimeZoneList();
	}

	/**
	 * Both this handler and onImageFieldClick open the same image picker, one for the empty-image
	 * button and one for the thumbnail shown once an image is set.
	 */
	public void onImageClick(final View v) {
		final Intent intent = new Intent(this, ImagePickerView.class);
		if (mActivity.getIcon() != null) {
			intent.putExtra("handiPreSelectedImage",
					mActivity.getIcon());
		}
		startActivityForResult(intent, IMAGE_RESULT);
	}

	public void onImageFieldClick(final View v) {
		final Intent intent = new Intent(this, ImagePickerView.class);
		if (mActivity.getIcon() != null) {
			intent.putExtra("handiPreSelectedImage",
					mActivity.getIcon());
		}
		startActivityForResult(intent, IMAGE_RESULT);
	}

	/**
	 * Turning full day on saves the current alarm type in mAlarm and sets 104. Turning it off
	 * restores mAlarm. The buttons are then refreshed for the new state.
	 */
	public void onFulldayClick(final View v) {
		mActivity.setFullDay(!mActivity.isFullDay());

		if (mActivity.isFullDay()) {
			mAlarm = mActivity.getAlarmType();
			mActivity.setAlarmType(104);
		} else {
			mActivity.setAlarmType(mAlarm);
		}
		updateAlldayDependentButtons(mActivity.isFullDay());
	}

	/**
	 * Flips the remove-after flag and shows yes or no on the button.
	 */
	public void onRemoveAfterClick(final View v) {
		mActivity.setRemoveAfter(!mActivity.isRemoveAfter());
		mRemoveAfterButton
				.setText(mActivity.isRemoveAfter() ? R.string.yes : R.string.no);
	}

	/**
	 * The category picker returns the chosen category as an int under handiBaseListViewResult.
	 */
	public void onEditCategory(View view) {
		final Intent intent = new Intent(this, CalendarCategoryListView.class);
		intent.putExtra("preSelectedCategory",
				mActivity.getCategory());
		if (mWizardHwKeyClick != null)
			intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);

		startActivityForResult(intent, EDIT_CATEGORY_RESULT);
	}

	/**
	 * Sends the secret flag and the comma-separated exemptions; updateAvailableFor rebuilds the
	 * model from the two returned values.
	 */
	public void onEditAvailableFor(View view) {
		final Intent intent = new Intent(this, AvailableForView.class);
		intent.putExtra("preAvailableForSecret",
				mActivity.getAvailableFor().isSecret());
		intent.putExtra("preAvailableForExemptions",
				mActivity.getAvailableFor().getSecretExemptionsAsCommaSeparated());

		startActivityForResult(intent, AVAILABLE_FOR_RESULT);
	}

	/**
	 * An existing info item with a known client is edited in place; otherwise the user picks a
	 * client from the info list.
	 */
	public void onInfoClick(View view) {
		if (hasSupportedInfoItem()) {
			editExistingInfo();
		} else {
			openChooseInfoList();
		}
	}

	/**
	 * Button ids 0 to 4 match those added in setupToolbar and shown or hidden in
	 * adjustToolbarButtons and updateAlldayDependentButtons.
	 */
	@Override
	public void onToolbarClick(final Toolbar toolbar, final int buttonId) {
		switch (buttonId) {
		case 0: // back / cancel
			onCancel();
			break;
		case 4: // ok
			saveActivity();
			break;
		case 1:
			chooseReminders();
			break;
		case 2:
			toggleCheckable();
			break;
		case 3:
			selectAlarmType();
			break;
		}
	}

	/**
	 * Only RESULT_OK answers change state; on RESULT_CANCELED just two request codes react. The
	 * dialog codes ACCEPT_PASSED_TIME_RESULT, ACCEPT_TIME_OVER_TWO_DAYS_RESULT,
	 * CONFLICTING_ACTIVITIES_RESULT and ASK_UPDATE_RECURRING_ANSWER record the answer and call
	 * saveActivity again to resume the save.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case DATE_RESULT:
				// A missing result gives -1, which updateDate ignores because it needs a value
				// above INVALID_VALUE.
				final long selectedDate = data.getLongExtra(
						"handiDatePickerResult", -1);
				updateDate(selectedDate);
				break;
			case NAME_RESULT:
				final String activityName = data
						.getStringExtra("handiTextInputResult");
				updateName(activityName);
				break;
			case IMAGE_RESULT:
				final String absoluteIconPath = data
						.getStringExtra("handiImagePathResult");
				updateImage(absoluteIconPath);
				break;
			case START_TIME_RESULT:
				// A missing result gives Long.MIN_VALUE, which is negative, so updateStartTime
				// clears the start field.
				final long startTime = data.getLongExtra(
						"se.melravel.shared.timeinputview.InputResult", Long.MIN_VALUE);
				updateStartTime(startTime);
				break;
			case END_TIME_RESULT:
				final long endTime = data.getLongExtra("se.melravel.shared.timeinputview.InputResult",
						Long.MIN_VALUE);
				updateEndTime(endTime);

				break;
			case DURATION_RESULT: {
				final long duration = data.getLongExtra("se.melravel.shared.timeinputview.InputResult",
						Long.MIN_VALUE);
				updateDuration(duration);
				break;
			}
			case TIME_ZONE_VIEW_RESULT:
				// The result is a list position, turned into a zone id by mTimeZoneHelper in
				// updateTimeZone.
				final int timeZoneSelection = data.getIntExtra(
						"handiBaseListViewResult", 0);
				updateTimeZone(timeZoneSelection);
				break;
			case EDIT_CATEGORY_RESULT:
				final int selectedCategory = data.getIntExtra(
						"handiBaseListViewResult", 0);
				updateCategory(selectedCategory);
				break;
			case AVAILABLE_FOR_RESULT:
				final boolean availableForSecret = data.getBooleanExtra(
						"availableForSecretResult", false);
				final String availableForExemptions = data.getStringExtra(
						"availableForExemptionsResult");
				updateAvailableFor(availableForSecret, availableForExemptions);
				break;
			case INFO_LIST_VIEW_RESULT:
				onInfoItemSelected(data);
				break;
			case REMINDER_RESULT:
				final Reminders reminders = getReminders(data);
				updateReminders(reminders);
				break;
			case ALARM_RESULT:
				final int selectedMenuPosition = data.getIntExtra(
						"com.melravel.handicalendar.shared.views.SelectView.SelectViewResult", 0);
				final boolean sound = data.getBooleanExtra(
						"com.melravel.handicalendar.shared.views.SelectView.checkBoxChecked", false);
				updateAlarm(selectedMenuPosition, sound);
				break;
			case BASE_ACTIVITY_RESULT:
				final String id = data.getStringExtra("selected_data_item_id");
				updateFromBaseActivityId(id);
				break;
			case ACCEPT_PASSED_TIME_RESULT:
				acceptPassedTimeResult(data.getBooleanExtra(
						"messageViewResult", false));
				break;
			case ACCEPT_TIME_OVER_TWO_DAYS_RESULT:
				// The yes or no answer is stored, and then the save is retried.
				mUserHasAcceptedTimeOverTwoDays = data.getBooleanExtra(
						"messageViewResult", false);
				saveActivity();
				break;
			case CONFLICTING_ACTIVITIES_RESULT:
				// Any OK answer from the conflict screen counts as acceptance, and the save
				// resumes.
				mUserHasAcceptedConflictingActivities = true;
				saveActivity();
				break;
			case ASK_UPDATE_RECURRING_ANSWER:
				final int result = data.getIntExtra(
						"se.melravel.handicalendar.CalendarMessageView.CalendarMessageResult", -1);
				handleUpdateRecurrentResult(result);
				break;
			case INFO_EDIT_RESULT:
				updateInfoFromResult(data);
				break;
			default:
				break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Canceling the conflict screen resets both flags, so the next save asks the recurring
			// question and checks conflicts again.
			switch (requestCode) {
			case CONFLICTING_ACTIVITIES_RESULT:
				/* if he's cancelled, we might as well forget he's accepted stuff */
				mUserHasChosenSingleOrRecurring = false;
				mUserHasAcceptedConflictingActivities = false;
				break;
			// Canceling the info editor goes back to the info client list instead of leaving the
			// info unchanged.
			case INFO_EDIT_RESULT:
				infoEditCanceled();
				break;
			}
		}
	}

	/**
	 * Restores the saved fields, then runs initiateUI again so the toolbar and the buttons show
	 * the restored activity. The superclass is called after the fields are set.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			mActivity = (WhaleActivity) savedInstanceState
					.getSerializable(SAVED_ACTIVITY);
			mEndTime = savedInstanceState.getLong(SAVED_ENDTIME);
			mDuration = savedInstanceState.getLong(SAVED_DURATION);
			mStartTime = savedInstanceState.getLong(SAVED_STARTTIME);
			mStartDate = savedInstanceState.getLong(SAVED_STARTDATE);
			mAlarm = savedInstanceState.getInt(SAVED_ALARM);
			initiateUI();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * mActivity is stored with putSerializable, so WhaleActivity must stay Serializable.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putSerializable(SAVED_ACTIVITY, mActivity);
		outState.putLong(SAVED_ENDTIME, mEndTime);
		outState.putLong(SAVED_DURATION, mDuration);
		outState.putLong(SAVED_STARTTIME, mStartTime);
		outState.putLong(SAVED_STARTDATE, mStartDate);
		outState.putInt(SAVED_ALARM, mAlarm);
		super.onSaveInstanceState(outState);
	}

	// FRONT END SPECIFIC //

	protected void drawLayout() {
		drawLayout(R.layout.edit_activity_view);
	}

	/**
	 * A new timed activity gets the alarm type preselected in the settings, replacing the one in
	 * the intent. setupToolbar must come before updateActivityDependentButtons, which changes
	 * toolbar icons, and getButtons must come before any view is used.
	 */
	protected void initiateUI() {
		if (!mActivity.isFullDay() && !mEditActivity) {
			mActivity.setAlarmType(getPreselectedAlarmType());
		}
		setupToolbar();
		getButtons();
		updateActivityDependentButtons();
	}

	/**
	 * With a supported item the icon comes from its client. Otherwise the generic icon is shown
	 * and the button is forced visible.
	 */
	protected void updateInfoButton() {
		if (hasSupportedInfoItem()) {
			mInfoButton.setImageDrawable(getInfoClient().getIconFor(
					mActivity.getInfoItem().get()));
		} else {
			mInfoButton.setImageDrawable(getResources().getDrawable(
					R.drawable.info_icn));
			mInfoButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks run in order of priority: sound and vibration, then sound, then vibration, then
	 * silent, and otherwise no alarm.
	 */
	protected int getToolbarAlarmButtonDrawable() {
		final boolean soundAlarm = mActivity.hasSoundAlarm();
		final boolean vibrateAlarm = mActivity.hasVibrateAlarm();
		final boolean silentAlarm = mActivity.isSilentAlarm();
		if (soundAlarm && vibrateAlarm) {
			return R.drawable.btn_alarm_plus_vibration_pressed;
		} else if (soundAlarm) {
			return R.drawable.btn_alarm_pressed;
		} else if (vibrateAlarm) {
			return R.drawable.btn_vibration_pressed;
		} else if (silentAlarm) {
			return R.drawable.btn_silent_alarm_pressed;
		} else {
			return R.drawable.btn_no_alarm_pressed;
		}
	}

	/**
	 * reminder_icons_toolbars and reminder_values are parallel arrays. It returns the icon at the
	 * index whose value equals reminderType, or the default reminder icon when none match. The
	 * TypedArray is recycled on both return paths.
	 */
	protected int updateReminderButton(final int reminderType) {
		final TypedArray iconArray = getResources().obtainTypedArray(
				R.array.reminder_icons_toolbars);
		final int[] typeArray = getResources().getIntArray(
				R.array.reminder_values);
		for (int i = 0; i < iconArray.length(); i++) {
			final int id = iconArray.getResourceId(i, -1);
			if (typeArray[i] == reminderType) {
				iconArray.recycle();
				return id;
			}
		}
		iconArray.recycle();
		return R.drawable.btn_reminder_pressed;
	}

	// HELP METHODS

	protected void fetchIncludedInfo() {
		final Intent intent = getIntent();
		if (intent.hasExtra(INSTANCE_TO_EDIT)) {
			onEditExistingInstance(intent);
		} else if (intent.hasExtra(NEW_WHALE_ACTIVITY)) {
			onNewActivity(intent);
		}

		if (!mEditActivity) {
			mActivity.setRemindersBefore(getPreselectedReminders());
		}
		mAlarm = mActivity.getAlarmType();
	}

	/**
	 * setupStandardButtons runs after either branch, so for the category button and field, which
	 * both paths touch, its setting-based visibility is the one that applies.
	 */
	protected void setupSettingDependentViews() {
		if (!mActivity.isTimer()) {
			setupButtonsForActivities();
		} else {
			setupButtonsForTimers();
		}

		setupStandardButtons();

		adjustTimeZoneButton();
		adjustRemoveAfterButton();
		adjustToolbarButtons(mActivity.isFullDay());
	}

	/**
	 * Derives the duration from start and end, and works only when the start is set. If start is
	 * later than end the range wraps midnight: start 22:00 and end 01:00 give 24 h − 21 h = 3 h,
	 * and the end becomes 25:00 past midnight. A negative end makes the duration invalid, and a
	 * non-positive duration blanks the button.
	 */
	protected void changeDuration(final Button durationText) {
		if (mStartTime > INVALID_VALUE) {
			if (mEndTime < 0) {
				mDuration = INVALID_VALUE;
			} else {
				mEndTime %= HandiDate.DAY_IN_MS; // Cut off date part
				if (mStartTime <= mEndTime) {
					mDuration = mEndTime - mStartTime;
				} else { // Calculate 24h - (startTime - endTime)
					mDuration = HandiDate.DAY_IN_MS
							- (mStartTime - mEndTime);
				}
				mEndTime = mStartTime + mDuration;
			}
			if (mDuration <= 0) {
				durationText.setText(null);
			} else {
				durationText.setText(TimeUtil.parseTimeToHoursAndMinutes(
						mDuration, false));
			}
		}
	}

	/**
	 * Derives the end as start plus the duration reduced below one day, and works only when the
	 * start is set. Start 23:00 and duration 2 h give an end of 25:00. A negative duration makes
	 * the end invalid and blanks the button.
	 */
	protected void changeEndTime(final Button endTimeText) {
		if (mStartTime > INVALID_VALUE) {
			if (mDuration < 0) {
				mEndTime = INVALID_VALUE;
			} else {
				mDuration %= HandiDate.DAY_IN_MS; // Cut off date part
				mEndTime = mStartTime + mDuration;
			}
			if (mEndTime < 0) {
				endTimeText.setText(null);
			} else {
				endTimeText.setText(TimeUtil.parseTimeToHoursAndMinutes(
						mEndTime, false));
			}
		}
	}

	/**
	 * An item counts only if HandiInfoProvider has a client for it.
	 */
	private boolean hasSupportedInfoItem() {
		return mActivity.hasInfoItem() && getInfoClient() != null;
	}

	/**
	 * New recurring activities default to remove-after, and full-day ones to alarm 104. mStartDate
	 * is midnight of the activity's start if it is positive, or of today, in the device zone.
	 * mStartTime stays unset, so a timed activity needs a start time picked before it can be
	 * saved.
	 */
	private void onNewActivity(Intent intent) {
		mActivity = (WhaleActivity) intent
				.getSerializableExtra(EditActivityView.NEW_WHALE_ACTIVITY);
		if (mActivity.isRecurring()) {
			mActivity.setRemoveAfter(true);
		}
		if (mActivity.isFullDay()) {
			mActivity.setAlarmType(104);
		}
		HandiDate startDate;
		if(mActivity.getStartTime() > 0){
			startDate = new HandiDate(mActivity.getStartTime(), mTimeZone);
		} else {
			startDate = new HandiDate(System.currentTimeMillis(), mTimeZone);
		}
		startDate.clearTime();
		mStartDate = startDate.getDateTimeInMs();
	}

	/**
	 * The activity is reloaded from ActivityDao by the instance's id; the serialized instance
	 * supplies only the zone, start and duration. Full-day activities keep their times unset. End
	 * and duration are filled only when the instance has a positive duration.
	 */
	private void onEditExistingInstance(Intent intent) {
		mOriginalInstance = (ActivityInstance) intent
				.getSerializableExtra(EditActivityView.INSTANCE_TO_EDIT);
		mActivity = ActivityDao.getWhaleActivityById(mOriginalInstance
				.getId());
		mEditActivity = true;
		mTimeZone = TimeZone.getTimeZone(mOriginalInstance.getTimezone());
		final HandiDate startDate = new HandiDate(
				mOriginalInstance.getInstanceStartDate(), mTimeZone);
		if (!mActivity.isFullDay()) {
			mStartTime = startDate.getTimeInMs();
			if (mOriginalInstance.getDuration() > 0) {
				mEndTime = mStartTime + mOriginalInstance.getDuration();
				mDuration = mOriginalInstance.getDuration();
			}
		}
		startDate.clearTime();
		mStartDate = startDate.getDateTimeInMs();
	}

	/**
	 * Reminder and alarm buttons are hidden for full-day activities regardless of the settings.
	 * The checkable button follows its setting only.
	 */
	private void adjustToolbarButtons(final boolean isFullDay) {
		final boolean showReminderButton = mSettings.getBoolean(
				R.string.setting_reminder, true);
		final boolean showCheckableButton = mSettings.getBoolean(
				R.string.setting_confirm, true);
		final boolean showAlarmButton = mSettings.getBoolean(
				R.string.setting_choose_alarm, true);

		mToolbar.setButtonVisibility(1, !isFullDay
				&& showReminderButton);
		mToolbar.setButtonVisibility(2,
				showCheckableButton);
		mToolbar.setButtonVisibility(3, !isFullDay
				&& showAlarmButton);
	}

	/**
	 * Builds the default reminders from the JSON string stored in the settings, passing null when
	 * none is stored.
	 */
	private Reminders getPreselectedReminders() {
		final String remindersJson = mSettings.getString(
				R.string.setting_user_reminders, null);
		return new Reminders(remindersJson);
	}

	/**
	 * Each row's button and label share one setting. Duration defaults to hidden while the others
	 * default to shown. For the image, only the control matching the current state gets the
	 * setting's visibility; the other keeps what updateActivityDependentButtons set.
	 */
	private void setupStandardButtons() {
		mDateButton.setVisibility(viewButtonVisibility(mSettings.getBoolean(
				R.string.setting_date, true)));
		setTextToField(new HandiDate(mStartDate, mTimeZone));
		mNameButton.setVisibility(viewButtonVisibility(mSettings.getBoolean(
				R.string.setting_name, true)));
		mNameField.setVisibility(viewButtonVisibility(mSettings.getBoolean(
				R.string.setting_name, true)));
		mStartTimeButton.setVisibility(viewButtonVisibility(mSettings
				.getBoolean(R.string.setting_starttime, true)));
		mStartTimeField.setVisibility(viewButtonVisibility(mSettings
				.getBoolean(R.string.setting_starttime, true)));
		mEndTimeButton.setVisibility(viewButtonVisibility(mSettings.getBoolean(
				R.string.setting_endtime, true)));
		mEndTimeField.setVisibility(viewButtonVisibility(mSettings.getBoolean(
				R.string.setting_endtime, true)));
		mDurationButton.setVisibility(viewButtonVisibility(mSettings
				.getBoolean(R.string.setting_duration_time, false)));
		mDurationHolder.setVisibility(viewButtonVisibility(mSettings
				.getBoolean(R.string.setting_duration_time, false)));
		mCategoryButton.setVisibility(viewButtonVisibility(mSettings.getBoolean(R.string.setting_categories, true)));
		mCategoryField.setVisibility(viewButtonVisibility(mSettings.getBoolean(R.string.setting_categories, true)));

		if (!TextUtils.isEmpty(mActivity.getIcon())) {
			mImageField.setVisibility(viewButtonVisibility(mSettings
					.getBoolean(R.string.setting_choosepic, true)));
		} else {
			mImageButton.setVisibility(viewButtonVisibility(mSettings
					.getBoolean(R.string.setting_choosepic, true)));
		}
	}

	/**
	 * Timers hide the activity-only rows. Date and start time stay visible but cannot be changed.
	 */
	private void setupButtonsForTimers() {
		mBaseActivityButton.setVisibility(View.GONE);
		mFullDayButton.setVisibility(View.GONE);
		mFullDayField.setVisibility(View.GONE);
		mInfoButton.setVisibility(View.GONE);
		mRemoveAfterButton.setVisibility(View.GONE);
		mRemoveAfterField.setVisibility(View.GONE);
		mTimeZoneButton.setVisibility(View.GONE);
		mTimeZoneHolder.setVisibility(View.GONE);
		mCategoryButton.setVisibility(View.GONE);
		mCategoryField.setVisibility(View.GONE);
		mAvailableForLayout.setVisibility(View.GONE);

		mDateButton.setEnabled(false);
		mStartTimeButton.setEnabled(false);
	}

	/**
	 * Available-for and time zone rows use buttonVisibility, so they collapse when off. The time
	 * zone row depends on the travel mode setting, which defaults to off.
	 */
	private void setupButtonsForActivities() {
		mBaseActivityButton.setVisibility(viewButtonVisibility(mSettings
				.getBoolean(R.string.setting_add_editbase, true)));
		mFullDayButton.setVisibility(viewButtonVisibility(mSettings.getBoolean(
				R.string.setting_addactivity_allday, true)));
		mFullDayField.setVisibility(viewButtonVisibility(mSettings.getBoolean(
				R.string.setting_addactivity_allday, true)));
		mInfoButton.setVisibility(viewButtonVisibility(mSettings.getBoolean(
				R.string.setting_infomenu, true)));
		mRemoveAfterButton.setVisibility(viewButtonVisibility(mSettings
				.getBoolean(R.string.setting_savediary, true)));
		mRemoveAfterField.setVisibility(viewButtonVisibility(mSettings.getBoolean(R.string.setting_savediary, true)));
		mAvailableForLayout.setVisibility(buttonVisibility(mSettings.getBoolean(R.string.setting_availablefor, true)));
		mTimeZoneHolder.setVisibility(buttonVisibility(mSettings.getBoolean(
				R.string.setting_travel_mode, false)));
	}
	
	/**
	 * GONE removes the view from the layout; viewButtonVisibility uses INVISIBLE, which keeps the
	 * space.
	 */
	private static int buttonVisibility(boolean setting){
		if(setting){
			return View.VISIBLE;
		} else {
			return View.GONE;
		}
	}
	
	private static int viewButtonVisibility(boolean setting){
		if(setting){
			return View.VISIBLE;
		} else {
			return View.INVISIBLE;
		}
	}

	/**
	 * Back-computes a start only when none is set, the duration button is visible, and both
	 * duration and end are positive. End 01:00 with duration 3 h wraps: 1 − 3 + 24 = 22:00. End
	 * 18:00 with duration 2 h gives 16:00.
	 */
	private void changeStartTime() {
		if (mStartTime < 0 && mDurationButton.getVisibility() == View.VISIBLE
				&& mDuration > 0 && mEndTime > 0) {
			long newStartTime;
			if (mEndTime < mDuration) {
				newStartTime = mEndTime - mDuration + HandiDate.DAY_IN_MS;
			} else {
				newStartTime = mEndTime - mDuration;
			}
			mStartTime = newStartTime;
			mStartTimeButton.setText(TimeUtil.parseTimeToHoursAndMinutes(
					newStartTime, false));
		}
	}

	/**
	 * Reopens the info client list after a canceled edit; the choice comes back as
	 * INFO_LIST_VIEW_RESULT.
	 */
	private void infoEditCanceled() {
		Intent intent = new Intent(this, CalendarInfoListView.class);
		if (mWizardHwKeyClick != null) {
			intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		}
		startActivityForResult(intent, INFO_LIST_VIEW_RESULT);
	}

	/**
	 * Reads the same instant in the new zone and moves it to midnight. If that lands on a
	 * different day than the previously shown date, it steps one day back toward it, so the chosen
	 * calendar day stays the same.
	 */
	private void updateTimeZone(final int timeZoneSelection) {
		final HandiDate previousDate = new HandiDate(mStartDate, mTimeZone);
		mTimeZone = TimeZone.getTimeZone(mTimeZoneHelper
				.getTimeZoneIdFromPosition(timeZoneSelection));
		HandiDate newDate = new HandiDate(mStartDate, mTimeZone);
		newDate.setTime(0);
		if (!newDate.isAtSameDayAs(previousDate)) {
			if (newDate.isEarlierThan(previousDate)) {
				newDate.addDays(1);
			} else {
				newDate.addDays(-1);
			}
		}
		mStartDate = newDate.getDateTimeInMs();
	}

	/**
	 * Stores the category and redraws the button.
	 */
	private void updateCategory(final int selectedCategory) {
		mActivity.setCategory(selectedCategory);
		updateCategoryButton(selectedCategory);
	}

	/**
	 * Category 0 means none. It shows "no category" for timed activities and blank text for
	 * full-day ones, with no icon. Other categories show their name with a left-aligned icon.
	 */
	private void updateCategoryButton(final int selectedCategory) {
		Drawable drawable = null;
		if (selectedCategory == 0) { // no category
			String text = null;
			if (!mActivity.isFullDay()) {
				text = getResources().getString(R.string.category_no);
			}
			mCategoryButton.setText(text);
			mCategoryButton.setGravity(Gravity.CENTER);
		} else {
			mCategoryButton.setText(CategoryUtil
					.getCategoryName(selectedCategory));
			mCategoryButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			drawable = CategoryUtil.getCategoryDrawable(selectedCategory);
		}
		mCategoryButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
	}

	/**
	 * The comma-separated exemptions are turned into the model form by
	 * ActivityAvailableFor.transformSecretExemptions.
	 */
	private void updateAvailableFor(boolean secret,
			String availableForExemptions) {
		final ActivityAvailableFor availableFor = new ActivityAvailableFor(
				secret,
				ActivityAvailableFor.transformSecretExemptions(availableForExemptions));
		mActivity.setAvailableFor(availableFor);
		updateAvailableForButton(availableFor);
	}

	/**
	 * A type outside the three handled ones leaves the button text unchanged.
	 */
	private void updateAvailableForButton(ActivityAvailableFor availableFor) {
		if (availableFor.getType() == AvailableForType.ONLY_ME) {
			mAvailableForButton.setText(R.string.availablefor_only_me);
		} else if (availableFor.getType() == AvailableForType.SELECTED_SUPPORT_PERSONS) {
			mAvailableForButton
					.setText(R.string.availablefor_selected_support_person);
		} else if (availableFor.getType() == AvailableForType.EVERYONE) {
			mAvailableForButton.setText(R.string.availablefor_everyone);
		}
	}

	/**
	 * Marks the question as answered so choosingTypeOfRecurring won't ask again, then resumes the
	 * save.
	 */
	private void handleUpdateRecurrentResult(int result) {
		mUserHasChosenSingleOrRecurring = true;
		mRecurrentCode = result;
		saveActivity();
	}

	/**
	 * Applies the picked base activity to mActivity. Start and duration come from the template
	 * only when the applied activity has positive values, and the end becomes start plus duration.
	 * The alarm is remembered for timed activities, then the end time and every button are
	 * recomputed.
	 */
	private void updateFromBaseActivityId(final String id) {
		BaseActivityLocalSortable baseActivity = (BaseActivityLocalSortable) BaseActivitiesDao
				.get(id);
		BaseActivityApplier activityApplier = new BaseActivityApplier(
				baseActivity);
		activityApplier.applyTo(mActivity);

		if (mActivity.getStartTime() > 0) {
			mStartTime = baseActivity.getStartTime();
		}
		if (mActivity.getDuration() > 0) {
			mDuration = baseActivity.getDuration();
			mEndTime = mStartTime + mDuration;
		}
		if (!mActivity.isFullDay()) {
			mAlarm = mActivity.getAlarmType();
		}
		changeEndTime(mEndTimeButton);
		updateActivityDependentButtons();
	}

	/**
	 * Only a yes resumes the save; a no leaves the screen open for editing.
	 */
	private void acceptPassedTimeResult(final boolean dialogResult) {
		mUserHasAcceptedPassedStartTime = dialogResult;
		if (mUserHasAcceptedPassedStartTime) {
			saveActivity();
		}
	}

	/**
	 * A returned client either opens an asynchronous customization guide, whose result comes back
	 * as INFO_EDIT_RESULT, or sets simple info at once. A result without a client clears the info
	 * item.
	 */
	private void onInfoItemSelected(final Intent data) {
		if (data.hasExtra("calendarInfoListView_INFO_CLIENT")) {
			HandiInfoClient infoClient = (HandiInfoClient) data
					.getSerializableExtra("calendarInfoListView_INFO_CLIENT");
			if (infoClient.shouldBeCustomized()) {
				new HandiInfoCreator(this, INFO_EDIT_RESULT)
						.asyncCreateInfoDataFrom(infoClient);
			} else {
				InfoData simpleInfoData = HandiInfoCreator.getSimpleInfoDataFrom(infoClient);
				mActivity.getInfoItem().set(simpleInfoData);
				updateInfoButton();
			}
		} else {
			mActivity.getInfoItem().clear();
			updateInfoButton();
		}
	}

	private void updateInfoFromResult(final Intent data) {
		InfoData info = HandiInfoCreator.getInfoDataFromIntent(data);
		mActivity.getInfoItem().set(info);
		updateInfoButton();
	}

	/**
	 * Returns null when no client handles the current item; hasSupportedInfoItem checks for this
	 * before the client is used.
	 */
	private HandiInfoClient getInfoClient() {
		return HandiInfoProvider.getClientThatHandles(mActivity.getInfoItem()
				.get());
	}

	/**
	 * Clients that need no customization send the user back to the chooser, preselected on the
	 * current client.
	 */
	private void editExistingInfo() {
		if (getInfoClient().shouldBeCustomized()) {
			starAsyncEditInfoGuide();
		} else {
			openChooseInfoList();
		}
	}

	/**
	 * Starts the asynchronous editor on the current info data, forwarding the hardware key
	 * handler; it answers with INFO_EDIT_RESULT.
	 */
	private void starAsyncEditInfoGuide() {
		HandiInfoCreator infoCreator = new HandiInfoCreator(this,
				INFO_EDIT_RESULT);
		infoCreator.addParcelableExtraToAsyncGuide("rootViewHardwareClickHandler",
				mWizardHwKeyClick);
		infoCreator.asyncEditInfoData(mActivity.getInfoItem().get());
	}

	/**
	 * The menu position and the SelectView checkbox flag are converted into an alarm type, and the
	 * toolbar alarm icon is refreshed.
	 */
	private void updateAlarm(final int selectedMenuPosition,
			final boolean startTimeOnly) {
		mActivity.setAlarmType(ActivityAlarmUtil.alarmTypeConverter(
				selectedMenuPosition, startTimeOnly));
		mToolbar.changeIcon(3,
				getToolbarAlarmButtonDrawable());
	}

	/**
	 * The toolbar icon reflects the last reminder in the new set.
	 */
	private void updateReminders(final Reminders reminders) {
		mActivity.setRemindersBefore(reminders);
		mToolbar.changeIcon(1,
				updateReminderButton(mActivity.getRemindersBefore()
						.getLastReminder()));
	}

	/**
	 * After storing the duration, the end is recomputed from start and duration, and a start is
	 * derived if only the end was known.
	 */
	private void updateDuration(final long duration) {
		mDuration = duration;

		if (duration <= 0) {
			mDurationButton.setText(null);
		} else {
			mDurationButton.setText(TimeUtil.parseTimeToHoursAndMinutes(
					duration, false));
		}
		changeEndTime(mEndTimeButton);
		changeStartTime();
	}

	/**
	 * After storing the end, the duration is recomputed from start and end, and a start is derived
	 * if none was set.
	 */
	private void updateEndTime(final long endTime) {
		mEndTime = endTime;

		if (endTime < 0) {
			mEndTimeButton.setText(null);
		} else {
			mEndTimeButton.setText(TimeUtil.parseTimeToHoursAndMinutes(endTime,
					false));
		}
		changeDuration(mDurationButton);
		changeStartTime();
	}

	/**
	 * When a duration is known and its button is visible, the duration is kept and the end moves:
	 * 1 h moved from 09:00 to 10:00 ends at 11:00. Otherwise a known end is kept and the duration
	 * follows: end 12:00 with start 10:00 gives 2 h.
	 */
	private void updateStartTime(final long startTime) {
		mStartTime = startTime;

		if (startTime < 0) {
			mStartTimeButton.setText(null);
		} else {
			mStartTimeButton.setText(TimeUtil.parseTimeToHoursAndMinutes(
					startTime, false));
			if (mDuration > INVALID_VALUE
					&& mDurationButton.getVisibility() == View.VISIBLE) {
				changeEndTime(mEndTimeButton);
				changeDuration(mDurationButton);
			} else if (mEndTime > INVALID_VALUE) {
				changeDuration(mDurationButton);
				changeEndTime(mEndTimeButton);
			}
		}
	}

	/**
	 * A null path clears the icon: the thumbnail is hidden and the pick button shown again.
	 */
	private void updateImage(final String absoluteIconPath) {
		if (absoluteIconPath != null) {
			mImageField.setImageBitmap(ImageUtil.getThumbnail(absoluteIconPath,
					this));
			mImageField.setVisibility(View.VISIBLE);
			mImageButton.setVisibility(View.GONE);
		} else {
			mImageField.setVisibility(View.GONE);
			mImageButton.setVisibility(View.VISIBLE);
		}
		mActivity.setAbsoluteIconPath(absoluteIconPath);
	}

	/**
	 * A null name is ignored and leaves the title unchanged.
	 */
	private void updateName(final String activityName) {
		if (activityName != null) {
			mActivity.setTitle(activityName);
			mNameButton.setText(activityName);
		}
	}

	/**
	 * The pick is normalized to midnight in mTimeZone before comparing, so picking the same day
	 * resets mStartDateChanged to false. The weekly recurrence pattern is adjusted before the new
	 * date is shown.
	 */
	private void updateDate(final long selectedDate) {
		if (selectedDate > INVALID_VALUE) {
			long oldStartDate = mStartDate;
			HandiDate newDate = new HandiDate(selectedDate, mTimeZone);
			newDate.clearTime();

			if (newDate.getDateTimeInMs() != mStartDate) {
				mStartDateChanged = true;
			} else {
				mStartDateChanged = false;
			}

			mStartDate = newDate.getDateTimeInMs();

			updateRecurrentDataForStartDateChange(oldStartDate, mStartDate);

			setTextToField(new HandiDate(mStartDate, mTimeZone));
		}
	}

	/**
	 * For weekly recurrence the data holds two 7-bit halves, one per week parity; for example 3
	 * becomes 3 * 128 + 0 = 384. The swap happens only when old and new start dates fall in weeks
	 * of different parity.
	 */
	private void updateRecurrentDataForStartDateChange(long oldStartDate,
			long newStartDate) {
		HandiDate oldHandiStartDate = new HandiDate(oldStartDate, mTimeZone);
		boolean isOldStartDateInEvenWeek = oldHandiStartDate.isEvenWeek();
		HandiDate newHandiStartDate = new HandiDate(newStartDate, mTimeZone);
		boolean isNewStartDateInEvenWeek = newHandiStartDate.isEvenWeek();
		boolean isStartedInDifferentWeeks = (isOldStartDateInEvenWeek != isNewStartDateInEvenWeek);

		// recurrent type 1: weekly; swap the two week halves of the day mask
		if (isStartedInDifferentWeeks
				&& mActivity.getRecurrentType() == 1) {
			int recurrentData = mActivity.getRecurrentData();
			recurrentData = (recurrentData % 128) * 128 + recurrentData / 128;
			mActivity.setRecurrentData(recurrentData);
		}
	}

	/**
	 * The date text is first drawn in the default zone; setupStandardButtons later redraws it in
	 * mTimeZone.
	 */
	private void getButtons() {
		mDateButton = (Button) findViewById(R.id.date_field);
		mBaseActivityButton = (ImageButton) findViewById(R.id.baseactivity_button);
		setTextToField(new HandiDate(mStartDate));
		mNameButton = (Button) findViewById(R.id.name_field);
		mNameField = (TextView) findViewById(R.id.name_field_text);
		mImageField = (ImageButton) findViewById(R.id.image_field);
		mImageButton = (Button) findViewById(R.id.image_button);
		mFullDayButton = (Button) findViewById(R.id.full_day);
		mFullDayField = (TextView) findViewById(R.id.full_day_text);
		mStartTimeButton = (Button) findViewById(R.id.start_time);
		mStartTimeButton.setEnabled(!mActivity.isFullDay());
		mStartTimeField = (TextView) findViewById(R.id.start_time_text);
		mEndTimeButton = (Button) findViewById(R.id.end_time);
		mEndTimeButton.setEnabled(!mActivity.isFullDay());
		mEndTimeField = (TextView) findViewById(R.id.end_time_text);
		mRemoveAfterButton = (Button) findViewById(R.id.remove_afterwards);
		mRemoveAfterField = (TextView) findViewById(R.id.remove_afterwards_text);
		mCategoryButton = (Button) findViewById(R.id.category);
		mCategoryField = (TextView) findViewById(R.id.category_text);
		mAvailableForButton = (Button) findViewById(R.id.availablefor_button);
		mAvailableForLayout = findViewById(R.id.availablefor);
		mInfoButton = (ImageButton) findViewById(R.id.info);

		mDurationButton = (Button) findViewById(R.id.duration_button);
		mDurationHolder = (RelativeLayout) findViewById(R.id.duration_container);

		mTimeZoneButton = (Button) findViewById(R.id.time_zone_button);
		mTimeZoneHolder = (RelativeLayout) findViewById(R.id.time_zone_container);
	}

	/**
	 * Skipped when the layout has no toolbar. Timers get only the cancel or back button and OK.
	 */
	private void setupToolbar() {
		if (mToolbar != null) {
			if (mEditActivity) {
				mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
			} else {
				mToolbar.addButton(0, R.drawable.btn_back_pressed);
			}
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
			if (!mActivity.isTimer()) {
				
				mToolbar.addButton(1,
						R.drawable.btn_reminder_pressed);
				mToolbar.addButton(3,
						getToolbarAlarmButtonDrawable());
				mToolbar.addButton(
						2,
								mActivity.isCheckable() ? R.drawable.btn_check_pressed : R.drawable.btn_uncheck_pressed);

			}
		}
	}
	
	/**
	 * The offered alarm list depends on whether the current type alarms only at start. The current
	 * alarm type is sent as the default selection.
	 */
	private void selectAlarmType() {
		final Intent intent = new Intent(this, SelectView.class);

		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.SelectItems",
				EditActivityHelper
						.getAlarmTypeListItems(ActivityInstanceHelper
								.hasAlarmOnlyOnStart(mActivity.getAlarmType())));
		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.toolBarType", 1);
		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionTitle", R.string.alarm_choose);
		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionIcon", R.drawable.alarm_sound);
		intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.defaultSelection",
				mActivity.getAlarmType());
		startActivityForResult(intent, ALARM_RESULT);
	}

	private void toggleCheckable() {
		mActivity.setCheckable(!mActivity.isCheckable());
		mToolbar.changeIcon(
				2,
				(mActivity.isCheckable() ? R.drawable.btn_check_pressed
						: R.drawable.btn_uncheck_pressed));
	}

	private void chooseReminders() {
		getRemindersView(mActivity);
	}

	/**
	 * Returns RESULT_CANCELED without saving anything.
	 */
	private void onCancel() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Builds one check item per entry of three parallel resource arrays, checked when its value is
	 * among the current reminder times. Entries with a missing caption, icon or a value of -1 are
	 * skipped. The value becomes the item's result id read back by getReminders.
	 */
	private void getRemindersView(final ActivityBase activity) {
		final List<Integer> alarmsBefore = activity.getRemindersBefore()
				.getAlarmTimesBefore();
		final Intent intent = new Intent(this, CheckListView.class);
		final ArrayList<CheckListItem> list = new ArrayList<>();
		final TypedArray caption_array = getResources().obtainTypedArray(
				R.array.reminder_names);
		final TypedArray icon_array = getResources().obtainTypedArray(
				R.array.reminder_icons);
		final int[] type_array = getResources().getIntArray(
				R.array.reminder_values);
		for (int i = 0; i < caption_array.length(); i++) {
			final int captionId = caption_array.getResourceId(i, -1);
			final int iconId = icon_array.getResourceId(i, -1);
			final int type = type_array[i];
			final boolean isChecked = alarmsBefore.contains(new Integer(type));
			if (captionId != -1 && iconId != -1 && type != -1) {
				list.add(new CheckListItem(captionId, iconId, type, isChecked));
			}
		}
		caption_array.recycle();
		icon_array.recycle();
		intent.putExtra("handiBaseListViewItems", list);
		intent.putExtra("handiBaseListViewCaptionIcon", R.drawable.reminder_icn);
		intent.putExtra("AbsHandiListViewToolbarEventHandler", new ListToolbar5BtnReturnList(this, 103));
		intent.putExtra("handiBaseListViewCaptionTitle", R.string.reminder_caption);
		startActivityForResult(intent, REMINDER_RESULT);
	}

	/**
	 * Formats the date with the caption_date pattern and capitalizes it, appending the week number
	 * only when the setting equals SHOW_WEEK_NUM.
	 */
	private void setTextToField(final HandiDate startDate) {
		final String dateString = StringsUtil
				.capitalizeString(startDate.format(getResources().getString(
						R.string.caption_date)));
		if (mSettings.getInt(R.string.setting_showmonthsymbol,
				SHOW_NOTHING) == SHOW_WEEK_NUM) {
			int weekNumber = startDate.getWeekOfYear();
			mDateButton.setText(dateString
					+ " "
					+ getResources()
							.getString(R.string.datestring_week)
					+ weekNumber);
		} else {
			mDateButton.setText(dateString);
		}
	}

	/**
	 * Only edits are affected: the remove-after toggle is disabled when the start date is a past
	 * day.
	 */
	private void adjustRemoveAfterButton() {
		if (mEditActivity) {
			final HandiDate startDate = new HandiDate(mStartDate);
			final boolean enabled = !startDate.isPastDay();
			mRemoveAfterButton.setEnabled(enabled);
		}
	}

	/**
	 * When a supported item exists, its client's title is sent so the list opens on it.
	 */
	private void openChooseInfoList() {
		Intent intent = new Intent(this, CalendarInfoListView.class);
		if (mWizardHwKeyClick != null) {
			intent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		}
		if (hasSupportedInfoItem()) {
			intent.putExtra("calendarInfoListViewPreSelectedApp",
					getInfoClient().getTitle());
		}
		startActivityForResult(intent, INFO_LIST_VIEW_RESULT);
	}

	/**
	 * The helper is created on first use and kept, because updateTimeZone maps the returned
	 * position back through it. The current zone's position is sent as the default selection.
	 */
	private void openTimeZoneList() {
		ArrayList<ListItem> listItems;
		if (mTimeZoneHelper == null) {
			mTimeZoneHelper = new TimeZoneListHelper(this);
		}

		listItems = mTimeZoneHelper.getTimeZonesAsListItems();
		int position = mTimeZoneHelper.getPositionForTimeZone(mTimeZone.getID());

		Intent intent = new Intent(this, BaseListView.class);
		intent.putExtra("handiBaseListViewCaptionTitle",
				R.string.time_zone_picker);
		intent.putExtra("handiBaseListViewCaptionStyle",
				1000);
		intent.putExtra("handiBaseListViewItems", listItems);
		intent.putExtra(
				"handiBaseListViewToolbarType",
				BaseListView.TOOLBAR_OK_CANCEL);
		intent.putExtra("handiBaseListViewDefaultSelection", position);
		intent.putExtra("handiForceAbsHandiListViewUpdate", true);

		startActivityForResult(intent, TIME_ZONE_VIEW_RESULT);
	}

	/**
	 * Uses the raw offset, which excludes daylight saving time. +5:30 is 19,800,000 ms, or 330
	 * minutes, giving hours 5 and minutes 30: "GMT+05:30". For −3:30 the minutes are −210, so both
	 * parts come out negative (−3 and −30) and Math.abs is needed. Full-day activities show no
	 * zone.
	 */
	private void adjustTimeZoneButton() {
		if (!mActivity.isFullDay()) {
			final int offset = mTimeZone.getRawOffset();

			final int sign = (offset >= 0 ? 1 : 0);
			final int seconds = offset / 1000;
			final int minutes = seconds / 60;
			final long hoursPart = minutes / 60 % 24;
			final long minutesPart = minutes % 60;

			if (sign != 0) {
				mTimeZoneButton.setText(String.format("GMT+%02d:%02d",
						hoursPart, minutesPart));
			} else {
				mTimeZoneButton.setText(String.format("GMT-%02d:%02d",
						Math.abs(hoursPart), Math.abs(minutesPart)));
			}
		} else {
			mTimeZoneButton.setText("");
		}
	}

	// SAVING AND SETTING

	private void saveActivity() {
		changeActivityDuration();
		setActivityStartAndEndDate();

		if (!validatingActivityValues(mActivity)) {
			return;
		}

		if (choosingTypeOfRecurring()) {
			return;
		}
		checkForConflictsAndSaveActivity();
	}

	/**
	 * For new activities and non-recurring edits, the start is midnight for full day or date plus
	 * time otherwise, and one-off activities end at start plus duration. For an existing recurring
	 * series the series start is kept, and only the series end is extended when the chosen date
	 * passes it.
	 */
	private void setActivityStartAndEndDate() {
		if (!isEditingExistingRecurring()) {
			if (mActivity.isFullDay()) {
				mActivity.setStartTime(mStartDate);
			} else {
				mActivity.setStartTime(getThisInstancesStartDate());
			}
			mActivity.setTimezone(mTimeZone.getID());
			if (!mActivity.isRecurring()) {
				mActivity.setEndTime(mActivity.getStartTime()
						+ mActivity.getDuration());
			}
		} else {
			if (startDateMovedPassedEndDate()) {
				ActivityInstance currentInstance = getCurrentInstance();
				mActivity.setEndTime(currentInstance.getInstanceEndDate());
			}
		}
	}

	private boolean startDateMovedPassedEndDate() {
		return mActivity.getEndTime() < mStartDate;
	}

	/**
	 * An unset duration is stored as 0.
	 */
	private void changeActivityDuration() {
		mActivity.setDuration((int) (mDuration <= -1 ? 0 : mDuration));
	}

	/**
	 * Asks single-or-series only once per answer and only for recurring edits. A changed start
	 * date skips the question, because saveActivityToDb then updates just this instance.
	 */
	private boolean choosingTypeOfRecurring() {
		if (mEditActivity && mActivity.isRecurring()
				&& !mUserHasChosenSingleOrRecurring && !mStartDateChanged) {
			final Intent intent = new Intent(this, CalendarMessageView.class);
			intent.putExtra("se.melravel.handicalendar.CalendarMessageView.ActivityInstance", mActivity);
			intent.putExtra("se.melravel.handicalendar.CalendarMessageView.DialogAction",
					CalendarMessageView.EDIT);
			startActivityForResult(intent, ASK_UPDATE_RECURRING_ANSWER);
			return true;
		} else
			return false;
	}

	/**
	 * Timed activities are checked when they are new or a time picker was opened, unless conflicts
	 * were already accepted. The calculation runs through getHandiWorker. On conflicts the list is
	 * shown, and its OK answer sets the acceptance flag and saves again.
	 */
	private void checkForConflictsAndSaveActivity() {
		if (!mActivity.isFullDay() && (!mEditActivity || mDirtyTime)
				&& !mUserHasAcceptedConflictingActivities) {
			final ConflictingActivitiesResolver collisionResolver = new ConflictingActivitiesResolver(
					EditActivityView.this);

			getHandiWorker().makeWork(new Runnable() {
				@Override
				public void run() {
					collisionResolver.calculateActivityConflicts(mActivity);
					if (collisionResolver.getNumberOfElements() > 0) {
						final Intent conflictIntent = new Intent(
								EditActivityView.this, ConflictMessageView.class);
						conflictIntent.putExtra("se.melravel.shared.conflictmessageview.ConflictItems",
								new ArrayList<>(collisionResolver
										.getConflictingItems()));
						startActivityForResult(conflictIntent,
								CONFLICTING_ACTIVITIES_RESULT);
					} else {
						saveActivityToDb();
					}
				}
			});
		} else {
			saveActivityToDb();
		}
	}

	/**
	 * Recurring edits go through updateRecurrentAndSave. Other cases write the whole activity,
	 * warning about removed reminders first, and finish with the instance to display.
	 */
	private void saveActivityToDb() {
		if (isEditingExistingRecurring()) {
			if (!mStartDateChanged) {
				// mRecurrentCode comes from the recurring dialog: SINGLE updates only this instance and
				// RECURRENT updates this and following ones.
				updateRecurrentAndSave(mRecurrentCode);
			} else {
				updateRecurrentAndSave(CalendarMessageView.SINGLE);
			}
		} else {
			ActivityInstance savedActivityInstance = getCurrentInstance();
			int numberOfRemovedReminders = 0; // Only used for non-recurring activities
			if (!mActivity.isRecurring()) {
				numberOfRemovedReminders = removeReminders();
			} else {
				savedActivityInstance = getClosestInstanceForRecurringActivity(savedActivityInstance);
			}
			onRemindersRemoved(numberOfRemovedReminders);
			ActivityDao.addOrUpdateWhaleActivity(mActivity);
			finishAndSetResult(savedActivityInstance);
		}
	}

	private boolean isEditingExistingRecurring() {
		return mEditActivity && mActivity.isRecurring();
	}

	/**
	 * Returns how many reminders RemindersRemover dropped from the current instance because their
	 * time had passed.
	 */
	private int removeReminders() {
		return RemindersRemover.removePassedReminders(getCurrentInstance());
	}

	/**
	 * Shows a one-button notice, using the plural text when more than one reminder was removed.
	 */
	private void onRemindersRemoved(int numberOfRemovedReminders) {
		if (numberOfRemovedReminders > 0) {
			Intent intent = new Intent(this, MessageView.class);
			int warningText = (numberOfRemovedReminders > 1) ? R.string.reminders_timewarning
					: R.string.remindertimewarning;
			MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(warningText,
					MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK);
			intent.putExtra("messageViewData", messageViewData);
			startActivity(intent);
		}
	}

	/**
	 * Combines the date with the time of day in mTimeZone. (int) Long.MIN_VALUE is 0, so an unset
	 * start time yields midnight.
	 */
	private long getThisInstancesStartDate() {
		HandiDate thisInstancesdate = new HandiDate(mStartDate, mTimeZone);
		thisInstancesdate.setTime((int) mStartTime);
		return thisInstancesdate.getDateTimeInMs();
	}
	
	/**
	 * SINGLE warns about removed reminders and updates only this instance; RECURRENT updates this
	 * and later ones. If the update hands back an instance with another id, that one is shown,
	 * moved to a real occurrence for recurring activities.
	 */
	private void updateRecurrentAndSave(int whatPartToUpdate) {
		ActivityInstance changedInstance = getCurrentInstance();

		ActivityInstance expandedActivity = null;
		
		if (whatPartToUpdate == CalendarMessageView.SINGLE) { // only this instance
			onRemindersRemoved(removeReminders());
			expandedActivity = ActivityDao.updateWhaleActivityFromInstance(
					changedInstance, ActivityDao.ActivityDaoAction.OnlyThis);
		} else if (whatPartToUpdate == CalendarMessageView.RECURRENT) { // this and forward
			expandedActivity = ActivityDao.updateWhaleActivityFromInstance(
					changedInstance, ActivityDao.ActivityDaoAction.ThisAndForward);
		}

		if (!changedInstance.getId().equals(expandedActivity.getId())) {
			/* the update produced an instance with another id; show that one */
			changedInstance = expandedActivity;
		}
		
		if(mActivity.isRecurring()){
			changedInstance = getClosestInstanceForRecurringActivity(changedInstance);
		}

		finishAndSetResult(changedInstance);
	}
	
	/**
	 * If the series has no occurrence on the instance's day, the next occurrence after it is used;
	 * when there is none, the given instance is kept.
	 */
	private ActivityInstance getClosestInstanceForRecurringActivity(
			ActivityInstance currentInstance) {
		if (!mActivity.hasActivityOnDay(currentInstance.getStartDate())) {
			ActivityInstance nextOccurence = mActivity.getOccurrenceAfter(currentInstance.getStartDate()
					.getDateTimeInMs());
			if(nextOccurence != null){
				currentInstance = nextOccurence;
			}
		}
		return currentInstance;
	}

	/**
	 * Looks up the occurrence at its original start, so the series finds the right one, then moves
	 * its start to the edited date and time.
	 */
	private ActivityInstance getCurrentInstance() {
		ActivityInstance currentInstance = mActivity.getInstance(getOriginalInstancesStartDate());
		currentInstance.setInstanceStartDate(getThisInstancesStartDate());
		return currentInstance;
	}
	
	private long getOriginalInstancesStartDate(){
		if(mOriginalInstance != null){
			return mOriginalInstance.getInstanceStartDate();
		} else {
			return getThisInstancesStartDate();
		}
	}

	/**
	 * Returns the instance's start as the day to display, plus the instance itself, then closes
	 * the screen.
	 */
	private void finishAndSetResult(ActivityInstance changedInstance) {
		final Intent intent = new Intent();
		intent.putExtra("handiCalendarViewDayToDisplay", changedInstance.getInstanceStartDate());
		intent.putExtra(INSTANCE_TO_EDIT, changedInstance);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void startBaseListView() {
		final Intent baseIntent = new Intent(this, BaseActivitiesListView.class);
		startActivityForResult(baseIntent, BASE_ACTIVITY_RESULT);
	}

	/**
	 * The time fields keep their values while full day is on, so turning it off shows the earlier
	 * start, duration and end again. The reminder and alarm toolbar buttons follow the same rules
	 * as adjustToolbarButtons.
	 */
	private void updateAlldayDependentButtons(final boolean isAllday) {
		mStartTimeButton.setEnabled(!isAllday);
		mEndTimeButton.setEnabled(!isAllday);
		mTimeZoneButton.setEnabled(!isAllday);
		mDurationButton.setEnabled(!isAllday);
		mCategoryButton.setEnabled(!isAllday);

		if (!isAllday) {
			if (mStartTime > INVALID_VALUE) {
				mStartTimeButton.setText(TimeUtil.parseTimeToHoursAndMinutes(
						mStartTime, false));
			} else {
				mStartTimeButton.setText(null);
			}

			if (mDuration > 0) {
				mDurationButton.setText(TimeUtil.parseTimeToHoursAndMinutes(
						mDuration, false));
			} else {
				mDurationButton.setText(null);
			}

			if (mEndTime > INVALID_VALUE) {
				mEndTimeButton.setText(TimeUtil.parseTimeToHoursAndMinutes(
						mEndTime, false));
			} else {
				mEndTimeButton.setText(null);
			}

			adjustTimeZoneButton();
			updateCategoryButton(mActivity.getCategory());
		} else {
			mTimeZoneButton.setText(null);
			mStartTimeButton.setText(null);
			mDurationButton.setText(null);
			mEndTimeButton.setText(null);
			updateCategoryButton(0);
		}

		boolean showReminderButton = mSettings.getBoolean(R.string.setting_reminder, true);
		mToolbar.changeIcon(
				1,
				updateReminderButton(mActivity.getRemindersBefore()
						.getLastReminder()));
		mToolbar.changeIcon(3,
				getToolbarAlarmButtonDrawable());
		mToolbar.setButtonVisibility(1,
				!isAllday && showReminderButton);
		mToolbar.setButtonVisibility(3, !isAllday
				&& mSettings.getBoolean(R.string.setting_choose_alarm, true));

		mFullDayButton.setText(mActivity.isFullDay() ? R.string.yes
				: R.string.no);
	}

	/**
	 * Redraws every activity-based control from mActivity; it runs after load, restore and base
	 * activity selection.
	 */
	private void updateActivityDependentButtons() {
		mNameButton.setText(mActivity.getTitle());

		if (!TextUtils.isEmpty(mActivity.getIcon())) {
			mImageField.setImageBitmap(mActivity.getThumbnail());
			mImageButton.setVisibility(View.GONE);
			mImageField.setVisibility(View.VISIBLE);
		} else {
			mImageButton.setVisibility(View.VISIBLE);
			mImageField.setVisibility(View.GONE);
		}

		updateInfoButton();
		updateCategoryButton(mActivity.getCategory());
		updateAvailableForButton(mActivity.getAvailableFor());
		mRemoveAfterButton
				.setText(mActivity.isRemoveAfter() ? R.string.yes : R.string.no);
		mToolbar.changeIcon(2,
				mActivity.isCheckable() ? R.drawable.btn_check_pressed : R.drawable.btn_uncheck_pressed);
		updateAlldayDependentButtons(mActivity.isFullDay());
	}

	/**
	 * Checks run in order, and each failure shows a message and returns false. The yes or no
	 * dialogs resume the save through onActivityResult. Full-day activities lose their reminders
	 * and category here, before the later checks run.
	 */
	private boolean validatingActivityValues(final ActivityBase activity) {

		if (isNotAlarmingCheckable(activity)) {
			final Intent intent = new Intent(this, MessageView.class);
			MessageView.MessageViewData data = new MessageView.MessageViewData(
					R.string.checkable_no_alarm, MessageView.MessageViewData.NO_IMAGE,
					MessageView.TOOLBAR_OK);
			intent.putExtra("messageViewData", data);
			startActivity(intent);
			return false;
		}
		if (StringsUtil.isNullOrEmpty(activity.getTitle())
				&& StringsUtil.isNullOrEmpty(activity.getIcon())) {
			final Intent intent = new Intent(this, MessageView.class);
			MessageView.MessageViewData data = new MessageView.MessageViewData(R.string.nonameorimage, MessageView.MessageViewData.NO_IMAGE,
					MessageView.TOOLBAR_OK);
			intent.putExtra("messageViewData", data);
			startActivity(intent);
			return false;
		}
		if (!mActivity.isFullDay() && mStartTime < 0) {// No start time
			final Intent intent = new Intent(this, MessageView.class);
			final MessageView.MessageViewData data = new MessageView.MessageViewData(
					R.string.nostarttime, MessageView.MessageViewData.NO_IMAGE,
					MessageView.TOOLBAR_OK);
			intent.putExtra("messageViewData", data);
			startActivity(intent);
			return false;
		}
		if (mActivity.isFullDay() && mActivity.getRemindersBefore().hasReminders()) {
			mActivity.getRemindersBefore().clear();
		}
		if(mActivity.isFullDay() && mActivity.getCategory() != 0){
			mActivity.setCategory(0);
		}
		// A recurring series whose end lies before the chosen start date is rejected.
		if (mActivity.isRecurring()
				&& mActivity.getEndTime() < mStartDate) {
			/* end time before chosen startdate */
			final Intent intent = new Intent(this, MessageView.class);
			final MessageView.MessageViewData data = new MessageView.MessageViewData(
					R.string.date_input_error, MessageView.MessageViewData.NO_IMAGE,
					MessageView.TOOLBAR_OK);
			intent.putExtra("messageViewData", data);
			startActivity(intent);
			return false;
		}

		final HandiDate startDate = new HandiDate(getThisInstancesStartDate());
		
		// Applies only to one-off activities: a full-day one on a past day, or a timed one earlier
		// than now. With the setting on, new activities ask once. With it off, new ones are
		// blocked. Edits pass in both cases.
		if (!mActivity.isRecurring()
				&& ((mActivity.isFullDay() && startDate.isPastDay())
				|| (!mActivity.isFullDay() && startDate.isEarlierThan(System.currentTimeMillis())))) {
			
			if (mSettings.getBoolean(R.string.setting_on_passed_time, false)) {
				// Time can be in the past
				if (!mEditActivity && !mUserHasAcceptedPassedStartTime) {
					final Intent intent = new Intent(this, MessageView.class);
					intent.putExtra("messageViewData",
							new MessageView.MessageViewData(R.string.starttimewarning,
									MessageView.MessageViewData.NO_IMAGE,
									MessageView.TOOLBAR_YES_NO));
					startActivityForResult(intent,
							ACCEPT_PASSED_TIME_RESULT);
					return false;
				}
			} else if (!mEditActivity) {// Time can't be in the past, selection blocked
				final Intent intent = new Intent(this, MessageView.class);
				intent.putExtra("messageViewData",
						new MessageView.MessageViewData(R.string.starttimeerror,
								MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK));
				startActivity(intent);
				return false;
			}
		}

		// An end past one day, such as start 22:00 plus 3 h giving 25:00, asks for confirmation
		// once per acceptance.
		if (!mActivity.isFullDay() && mEndTime > INVALID_VALUE
				&& mEndTime > HandiDate.DAY_IN_MS
				&& !mUserHasAcceptedTimeOverTwoDays) {
			/* time over two days */
			final Intent intent = new Intent(this, MessageView.class);
			intent.putExtra(
					"messageViewData",
					new MessageView.MessageViewData(R.string.endtimewarning,
							MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_YES_NO));
			startActivityForResult(intent, ACCEPT_TIME_OVER_TWO_DAYS_RESULT);
			return false;
		}
		return true;
	}
	
	/**
	 * The setting stores a position, and adding 100 maps it into the alarm type range, so position
	 * 4 gives 104. With start-time-only alarms the value is converted by ActivityAlarmUtil.
	 */
	private int getPreselectedAlarmType() {
		boolean startTimeOnly = mSettings.getBoolean(R.string.setting_alarm_only_start_time, false);
		int defaultSelection = mSettings.getInt(R.string.setting_preselected_alarmtype, 0) + 100;
		if (startTimeOnly) {
			defaultSelection = ActivityAlarmUtil.alarmTypeConverter(defaultSelection, startTimeOnly);
		}
		return defaultSelection;
	}

}
