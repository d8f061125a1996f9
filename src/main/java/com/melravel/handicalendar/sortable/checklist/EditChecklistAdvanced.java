/*
 * Screen for editing a checklist's name, icon and tasks. The checklist comes from the launching
 * intent, from the DAO by id, or is created new with a proposed name, and a saved instance state
 * replaces it after recreation. Tapping a row opens text input and tapping its image opens the
 * image picker. Each result returns to onActivityResult by request code, and mEditPos records
 * which row the edit is for. Toolbar button 0 cancels, 2 opens the arrange screen and 4 validates
 * and saves. Saving may first ask whether to uncheck all tasks, then either saves through
 * ChecklistDao or returns the info data.
 */
package com.melravel.handicalendar.sortable.checklist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.data.ChecklistInfoData;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.HandiScrollList;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.sortable.checklist.dao.ChecklistDao;
import com.melravel.handicalendar.sortable.checklist.data.ChecklistInfoDataWrapper;
import com.melravel.handicalendar.sortable.checklist.util.ChecklistTools;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemGuiUtil;

import java.util.ArrayList;
import java.util.List;

public class EditChecklistAdvanced extends SettingsView  implements OnSingleClickListener, EditChecklistAdapter.OnImageClickListener, View.OnClickListener {

	private HandiScrollList mHandiScrollList;
	private EditChecklistAdapterWithDummyItem mAdapter;
	private Button mNameButton;
	private ImageButton mImageButton;
	/**
	 * The adapter is built from this item's task list, and its name and icon are edited here
	 * directly.
	 */
	private ChecklistLocalSortable mChecklistDataItem;
	private static final String CHECKLIST_ITEM_KEY = "checklist_item_key";

	/**
	 * Row index of the pending text or image edit; the last index means the blank add-row.
	 */
	private int mEditPos;
	private static final int EDIT_TEXT = 100;
	private static final int EDIT_IMAGE = 101;
	private static final int EDIT_CHECKLIST_IMAGE = 102;
	private static final int EDIT_CHECKLIST_NAME = 103;

	/**
	 * Despite the RESULT_ prefix, these are request codes for the dialogs and the arrange screen.
	 */
	private static final int RESULT_CLEAN_CHECKLIST = 104;
	private static final int RESULT_CONFIRM_SAVE = 105;
	private static final int RESULT_NAME_ERROR = 106;
	private static final int RESULT_NO_TASK = 107;
	private static final int RESULT_CHECKLIST_ARRANGE = 108;

	/**
	 * Set when the user agrees to uncheck everything; onOk then resets the tasks before saving.
	 */
	private boolean mResetChecklist;
	private boolean mIsInfoChecklist;
	private boolean mIsNewChecklist;
	
