/*
 * Activity that takes a group through a fixed sequence of child screens, an image picker and then
 * a text input for the name, each started for a result, and returns the edited group as its own
 * result. The group comes from the GROUP_TO_EDIT extra and is changed in place as each child
 * screen returns OK. onActivityResult moves forward in the sequence on OK or back one step
 * otherwise, and setCurrentView starts the screen for the current step or finishes. Position, step
 * and group are saved so that a recreated instance continues from the pending child result.
 */
package com.melravel.handicalendar.sortable.localsortable.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.shared.other.WizardHwKeyClick;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;

import java.util.ArrayList;

public class LocalSortableItemGroupWizard extends RootView {
	/**
	 * Step value that makes setCurrentView finish without setting a result.
	 */
	private static final int CLOSE = -1;
	
	private static final int IMAGE_VIEW = 1;
	private static final int NAME_VIEW = 2;
	
	/**
	 * Last step of the sequence; reaching it returns the group with RESULT_OK.
	 */
	private static final int REQUEST_FINISHED = 106;
	
	public static final String GROUP_TO_EDIT = "GROUP_TO_EDIT";
	public static final String EDIT_MODE = "EDIT_MODE";

	/**
	 * Current step value, kept in line with mSequencePosition, its index in mSequenceList.
	 */
	private Integer mCurrentViewID;
	
	private static final int SELECT_IMAGE_REQUEST_CODE = 101;
	private static final int SELECT_NAME_REQUEST_CODE = 102;
	
	
	private WizardHwKeyClick mWizardHwKeyClick;
	private ArrayList<Integer> mSequenceList = new ArrayList<Integer>();
	private int mSequencePosition = 0;
	
	private LocalSortableGroup mGroup;
	
	/**
	 * Always true here, so the image step is always part of the sequence.
	 */
	private boolean mEditImage = true;
	
	private int mViewMode = Caption.SETTINGS_MODE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			if (extras.containsKey(GROUP_TO_EDIT)){
				mGroup = (LocalSortableGroup) extras.get(GROUP_TO_EDIT);
			}
		}
		
		// Every later step reads mGroup, so a missing group is reported through logAndCrasch.
		if(mGroup == null) {
			Logg.logAndCrasch("LocalSortableItemGroupWizard: The intent needs to contain a LocalSortableGroup");
		}	
		
		Intent wizardIntent = getIntent();
		if(wizardIntent.hasExtra("se.melravel.shared.views.RootView.SETTINGS_MODE")) {
			mViewMode = wizardIntent.getIntExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", Caption.SETTINGS_MODE);
		}
		
		// The back-key handler is only built when the activity was started for a result; otherwise
		// null is passed on to the child screens.
		if(getCallingActivity() != null) {
			mWizardHwKeyClick = new WizardHwKeyClick(R.string.activity_wizard_cancel,
				R.drawable.img_category_back, getCallingActivity().getClassName());
		}
		
		defineSequenceList();
		if (savedInstanceState != null) {
			// Recreated while a child screen is open; its pending result continues the sequence.
			mSequencePosition = savedInstanceState.getInt("wizardSequencePosition", 0);
			mCurrentViewID = savedInstanceState.getInt("wizardCurrentViewID", mSequenceList.get(mSequencePosition));
			if (savedInstanceState.containsKey(GROUP_TO_EDIT)) {
				mGroup = (LocalSortableGroup) savedInstanceState.get(GROUP_TO_EDIT);
			}
			// Returns without starting a screen, since the child screen opened before recreation
			// still delivers its result.
			return;
		}
		mSequencePosition = 0;
		mCurrentViewID = mSequenceList.get(mSequencePosition);
			
		setCurrentView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("wizardSequencePosition", mSequencePosition);
		outState.putInt("wizardCurrentViewID", mCurrentViewID);
		outState.putSerializable(GROUP_TO_EDIT, mGroup);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK goes back one step and reopens that screen; from the first step
		// the wizard closes. E.g. cancelling the name screen at position 1 reopens the image
		// picker at position 0.
		if (resultCode != RESULT_OK) {
			if(mSequencePosition > 0)
			{
				mSequencePosition = mSequencePosition - 1;
				mCurrentViewID = mSequenceList.get(mSequencePosition);
			}
			else
				mCurrentViewID = CLOSE;
			
			setCurrentView();
			return;
		}
		
		if (requestCode == SELECT_IMAGE_REQUEST_CODE) {
			String imagePath = data.getStringExtra("handiImagePathResult");
			mGroup.setAbsoluteIconPath(imagePath);
			
			goToNextView();
		} else if (requestCode == SELECT_NAME_REQUEST_CODE) {
			String groupName = data.getStringExtra("handiTextInputResult");
			mGroup.setName(groupName);
			
			goToNextView();
		}

		// An OK result with any other request code reopens the current step.
		setCurrentView();
	}
	
	private void goToNextView()
	{
		// E.g. from NAME_VIEW at position 1 this moves to position 2, REQUEST_FINISHED; a step not
		// in the list gives -1 + 1, position 0.
		mSequencePosition = getSequencePosition(mCurrentViewID) + 1;
		mCurrentViewID = mSequenceList.get(mSequencePosition);
	}
	
	private int getSequencePosition(int sequenceEntry) {

		for(int sequenceListEntry = 0; sequenceListEntry < mSequenceList.size(); sequenceListEntry++)
			if(mSequenceList.get(sequenceListEntry) == sequenceEntry)
				return sequenceListEntry;
			
		return -1;
	}
	
	private void defineSequenceList() {
		// Rebuilt from scratch so that calling it again never duplicates steps.
		mSequenceList.clear();
		if(mEditImage) {
			mSequenceList.add(IMAGE_VIEW);
		}
		mSequenceList.add(NAME_VIEW);
		
		mSequenceList.add(REQUEST_FINISHED);
	}
	
	private void setCurrentView()
	{
		switch(mCurrentViewID)
		{
		case IMAGE_VIEW:
			startSelectImageActivity();
			break;
		case NAME_VIEW:
			startChooseGroupNameActivity();
			break;
		case REQUEST_FINISHED:
			Intent resultIntent = new Intent();
			// The caller reads the edited group from the new_data_item_group extra.
			resultIntent.putExtra("new_data_item_group", mGroup);
			setResult(RESULT_OK, resultIntent);
			
			finish();
			break;
		case CLOSE:
		default:
			finish();
			break;
		}
	}
	
	private void startSelectImageActivity() {
		Intent i = new Intent(this, ImagePickerView.class);
		
		i.putExtra("handiToolbarMode", ImagePickerView.TOOLBAR_NEXT_CANCEL);
		i.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
		// The current icon, if any, is preselected in the picker.
		if(mGroup.getAbsoluteIconPath() != null) {
			i.putExtra("handiPreSelectedImage", mGroup.getAbsoluteIconPath());
		}
		i.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		
		startActivityForResult(i, SELECT_IMAGE_REQUEST_CODE);
	}
	
	private void startChooseGroupNameActivity() {
		Intent i = new Intent(this, TextInputView.class);
		i.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getResources().getString(R.string.contacts_namegroup));
		i.putExtra("handiTextInputPreFilledText", mGroup.getName());
		// The text input is prefilled with the current name and told not to accept empty text.
		i.putExtra("se.melravel.shared.views.pickers.TextInputView.NOT_EMPTY_TEXT", true);
		i.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mViewMode);
		i.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		i.putExtra("rootViewHardwareClickHandler", mWizardHwKeyClick);
		
		startActivityForResult(i, SELECT_NAME_REQUEST_CODE);
	}
}
