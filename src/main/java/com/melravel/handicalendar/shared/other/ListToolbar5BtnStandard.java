/*
 * List toolbar with a back button on slot 0 and a speak button on slot 2. Paging buttons on slots
 * 1 and 3 start hidden until updatePageButtons shows them. The constructor leaves slot 4 empty,
 * although onTbBtn5 delegates to handleClickOnLastButton and changeButton accepts slot 4. The
 * selection callbacks do nothing, and refresh only toggles slot 2. Parcel state is written and
 * read as a one-element boolean array, an int, then the six slots.
 */
package com.melravel.handicalendar.shared.other;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.util.HandiAssert;

import java.util.ArrayList;
import java.util.List;

public class ListToolbar5BtnStandard extends ListToolbarEventHandler implements Parcelable {
	
	public static final Parcelable.Creator<ListToolbar5BtnStandard> CREATOR
	= new Parcelable.Creator<ListToolbar5BtnStandard>() {
		@Override
		public ListToolbar5BtnStandard createFromParcel(Parcel pc) {
			return new ListToolbar5BtnStandard(pc);
		}
		
		@Override
		public ListToolbar5BtnStandard[] newArray(int size) {
			return new ListToolbar5BtnStandard[size];
		}
	};

	public ListToolbar5BtnStandard(){
		List<ToolbarButton> buttons = new ArrayList<ToolbarButton>();
		ToolbarButton bwdButton =  new ToolbarButton(1, R.drawable.tb_btn_scroll_bwd);
		ToolbarButton fwdButton =  new ToolbarButton(3, R.drawable.tb_btn_scroll_fwd);
		// Both paging buttons start hidden, so setupToolbar hides them when it adds them.
		bwdButton.setVisibility(false);
		fwdButton.setVisibility(false);
		buttons.add(new ToolbarButton(0, R.drawable.btn_back_pressed));
		buttons.add(bwdButton);
		buttons.add(new ToolbarButton(2, R.drawable.btn_tts_active));
		buttons.add(fwdButton);
		setToolbarButtons(buttons);
	}

	/**
	 * Selection changes do not alter the buttons here. Only refresh updates slot 2.
	 */
	@Override
	public void onItemSelected() {}

	@Override
	public void onItemUnselected() {}

	@Override
	public void refresh() {
		getToolbar().setButtonVisibility(2, isSpeakButtonVisible());
	}

	@Override
	protected void onTbBtn1() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
	}

	@Override
	protected void onTbBtn2() {
		getHandiList().gotoPreviousPage();
		// onItemUnselected is empty in this class, so this call changes nothing after the page
		// change.
		onItemUnselected();
	}

	@Override
	protected void onTbBtn3() {
		speakSelectedItem();
	}

	@Override
	protected void onTbBtn4() {
		getHandiList().gotoNextPage();
		onItemUnselected();
	}

	@Override
	protected void onTbBtn5() {
		// Slot 4 is only present if it was added later through changeButton.
		handleClickOnLastButton();
	}

	@Override
	protected void onTbBtn6() {}

	@Override
	protected boolean isValidButtonToChange(ToolbarButton newBtn) {
		// Slots 0, 2 and 4 may be replaced. The paging slots 1 and 3 and slot 5 make changeButton
		// assert.
		switch (newBtn.getBtnNr()) {
		case 0: //cancel
		case 4://ok, ready, done etc
			return true;
		case 2:
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void updatePageButtons(int amountOfPages) {
		boolean showScrollButtons = showScrollButtons(amountOfPages);
		getToolbar().setButtonVisibility(1, showScrollButtons);
		getToolbar().setButtonVisibility(3, showScrollButtons);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the fields in the order the Parcel constructor reads them.
		dest.writeBooleanArray(new boolean[] {getAlwaysDisplayLastButton()}); 
		dest.writeInt(getStandardResult());
		for(ToolbarButton tbBtn : mButtons){
			dest.writeParcelable(tbBtn, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		}
	}
	
	/**
	 * The always-display setting is restored only when the stored flag is true. Otherwise the
	 * inherited defaults stay.
	 */
	protected ListToolbar5BtnStandard(Parcel pc) {
		boolean[] bArray = new boolean[1];
		pc.readBooleanArray(bArray);
		boolean alwaysDisplayLastButton = bArray[0]; 
		int standardResult = pc.readInt();
		if (alwaysDisplayLastButton) {
			HandiAssert.isNotNull(standardResult, getClass().getSimpleName() + ": always display last button is set to True, but no standard result is defined.");
			setAlwaysDisplayLastButton(standardResult);
		}
		for(int i = 0; i < mButtons.length; i++){
			mButtons[i] = pc.readParcelable(ToolbarButton.class.getClassLoader());
		}
	}
}
