/*
 * Provides an Android screen for creating or editing a base activity, meaning a template calendar
 * activity, and saving it through BaseActivitiesDao. onCreate loads the item by id from the
 * intent, or starts a new one, and seeds an ActivityTimeHelper with its times. It then builds the
 * toolbar, caption and edit buttons. Each button launches a picker screen with
 * startActivityForResult; onActivityResult routes each reply by request code to an update method
 * that changes the item or the helper and refreshes the matching button. On save, the start time
 * and duration are copied from the helper into the item before it is stored and its id is
 * returned.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataCollection;
import com.melravel.handicalendar.calendarbase.model.ActivityAvailableFor;
import com.melravel.handicalendar.calendarbase.model.AvailableForType;
import com.melravel.handicalendar.common.image.ImageHandler;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.info.CalendarInfoListView;
import com.melravel.handicalendar.shared.data.CheckListItem;
import com.melravel.handicalendar.shared.info.HandiInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreator;
import com.melravel.handicalendar.shared.info.HandiInfoProvider;
import com.melravel.handicalendar.shared.other.ListToolbar5BtnReturnList;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TimeUtil;
import com.melravel.handicalendar.shared.views.CheckListView;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.views.pickers.TimeInputView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivitiesDao;
import com.melravel.handicalendar.sortable.baseactivity.BaseActivityLocalSortable;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;
import com.melravel.handicalendar.util.ActivityTimeHelper;
import com.melravel.handicalendar.util.CategoryUtil;
import com.melravel.handicalendar.util.EditActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each field button and toolbar button opens its own picker screen, and the picker's reply arrives
 * in onActivityResult. mBaseActivity holds every edited value except the times, which stay in
 * mActivityTimeHelper until prepareSaveAndQuit copies them over.
 */
public class CreateBaseActivityView extends RootView {
    /**
     * Request codes used to route picker results in onActivityResult; they must be distinct so
     * each reply reaches one update method.
     */
    private static final int NAME_RESULT = 101;
    private static final int IMAGE_RESULT = 102;
    private static final int START_TIME_RESULT = 103;
    private static final int INFO_LIST_VIEW_RESULT = 105;
    /**
     * Also passed to HandiInfoCreator, so the info creation and edit flows reply under this code,
     * and a cancel with it reopens the info list.
     */
    private static final int INFO_EDIT_RESULT = 130;
    private static final int EDIT_CATEGORY_RESULT = 106;
    private static final int EDIT_AVAILABLEFOR_RESULT = 107;
    private static final int REMINDER_RESULT = 108;
    private static final int ALARM_RESULT = 109;
    private static final int DURATION_RESULT = 202;
    private static final int END_TIME_RESULT = 104;

    /**
     * The item being edited, either loaded from BaseActivitiesDao or newly created; it is written
     * back only in prepareSaveAndQuit.
     */
    private BaseActivityLocalSortable mBaseActivity;

    private Button mNameButton;
    private ImageButton mImageField;
    private Button mImageButton;

    private Button mStartTimeButton;
    private Button mEndTimeButton;
    private Button mDurationButton;

    private Button mFullDayButton;
    private Button mRemoveAfterButton;
    private Button mCategoryButton;
    private Button mAvailableForButton;
    private ImageButton mInfoButton;
    private Caption mCaption;

    /**
     * Caption.USER_MODE selects the normal caption in initCaption. Any other value, including this default,
     * gets the settings caption and background. The value is passed on to most pickers so they
     * match.
     */
    private int mViewMode = Caption.SETTINGS_MODE;

    /**
     * Working copy of start time, end time and duration while editing. Only the start time and
     * duration are copied into mBaseActivity on save.
     */
    private ActivityTimeHelper mActivityTimeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the init methods below look up views with findViewById.
        drawLayout(R.layout.edit_base_activity_view);

        final Intent intent = getIntent();

