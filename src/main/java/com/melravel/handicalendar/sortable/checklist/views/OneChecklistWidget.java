/*
 * Lists the items of one checklist in a scrolling list and handles taps on each row's check box,
 * text and icon, plus a speak button that reads the items aloud one per press. Check taps flip the
 * item's state in the checklist's item list, text taps open OneChecklistExtraView for that item,
 * and icon taps open the icon full screen. mSpeakIndex and mSpeechTimer decide whether a press
 * continues to the next item or restarts at the first visible row. When speech ends by itself the
 * list highlight is cleared, but not after cancelSpeaker. setIsInfoChecklist needs the views
 * created in init, so it is called after construction.
 */
package com.melravel.handicalendar.sortable.checklist.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.FullScreenView;
import com.melravel.handicalendar.shared.widgets.HandiScrollList;
import com.melravel.handicalendar.sortable.checklist.ChecklistLocalSortable;
import com.melravel.handicalendar.sortable.checklist.data.ChecklistInfoDataWrapper;

public class OneChecklistWidget extends RelativeLayout implements 
	CheckItemAdapter.OnImageClickListener, TextSpeaker.OnTextSpeakComplete, View.OnClickListener {
	
	public static final String CHECKLIST_IS_INFO = "checklistIsInfo";
	private static final int FIRST_SPEAK_POSITION = 0;
	/**
	 * Ten seconds in milliseconds: presses closer together than this step on to the next item, and
	 * a longer gap restarts from the first visible row.
	 */
	private static final int TIME_BETWEEN_SPEAK_UPS = 10 * 1000;
	
	private boolean mStoppedSpeechManually;
	private boolean mSpeakCheckStatus;
	private boolean mIsInfoChecklist;
	private int mSpeakIndex = FIRST_SPEAK_POSITION; 
	/**
	 * Starting at 0 makes the first press count as a long gap, so it begins at the first visible
	 * row.
	 */
	private long mSpeechTimer = 0; // System time when speech started.
	
	private ImageButton mSpeakButton;
	private HandiScrollList mHandiList;
	private CheckItemAdapter mAdapter;
	private ChecklistLocalSortable mChecklistDataItem;

	public OneChecklistWidget(Context context,
			ChecklistLocalSortable checklistDataItem) {
		super(context);
		mChecklistDataItem = checklistDataItem;
		init();
	}

	@Override
	public void onCheckClicked(View view) {
		// The adapter puts the row position in the view's tag, and it is used as the index into
		// the item list.
		int position = (Integer)view.getTag();
		CheckItem checkItem = mChecklistDataItem.getCheckListItemList().get(position);
		if (checkItem.isChecked()) {
			checkItem.setChecked(false);
			((ImageButton)view).setImageResource(R.drawable.checkitem_not_checked);
		} else {
			checkItem.setChecked(true);
			((ImageButton)view).setImageResource(R.drawable.checkitem_checked);
		}
		// For info checklists the change is also passed on, which relies on the data item being a
		// ChecklistInfoDataWrapper.
		if(isInfoChecklist()) {
			((ChecklistInfoDataWrapper) getChecklistDataItem()).updateInfoForWhaleActivity();
		}

		view.invalidate();
		
	}
	
	@Override
	public void onTextClicked(View view) {
		int position = (Integer)view.getTag();
		if(position >= 0) {
			Intent singleCheckpointIntent = new Intent(getContext(), OneChecklistExtraView.class);
			singleCheckpointIntent.putExtra(OneChecklistExtraView.CHECKLIST_ITEM, mChecklistDataItem.getCheckListItemList().get(position));
			singleCheckpointIntent.putExtra(OneChecklistExtraView.CHECKLIST_ITEM_POSITION, position);
			// The item is always flagged as info, so the detail view hides delete and edit; it is
			// started without asking for a result, so nothing comes back here.
			singleCheckpointIntent.putExtra(CHECKLIST_IS_INFO, true);
			getContext().startActivity(singleCheckpointIntent);
		}
	}
	
	@Override
	public void onIconClicked(View view) {
		int position = (Integer)view.getTag();
		if(position >= 0) {
			CheckItem checkItem = mChecklistDataItem.getCheckListItemList().get(position);
			if (!StringsUtil.isNullOrEmpty(checkItem.getAbsoluteIconPath())) {
				// FullScreenView takes an array of paths; a one-element array shows just this
				// item's icon.
				String[] imageSarray = new String[1];
				imageSarray[0] = checkItem.getAbsoluteIconPath();
				Intent i = new Intent(getContext(), FullScreenView.class);
				i.putExtra("fullScreenViewPaths", imageSarray);
				getContext().startActivity(i);
			}
		}
	}

	public ChecklistLocalSortable getChecklistDataItem() {
		return mChecklistDataItem;
	}

	public boolean isInfoChecklist() {
		return mIsInfoChecklist;
	}

	public void setIsInfoChecklist(boolean isInfoChecklist) {
		mIsInfoChecklist = isInfoChecklist;
		// The speak button is shown only for info checklists; header and footer heights are set to
		// zero either way.
		mSpeakButton.setVisibility(isInfoChecklist ? View.VISIBLE
				: View.GONE);
		mHandiList.setHeaderHeight(0);
		mHandiList.setFooterHeight(0);
	}

	@Override
	public void onTextSpeakComplete() {
		// An end caused by a manual stop only resets the flag, so the highlight of the newly
		// selected item is not cleared; a natural end posts the unselect to this view's message
		// queue.
		if (mStoppedSpeechManually) {
			mStoppedSpeechManually = false;
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					unSelectItem();	
				}
			});
		}
	}
	
	public void cancelSpeaker() {
		// The flag tells onTextSpeakComplete that this end was manual.
		mStoppedSpeechManually = true;
		TextSpeaker.getInstance().stopSpeaker();
	}

	public void refreshView() {
		mAdapter.refreshList(mChecklistDataItem.getCheckListItemList());
	}

	public void speakItemText() {
		if (TextSpeaker.getInstance().isSpeaking()) cancelSpeaker();
		// Example: presses at 0 ms and 4000 ms continue with the next item, while a press at 15000
		// ms restarts from the first visible position.
		boolean sayFromStart = ((System.currentTimeMillis() - mSpeechTimer  ) >= TIME_BETWEEN_SPEAK_UPS);
		// Running past the last item inside the window wraps back to the first.
		if (!sayFromStart && ( mSpeakIndex >= mAdapter.getCount() )) mSpeakIndex = 0;
		else if (sayFromStart) mSpeakIndex = mHandiList.getFirstVisiblePosition();
		
		// If the adapter returns null, nothing is spoken, but the index and timer still advance
		// below.
		CheckItem item = mAdapter.getCheckItem(mSpeakIndex);
		if(item != null) {
			selectCheckItem();
			final String textToSpeak = item.getName();
			String[] strSplit = textToSpeak.split("\n", -1);
			if(mSpeakCheckStatus) {
				if(item.isChecked()) strSplit[0] = strSplit[0] + " ," + getContext().getString(R.string.checklist_checked);
				else strSplit[0] = strSplit[0] + " ," + getContext().getString(R.string.checklist_not_checked);
			}
			// This view is passed as the listener, so onTextSpeakComplete is called when the
			// speech ends.
			TextSpeaker.getInstance().speakText(strSplit[0], this);
		}
		mSpeakIndex++;
		mSpeechTimer = System.currentTimeMillis();
	}

	@Override
	public void onClick(View v) {
		speakItemText();
	}
	
	private void init() {
		getSettings();
		((LayoutInflater)(getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.checklist_widget, this, true);
		mHandiList = (HandiScrollList) findViewById(R.id.handi_list);
		mSpeakButton = (ImageButton) findViewById(R.id.speak_button);
		mSpeakButton.setOnClickListener(this);
		mAdapter = new CheckItemAdapter(mChecklistDataItem.getCheckListItemList(), getContext());
		// The adapter reports check, text and icon taps back to this view.
		mAdapter.setOnImageClickListener(this);
		setupList();

	}

	private void getSettings() {
		HandiPreferences preferences = new HandiPreferences(getContext());
		mSpeakCheckStatus = preferences.getInt(R.string.setting_checklist_speech, 0) == 0;
	}

	private void setupList() {
		mHandiList.setMarginLeftRight(0);
		mHandiList.setAdapter(mAdapter);

	}
	
	private void unSelectItem() {
		mHandiList.unSelectItems(); 
	}

	private void setListViewSpeechPosition() {
		mHandiList.setSelectedItem(mSpeakIndex); 
	}

	private void selectCheckItem() {
		setListViewSpeechPosition();
	}

}
