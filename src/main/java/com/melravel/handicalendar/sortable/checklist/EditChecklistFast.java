/*
 * Runs a checklist edit as a chain of sub-screens. It first works out which checklist to edit from
 * the launch intent and keeps a working copy of its name and items. It then opens a text input for
 * the name, followed by one for the items, one item per line. Each screen's answer comes back
 * through onActivityResult, which is keyed by the request code the screen was started with. There
 * the input is checked, and the editor opens the next screen, shows an error message that leads
 * back to the failed input, asks whether to save, or finishes. Only onOk writes the working copy
 * back to the checklist: it saves it through ChecklistDao or, for an info checklist, returns it as
 * info data.
 */
package com.melravel.handicalendar.sortable.checklist;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.data.ChecklistInfoData;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.sortable.checklist.dao.ChecklistDao;
import com.melravel.handicalendar.sortable.checklist.data.ChecklistInfoDataWrapper;
import com.melravel.handicalendar.sortable.checklist.util.ChecklistTools;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.gui.LocalSortableItemGuiUtil;

import java.util.ArrayList;
import java.util.List;

public class EditChecklistFast extends RootView {

    /**
     * These are request codes for the sub-screens, and onActivityResult tells the answers apart by
     * these values alone, so each must stay distinct.
     */
    private static final int RESULT_EDIT_CONTENT = 1111;
    private static final int RESULT_EDIT_NAME = 2222;
    private static final int RESULT_CONFIRM_SAVE = 3333;
    private static final int RESULT_NAME_ERROR = 4444;
    private static final int RESULT_CONFIRM_SAVE_CONTENT = 7777;
    private static final int RESULT_NO_TASK = 5555;

    private boolean mIsNewChecklist;
    /**
     * The loaded checklist keeps its own name and items until onOk copies mName and mItems into
     * it, so checklistNeedsToBeSaved can compare the working copy against it.
     */
    private ChecklistLocalSortable mChecklistDataItem;
    private String mName;
	private ArrayList<CheckItem> mItems;
    /**
     * Set from the "checklistIsInfo" extra; an info checklist skips the name input and is handed
     * back as info data instead of being saved through ChecklistDao.
     */
    private boolean mIsInfoChecklist;

    private static final String ON_SAVE_INSTANCE_NAME = "mName";
    private static final String ON_SAVE_INSTANCE_ITEMS = "mItems";

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // fetchIncludedInfo finishes the activity when the checklist is deleted, and this return
        // keeps onCreate from reading mChecklistDataItem after that.
        fetchIncludedInfo();
        if (isFinishing()) {
            return;
        }

        // Saved state takes precedence over the checklist, so a recreated editor keeps edits that
        // have not been saved yet.
        if (savedInstanceState != null && savedInstanceState.containsKey(ON_SAVE_INSTANCE_NAME)) {
            mName = savedInstanceState.getString(ON_SAVE_INSTANCE_NAME);
        } else {
            mName = mChecklistDataItem.getName();
        }

        if (savedInstanceState != null && savedInstanceState.containsKey(ON_SAVE_INSTANCE_ITEMS)) {
            mItems = (ArrayList<CheckItem>) savedInstanceState.getSerializable(ON_SAVE_INSTANCE_ITEMS);
        } else {
            // Each item is copied because resolveItemString renames items in place and onOk may
            // reset them, and neither may touch the loaded checklist before saving.
            mItems = new ArrayList<CheckItem>(mChecklistDataItem.getCheckListItemList().size());
            for (CheckItem item : mChecklistDataItem.getCheckListItemList()) {
                mItems.add(new CheckItem(item));
            }
        }

        // A recreated editor gets the result of the input screen that is still open.
        if (savedInstanceState != null) {
            return;
        }
        // An info checklist goes straight to the item input; any other checklist asks for the name
        // first, and the item input follows only after a valid name.
        if (mIsInfoChecklist) {
            enterListContent();
        } else {
            enterListName();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ON_SAVE_INSTANCE_NAME, mName);
        // mItems goes in as a Serializable, which is how onCreate reads it back with
        // getSerializable.
        outState.putSerializable(ON_SAVE_INSTANCE_ITEMS, mItems);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A ChecklistInfoData from "infoExtra", wrapped, takes precedence over a stored checklist
     * looked up by "selected_data_item_id". If neither yields one, a new checklist gets a name
     * proposed from all stored checklists and counts as new. The info flag then forces a wrapper
     * around whatever was found.
     */
    private void fetchIncludedInfo() {
        Intent intent = getIntent();

        if (intent.hasExtra("selected_data_item_id")) {
            mChecklistDataItem = (ChecklistLocalSortable) ChecklistDao.get(intent.getStringExtra("selected_data_item_id"));
        }
        
        mIsInfoChecklist = intent.getBooleanExtra("checklistIsInfo", false);
        mIsNewChecklist = intent.getBooleanExtra("checklistIsNew", false);

        if (intent.hasExtra("infoExtra")) {
            mChecklistDataItem = new ChecklistInfoDataWrapper((ChecklistInfoData) intent.getSerializableExtra("infoExtra"));
        } else if(intent.hasExtra("selected_data_item_id")){
        	mChecklistDataItem = (ChecklistLocalSortable) ChecklistDao.get(intent.getStringExtra("selected_data_item_id"));
        }

        if (mChecklistDataItem == null) {
            mChecklistDataItem = new ChecklistLocalSortable();
            mChecklistDataItem.setName(ChecklistTools.getNameProposal(this, ChecklistDao.getAll()));
            mIsNewChecklist = true;
        }

        if (mIsInfoChecklist && !(mChecklistDataItem instanceof ChecklistInfoDataWrapper)) {
            mChecklistDataItem = new ChecklistInfoDataWrapper(mChecklistDataItem);
        }

        if (mChecklistDataItem != null && mChecklistDataItem.isDeleted()) {
            LocalSortableItemGuiUtil.displayOutOfSyncMessage(this);
            finish();
            return;
        }

        // The edited checklist takes the id of the group named by this extra, looked up through
        // the same DAO.
        if (intent.hasExtra("opened_data_item_group_id")) {
            LocalSortable group = ChecklistDao.get(intent.getStringExtra("opened_data_item_group_id"));
            mChecklistDataItem.setGroupId(group.getId());
        }
    }

