/*
 * List toolbar that returns checklist edits. Slot 0 (back or cancel) finishes with
 * RESULT_CANCELED, and slots 1 and 3 page through the list. Slot 2 speaks the selected item, and
 * slot 4 returns every adapter item in the result intent with RESULT_OK. The constructor picks the
 * slot 0 image from the toolbar type and leaves out the paging buttons when the scrolling
 * preference is on. Parcel state is written and read in a fixed order: a one-element boolean
 * array, the standard result as an int, then the six button slots.
 */
package com.melravel.handicalendar.shared.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.CheckListAdapter;
import com.melravel.handicalendar.shared.data.CheckListItem;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.AbsHandiListView;

import java.util.ArrayList;
import java.util.List;

public class ListToolbar5BtnReturnList extends ListToolbarEventHandler implements Parcelable {

	public static final Parcelable.Creator<ListToolbar5BtnReturnList> CREATOR
	= new Parcelable.Creator<ListToolbar5BtnReturnList>() {
		@Override
		public ListToolbar5BtnReturnList createFromParcel(Parcel pc) {
			return new ListToolbar5BtnReturnList(pc);
		}

		@Override
		public ListToolbar5BtnReturnList[] newArray(int size) {
			return new ListToolbar5BtnReturnList[size];
		}
	};

	/**
	 * Type TOOLBAR_OK_BACK gives back and OK buttons.
	 */
	public ListToolbar5BtnReturnList(Context context){
		// Delegates with TOOLBAR_OK_BACK, which the switch below turns into a back image on slot 0
		// and OK on slot 4.
		this(context, AbsHandiListView.TOOLBAR_OK_BACK);
	}

	public ListToolbar5BtnReturnList(Context context, int toolbarType) {
		super();

		List<ToolbarButton> buttons = new ArrayList<ToolbarButton>();

		// The scrolling preference defaults to false, so paging buttons are added unless the user
		// has turned scrolling on.
		boolean mScroll = HandiPreferences.getBoolean(context, R.string.setting_enable_scrolling, false);

		// NEXT_BACK/OK_BACK and NEXT_CANCEL/OK_CANCEL differ only in the back or cancel image on
		// button 0. Any other type only logs, so buttons 0 and 4 are never added.
		switch (toolbarType) {
		case AbsHandiListView.TOOLBAR_NEXT_BACK:
			buttons.add(new ToolbarButton(0, R.drawable.btn_back_pressed));
			buttons.add(new ToolbarButton(4, R.drawable.btn_ok_pressed));
			break;
		case AbsHandiListView.TOOLBAR_NEXT_CANCEL:
			buttons.add(new ToolbarButton(0, R.drawable.btn_cancel_pressed));
			buttons.add(new ToolbarButton(4, R.drawable.btn_ok_pressed));
			break;
		case AbsHandiListView.TOOLBAR_OK_CANCEL:
			buttons.add(new ToolbarButton(0, R.drawable.btn_cancel_pressed));
			buttons.add(new ToolbarButton(4, R.drawable.btn_ok_pressed));
			break;
		case AbsHandiListView.TOOLBAR_OK_BACK:
			buttons.add(new ToolbarButton(0, R.drawable.btn_back_pressed));
			buttons.add(new ToolbarButton(4, R.drawable.btn_ok_pressed));
			break;
		default:
			HLog.e(getClass().getSimpleName() + ": Invalid toolbar-type provided in intent");
			break;
		}

		// The speak button is added for every toolbar type.
		buttons.add(new ToolbarButton(2, R.drawable.btn_tts_active));

		if (!mScroll) {
			//not used if user wants to use scroll bars	
			buttons.add(new ToolbarButton(1, R.drawable.tb_btn_scroll_bwd));
			buttons.add(new ToolbarButton(3, R.drawable.tb_btn_scroll_fwd));
		}

		// Sets RESULT_OK as the standard result. writeToParcel later reads it back through
		// getStandardResult.
		setAlwaysDisplayLastButton(Activity.RESULT_OK);
		setToolbarButtons(buttons);
	}

	@Override
	public void refresh() {
		// Slot 2 follows isSpeakButtonVisible, and slot 4 follows isLastButtonVisible.
		getToolbar().setButtonVisibility(2, isSpeakButtonVisible());
		getToolbar().setButtonVisibility(4, isLastButtonVisible());
	}

	@Override
	public void onItemSelected() {
		getToolbar().setButtonVisibility(2, true);
		getToolbar().setButtonVisibility(4, true);
	}

	@Override
	public void onItemUnselected() {
		getToolbar().setButtonVisibility(2, false);
		// Slot 4 stays visible after deselection only while the always-display flag is set.
		getToolbar().setButtonVisibility(4, getAlwaysDisplayLastButton());
	}

	@Override
	protected void onTbBtn1() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();		
	}

	@Override
	protected void onTbBtn2() {
		// onToolbarClick calls this for slot 1. After the page change, onItemUnselected hides the
		// speak button.
		getHandiList().gotoPreviousPage();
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
		// Slot 4 ends the activity with results, not through handleClickOnLastButton.
		sendResults();
	}

	@Override
	protected void onTbBtn6() {
	}

	@Override
	protected boolean isValidButtonToChange(ToolbarButton newBtn) {
		// Slots 0, 2 and 4 may be replaced. The paging slots 1 and 3 and slot 5 are refused, so
		// changeButton asserts.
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
	public int describeContents() {
		return 0;
	}

	@Override
	protected void updatePageButtons(int amountOfPages) {
		// Both paging slots share one visibility flag, taken from the page count.
		boolean showScrollButtons = showScrollButtons(amountOfPages);
		getToolbar().setButtonVisibility(1, showScrollButtons);
		getToolbar().setButtonVisibility(3, showScrollButtons);		
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBooleanArray(new boolean[] {getAlwaysDisplayLastButton()}); 
		dest.writeInt(getStandardResult());
		for(ToolbarButton tbBtn : mButtons){
			dest.writeParcelable(tbBtn, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		}
	}


	/**
	 * Reads in the order writeToParcel writes. The standard result is applied only when the
	 * always-display flag was true.
	 */
	protected ListToolbar5BtnReturnList(Parcel pc) {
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

	/**
	 * Copies every adapter item in position order, each cast to CheckListItem. An empty adapter
	 * still sends an empty list with RESULT_OK.
	 */
	private final void sendResults() {
		//Send back the result of the changes made in the adapter
		Intent data = new Intent();
		ArrayList<CheckListItem> results = new ArrayList<CheckListItem>();

		CheckListAdapter adapter = getAdapter();

		for (int i = 0; i < adapter.getCount(); i++) {
			results.add((CheckListItem) adapter.getItem(i));
		}

		// An ArrayList passed to putExtra uses the Serializable overload.
		data.putExtra("handiBaseListViewResult", results);
		
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	private CheckListAdapter getAdapter(){
		// The cast throws ClassCastException if the list's adapter is not a CheckListAdapter.
		return (CheckListAdapter) getHandiList().getAdapter();
	}
}