	protected int mCalledFromSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChecklistLocalSortable restoredItem = null;
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(CHECKLIST_ITEM_KEY)) {
			restoredItem = (ChecklistLocalSortable) savedInstanceState
					.getSerializable(CHECKLIST_ITEM_KEY);
		}
		
		// Only SETTINGS_MODE changes behaviour here. It selects the settings background and is
		// passed on to the image picker.
		mCalledFromSettings = getIntent().getIntExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", Caption.USER_MODE);
		
		drawLayout(R.layout.edit_checklist_adv);
		
		if (mCalledFromSettings == Caption.SETTINGS_MODE) {
			findViewById(R.id.viewBackground).setBackgroundResource(R.color.settings_bg_color);
		}
		
		// Fetching runs first because it sets the info and new flags and may finish on a deleted
		// checklist. A restored item then replaces the fetched one, so unsaved edits survive
		// recreation.
		fetchAttachedChecklist();
		if (restoredItem != null) {
			mChecklistDataItem = restoredItem;
		}

		mNameButton = (Button) findViewById(R.id.name_field);
		mNameButton.setOnClickListener(this);
		mImageButton = (ImageButton) findViewById(R.id.image_button);
		mImageButton.setOnClickListener(this);

		mAdapter = new EditChecklistAdapterWithDummyItem(this, mChecklistDataItem.getCheckListItemList());
		mAdapter.setOnImageClickListener(this);
		mHandiScrollList = (HandiScrollList) findViewById(R.id.list_view);
		mHandiScrollList.setAdapter(mAdapter);
		mHandiScrollList.setOnSingleClickListener(this);
		mHandiScrollList.setMarginLeftRight(0);
		// Both variants sit at slot 0, so either one leads to onConfirmCancel.
		if(mIsInfoChecklist) {
            mToolbar.addButton(0, R.drawable.btn_back_pressed);
            
        }
		else {
            mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
        }
		// A count above 1 means at least one real task besides the blank row, which is required
		// before arranging makes sense.
		if (mAdapter.getCount() > 1) {
			mToolbar.addButton(2, R.drawable.tb_btn_change);
		}
		mToolbar.addButton(4, R.drawable.btn_ok_pressed);
	}

	@Override
	public void onSingleClick(View view, long rowId, int position) {
		mEditPos = position;
		Intent intent = new Intent(this, TextInputView.class);
		// Tasks allow multi-line input, unlike the checklist name, which uses single-line text.
		intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getString(R.string.checklist_enter_task));
		// The blank row opens with empty text, since it has no task to prefill.
		if(!isLastElement(mEditPos)) {
			intent.putExtra("handiTextInputPreFilledText", ((CheckItem) mAdapter.getItem(mEditPos)).getName());
		}
		startActivityForResult(intent, EDIT_TEXT);
	}

	@Override
	public void onImageChosen(int index) {
		mEditPos = index;
		Intent intent = new Intent(this, ImagePickerView.class);
		// The preselected image, and settings mode, are passed only when the task already has an
		// icon.
		if (!StringsUtil.isNullOrEmpty(((CheckItem) mAdapter.getItem(mEditPos)).getAbsoluteIconPath())) {
			intent.putExtra("handiPreSelectedImage", ((CheckItem) mAdapter.getItem(mEditPos)).getAbsoluteIconPath());
			if (mCalledFromSettings == Caption.SETTINGS_MODE) {
				intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", Caption.SETTINGS_MODE);
			}
		}
		startActivityForResult(intent, EDIT_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Answer to the uncheck question: yes sets the reset flag. Either answer then saves with
		// shouldCheckReset false, so the question is not asked again.
		if (requestCode == RESULT_CLEAN_CHECKLIST) {
			if (resultCode == RESULT_OK) {
				mResetChecklist = true;
			}
			onOk(false);
			return;
		}
		else if (requestCode == RESULT_CHECKLIST_ARRANGE) {
			// The arrange screen sends back the reordered list, which replaces the item's list and
			// the adapter's rows.
			if (data.hasExtra("check_item_list")) {
				mChecklistDataItem.setCheckListItemList((List<CheckItem>) data.getSerializableExtra("check_item_list"));
				mAdapter.setNewList(mChecklistDataItem.getCheckListItemList());
			}
			// The arrange screen's OK and cancel act as this screen's OK and cancel buttons.
			if (resultCode == RESULT_OK) {
				onToolbarClick(mToolbar, 4);
				return;
			}
			else if(resultCode == RESULT_CANCELED) {
				onToolbarClick(mToolbar, 0);
				return;
			}
			
		}
		else {
		
			if (resultCode == RESULT_OK) {
				if (requestCode == EDIT_TEXT) {
					final String taskText = data.getStringExtra("handiTextInputResult");
					if (taskText != null) {
						final String str = taskText.trim();
						// Example: with 2 tasks the count is 3 and the blank row is at 2.
						// Non-empty text appends a task at position 2, which is then selected;
						// empty text on the blank row does nothing.
						if (isLastElement(mEditPos)) {
							if (str.length() > 0) {
								mAdapter.add(new CheckItem(str, false));
								selectCheckItem(mEditPos);
							}
						}
						else {
							// An existing task with neither text nor icon is deleted. Otherwise
							// its name is replaced, even with empty text when it still has an
							// icon.
							if (StringsUtil.isNullOrEmpty(str) && StringsUtil.isNullOrEmpty(((CheckItem) mAdapter.getItem(mEditPos)).getAbsoluteIconPath())) {
								mAdapter.remove(mEditPos);
							}
							else {
								((CheckItem) mAdapter.getItem(mEditPos)).setName(str);
							}
						}
					}
				}
				else if (requestCode == EDIT_IMAGE) {
					String path = data.getStringExtra("handiImagePathResult");
					String name = data.getStringExtra("handiImageNameResult");
					// On the blank row mEditPos equals the list size, so insert appends. The
					// picker's image name becomes the task name, or "" if there is none.
					if(isLastElement(mEditPos)) {
						if (path != null) {
							CheckItem ci = new CheckItem((name == null) ? "" : name, false);
							ci.setAbsoluteIconPath(path);
							mAdapter.insert(mEditPos, ci);
							selectCheckItem(mEditPos);
						}
						
					} else {
						// A new path sets the icon and fills the name only when it is empty. With
						// no path, a task without a name is removed, and a named task just loses
						// its icon.
						if(path != null) {
							((CheckItem) mAdapter.getItem(mEditPos)).setAbsoluteIconPath(path);
							if(StringsUtil.isNullOrEmpty(((CheckItem) mAdapter.getItem(mEditPos)).getName())) {
								((CheckItem) mAdapter.getItem(mEditPos)).setName((name == null) ? "" : name);
							}
						} else if(StringsUtil.isNullOrEmpty(((CheckItem) mAdapter.getItem(mEditPos)).getName())){
							mAdapter.remove(mEditPos);
						} else {
							((CheckItem) mAdapter.getItem(mEditPos)).setAbsoluteIconPath("");
						}
					}
				}
				else if (requestCode == EDIT_CHECKLIST_IMAGE) {
					// The placeholder is set first, so a path whose thumbnail fails leaves the
					// placeholder and keeps the old icon path.
					mImageButton.setImageResource(R.drawable.checklist_picture_missing);
					String str = data.getStringExtra("handiImagePathResult");
					if (str != null) {
						Bitmap bm = ImageUtil.getThumbnail(str, this);
						if (bm != null) {
							mImageButton.setImageBitmap(bm);
							mChecklistDataItem.setAbsoluteIconPath(str);
						}
					}
				}
				else if (requestCode == EDIT_CHECKLIST_NAME) {
					String str = data.getStringExtra("handiTextInputResult");
					if (str != null) {
						str = str.trim();
						// Invalid names open an error dialog and leave the current name unchanged.
						if (validateName(str)) {
							mChecklistDataItem.setName(str);
							mNameButton.setText(str);
						}
					}
				}
				else if(requestCode == RESULT_CONFIRM_SAVE) {
					// Yes to the save question goes through the same validation as the OK button.
					// The return skips the toolbar refresh because the screen is finishing.
					if (validate()) {
						onOk(true);
						return;
					}
				} 
				
				// The task count may have changed, so the arrange button is added or removed after
				// each OK result.
				if (mAdapter.getCount() > 1) {
					mToolbar.addButton(2, R.drawable.tb_btn_change);
				}
				else {
					mToolbar.removeButton(2);
				}
			}
			// No to the save question discards the edits and closes.
			if(resultCode == RESULT_CANCELED) {
				if(requestCode == RESULT_CONFIRM_SAVE) {
					setResult(RESULT_CANCELED, new Intent());
					finish();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Name and icon are redrawn each time the screen starts, which includes returning from a
		// picker.
		mHandiScrollList.unSelectItems();
		mNameButton.setText(mChecklistDataItem.getName());
		if (!StringsUtil.isNullOrEmpty(mChecklistDataItem
				.getAbsoluteIconPath())) {
			mImageButton
					.setImageBitmap(ImageUtil.getThumbnail(
							mChecklistDataItem.getAbsoluteIconPath(), this));
		}
		else {
			mImageButton
					.setImageResource(R.drawable.checklist_picture_missing);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mChecklistDataItem != null) {
			// Stores the edited item so onCreate can restore it in place of the fetched one.
			outState.putSerializable(CHECKLIST_ITEM_KEY, mChecklistDataItem);
		}
	}

	private boolean isLastElement(int pos) {
		// The last position is the blank row, because the adapter places its blank item after all
		// tasks.
		return (pos == mAdapter.getCount() - 1);
	}

	private void fetchAttachedChecklist() {
		Intent intent = getIntent();
		mIsInfoChecklist = intent.getBooleanExtra("checklistIsInfo", false);
		mIsNewChecklist = intent.getBooleanExtra("checklistIsNew", false);
		
		// Lookup order is info data first, then a stored checklist by id. A new checklist with a
		// proposed name is used when neither yields one.
		if(intent.hasExtra("infoExtra")) {
			mChecklistDataItem = new ChecklistInfoDataWrapper((ChecklistInfoData)intent.getSerializableExtra("infoExtra"));
		}
		else if (intent.hasExtra("selected_data_item_id")) {
			mChecklistDataItem = (ChecklistLocalSortable)ChecklistDao.get(intent.getStringExtra("selected_data_item_id"));
		}

		if (mChecklistDataItem == null) {
			mChecklistDataItem = new ChecklistLocalSortable();
			mChecklistDataItem.setName(ChecklistTools.getNameProposal(this, ChecklistDao.getAll()));
			mIsNewChecklist = true;
		}

		// Info checklists are wrapped so that onOk can cast the item and return its info data.
		if(mIsInfoChecklist && !(mChecklistDataItem instanceof ChecklistInfoDataWrapper)) {
			mChecklistDataItem = new ChecklistInfoDataWrapper(mChecklistDataItem);
		}
		
		// A checklist marked deleted shows the out-of-sync message and closes the screen.
		if (mChecklistDataItem != null && mChecklistDataItem.isDeleted()) {
			LocalSortableItemGuiUtil.displayOutOfSyncMessage(this);
			finish();
			return;
		}
		
		// The group is looked up by its id and its id is copied to the checklist.
		if(intent.hasExtra("opened_data_item_group_id")) {
			LocalSortable localSortable = ChecklistDao.get(intent.getStringExtra("opened_data_item_group_id"));
			mChecklistDataItem.setGroupId(localSortable.getId());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mImageButton)) {
			Intent intent = new Intent(this, ImagePickerView.class);
			if (!StringsUtil.isNullOrEmpty(mChecklistDataItem
					.getAbsoluteIconPath())) {
				intent.putExtra("handiPreSelectedImage", mChecklistDataItem.getAbsoluteIconPath());
			}
			startActivityForResult(intent, EDIT_CHECKLIST_IMAGE);
		}
		else if (v.equals(mNameButton)) {
			Intent intent = new Intent(this, TextInputView.class);
			intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getString(R.string.checklist_enter_name));
			// Preselects the existing name so typing replaces it.
			intent.putExtra("se.melravel.shared.views.pickers.TextInputView.PRE_SELECTED_TEXT", true);
			if (!StringsUtil.isNullOrEmpty(mChecklistDataItem.getName())) {
				intent.putExtra("handiTextInputPreFilledText", mChecklistDataItem.getName());
			}
			startActivityForResult(intent, EDIT_CHECKLIST_NAME);
		}
	}
	
	private void onOk(boolean shouldCheckReset) {
		// Ask whether checked items should be unchecked before saving an edited checklist
		if (shouldCheckReset && !mIsNewChecklist && ChecklistTools.isAnyItemChecked(mAdapter.getCheckItems())) {
			// The reset flag is cleared before asking. The dialog appears only for non-info
			// checklists with unsaved changes; its answer re-enters onOk(false). New checklists,
			// or those with nothing checked, go straight to saving.
			mResetChecklist = false;
			if (!mIsInfoChecklist && mChecklistDataItem.needsToBeSaved()) {
				Intent intent = new Intent(this, MessageView.class);
				intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.checklist_uncheck_all,(String) null, MessageView.TOOLBAR_YES_NO));
				startActivityForResult(intent, RESULT_CLEAN_CHECKLIST);
				return;
			}
		}
		
		if (mResetChecklist) {
			ChecklistTools.resetChecklist(mAdapter.getCheckItems());
		}

		Intent intent = new Intent();
		// Stored checklists are saved and their id is returned. Info checklists are not saved
		// here; their info data is set as the result.
		if (!mIsInfoChecklist) {
			ChecklistDao.save(mChecklistDataItem);
			intent.putExtra("selected_data_item_id",
					mChecklistDataItem.getId());
			setResult(RESULT_OK, intent);
		}
		else {
			HandiInfoCreateData.setInfoDataAsResult(this,
					((ChecklistInfoDataWrapper) mChecklistDataItem).getInfoData());
		}
		finish();
	}
	
	private boolean validate() {
		// A count of 1 or less means only the blank row is present.
		if (mAdapter.getCount() <= 1) {
			noTaskPresent();
			return false;
		}
		// The loop stops before the blank row. A task with an empty name, such as one holding only
		// an image, blocks saving.
		for (int i = 0; i < mAdapter.getCount() - 1; i++) {
			if (StringsUtil.isNullOrEmpty(((CheckItem) mAdapter.getItem(i))
					.getName())) {
				nameIsEmpty();
				return false;
			}
		}
		
		return true;
	}
	
	private void onConfirmCancel() {
		Intent intent = new Intent();
		// Unsaved changes lead to a save question instead of closing; its answer arrives as
		// RESULT_CONFIRM_SAVE.
		if (mChecklistDataItem.needsToBeSaved()) {
			confirmSave();
			return;
		}
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		onConfirmCancel();
	}
	
	@Override
	public void onToolbarClick(Toolbar toolbar, int buttonId) {
		// Button ids match the slots 0, 2 and 4 added in onCreate.
		switch (buttonId) {
			case 4:
				if (validate()) {
					onOk(true);
				}
				break;
			case 0:
				onConfirmCancel();
				break;
				
			case 2:
				Intent intent = new Intent(this, ArrangeTasksView.class);
				// The task list travels as a serializable extra under the same key the arrange
				// screen uses to return it.
				intent.putExtra("check_item_list", (ArrayList<CheckItem>)mAdapter.getCheckItems());
				intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", mCalledFromSettings);
				startActivityForResult(intent, RESULT_CHECKLIST_ARRANGE);
				break;
		}
	}
	
	private boolean validateName(String name) {
		if (StringsUtil.isNullOrEmpty(name)) {
			nameIsEmpty();
			return false;
		}
		else if (!ChecklistTools.hasValidCharacters(name)) {
			notAValidName();
			return false;
		}
		return true;
	}
	
	private void confirmSave() {
		Intent intent = new Intent(this, MessageView.class);
		intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.save, (String) null, MessageView.TOOLBAR_YES_NO));
		startActivityForResult(intent, RESULT_CONFIRM_SAVE);
	}
	
	private void nameIsEmpty() {
		Intent intent = new Intent(this, MessageView.class);
		intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.nonameerror, (String) null, MessageView.TOOLBAR_OK));
		// These message dialogs only inform; their results fall through to the toolbar refresh.
		startActivityForResult(intent, RESULT_NAME_ERROR);
	}
	
	private void notAValidName() {
		Intent intent = new Intent(this, MessageView.class);
		intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.filename_not_allowed, (String) null, MessageView.TOOLBAR_OK));
		startActivityForResult(intent, RESULT_NAME_ERROR);
	}
	
	private void noTaskPresent() {
		Intent intent = new Intent(this, MessageView.class);
		intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.checklist_no_task, (String) null, MessageView.TOOLBAR_OK));
		startActivityForResult(intent, RESULT_NO_TASK);
	}
	
	private void selectCheckItem(int position) {
		// Selects the row only when the position exists in the adapter.
		if (position < mAdapter.getCount()) {
			setListViewPosition(position);
		}
	}
	
	private void setListViewPosition(int position) {
		mHandiScrollList.setSelectedItem(position);
	}

}