    private void enterListName() {
        Intent intent = new Intent(this, TextInputView.class);
        // text input with capitalised sentences
        intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getString(R.string.checklist_enter_name));
        // The input is pre-filled with the stored name, not mName, so after a name error it
        // reopens with the checklist's name instead of the rejected text.
        intent.putExtra("handiTextInputPreFilledText", mChecklistDataItem.getName());
        intent.putExtra("se.melravel.shared.views.pickers.TextInputView.PRE_SELECTED_TEXT", true);

        startActivityForResult(intent, RESULT_EDIT_NAME);
    }

    private void enterListContent() {
        Intent intent = new Intent(this, TextInputView.class);
        // multi-line text input with capitalised sentences
        intent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Only a new info checklist, which never passed through the name input, gets the generic
        // new-checklist caption; any other checklist shows the working name.
        if (mIsInfoChecklist && mIsNewChecklist) {
            intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getString(R.string.checklist_new));
        } else {
            intent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", mName);
        }

        intent.putExtra("handiTextInputPreFilledText", getItemListString(mItems));

        startActivityForResult(intent, RESULT_EDIT_CONTENT);
    }

	/**
	 * Joins the first line of each item name, each followed by a newline: items "Milk" and
	 * "Eggs\nlarge" give "Milk\nEggs\n", and an empty list gives "". The same form pre-fills the
	 * item input and drives the change check.
	 */
	private static String getItemListString(final List<CheckItem> items) {
        String itemListString = "";
        for (int i = 0; i < items.size(); i++) {
            itemListString += items.get(i).getName().split("\n", -1)[0] + "\n";
        }
        return itemListString;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_CANCELED lead anywhere; any other result code does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_EDIT_NAME) { // name entered
                String result = data.getStringExtra("handiTextInputResult");
                if (StringsUtil.isNullOrEmpty(result)) {
                    nameIsEmpty();
                } else if (!ChecklistTools.hasValidCharacters(result)) {
                    notAValidName();
                } else {
                    mName = result;
                    enterListContent();
                }
            } else if (requestCode == RESULT_EDIT_CONTENT) { // items entered
                String text = data.getStringExtra("handiTextInputResult");
                if(resolveItemString(text)){
                	onOk();
                }else{
                	noTaskPresent();
                }
            } else if (requestCode == RESULT_CONFIRM_SAVE) { // save confirmed
                // The name kept from a cancelled name input is checked as on the OK path.
                if (StringsUtil.isNullOrEmpty(mName)) {
                    nameIsEmpty();
                } else if (!ChecklistTools.hasValidCharacters(mName)) {
                    notAValidName();
                } else {
                    onOk();
                }
            } else if (requestCode == RESULT_CONFIRM_SAVE_CONTENT) { // save confirmed
            	// On this path the items were already resolved when the input was cancelled, so
            	// only their count is checked here.
            	if(mItems.size() == 0){
            		noTaskPresent();
            	}else{
            		onOk();
            	}
            } else if (requestCode == RESULT_NAME_ERROR) { // name error acknowledged
                enterListName();
            } else if (requestCode == RESULT_NO_TASK) { // missing task acknowledged
                enterListContent();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled input may still carry the typed text, and it is applied first so that
            // checklistNeedsToBeSaved sees it and a confirmed save keeps it.
            if (requestCode == RESULT_EDIT_CONTENT) {
                if (data != null && data.hasExtra("handiTextInputResult")) {
                    resolveItemString(data.getStringExtra("handiTextInputResult"));
                }
                if (checklistNeedsToBeSaved()) {
                    confirmSave(RESULT_CONFIRM_SAVE_CONTENT);
                } else {
                    cancelAndFinishActivity();
                }
            } else if (requestCode == RESULT_EDIT_NAME) {
                if (data != null && data.hasExtra("handiTextInputResult")) {
                    mName = data.getStringExtra("handiTextInputResult");
                }
                if (checklistNeedsToBeSaved()) {
                    confirmSave(RESULT_CONFIRM_SAVE);
                } else {
                    cancelAndFinishActivity();
                }
            } else {
                // Cancelling any message screen, including the save question, ends without saving.
                cancelAndFinishActivity();
            }
        }
    }

    /**
     * True only when there is at least one item and either the items' first lines or the name
     * differ from the loaded checklist, so with no items a cancel never asks to save. Items that
     * differ only after their first line count as unchanged.
     */
    private boolean checklistNeedsToBeSaved() {
        return mItems != null && mItems.size() > 0
                && (!getItemListString(mItems).equals(getItemListString(mChecklistDataItem.getCheckListItemList()))
                || !mName.equals(mChecklistDataItem.getName()));
    }

    /**
     * Maps the text's lines onto mItems in place: the n-th non-empty line renames the n-th
     * existing item and keeps that object, surplus lines append new CheckItems, and leftover items
     * are removed from the end. Returns false, leaving mItems untouched, when the text is null or
     * empty or its first trimmed line is empty.
     */
    private boolean resolveItemString(final String text) {
    	if (StringsUtil.isNullOrEmpty(text)) return false;

		// trim drops leading and trailing blank lines, and split drops trailing empty strings, so
		// only blank lines inside the text reach the loop.
		String[] lines = text.trim().split("\n");
		if(StringsUtil.isNullOrEmpty(lines[0])) return false;
		
		int itemLocation = 0;
		int currentItemListSize = mItems.size();
		// For example, items A, B, C with text "X\n\nY" give the lines X, "", Y: X renames A, the
		// blank line is skipped, Y renames B, itemLocation ends at 2, and the step below removes
		// C.
		for (int i = 0, len = lines.length; i < len || i < currentItemListSize; ++i) {
			// Runs only when there are fewer lines than original items, and drops one item from
			// the end for each missing line.
			if (i >= len) {// No more lines, clear out the boxes and done with it
				mItems.remove(mItems.size() - 1);
				continue;
			}

			String cleanLine = lines[i];
			if (StringsUtil.isNullOrEmpty(cleanLine)) continue;

			if (itemLocation < currentItemListSize) {
				mItems.get(itemLocation).setName(cleanLine);
			} else {
				mItems.add(new CheckItem(cleanLine, false));
			}
			itemLocation++;

		}// End for loop
		// Blank lines skipped in the loop leave items beyond itemLocation, and these are removed
		// so the list size equals the number of non-empty lines.
		if (mItems.size() > itemLocation) { //Even out lists
			for (int diff = mItems.size() - itemLocation; diff > 0; --diff) {
				mItems.remove(mItems.size() - 1);
			}
		}
		return true;
    }

    private void onOk() {
        // When any item is checked, ChecklistTools.resetChecklist is applied to the list before it
        // is stored.
        if(ChecklistTools.isAnyItemChecked(mItems)){
            ChecklistTools.resetChecklist(mItems);
        }
        Intent data = new Intent();

        mChecklistDataItem.setName(mName);
        mChecklistDataItem.setCheckListItemList(mItems);

        // A regular checklist is saved and its id returned with RESULT_OK, while an info
        // checklist's wrapped data is set as the result through HandiInfoCreateData.
        if (!mIsInfoChecklist) {
            ChecklistDao.save(mChecklistDataItem);

            data.putExtra("selected_data_item_id", mChecklistDataItem.getId());
            this.setResult(RESULT_OK, data);
        } else {
            HandiInfoCreateData.setInfoDataAsResult(this, ((ChecklistInfoDataWrapper) mChecklistDataItem).getInfoData());
        }

        finish();
    }

    /**
     * The request code decides what confirming does: RESULT_CONFIRM_SAVE first checks the name,
     * while RESULT_CONFIRM_SAVE_CONTENT first checks for items.
     */
    private void confirmSave(final int requestCode) {
        Intent intent = new Intent(this, MessageView.class);
        intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.save, null, MessageView.TOOLBAR_YES_NO));
        startActivityForResult(intent, requestCode);
    }

    private void nameIsEmpty() {
        Intent intent = new Intent(this, MessageView.class);
        intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.nonameerror, null, MessageView.TOOLBAR_OK));
        startActivityForResult(intent, RESULT_NAME_ERROR);
    }
    
    private void notAValidName(){
    	Intent intent = new Intent(this, MessageView.class);
    	intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.filename_not_allowed, null, MessageView.TOOLBAR_OK));
    	startActivityForResult(intent, RESULT_NAME_ERROR);
    }
    
    private void noTaskPresent(){
    	Intent intent = new Intent(this, MessageView.class);
    	intent.putExtra("messageViewData", new MessageView.MessageViewData(R.string.checklist_no_task, null, MessageView.TOOLBAR_OK));
    	// Acknowledging this message reopens the item input, pre-filled from the current mItems.
    	startActivityForResult(intent, RESULT_NO_TASK);
    }

    private void cancelAndFinishActivity() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