        if (intent.hasExtra("se.melravel.shared.views.RootView.SETTINGS_MODE")) {
            mViewMode = intent.getIntExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", Caption.SETTINGS_MODE);
        }
        mActivityTimeHelper = new ActivityTimeHelper();
        // An existing item is loaded by id, and the helper is seeded with its start time first and
        // then its duration. Without this extra, a new empty item is created.
        if (intent.hasExtra("selected_data_item_id")) {
            mBaseActivity = (BaseActivityLocalSortable) BaseActivitiesDao.get(intent.getStringExtra("selected_data_item_id"));
            mActivityTimeHelper.setStartTimeAndUpdateTime(mBaseActivity.getStartTime());
            mActivityTimeHelper.setDurationAndUpdateTime(mBaseActivity.getDuration());
        } else {
            mBaseActivity = new BaseActivityLocalSortable();
            if (intent.hasExtra("opened_data_item_group_id")) {
                mBaseActivity.setGroupId(intent.getStringExtra("opened_data_item_group_id"));
            }
        }

        // mBaseActivity and mViewMode must be set before these calls, because the toolbar, caption
        // and buttons are built from them.
        initToolbar();
        initCaption();
        initEditButtons();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the info editor returns the user to the info list instead of back to this
        // screen. Every other cancelled result is ignored.
        if (resultCode == RESULT_CANCELED && requestCode == CreateBaseActivityView.INFO_EDIT_RESULT){
            openChooseInfoList();
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DURATION_RESULT:
                    // A missing result extra falls back to Long.MIN_VALUE. updateTimeButtons shows
                    // only values above zero, so such a value leaves the button blank.
                    updateDuration(data.getLongExtra("se.melravel.shared.timeinputview.InputResult", Long.MIN_VALUE));
                    break;
                case END_TIME_RESULT:
                    updateEndTime(data.getLongExtra("se.melravel.shared.timeinputview.InputResult", Long.MIN_VALUE));
                    break;
                case START_TIME_RESULT:
                    updateStartTime(data.getLongExtra("se.melravel.shared.timeinputview.InputResult", Long.MIN_VALUE));
                    break;
                case ALARM_RESULT:
                    updateAlarm(data.getIntExtra("com.melravel.handicalendar.shared.views.SelectView.SelectViewResult", 0));
                    break;
                case REMINDER_RESULT:
                    updateReminders(data);
                    break;
                case EDIT_AVAILABLEFOR_RESULT:
                    updateAvailableFor(data.getBooleanExtra("availableForSecretResult", false),
                            data.getStringExtra("availableForExemptionsResult"));
                    break;
                case EDIT_CATEGORY_RESULT:
                    updateCategory(data.getIntExtra("handiBaseListViewResult", 0));
                    break;
                case INFO_LIST_VIEW_RESULT: 
                    infoItemClientSelected(data);
                    break;
                case INFO_EDIT_RESULT:
                    updateInfoFromResult(data);
                    break;
                case NAME_RESULT:
                    updateTitle(data.getStringExtra("handiTextInputResult"));
                    break;
                case IMAGE_RESULT:
                    updateImage(data.getStringExtra("handiImagePathResult"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onToolbarClick(final Toolbar toolbar, final int id) {
        switch (id) {
            case 0:
                onCancel();
                break;
            case 1:
                openRemindersView();
                break;
            case 2:
                onCheckable();
                break;
            case 3:
                openSelectAlarmType();
                break;
            case 4:
                validateAndSave();
                break;
        }
    }

    /**
     * Opens a text input prefilled with the current name. Input type flags allow multi-line text
     * with sentence capitalisation, and the reply comes back as NAME_RESULT.
     */
    public void onNameClick(final View view) {
        final Intent intent = new Intent(this, TextInputView.class);
        intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getResources().getString(R.string.nameactivity));
        intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        intent.putExtra("handiTextInputPreFilledText", mBaseActivity.getName());
        intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
        startActivityForResult(intent, CreateBaseActivityView.NAME_RESULT);
    }

    /**
     * Opens the time picker at the current start time when the helper has one. Otherwise the
     * picker opens without a preset time.
     */
    public void onStartTimeClick(final View view) {
        final Intent intent = new Intent(this, TimeInputView.class);
        intent.putExtra("se.melravel.shared.timeinputview.STATE", 3);
        intent.putExtra("se.melravel.shared.timeinputview.CaptionTitle", R.string.setstarttime);
        if (mActivityTimeHelper.hasStartTime()) {
            intent.putExtra("se.melravel.shared.timeinputview.TIME", mActivityTimeHelper.getStartTime());
        }
        startActivityForResult(intent, START_TIME_RESULT);
    }

    public void onEndTimeClick(final View view) {
        final Intent intent = new Intent(this, TimeInputView.class);
        intent.putExtra("se.melravel.shared.timeinputview.STATE", 3);
        intent.putExtra("se.melravel.shared.timeinputview.CaptionTitle", R.string.setendtime);
        intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
        if (mActivityTimeHelper.hasEndTime()) {
            intent.putExtra("se.melravel.shared.timeinputview.TIME", mActivityTimeHelper.getEndTime());
        }
        startActivityForResult(intent, END_TIME_RESULT);
    }

    /**
     * Opens the time picker for the duration, with a different state flag than the start and end
     * pickers and with extra caption and info options. The current duration is preset only when
     * one exists.
     */
    public void onDurationClick(final View view) {
        final Intent intent = new Intent(this, TimeInputView.class);
        intent.putExtra("se.melravel.shared.timeinputview.STATE", 2);
        intent.putExtra("se.melravel.shared.timeinputview.CaptionTitle", R.string.set_duration);
        intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
        intent.putExtra("TimerInputCaptionClock", true);
        intent.putExtra("se.melravel.shared.timeinputview.SHOW_TIMEINFO", true);
        intent.putExtra("se.melravel.shared.views.pickers.TimeInputView.NO_INPUT_RESULT", true);
        if (mActivityTimeHelper.hasDuration()) {
            intent.putExtra("se.melravel.shared.timeinputview.TIME", mActivityTimeHelper.getDuration());
        }
        startActivityForResult(intent, DURATION_RESULT);
    }

    /**
     * Passes the current absolute icon path so the picker can preselect it. A null path is not
     * sent.
     */
    public void onImageClick(final View view) {
        final Intent intent = new Intent(this, ImagePickerView.class);
        intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
        if (mBaseActivity.getAbsoluteIconPath() != null) {
            intent.putExtra("handiPreSelectedImage", mBaseActivity.getAbsoluteIconPath());
        }
        startActivityForResult(intent, CreateBaseActivityView.IMAGE_RESULT);
    }

    /**
     * Flips the full-day flag and enables or disables the time and category buttons to match.
     * Switching full day on blanks the time texts and the category text. The stored times and
     * category are kept, so switching it off again restores the texts from the helper and from the
     * item's category.
     */
    public void onFullDayClick(final View view) {
        mBaseActivity.setFullDay(!mBaseActivity.isFullDay());
        final boolean isFullDay = mBaseActivity.isFullDay();
        mStartTimeButton.setEnabled(!isFullDay);
        mEndTimeButton.setEnabled(!isFullDay);
        mDurationButton.setEnabled(!isFullDay);
        mCategoryButton.setEnabled(!isFullDay);
        
        // Rebuilds each time text from the helper, using the same formatting as updateTimeButtons,
        // with the extra flag for the duration.
        if (!isFullDay) {
            if (mActivityTimeHelper.hasStartTime()) {
                mStartTimeButton.setText(TimeUtil.parseTimeToHoursAndMinutes(mActivityTimeHelper.getStartTime(), false));
            } else {
                mStartTimeButton.setText(null);
            }
            
            if (mActivityTimeHelper.hasDuration()) {
                mDurationButton.setText(TimeUtil.parseTimeToHoursAndMinutes(mActivityTimeHelper.getDuration(), false, true));
            } else {
                mDurationButton.setText(null);
            }
            
            if (mActivityTimeHelper.hasEndTime()) {
                mEndTimeButton.setText(TimeUtil.parseTimeToHoursAndMinutes(mActivityTimeHelper.getEndTime(), false));
            } else {
                mEndTimeButton.setText(null);
            }
            
            updateCategoryButton(mBaseActivity.getCategory());
        } else {
            mStartTimeButton.setText(null);
            mDurationButton.setText(null);
            mEndTimeButton.setText(null);
            // Category 0 with full day on makes updateCategoryButton show no text and no icon. The
            // real category stays in mBaseActivity.
            updateCategoryButton(0);
        }

        // reminder and alarm buttons are hidden for full day activities
        mToolbar.setButtonVisibility(1, !isFullDay);
        mToolbar.setButtonVisibility(3, !isFullDay);
        mFullDayButton.setText(isFullDay ? R.string.yes : R.string.no);
    }

    /**
     * Toggles whether the activity is removed afterwards and shows yes or no to match.
     */
    public void onRemoveAfterClick(final View view) {
        mBaseActivity.setRemoveAfter(!mBaseActivity.isRemoveAfter());
        mRemoveAfterButton.setText(mBaseActivity.isRemoveAfter() ? R.string.yes : R.string.no);
    }

    /**
     * If the item already holds info data whose client needs customizing, the editor opens
     * directly on that data. In every other case, including no info, no client or a client that
     * needs no customizing, the info type list opens instead.
     */
    public void onInfoClick(final View view) {
        InfoDataCollection infoDataCollection = mBaseActivity.getInfoItem();
        if (infoDataCollection != null && infoDataCollection.hasItems()) {
            InfoData infoData = infoDataCollection.get();
            HandiInfoClient client = HandiInfoProvider.getClientThatHandles(infoData);
            if (client != null && client.shouldBeCustomized()) {
                openInfoEditView(infoData);
                return;
            }
        }
        openChooseInfoList();
    }

    /**
     * The category list always gets the settings caption style, whatever mViewMode holds.
     */
    public void onEditCategory(final View view) {
        final Intent intent = new Intent(this, CalendarCategoryListView.class);
        intent.putExtra("preSelectedCategory", mBaseActivity.getCategory());
        intent.putExtra("handiBaseListViewCaptionStyle", Caption.SETTINGS_MODE);
        startActivityForResult(intent, EDIT_CATEGORY_RESULT);
    }

    /**
     * Sends the current secret flag and exemptions, as one comma-separated string, to the
     * availability picker.
     */
    public void onEditAvailableFor(final View view) {
        final Intent intent = new Intent(this, AvailableForView.class);
        intent.putExtra("preAvailableForSecret", mBaseActivity.getAvailableFor().isSecret());
        intent.putExtra("preAvailableForExemptions", mBaseActivity.getAvailableFor()
                .getSecretExemptionsAsCommaSeparated());
        startActivityForResult(intent, EDIT_AVAILABLEFOR_RESULT);
    }

    /**
     * Saving happens only when the mandatory checks pass. On failure an alert screen is shown and
     * this screen stays open.
     */
    private void validateAndSave() {
        if (mandatoryFieldsSetElseAlert()) {
            prepareSaveAndQuit();
        }
    }

    /**
     * Rebuilds the reminder string from the returned check list, appending each checked item's
     * result id followed by a semicolon. For example, checked items with ids 5 and 15 give
     * "5;15;". With nothing checked the string is empty. The reminder toolbar icon is then
     * refreshed from the stored reminders.
     */
    private void updateReminders(final Intent data) {
        final List<CheckListItem> reminderCheckListItems = (ArrayList<CheckListItem>) data
                .getExtras().get("handiBaseListViewResult");

        final StringBuilder reminderStringBuilder = new StringBuilder();
        for (final CheckListItem reminderCheckListItem : reminderCheckListItems) {
            if (reminderCheckListItem.isChecked()) {
                reminderStringBuilder.append(reminderCheckListItem.getResultId());
                reminderStringBuilder.append(";");
            }
        }
        mBaseActivity.setReminders(reminderStringBuilder.toString());
        mToolbar.changeIcon(1,
                EditActivityHelper.getReminderToolbarResId(mBaseActivity.getReminders(), getApplicationContext()));
    }

    /**
     * Takes the info data built by the info editor and stores it on the item.
     */
    private void updateInfoFromResult(final Intent data) {
        InfoData infoData = HandiInfoCreator.getInfoDataFromIntent(data);
        setInfoData(infoData);
    }

    /**
     * A returned client that needs customizing starts asynchronous creation, whose result comes
     * back later as INFO_EDIT_RESULT. Any other client gets simple info data stored at once. A
     * result without a client extra clears the info by storing an empty collection.
     */
    private void infoItemClientSelected(final Intent data) {
        if (data.hasExtra("calendarInfoListView_INFO_CLIENT")) {
            HandiInfoClient infoClient = (HandiInfoClient) data.getSerializableExtra("calendarInfoListView_INFO_CLIENT");
            if (infoClient.shouldBeCustomized()) {
                final HandiInfoCreator handiInfoCreator = new HandiInfoCreator(this, CreateBaseActivityView.INFO_EDIT_RESULT);
                handiInfoCreator.asyncCreateInfoDataFrom(infoClient);
            } else {
                InfoData newInfoData = HandiInfoCreator.getSimpleInfoDataFrom(infoClient);
                setInfoData(newInfoData);
            }
        } else {
            InfoDataCollection infoDataCollection = new InfoDataCollection();
            mBaseActivity.setInfoItem(infoDataCollection.toJson());
            updateInfoButton();
        }
    }

    /**
     * Replaces the entry in the existing collection, or wraps the new data in a new collection.
     * The item stores the collection as JSON, so it is always serialized back after the change.
     */
    private void setInfoData(final InfoData newInfoData) {
        InfoDataCollection infoDataCollection;
        if (mBaseActivity.hasInfoItem()) {
            infoDataCollection = mBaseActivity.getInfoItem();
            infoDataCollection.set(newInfoData);
        } else {
            infoDataCollection = new InfoDataCollection(newInfoData);
        }
        mBaseActivity.setInfoItem(infoDataCollection.toJson());
        updateInfoButton();
    }

    /**
     * With info present, the icon comes from the client that handles the stored collection.
     * Otherwise the default info icon is shown and the button made visible.
     */
    private void updateInfoButton() {
        InfoDataCollection infoDataCollection = mBaseActivity.getInfoItem();
        if (infoDataCollection != null && infoDataCollection.hasItems()) {
            HandiInfoClient infoClient = HandiInfoProvider.getClientThatHandles(mBaseActivity.getInfoItem());
            mInfoButton.setImageDrawable(infoClient.getIconFor(mBaseActivity.getInfoItem().get()));
        } else {
            mInfoButton.setImageDrawable(getResources().getDrawable(R.drawable.info_icn));
            mInfoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the chosen alarm type and swaps toolbar button 3 to the icon chosen by
     * getToolbarAlarmButtonDrawable.
     */
    private void updateAlarm(final int alarmType) {
        mBaseActivity.setAlarmType(alarmType);
        mToolbar.changeIcon(3, getToolbarAlarmButtonDrawable());
    }

    /**
     * The three time updaters each hand one value to the helper and then redraw all three buttons,
     * because the helper may change the other two values in response.
     */
    private void updateDuration(final long length) {
        mActivityTimeHelper.setDurationAndUpdateTime(length);
        updateTimeButtons();
    }

    private void updateEndTime(final long endTime) {
        mActivityTimeHelper.setEndTimeAndUpdateTime(endTime);
        updateTimeButtons();
    }

    private void updateStartTime(final long startTime) {
        mActivityTimeHelper.setStartTimeAndUpdateTime(startTime);
        updateTimeButtons();
    }

    /**
     * Each value is shown only when it is greater than zero. Zero or a negative value clears the
     * button text, for example after a missing result extra.
     */
    private void updateTimeButtons() {
        CharSequence startTimeString = null;
        if (mActivityTimeHelper.getStartTime() > 0) {
            startTimeString = TimeUtil.parseTimeToHoursAndMinutes(mActivityTimeHelper.getStartTime(), false);
        }
        mStartTimeButton.setText(startTimeString);
        
        CharSequence endTimeString = null;
        if (mActivityTimeHelper.getEndTime() > 0) {
            endTimeString = TimeUtil.parseTimeToHoursAndMinutes(mActivityTimeHelper.getEndTime(), false);
        }
        mEndTimeButton.setText(endTimeString);
        
        CharSequence durationString = null;
        if (mActivityTimeHelper.getDuration() > 0) {
            durationString = TimeUtil.parseTimeToHoursAndMinutes(mActivityTimeHelper.getDuration(), false, true);
        }
        mDurationButton.setText(durationString);
    }

    /**
     * A null path hides the thumbnail and shows the plain image button again. The path is
     * converted to relative form, or a URI, before it is stored on the item.
     */
    private void updateImage(final String newImagePath) {
        if (newImagePath != null) {
            mImageField.setImageBitmap(ImageUtil.getThumbnail(newImagePath, this));
            mImageField.setVisibility(View.VISIBLE);
            mImageButton.setVisibility(View.GONE);
        } else {
            mImageField.setVisibility(View.GONE);
            mImageButton.setVisibility(View.VISIBLE);
        }
        mBaseActivity.setRelativeIconPath(PathHandler.absoluteToRelativeOrUri(newImagePath));
    }

    private void updateTitle(final String title) {
        mBaseActivity.setName(title);
        mNameButton.setText(title);
    }

    /**
     * Stores the category and redraws its button. Category 0 is the no-category case in
     * updateCategoryButton.
     */
    private void updateCategory(final int category) {
        mBaseActivity.setCategory(category);
        updateCategoryButton(category);
    }

    /**
     * Category 0 shows a centered "no category" label, or no label at all when the item is full
     * day, with no icon. Any other category shows its name left aligned with its icon on the left.
     * onFullDayClick passes 0 here to blank the button without changing the stored category.
     */
    private void updateCategoryButton(final int category) {
        Drawable categoryDrawable;

        if (category == 0) {
            CharSequence categoryName = mBaseActivity.isFullDay() ? null : getResources().getString(R.string.category_no);
            mCategoryButton.setText(categoryName);
            mCategoryButton.setGravity(Gravity.CENTER);
            categoryDrawable = null;
        } else {
            mCategoryButton.setText(CategoryUtil.getCategoryName(category));
            mCategoryButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            categoryDrawable = CategoryUtil.getCategoryDrawable(category);
        }
        mCategoryButton.setCompoundDrawablesWithIntrinsicBounds(categoryDrawable, null, null, null);
    }

    /**
     * Rebuilds an ActivityAvailableFor from the secret flag and the comma-separated exemptions.
     * The flag and the exemption list are then stored separately on the item.
     */
    private void updateAvailableFor(final boolean secret, final String exemptions) {
        final ActivityAvailableFor availableFor = new ActivityAvailableFor(secret,
                ActivityAvailableFor.transformSecretExemptions(exemptions));
        mBaseActivity.setSecret(availableFor.isSecret());
        mBaseActivity.setSecretExemptions(availableFor.getSecretExemptionsAsList());
        updateAvailableForButton(availableFor);
    }

    /**
     * Sets the label from the availability type. A type outside these three leaves the label
     * unchanged.
     */
    private void updateAvailableForButton(final ActivityAvailableFor availableFor) {
        if (availableFor.getType() == AvailableForType.ONLY_ME) {
            mAvailableForButton.setText(R.string.availablefor_only_me);
        } else if (availableFor.getType() == AvailableForType.SELECTED_SUPPORT_PERSONS) {
            mAvailableForButton.setText(R.string.availablefor_selected_support_person);
        } else if (availableFor.getType() == AvailableForType.EVERYONE) {
            mAvailableForButton.setText(R.string.availablefor_everyone);
        }
    }

    /**
     * Each view is looked up before it is first used, since updateTimeButtons,
     * updateCategoryButton and updateInfoButton write to the fields assigned here. The time
     * buttons are disabled for full-day items, as in onFullDayClick.
     */
    private void initEditButtons() {
        mNameButton = (Button) findViewById(R.id.name_field);
        mNameButton.setText(mBaseActivity.getName());

        mImageField = (ImageButton) findViewById(R.id.image_field);
        mImageButton = (Button) findViewById(R.id.image_button);
        // The thumbnail replaces the image button only when an icon path exists. Otherwise both
        // views keep their layout visibility.
        if (!TextUtils.isEmpty(mBaseActivity.getAbsoluteIconPath())) {
            mImageField.setImageBitmap(ImageHandler.getThumbnail(mBaseActivity.getAbsoluteIconPath()));
            mImageButton.setVisibility(View.GONE);
            mImageField.setVisibility(View.VISIBLE);
        }

        mStartTimeButton = (Button) findViewById(R.id.start_time);
        mStartTimeButton.setEnabled(!mBaseActivity.isFullDay());

        mEndTimeButton = (Button) findViewById(R.id.end_time);
        mEndTimeButton.setEnabled(!mBaseActivity.isFullDay());

        mDurationButton = (Button) findViewById(R.id.duration_button);
        mDurationButton.setEnabled(!mBaseActivity.isFullDay());

        updateTimeButtons();

        mFullDayButton = (Button) findViewById(R.id.full_day);
        mFullDayButton.setText(mBaseActivity.isFullDay() ? R.string.yes : R.string.no);

        mRemoveAfterButton = (Button) findViewById(R.id.remove_afterwards);
        mRemoveAfterButton.setText(mBaseActivity.isRemoveAfter() ? R.string.yes : R.string.no);

        mCategoryButton = (Button) findViewById(R.id.category);
        updateCategoryButton(mBaseActivity.getCategory());

        mAvailableForButton = (Button) findViewById(R.id.availablefor_button);
        updateAvailableForButton(mBaseActivity.getAvailableFor());

        mInfoButton = (ImageButton) findViewById(R.id.info);
        updateInfoButton();

    }

    /**
     * USER_MODE hides the settings caption. Any other mode hides the normal caption, uses the
     * settings caption and sets the settings background on the list holder.
     */
    private void initCaption() {
        if (mViewMode == Caption.USER_MODE) {
            findViewById(R.id.settingsCaption).setVisibility(View.GONE);
            mCaption = (Caption) findViewById(R.id.caption);
        } else {
            findViewById(R.id.caption).setVisibility(View.GONE);
            findViewById(R.id.list_holder).setBackgroundResource(R.color.settings_bg_color);
            mCaption = (Caption) findViewById(R.id.settingsCaption);
        }
        mCaption.setTitle(R.string.baseactivity);
    }

    /**
     * mToolbar can be null here, in which case no buttons are added. The reminder and alarm
     * buttons are hidden for full-day items, as onFullDayClick does when the flag is toggled.
     */
    private void initToolbar() {
        if (mToolbar != null) {
            mToolbar.addButton(0, R.drawable.btn_back_pressed);
            mToolbar.addButton(4, R.drawable.btn_ok_pressed);
            mToolbar.addButton(3, getToolbarAlarmButtonDrawable());

            mToolbar.addButton(2,
                    mBaseActivity.isCheckable() ? R.drawable.btn_check_pressed : R.drawable.btn_uncheck_pressed);

            mToolbar.addButton(1,
                    EditActivityHelper.getReminderToolbarResId(mBaseActivity.getReminders(), getApplicationContext()));
            mToolbar.setButtonVisibility(1, !mBaseActivity.isFullDay());
            mToolbar.setButtonVisibility(3, !mBaseActivity.isFullDay());
        }
    }

    /**
     * Each icon is shared by two alarm codes, one below 100 and one from 100 up, for example 99
     * and 101. Any code not listed, including 0, which updateAlarm receives when the result extra
     * is missing, gets the no-alarm icon.
     */
    private int getToolbarAlarmButtonDrawable() {
        int toolbarButtonIcon;
        switch (mBaseActivity.getAlarmType()) {
            case 99:
            case 101:
                toolbarButtonIcon = R.drawable.btn_alarm_pressed;
                break;
            case 95:
            case 100:
                toolbarButtonIcon = R.drawable.btn_alarm_plus_vibration_pressed;
                break;
            case 96:
            case 102:
                toolbarButtonIcon = R.drawable.btn_vibration_pressed;
                break;
            case 98:
            case 103:
                toolbarButtonIcon = R.drawable.btn_silent_alarm_pressed;
                break;
            default:
                toolbarButtonIcon = R.drawable.btn_no_alarm_pressed;
                break;
        }
        return toolbarButtonIcon;
    }

    /**
     * Toggles the checkable flag and swaps toolbar button 2 between the checked and unchecked
     * icons.
     */
    private void onCheckable() {
        mBaseActivity.setCheckable(!mBaseActivity.isCheckable());
        mToolbar.changeIcon(2,
                mBaseActivity.isCheckable() ? R.drawable.btn_check_pressed : R.drawable.btn_uncheck_pressed);
    }

    private void openChooseInfoList() {
        final Intent intent = new Intent(this, CalendarInfoListView.class);
        intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
        startActivityForResult(intent, CreateBaseActivityView.INFO_LIST_VIEW_RESULT);
    }
    
    private void openInfoEditView(final InfoData infoData) {
        final HandiInfoCreator handiInfoCreator = new HandiInfoCreator(this, CreateBaseActivityView.INFO_EDIT_RESULT);
        handiInfoCreator.asyncEditInfoData(infoData);
    }

    /**
     * The checks run in order, and only the first failure shows its message. The message screen is
     * started without a result, so this screen stays open for further editing.
     */
    private boolean mandatoryFieldsSetElseAlert() {
        if (titleOrIconMissing()) {
            final Intent intent = new Intent(this, MessageView.class);
            intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.nonameorimage,
                    MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK));
            startActivity(intent);
            return false;
        }
        if (missingMandatoryStartTime()) {
            final Intent intent = new Intent(this, MessageView.class);
            intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.nostarttime,
                    MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK));
            startActivity(intent);
            return false;
        }

        return true;
    }

