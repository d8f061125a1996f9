/*
 * Five-slot list toolbar. Slot 0 cancels and finishes the activity. Slot 1 holds either a speak
 * button or a previous-page button, depending on selection. Slot 2 starts the intent of a menu
 * button given by the caller. Slot 3 goes to the next page, and slot 4 uses the inherited
 * last-button handling. mCurrentButton2 records which button fills slot 1, and onTbBtn2 dispatches
 * on it. The object is written to and read from a Parcel in a fixed order: a one-element boolean
 * array, an int, then the six button slots.
 */
package com.melravel.handicalendar.shared.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.util.HandiAssert;

import java.util.ArrayList;
import java.util.List;

public class ListToolbar5BtnMenu extends ListToolbarEventHandler implements Parcelable {

	/**
	 * The constructor asserts that the caller's button has this slot number, and onTbBtn3, which
	 * onToolbarClick calls for index 2, reads its intent.
	 */
	public static final int MENU_BUTTON = 2;
	/**
	 * It is compared by identity in onTbBtn2, so it must hold one of the two static button
	 * instances below.
	 */
	private ToolbarButton mCurrentButton2;
	/**
	 * The speak and scroll buttons both target slot 1 and are swapped into it with changeButton.
	 * Because they are static, every menu toolbar shares the same two instances.
	 */
	private static final ToolbarButton mSpeakButton = new ToolbarButton(1, R.drawable.btn_tts_pressed);
	private static final ToolbarButton mScrollButton = new ToolbarButton(1, R.drawable.btn_prev_day_pressed);

	/**
	 * Stores the page count from the latest updatePageButtons call so that refresh can decide
	 * whether slot 1 is shown.
	 */
	private int mLastAmountOfPages;


	public static final Parcelable.Creator<ListToolbar5BtnMenu> CREATOR
	= new Parcelable.Creator<ListToolbar5BtnMenu>() {
		@Override
		public ListToolbar5BtnMenu createFromParcel(Parcel pc) {
			return new ListToolbar5BtnMenu(pc);
		}

		@Override
		public ListToolbar5BtnMenu[] newArray(int size) {
			return new ListToolbar5BtnMenu[size];
		}
	};

	/**
	 * mCurrentButton2 is not parcelled, so a restored toolbar always starts with the scroll button
	 * in slot 1.
	 */
	protected ListToolbar5BtnMenu(Parcel pc) {
		mCurrentButton2 = mScrollButton;
		
		boolean[] bArray = new boolean[1];
		pc.readBooleanArray(bArray);
		boolean alwaysDisplayLastButton = bArray[0]; 
		int standardResult = pc.readInt();
		if (alwaysDisplayLastButton) {
			HandiAssert.isNotNull(standardResult, getClass().getSimpleName() + ": always display last button is set to True, but no standard result is defined.");
			setAlwaysDisplayLastButton(standardResult);
		}
		// Reads all six slots, including empty ones, to match the six writeParcelable calls in
		// writeToParcel.
		for(int i = 0; i < mButtons.length; i++){
			mButtons[i] = pc.readParcelable(ToolbarButton.class.getClassLoader());
		}
	}

	/**
	 * Fills slot 0 with back, slot 1 with a hidden scroll button, slot 2 with the menu button,
	 * slot 3 with a hidden forward button and slot 4 with OK. Slot 5 stays empty, so setupToolbar
	 * does not switch the toolbar to six buttons.
	 */
	public ListToolbar5BtnMenu(ToolbarButton menuBtn){
		mCurrentButton2 = mScrollButton;
		HandiAssert.isTrue(menuBtn.getBtnNr() == MENU_BUTTON, getClass().getSimpleName() + ": Wrong position for menu-button");
		List<ToolbarButton> buttons = new ArrayList<ToolbarButton>();
		mScrollButton.setVisibility(false);
		ToolbarButton scrollFwdBtn = new ToolbarButton(3, R.drawable.tb_btn_scroll_fwd);
		scrollFwdBtn.setVisibility(false);
		buttons.add(new ToolbarButton(0, R.drawable.btn_back_pressed));
		buttons.add(mScrollButton);
		buttons.add(menuBtn);
		buttons.add(scrollFwdBtn);
		buttons.add(new ToolbarButton(4, R.drawable.btn_ok_pressed));
		setToolbarButtons(buttons);
	}

	@Override
	public void onItemSelected() {
		// changeButton both stores the button in mButtons and redraws it when a toolbar is
		// registered.
		changeButton(mSpeakButton);
		mCurrentButton2 = mSpeakButton;
		getToolbar().setButtonVisibility(4, true);
	}

	@Override
	public void onItemUnselected() {
		changeButton(mScrollButton);
		mCurrentButton2 = mScrollButton;
		getToolbar().setButtonVisibility(4, false);
	}

	@Override
	public void refresh() {
		if (isSpeakButtonVisible()) {
			changeButton(mSpeakButton);
			mCurrentButton2 = mSpeakButton;
		} else {
			changeButton(mScrollButton);
			mCurrentButton2 = mScrollButton;
		}
		// Slot 1 shows when speaking is possible, or when showScrollButtons says the stored page
		// count needs scrolling.
		getToolbar().setButtonVisibility(1, isSpeakButtonVisible() || showScrollButtons(mLastAmountOfPages));
		getToolbar().setButtonVisibility(4, isLastButtonVisible());
	}
	
	@Override
	protected void updatePageButtons(int amountOfPages) {
		mLastAmountOfPages  = amountOfPages;
		boolean showScrollButtons = showScrollButtons(amountOfPages);
		// While the speak button holds slot 1, paging leaves its visibility alone so that it is
		// not hidden.
		if (!isSpeakButtonVisible()) {
			getToolbar().setButtonVisibility(1, showScrollButtons);	
		}
		getToolbar().setButtonVisibility(3, showScrollButtons);
	}

	@Override
	protected void onTbBtn1() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	@Override
	protected void onTbBtn2() {
		// The speak button speaks. The scroll button goes back one page, then onItemUnselected
		// restores the scroll button and hides slot 4.
		if(mCurrentButton2 == mSpeakButton){
			speakSelectedItem();
		}else if(mCurrentButton2 != null){
			getHandiList().gotoPreviousPage();
			onItemUnselected();
		}else{
			speakSelectedItem();
		}
	}

	@Override
	protected boolean isValidButtonToChange(ToolbarButton newBtn) {
		// Slots 0, 1, 2 and 4 may be replaced. Slot 3 and slot 5 return false, so changeButton
		// fails its assertion for them.
		switch (newBtn.getBtnNr()) {
		case 0: //cancel
		case 4://ok, ready, done etc
			return true;
		case 2:
			return true;
		case 1:
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onTbBtn3() {
		Intent i = mButtons[MENU_BUTTON].getIntent();
		HandiAssert.isNotNull(i, getClass().getSimpleName() + ": Menu-button must provide intent");
		getActivity().startActivity(i);
	}

	@Override
	protected void onTbBtn4() {
		getHandiList().gotoNextPage();
		onItemUnselected();
	}

	@Override
	protected void onTbBtn5() {
		handleClickOnLastButton();
	}

	@Override
	protected void onTbBtn6() {
		//This menu-layout has no 6th button.
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean goes through a one-element array, and the fields are written in the order
		// the Parcel constructor reads them.
		dest.writeBooleanArray(new boolean[] {getAlwaysDisplayLastButton()}); 
		dest.writeInt(getStandardResult());
		for(ToolbarButton tbBtn : mButtons){
			dest.writeParcelable(tbBtn, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		}
	}
}
