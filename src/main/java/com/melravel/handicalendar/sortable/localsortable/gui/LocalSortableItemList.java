/*
 * Abstract list screen that shows local sortable items under a caption, with a toolbar of five
 * button slots. Subclasses call init after onCreate, because init writes to the caption view that
 * onCreate looks up. Slot 0 goes back and slot 1 either speaks or goes to the previous page,
 * depending on whether an item is selected. Slot 2 runs the custom action, slot 3 goes to the next
 * page and slot 4 acts on the selected item. The caption shows the stored title, followed by the
 * opened group's name when a group is open. In choose mode, an OK result for the next-step request
 * code is handed back to this screen's caller.
 */
package com.melravel.handicalendar.sortable.localsortable.gui;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;

public abstract class LocalSortableItemList extends AbsLocalSortableItemList {
	/**
	 * 0 is the marker for "no custom icon" in mCustomToolbarIcon, and the request code is matched
	 * in onActivityResult to pass a chosen item back.
	 */
	public static final int NO_CUSTOM_ACTION = 0, REQUEST_CODE_NEXT_OK_ACTION = 8467;
	/**
	 * Intent extra key that init reads into mSecondClick, defaulting to false when the extra is
	 * absent.
	 */
	public static final String IS_INFO_TIMER_WIZARD ="is_info_timer_wizard";
	
	private Caption mCaption;
	private String mCaptionTitle;
	private boolean mChooseMode;
	private int mCustomToolbarIcon = NO_CUSTOM_ACTION;
	private int mAmountOfPages;
	private boolean mIsItemSelected;
	
	/**
	 * Takes a drawable resource id for toolbar slot 2, which updateToolbar uses whenever it
	 * differs from NO_CUSTOM_ACTION.
	 */
	protected final void confSetCustomToolbarAction(int resId){
    	mCustomToolbarIcon = resId;
    }
	
	/**
	 * Default slot 2 handler: it toggles speech only when no group is open and otherwise does
	 * nothing, so subclasses override it to act on the open group.
	 */
	protected void onCustomAction(final LocalSortableGroup openedGroup){
	    if (openedGroup == null) {
	        toggleSpeak();
	      }
	};
	
	/**
	 * Looks up the caption string once and keeps it in mCaptionTitle, so setCaption can later
	 * append a group name to it without resolving the resource again.
	 */
	public final void init(LocalSortableItemAdapter adapter, int captionId, int iconId, boolean isChooseMode) {
		super.init(adapter, false, false);
		mCaptionTitle = getResources().getString(captionId);
		mCaption.setTitle(mCaptionTitle);
		mCaption.setIcon(iconId);
		mChooseMode = isChooseMode;
		mSecondClick = getIntent().getBooleanExtra(IS_INFO_TIMER_WIZARD, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.common_handi_base_list_view);
		mCaption = (Caption) findViewById(R.id.caption);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setCaption();
	}

	@Override
	public final void onToolbarClick(Toolbar toolbar, int button) {
		switch (button) {
		case 0:
			goBack();
			break;
		case 1:
			buttonTwoClick();
			break;
		case 2:
			onCustomAction(getSortableItemManager().getOpenedGroup());
			break;
		case 3:
			gotoNextPage();
			break;
		case 4:
			onClick(true, getSelectedItem());
			break;
		}
	}

	/**
	 * Slot 1 speaks when an item is selected and otherwise pages back, matching the icon that
	 * displayToolbarButton2 shows for the same state.
	 */
	protected void buttonTwoClick() {
		if (mIsItemSelected) {
			speakText();
		} else {
			goToPreviousPage();
		}
	}
	
	@Override
	protected void pageChanged(int currentPage, int noOfPages) {
		mCaption.setCurrentPage(currentPage);
		mCaption.setNumberOfPages(noOfPages);
	};
	
	@Override
	protected void updateToolbar() {
		// Slot 2 gets the speech icon, visible only when the speech setting is on, and a custom
		// icon is then added to the same slot when one is set. The forward button starts hidden
		// until setMultiPage decides.
		mToolbar.addButton(0, R.drawable.btn_back_pressed);
		mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());
		if(mCustomToolbarIcon != NO_CUSTOM_ACTION){
		    mToolbar.addButton(2, mCustomToolbarIcon);
		}
		mToolbar.addButton(3, R.drawable.tb_btn_scroll_fwd, false);
	}
	
	@Override
	protected void setItemSelected(boolean isItemSelected) {
		mIsItemSelected = isItemSelected;
	}
	
	@Override
	protected void setMultiPage(boolean isMultiPage, int amountOfPages) {
		mAmountOfPages = amountOfPages;
		displayToolbarButton2();
		// The forward button needs both multi-page mode and more than one page, so 3 pages shows
		// it while 1 page hides it.
		mToolbar.setButtonVisibility(3, isMultiPage && amountOfPages > 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// localId stays null unless the result carries a non-null selected item id.
		final String localId = (data != null && data.hasExtra("selected_data_item_id") && data.getStringExtra("selected_data_item_id")  != null) ? data.getStringExtra("selected_data_item_id") : null;
		switch (requestCode) {
		case REQUEST_CODE_NEXT_OK_ACTION:
			// Only in choose mode with an OK result does the screen pass the result on to its
			// caller and finish; in every other case execution falls through to selectItem.
			if (mChooseMode && resultCode == RESULT_OK) {
				Intent intent = new Intent();
				if (localId != null) {
					intent.putExtra("selected_data_item_id", localId);
				}
				if(data != null && data.hasExtra("customizeInfoItemResult")) {
				    HandiInfoCreateData.setInfoDataAsResult(this, (InfoData) data.getSerializableExtra("customizeInfoItemResult"));
				}
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
		// Runs for every request code and reselects the returned item, or passes null when no id
		// came back.
		selectItem(localId);
	}
	
	@Override
	protected void reloadView() {
		super.reloadView();
		setCaption();
	}

    /**
     * When no item is selected and the list has one page or less, slot 1 keeps its current icon
     * and visibility.
     */
    protected void displayToolbarButton2() {
		if (mIsItemSelected) {
			mToolbar.changeIcon(1, R.drawable.btn_tts_active);
			mToolbar.setButtonVisibility(1, true);
		} else if (isMultiPage() && mAmountOfPages > 1) {
			mToolbar.changeIcon(1, R.drawable.tb_btn_scroll_bwd);
			mToolbar.setButtonVisibility(1, true);
		}
	}
	
	private void setCaption() {
		if (getSortableItemManager().getOpenedGroup() == null) {
			mCaption.setTitle(mCaptionTitle);
		} else {
			// For example, title "Items" with open group "Work" gives "Items : Work".
			mCaption.setTitle(mCaptionTitle + " : " + getSortableItemManager().getOpenedGroup().getName());
		}
	}

	protected boolean showSpeakButton() {
		// Speech counts as off when the setting has never been stored.
		return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
	};	
}