    /**
     * A start time is required only for an item that is not full day and has an end time set
     * without a start time. For example, an end time with no start time fails, while neither time
     * set passes.
     */
    private boolean missingMandatoryStartTime() {
        return !mBaseActivity.isFullDay() && mActivityTimeHelper.hasEndTime() && !mActivityTimeHelper.hasStartTime();
    }

    /**
     * Fails only when both the name and the icon path are null or empty, so either one alone is
     * enough.
     */
    private boolean titleOrIconMissing() {
        return StringsUtil.isNullOrEmpty(mBaseActivity.getName())
                && StringsUtil.isNullOrEmpty(mBaseActivity.getAbsoluteIconPath());
    }

    /**
     * Leaves without saving. Changes made on this screen are not written to BaseActivitiesDao.
     */
    private void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Collects the current reminder times, or none when the item has no reminders, and turns them
     * into check list items for CheckListView. The reply comes back as REMINDER_RESULT and is read
     * in updateReminders.
     */
    private void openRemindersView() {
        final List<Integer> reminders = new ArrayList<Integer>();
        if (mBaseActivity.getReminders() != null) {
            reminders.addAll(mBaseActivity.getReminders().getAlarmTimesBefore());
        }

        final ArrayList<CheckListItem> reminderCheckListItems = EditActivityHelper.getReminderCheckListItems(reminders,
                getApplicationContext());

        final Intent intent = new Intent(this, CheckListView.class);
        intent.putExtra("handiBaseListViewItems", reminderCheckListItems);
        intent.putExtra("handiBaseListViewCaptionIcon", R.drawable.reminder_icn);
        intent.putExtra("handiBaseListViewCaptionTitle", R.string.reminder_caption);
        intent.putExtra("AbsHandiListViewToolbarEventHandler", new ListToolbar5BtnReturnList(this, 103));
        startActivityForResult(intent, REMINDER_RESULT);
    }

    /**
     * Builds the alarm list from whether the current code is below 100, which matches the split
     * between the paired codes in getToolbarAlarmButtonDrawable. The current code is sent as the
     * default selection.
     */
    private void openSelectAlarmType() {
        final Intent intent = new Intent(this, SelectView.class);
        intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.SelectItems",
                EditActivityHelper.getAlarmTypeListItems(mBaseActivity.getAlarmType() < 100));
        intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.toolBarType", 1);
        intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionTitle", R.string.alarm_choose);
        intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionIcon", R.drawable.alarm_sound);
        intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.defaultSelection", mBaseActivity.getAlarmType());
        startActivityForResult(intent, ALARM_RESULT);
    }

    /**
     * Copies the helper's start time and duration into the item before saving, since the helper
     * holds the edited values. The saved id is returned under the same extra key onCreate reads
     * when opening an existing item.
     */
    private void prepareSaveAndQuit() {
        mBaseActivity.setStartTime(mActivityTimeHelper.getStartTime());
        mBaseActivity.setDuration(mActivityTimeHelper.getDuration());
        BaseActivitiesDao.save(mBaseActivity);
        final Intent intent = new Intent();
        intent.putExtra("selected_data_item_id", mBaseActivity.getId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
