/*
 * Settings screen for how new activities are added, either through an edit view or through a
 * wizard, with a checkbox for each optional step. onCreate builds the layout, reads each option
 * from HandiPreferences into its checkbox, spinner or multi-spinner, and shows the control group
 * that matches the stored mode. The two radio buttons call back into onClick, which switches the
 * visible group through enableEditView or enableWizard. Nothing is written until the toolbar's OK
 * button is pressed; then onToolbarClick stores every control's state in one editor and commits
 * it, while cancel closes the screen without saving.
 */
package com.melravel.handicalendar.calendar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.helpers.Reminders;
import com.melravel.handicalendar.shared.data.CheckListItem;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.MultiSpinner;
import com.melravel.handicalendar.shared.widgets.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the two mode radio buttons, while toolbar presses arrive
 * through the onToolbarClick override.
 */
public class AddActivitySettingsView extends SettingsView implements
        View.OnClickListener {

    /**
     * The two mode radio buttons are kept mutually exclusive by hand in enableEditView and
     * enableWizard rather than by any group shown here.
     */
    private RadioButton mAddActivityViaEditView;
    private RadioButton mAddActivityViaWizard;
    private CheckBox mActivitytype;
    private CheckBox mWizardAddSelectDate;
    private CheckBox mEditbaseActivity;
    private CheckBox mWizardAddEditType;
    private CheckBox mWizardPickactivity;
    private CheckBox mWizardReminderCaption;
    private CheckBox mWizardChoosePicture;
    private CheckBox mWizardNameactivity;
    private CheckBox mWizardAddInfomenu;
    private CheckBox mWizardSavediary;
    private CheckBox mWizardAddExtra;

    /**
     * Neither enableEditView nor enableWizard changes the visibility of mOnPassedTime or
     * mOnOnlyStartTime, so the layout alone decides whether they show in both modes.
     */
    private CheckBox mOnPassedTime;
    private CheckBox mOnOnlyStartTime;
    private CheckBox mOnDuration;
    private CheckBox mOnEndTime;
    private CheckBox mOnCategory;
    private CheckBox mWizardAddAvailableFor;
    /**
     * Created in onCreate and used both to load the initial control states and to obtain the
     * editor that saves them.
     */
    private HandiPreferences mPrefs;
    /**
     * Holds the preselected alarm type, which is stored as the chosen item's position, not its
     * text.
     */
    private Spinner mSpinner;
    /**
     * Holds the preselected reminders; its items and their checked state come from getReminders.
     */
    private MultiSpinner mMultiSpinner;
    protected ArrayAdapter<CharSequence> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before any findViewById call below, or every lookup would
        // return null.
        drawLayout(R.layout.add_activity_settings_view);
        Caption caption = (Caption) findViewById(R.id.settingsCaption);
        if (caption != null) {
            caption.setTitle(R.string.addactivity);
        }
        // Toolbar positions 0 and 4 must match the cases handled in onToolbarClick: 0 cancels and
        // 4 saves.
        if (mToolbar != null) {
            mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
            mToolbar.addButton(4,
                    R.drawable.btn_ok_pressed);
        }
        // Every stored option defaults to false, or to 0 for the integers, when no value has been
        // saved yet.
        mPrefs = new HandiPreferences(this);

        mAddActivityViaEditView = (RadioButton) findViewById(R.id.add_editview);
        mAddActivityViaEditView.setOnClickListener(this);
        mActivitytype = (CheckBox) findViewById(R.id.add_edittype);
        mActivitytype.setChecked(mPrefs.getBoolean(
                R.string.setting_activitytype, false));

        mEditbaseActivity = (CheckBox) findViewById(R.id.add_editbase);
        mEditbaseActivity.setChecked(mPrefs.getBoolean(R.string.setting_add_editbase, false));

        mAddActivityViaWizard = (RadioButton) findViewById(R.id.add_wizard);
        mAddActivityViaWizard.setOnClickListener(this);

        mWizardAddSelectDate = (CheckBox) findViewById(R.id.wizard_add_select_date);
        mWizardAddSelectDate.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_select_date, false));

        mWizardAddEditType = (CheckBox) findViewById(R.id.wizard_add_edittype);
        mWizardAddEditType.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_add_edittype, false));

        mWizardPickactivity = (CheckBox) findViewById(R.id.pickactivity);
        mWizardPickactivity.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_pickactivity, false));
        mWizardChoosePicture = (CheckBox) findViewById(R.id.choose_picture);
        mWizardChoosePicture.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_choose_picture, false));
        mWizardNameactivity = (CheckBox) findViewById(R.id.nameactivity);
        mWizardNameactivity.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_nameactivity, false));
        mWizardAddInfomenu = (CheckBox) findViewById(R.id.add_infomenu);
        mWizardAddInfomenu.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_add_infomenu, false));
        mWizardSavediary = (CheckBox) findViewById(R.id.savefordiary);
        mWizardSavediary.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_savediary, false));
        mWizardAddExtra = (CheckBox) findViewById(R.id.add_extra);
        mWizardAddExtra.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_add_extra, false));
        mOnCategory = (CheckBox) findViewById(R.id.add_category);
        mOnCategory.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_add_category, false));
        mWizardAddAvailableFor = (CheckBox) findViewById(R.id.add_availablefor);
        mWizardAddAvailableFor.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_add_availablefor, false));
        mWizardReminderCaption = (CheckBox) findViewById(R.id.reminder_caption);
        mWizardReminderCaption.setChecked(mPrefs.getBoolean(
                R.string.setting_wizard_reminder_caption, false));
        mOnPassedTime = (CheckBox) findViewById(R.id.on_passed_time);
        mOnPassedTime.setChecked(mPrefs.getBoolean(R.string.setting_on_passed_time, false));
        mOnOnlyStartTime = (CheckBox) findViewById(R.id.alarm_only_start_time);
        mOnOnlyStartTime.setChecked(mPrefs.getBoolean(R.string.setting_alarm_only_start_time, false));
        mOnDuration = (CheckBox) findViewById(R.id.add_duration);
        mOnDuration.setChecked(mPrefs.getBoolean(R.string.setting_wizard_duration, false));
        mOnEndTime = (CheckBox) findViewById(R.id.add_endtime);
        mOnEndTime.setChecked(mPrefs.getBoolean(R.string.setting_wizard_endtime, false));
        // The spinner's entries come from the preselcted_alarm string array, so a saved position
        // indexes into that array's order.
        mAdapter = ArrayAdapter.createFromResource(this, R.array.preselcted_alarm,
                android.R.layout.simple_spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner = (Spinner) findViewById(R.id.spinner_preselected_alarm);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setPromptId(R.string.select_alarm_type);

        // Restores the saved position directly; with nothing stored it selects the first entry,
        // index 0.
        mSpinner.setSelection(mPrefs.getInt(R.string.setting_preselected_alarmtype, 0));

        mMultiSpinner = (MultiSpinner) findViewById(R.id.spinner_preselected_reminders);
        mMultiSpinner.setTitle(R.string.reminder_caption);
        // The none string is passed as the text the multi-spinner can use when nothing is checked.
        mMultiSpinner.setItems(getReminders(), getString(R.string.none));
        // By default set edit view
        if (mPrefs.getInt(R.string.setting_addactivity, 0) == 0) {
            // Mode 0 is the edit view and is also the fallback when no mode is stored; a stored
            // value other than 0 or 1 matches neither branch, so neither enable method runs.
            mAddActivityViaEditView.setChecked(true);
            enableEditView();
        } else if (mPrefs.getInt(R.string.setting_addactivity, 0) == 1) {
            // The edit-view button is checked here first, but enableWizard then checks the wizard
            // button and unchecks this one, so the wizard ends up selected.
            mAddActivityViaEditView.setChecked(true);
            enableWizard();
        }

    }

    /**
     * Shows only the edit-view options and hides every wizard step; the hidden boxes keep their
     * checked state and are still saved on OK.
     */
    private void enableEditView() {
        mAddActivityViaEditView.setChecked(true);
        mAddActivityViaWizard.setChecked(false);
        mActivitytype.setVisibility(View.VISIBLE);
        mEditbaseActivity.setVisibility(View.VISIBLE);
        mWizardAddSelectDate.setVisibility(View.GONE);
        mWizardAddEditType.setVisibility(View.GONE);
        mWizardPickactivity.setVisibility(View.GONE);
        mWizardChoosePicture.setVisibility(View.GONE);
        mWizardNameactivity.setVisibility(View.GONE);
        mWizardAddInfomenu.setVisibility(View.GONE);

        mWizardSavediary.setVisibility(View.GONE);
        mWizardAddExtra.setVisibility(View.GONE);
        mWizardReminderCaption.setVisibility(View.GONE);

        mOnEndTime.setVisibility(View.GONE);
        mOnDuration.setVisibility(View.GONE);
        mOnCategory.setVisibility(View.GONE);
        mWizardAddAvailableFor.setVisibility(View.GONE);
    }

    /**
     * Mirror of enableEditView: hides the two edit-view options and shows the wizard steps plus
     * the end-time, duration, category and availability boxes.
     */
    private void enableWizard() {
        mAddActivityViaWizard.setChecked(true);
        mAddActivityViaEditView.setChecked(false);
        mActivitytype.setVisibility(View.GONE);
        mEditbaseActivity.setVisibility(View.GONE);
        mWizardAddSelectDate.setVisibility(View.VISIBLE);
        mWizardAddEditType.setVisibility(View.VISIBLE);
        mWizardPickactivity.setVisibility(View.VISIBLE);
        mWizardChoosePicture.setVisibility(View.VISIBLE);
        mWizardNameactivity.setVisibility(View.VISIBLE);
        mWizardAddInfomenu.setVisibility(View.VISIBLE);

        mWizardSavediary.setVisibility(View.VISIBLE);
        mWizardAddExtra.setVisibility(View.VISIBLE);
        mWizardReminderCaption.setVisibility(View.VISIBLE);
        mOnEndTime.setVisibility(View.VISIBLE);
        mOnDuration.setVisibility(View.VISIBLE);
        mOnCategory.setVisibility(View.VISIBLE);
        mWizardAddAvailableFor.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one check-list entry per reminder option by pairing the name at index i of
     * reminder_names with the value at the same index of reminder_values.
     */
    private ArrayList<CheckListItem> getReminders() {
        ArrayList<CheckListItem> reminderList = new ArrayList<CheckListItem>();

        TypedArray reminderNames = getResources().obtainTypedArray(R.array.reminder_names);
        int[] reminderValues = getResources().getIntArray(R.array.reminder_values);

        // Reads the user's saved reminders, or null if none are stored, and lets Reminders turn
        // that string into the list of times checked against each option.
        String usersReminders = mPrefs.getString(R.string.setting_user_reminders, null);
        Reminders myReminders = new Reminders(usersReminders);
        List<Integer> myRemindersList = myReminders.getAlarmTimesBefore();

        // For example, if the saved reminders contain 15 and reminder_values holds 15 at index 2,
        // the entry built from the name at index 2 starts checked.
        for (int i = 0; i < reminderNames.length(); i++) {
            int reminderNameId = reminderNames.getResourceId(i, -1);
            int reminderId = reminderValues[i];

            // Entries with no name resource or with a value of -1 are skipped, so they never
            // appear in the multi-spinner.
            if (reminderNameId == -1 || reminderId == -1) {
                continue;
            }

            boolean selected = myRemindersList.contains(reminderId);
            reminderList.add(new CheckListItem(reminderNameId, -1, reminderId, selected));
        }

        // The TypedArray is recycled only after the loop because getResourceId reads from it on
        // every iteration.
        reminderNames.recycle();
        return reminderList;
    }

    /**
     * Converts the multi-spinner's checked items back into the stored reminder string, using each
     * item's result id, which getReminders set to the reminder value.
     */
    private String getRemindersString() {
        List<CheckListItem> reminders = mMultiSpinner.getSelectedItems();
        List<Integer> reminderValues = new ArrayList<Integer>();

        for (CheckListItem checkListItem : reminders) {
            reminderValues.add(checkListItem.getResultId());
        }

        // Round-trips through Reminders so the saved text has the same form that getReminders
        // reads back on the next load.
        return new Reminders(reminderValues).getRemindersString();
    }

    /**
     * Any toolbar position other than 0 or 4 does nothing.
     */
    @Override
    public void onToolbarClick(Toolbar toolbar, int position) {
        switch (position) {
        case 0:
            setResult(Activity.RESULT_CANCELED);
            finish();
            break;
        case 4:
            // All settings go into one editor and are applied together by the single commit below,
            // so a cancel at position 0 leaves every stored value unchanged.
            SharedPreferences.Editor editor = mPrefs.getEditor();

            // The mode is stored as 0 for the edit view and 1 for the wizard, the two values
            // onCreate checks.
            if (mAddActivityViaEditView.isChecked()) {
                editor.putInt(getResources().getString(R.string.setting_addactivity), 0);
            } else {
                editor.putInt(getResources().getString(R.string.setting_addactivity), 1);
            }

            editor.putBoolean(getResources().getString(R.string.setting_activitytype),
                    mActivitytype.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_add_editbase),
                    mEditbaseActivity.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_wizard_select_date),
                    mWizardAddSelectDate.isChecked());
            
            editor.putBoolean(getResources().getString(R.string.setting_wizard_add_edittype),
                    mWizardAddEditType.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_wizard_pickactivity),
                    mWizardPickactivity.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_wizard_choose_picture),
                    mWizardChoosePicture.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_wizard_nameactivity),
                    mWizardNameactivity.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_wizard_add_infomenu),
                    mWizardAddInfomenu.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_wizard_savediary),
                    mWizardSavediary.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_wizard_add_extra),
                    mWizardAddExtra.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_wizard_reminder_caption),
                    mWizardReminderCaption.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_on_passed_time),
                    mOnPassedTime.isChecked());
            editor.putBoolean(getResources().getString(R.string.setting_alarm_only_start_time),
                    mOnOnlyStartTime.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_wizard_duration),
                    mOnDuration.isChecked());

            editor.putBoolean(getResources().getString(R.string.setting_wizard_endtime),
                    mOnEndTime.isChecked());
            // Saves the spinner's position, which onCreate passes straight back to setSelection.
            editor.putInt(getResources().getString(R.string.setting_preselected_alarmtype),
                    mSpinner.getSelectedItemPosition());
            // The reminder string is rebuilt from the current multi-spinner selection, replacing
            // whatever was stored before.
            editor.putString(getResources().getString(R.string.setting_user_reminders),
                    getRemindersString());
            
            editor.putBoolean(getResources().getString(R.string.setting_wizard_add_category),
                    mOnCategory.isChecked());
            editor.putBoolean(getResources().getString(R.string.setting_wizard_add_availablefor),
                    mWizardAddAvailableFor.isChecked());

            // commit writes synchronously, so the values are stored before the result is set and
            // the screen finishes.
            editor.commit();

            // RESULT_OK tells the calling screen that settings may have changed; the cancel path
            // returns RESULT_CANCELED instead.
            setResult(Activity.RESULT_OK);
            finish();
            break;
        }

    }

    /**
     * Only the two mode radio buttons register this listener; any other view passed in is ignored.
     */
    public void onClick(View v) {
        if (mAddActivityViaEditView.equals(v)) {
            enableEditView();
        } else if (mAddActivityViaWizard.equals(v)) {
            enableWizard();
        }
    }

}
