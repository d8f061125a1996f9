/*
 * Runs an activity search as a chain of screens. It asks for a search text, searches activities by
 * name in the background, may ask whether recurring activities should be shown, warns about very
 * large results and then lists the hits, which can be spoken aloud or opened. Each step is started
 * with startActivityForResult and continued in onActivityResult, which branches on the request
 * code. Background searches store their hits in mActivities and resume through the three Handler
 * subclasses. Going back from any step returns to the text input, prefilled with the last search
 * string.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.data.CalendarActivityAdapter;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.other.WizardHwKeyClick;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TTSTimeout;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.ToggleSpeakListener;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.HandiScrollList;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.CalendarTtsUtil;
import com.melravel.handicalendar.util.SearchActivityStyle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchActivityView extends RootView implements OnSingleClickListener, TextSpeaker.OnTextSpeakComplete,
		ToggleSpeakListener {
	/**
	 * Search texts shorter than this are rejected with a message before any search runs. For
	 * example, "a" (length 1) is rejected and "ab" is searched.
	 */
	private static final int MINIMUM_AMOUNT_OF_LETTERS = 2;

	/**
	 * Default for a missing SelectView result.
	 */
	private static final int RESULT_UNKNOWN = -1;
	/**
	 * Request codes passed to startActivityForResult; each one selects a branch in
	 * onActivityResult.
	 */
	private static final int REQUEST_SHOW_ACTIVITY = 0;
	private static final int TOO_FEW_LETTERS_RESULT = 102;
	private static final int RECURRING_RESULT = 101;
	private static final int NAME_RESULT = 100;
	/**
	 * Values of the two ListItem entries offered by requestIfRecurring, read back from the
	 * SelectView result extra.
	 */
	private static final int SHOW_RECURRING = 200;
	private static final int HIDE_RECURRING = 201;
	private static final int TOO_MANY_FOUND_RESULT = 3;

	/**
	 * Flipped by toggleSpeak; while true, a list click speaks the item instead of opening it.
	 */
	private boolean mIsSpeechActivated = false;
	/**
	 * Recurring choice of the last search, reused when the search is repeated after returning from
	 * ActivityView.
	 */
	private boolean mLastSearchRecurrent;
	private HandiScrollList mActivityList;
	private Handler mSecondSearchComplete;
	private Handler mFirstSearchComplete;
	private Handler mSearchAfterEditingActivityHandler;
	private CalendarActivityAdapter mAdapter;
	private String mSearchString;
	/**
	 * Hits of the latest search: written by the worker runnables and read by the completion
	 * handlers and the onActivityResult branches.
	 */
	private List<ActivityInstance> mActivities;
	private TextView mTextView;
	private TTSTimeout mTtsTimeout;
	/**
	 * True from the moment a click starts speech until speech completes or a later click stops it.
	 */
	private boolean mIsSpeaking;
	private boolean mStoppedSpeechManually;
	private WizardHwKeyClick mWizardHwKeyHandler;

	protected boolean showSpeakButton() {
		return 	 HandiPreferences.getBoolean(this, R.string.setting_use_TTS,false);
	}
	
	@Override
	public void onToolbarClick(Toolbar toolbar, int id) {
		// 0: back button, 2: speak button, 4: ok button
		switch (id) {
		case 0:
			// The list is hidden before the text input reopens, so the old hits are not visible
			// when the input returns.
			mActivityList.setVisibility(View.GONE);	
			requestSearchString();
			break;
		case 2:
			toggleSpeak();
			break;
		case 4:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be drawn before the setup steps below, because they look up its views
		// with findViewById.
		drawLayout(R.layout.common_scroll_list_layout);

		mTtsTimeout = new TTSTimeout(this);

		setupEmptyResultView();
		setupHwKeyHandler();
		setupAdapter();
		setupList();
		setupSearchHandlers();
		setupCaption();
		setupToolbar();
		// Opens the text input straight away; the rest of the flow continues in onActivityResult.
		requestSearchString();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-adds the speak button on every start, shown according to the current TTS setting.
		updateToolbar();
	}
	
	@Override
	public void toggleSpeak() {
		// Speech mode starts the timeout and turning it off stops it; icon 2 shows which state is
		// active.
		mIsSpeechActivated = !mIsSpeechActivated;
		if (mIsSpeechActivated) {
			mToolbar.changeIcon(2, R.drawable.btn_tts_pressed);
			mTtsTimeout.start();
		} else {
			mToolbar.changeIcon(2,R.drawable.btn_tts_active);
			mTtsTimeout.stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == NAME_RESULT){
			if (resultCode == RESULT_OK) {
				// RESULT_OK is expected to carry the typed text under this key. It is kept for the
				// later searches and for prefilling the input.
				mSearchString = data.getStringExtra("handiTextInputResult");
				if(mSearchString.length() < MINIMUM_AMOUNT_OF_LETTERS){
					Intent messageIntent = new Intent(this, MessageView.class);
					MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(R.string.too_few_letters, MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK);
					messageIntent.putExtra("messageViewData", messageViewData);
					messageIntent.putExtra("messageViewData", messageViewData);
					startActivityForResult(messageIntent, TOO_FEW_LETTERS_RESULT);
				}else{
					// The first search always includes recurring activities; mFirstSearchComplete
					// then decides whether to ask about them.
					getHandiWorker().makeWork(new Runnable() {
						public void run() {
							mActivities = searchActivitesByName(mSearchString, true);
						}
					}, mFirstSearchComplete);
				}
			} else {
				// Leaving the text input without OK closes the whole search view.
				finish();
			}
		}else if(requestCode == RECURRING_RESULT){				
			if (resultCode == RESULT_OK) {
				// RESULT_UNKNOWN (-1) matches neither choice, so a missing extra enters neither
				// branch below and nothing further happens.
				int result = data.getIntExtra("com.melravel.handicalendar.shared.views.SelectView.SelectViewResult", RESULT_UNKNOWN);
				if (result == SHOW_RECURRING) {
					mLastSearchRecurrent = true;
					// mActivities already holds the recurring hits from the first search, so no
					// new search is needed.
					checkIfLargeResult(mActivities);

				} else if (result == HIDE_RECURRING) {
					mLastSearchRecurrent = false;
					getHandiWorker().makeWork(new Runnable() {
						public void run() {
							// The second search leaves out recurring activities;
							// SecondSearchComplete resumes with the empty and size checks.
							mActivities = searchActivitesByName(mSearchString, false);
						}
					}, mSecondSearchComplete);
				}
			}else{
				requestSearchString();
			}

		}
		else if(requestCode == TOO_FEW_LETTERS_RESULT){
			requestSearchString();
		}
		else if(requestCode == TOO_MANY_FOUND_RESULT){
			// A canceled answer to the too-many question returns to the text input; any other
			// result lists all hits.
			if(resultCode ==RESULT_CANCELED){
				requestSearchString();
			}else{
				updateList(mActivities);
			}
		}else if(requestCode == REQUEST_SHOW_ACTIVITY){
			// On return from ActivityView the same search is repeated with the last recurring
			// choice. UpdateHandler then lists the hits directly, without the recurring or size
			// questions.
			getHandiWorker().makeWork(new Runnable() {
				public void run() {
					mActivities = searchActivitesByName(mSearchString, mLastSearchRecurrent);
				}
			}, mSearchAfterEditingActivityHandler);
		}
	}

	private void setupEmptyResultView() {
		mTextView = (TextView) findViewById(R.id.text_view);
	}

	private void setupHwKeyHandler() {
		mWizardHwKeyHandler = new WizardHwKeyClick(R.string.search_activity_wizard_cancel, R.drawable.search_activity_icn, CalendarMainView.class.getName());
	}

	private void setupAdapter() {
		mAdapter = new CalendarActivityAdapter(this, true);
		mAdapter.setItemStyle(new SearchActivityStyle());

		mAdapter.setFirstActiveActivityWithoutFullDay(true);
	}

	private void setupList() {
		mActivityList = (HandiScrollList) findViewById(R.id.handi_list);
		mActivityList.setAdapter(mAdapter);
		mActivityList.setMarginLeftRight(0);
	}

	private void setupSearchHandlers() {
		// Each handler keeps only a weak reference, so a pending completion does not keep a
		// finished view alive.
		mFirstSearchComplete = new FirstSearchComplete(this);
		mSecondSearchComplete = new SecondSearchComplete(this);
		mSearchAfterEditingActivityHandler = new UpdateHandler(this);
	}

	private void setupCaption() {
		Caption captionView = (Caption) findViewById(R.id.caption);
		if(captionView != null){
			captionView.setTitle(R.string.searchactivity);
			captionView.setIcon(R.drawable.search_activity_icn);
		}
		
	}

	private void setupToolbar() {
		if(mToolbar != null){
			mToolbar.addButton(0, R.drawable.btn_back_pressed);
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		}
	}
	
	private void updateToolbar() {
		mToolbar.addButton(2, R.drawable.btn_tts_active,showSpeakButton());
	}

	private void requestSearchString() {
		Intent searchIntent = new Intent(SearchActivityView.this, TextInputView.class);
		searchIntent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getResources().getString(R.string.searchactivity_caption));
		// Once a search string exists it is prefilled, so returning from later steps shows the
		// previous text.
		if(mSearchString != null){
			searchIntent.putExtra("handiTextInputPreFilledText", mSearchString);
		}
		searchIntent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT);
		searchIntent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyHandler);
		startActivityForResult(searchIntent, NAME_RESULT);
	}

	private void requestIfRecurring() {
		Intent selectViewIntent = new Intent(SearchActivityView.this, SelectView.class);
		selectViewIntent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionTitle", R.string.searchactivity);
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		items.add(new ListItem(R.string.show_recurrent, SHOW_RECURRING));
		items.add(new ListItem(R.string.hide_recurrent, HIDE_RECURRING));
		selectViewIntent.putExtra("com.melravel.handicalendar.shared.views.SelectView.SelectItems", items);
		selectViewIntent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyHandler);

		startActivityForResult(selectViewIntent, RECURRING_RESULT);
	}

	private void checkIfLargeResult(List<ActivityInstance> activities) {
		// More than 51 hits (52 or more) asks a yes/no question first; 51 or fewer are listed
		// directly.
		if (activities.size() > 51) {
			Intent messageIntent = new Intent(SearchActivityView.this, MessageView.class);
			messageIntent.putExtra("messageViewData",
					new MessageView.MessageViewData(R.string.too_many_activities_found, MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_YES_NO));
			startActivityForResult(messageIntent, TOO_MANY_FOUND_RESULT);
		}else{
			updateList(activities);
		}
	}

	private void updateList(List<ActivityInstance> activities) {
		mActivityList.setVisibility(View.VISIBLE);
		mAdapter.setItems(activities);
		mActivityList.setOnSingleClickListener(this);
		// Hides the empty-result text and shows the list.
		updateVisibility(false);
		selectFirstActive();
	}

	private void selectFirstActive() {
		// Deferred by one millisecond through the list's message queue, so it runs after
		// updateList has returned.
		mActivityList.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mAdapter.disableSelection();
				// If getFirstActiveActivity returns -1, the selection falls back to the first row,
				// position 0.
				int activePos = mAdapter.getFirstActiveActivity() == -1 ? 0 : mAdapter
						.getFirstActiveActivity();
				mActivityList.setSelectedItem(activePos);
				mAdapter.enableSelection();	
			}
		}, 1);
	}

	private void showEmptyResult() {
		mActivityList.setVisibility(View.VISIBLE);
		mTextView.setText(R.string.searchactivity_notfound);
		updateVisibility(true);
	}

	/**
	 * Shows exactly one of the empty-result text and the list; the hidden one is INVISIBLE and
	 * keeps its layout space.
	 */
	private void updateVisibility(boolean showEmptyView) {
		if (showEmptyView) {
			mTextView.setVisibility(View.VISIBLE);
			mActivityList.setVisibility(View.INVISIBLE);
		} else {
			mTextView.setVisibility(View.INVISIBLE);
			mActivityList.setVisibility(View.VISIBLE);
		}
	}

	private List<ActivityInstance> searchActivitesByName(String name, boolean showRecurring) {
		return ActivityDao.searchActivitesByName(name, showRecurring);
	}

	@Override
	public void onSingleClick(View list, long id, int position) {
		if (mIsSpeechActivated) {
			mIsSpeaking = true;
			ActivityInstance activity = (ActivityInstance) mAdapter.getItem(position);
			String text = CalendarTtsUtil.activityTtsString(activity, this, false,false);
			TextSpeaker.getInstance().speakText(text, this);
			mTtsTimeout.start();
		} else {
			mTtsTimeout.stop();
			Intent showActivityIntent = new Intent(this, ActivityView.class);
			// The activity passed is the adapter's selected item, not the item looked up by
			// position.
			showActivityIntent.putExtra("se.melravel.handicalendar.BaseActivityView.ACTIVITY_TO_DISPLAY", (ActivityInstance) mAdapter.getSelectedItem());
			showActivityIntent.putExtra("rootViewHardwareClickHandler", mWizardHwKeyHandler);
			// If speech is still running it is stopped and the selection kept; otherwise the
			// selection is cleared before opening.
			if(mIsSpeaking) {
				TextSpeaker.getInstance().stopSpeaker();
				mIsSpeaking = false;
			} else
				unSelectActivity();
			startActivityForResult(showActivityIntent, REQUEST_SHOW_ACTIVITY);
		}
	}

	private void unSelectActivity() {
		mAdapter.selectItem(-1);
	}


	@Override
	public void onTextSpeakComplete() {
		// Completion clears the speaking flag and the selection. runOnUiThread moves the adapter
		// change onto the UI thread, whichever thread calls back.
		mIsSpeaking = false;
		// A set mStoppedSpeechManually flag is cleared here, and the current selection stays.
		if (mStoppedSpeechManually) {
			mStoppedSpeechManually = false;
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				unSelectActivity();
			}
		});
	}

	private void updateAfterFirstSearch() {

		// Null or empty hits show the not-found text. A result with any recurring activity first
		// asks whether to show recurring activities.
		if (mActivities == null || mActivities.size() < 1) {
			showEmptyResult();
		} else {
			if (hasRecurringActivities()) {
				requestIfRecurring();
			} else {
				updateAfterSecondSearch();
			}
		}
	}

	private void updateAfterSecondSearch() {
		// Both the first and the second search reach this; non-empty results go through the size
		// check before listing.
		if (mActivities == null || mActivities.size() < 1) {
			showEmptyResult();
		} else {
			checkIfLargeResult(mActivities);
		}
	}

	private boolean hasRecurringActivities() {
		// Returns true at the first recurring hit; an empty list gives false.
		for (ActivityInstance act : mActivities) {
			if (act.isRecurring()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles completion of the search without recurring activities. If the view has been garbage
	 * collected, get() returns null and the message is dropped.
	 */
	private static class SecondSearchComplete extends Handler {
		WeakReference<SearchActivityView> mRef;

		SecondSearchComplete(SearchActivityView parent) {
			mRef = new WeakReference<SearchActivityView>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchActivityView view = mRef.get();
			if (view != null) {
				view.updateAfterSecondSearch();
			}
		}
	}

	/**
	 * Handles completion of the first search, which includes recurring activities.
	 */
	private static class FirstSearchComplete extends Handler {
		WeakReference<SearchActivityView> mRef;

		FirstSearchComplete(SearchActivityView parent) {
			mRef = new WeakReference<SearchActivityView>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchActivityView view = mRef.get();
			if (view != null) {
				view.updateAfterFirstSearch();
			}
		}
	}

	/**
	 * Handles completion of the search repeated after ActivityView returns.
	 */
	private static class UpdateHandler extends Handler {
		WeakReference<SearchActivityView> mRef;

		UpdateHandler(SearchActivityView parent) {
			mRef = new WeakReference<SearchActivityView>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchActivityView view = mRef.get();
			if (view != null) {
				view.updateView();
			}
		}
	}

	/**
	 * Lists the refreshed hits without the recurring question or the 51-hit check.
	 */
	private void updateView() {
		if (mActivities == null || mActivities.size() < 1) {
			showEmptyResult();
		} else {
			updateList(mActivities);
		}
	}

}
