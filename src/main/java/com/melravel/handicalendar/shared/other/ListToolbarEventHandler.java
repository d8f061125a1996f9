package com.melravel.handicalendar.shared.other;

import android.app.Activity;
import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.listinterfaces.OnPagesCountedCompletedListener;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.HandiList;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handle commands from the toolbar used in a list, such as speak text, go back, and some scroll
 * operations.
 */
public abstract class ListToolbarEventHandler extends AbsToolbarEventHandler {
	
	private HandiList mHandiList;
	public boolean mIsSpeakSelected = false;
	private int mStandardResult;
	private boolean mAlwaysDisplayLastButton = false;
	private Timer mTimer;

	public void registerHandiList(HandiList handiList) {
		// The activity must be set first, because the page-count callback and the click handling
		// below go through getActivity().
		HandiAssert.isTrue(getActivity() != null, 
				"ListToolbarEventHandler: HandiList registered before Activity");
		this.mHandiList = handiList;
		 this.mHandiList
				.registerOnPagesCountedCompletedListener(new OnPagesCountedCompletedListener() {
					@Override
					public void OnPagesCountedCompleted(int pages) {
						updatePageButtons(pages);
					}
				});
	}
	
	/**
	 * With no selected item, an always displayed button returns the stored standard result outside
	 * speak mode, and otherwise nothing happens. In speak mode it reads the selected item aloud and
	 * restarts the timeout. Otherwise it opens the item's intent if it has one, or else returns
	 * its result id.
	 */
	public final void handleClickOnLastButton() {
		if(!mHandiList.hasSelectedItem()){
			if(mAlwaysDisplayLastButton && !mIsSpeakSelected)
				setResultAndFinish(mStandardResult);
		}else if(mIsSpeakSelected){
			ListItem selectedItem = 
				(ListItem) mHandiList.getSelectedItem();
			
			final TextSpeaker textSpeaker = TextSpeaker.getInstance();
			textSpeaker.speakText(
				selectedItem.getText(getActivity()));
			startTTSTimeout();
		}else{		
			ListItem selectedItem = (ListItem) getHandiList().getSelectedItem();
			if(selectedItem.hasIntent())
				startItemActivity(selectedItem.getIntent());
			else
				setResultAndFinish(selectedItem.getResultId());
		}
	}
	
	/**
	 * Update the caption with the current Speak Selected-state.
	 * @param caption The caption that will be updated with the speak selected-symbol if set to active.
	 */
	public void setIsSpeakSelected(Caption caption) {
		caption.setIsSpeakSelected(mIsSpeakSelected);
	}
	
	/**
	 * Any pending timeout is cancelled first, so only one is ever scheduled. After 5000 ms
	 * speakSelectedItem toggles speak mode off. Timer threads may not touch views, so the toggle
	 * is posted to the UI thread.
	 */
	public void startTTSTimeout() {
		if (mTimer != null) mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						speakSelectedItem();
					}
				});
			}
		}, 5000);
	}
	
	private void stopTTSTimeout() {
		mTimer.cancel();
		mTimer.purge();
	}
	
	protected final void setResultAndFinish(int result) {
		Intent intent = new Intent();
        // The caller reads the result id under this key, with RESULT_OK as the result code.
        intent.putExtra("handiBaseListViewResult", result);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
	}

	protected final void startItemActivity(Intent intent) {
        getActivity().startActivity(intent);
	}
	

	protected boolean isLastButtonVisible() {
		return mHandiList.hasSelectedItem() || getAlwaysDisplayLastButton();
	}
	
	protected boolean isSpeakButtonVisible() {
		return HandiPreferences.getBoolean(getActivity(),
				R.string.setting_use_TTS, false);
	}
	
	protected HandiList getHandiList() {
		return mHandiList;
	}
	
	/**
	 * This toggles speak mode. Toolbar button 2 switches between its pressed and active drawables,
	 * and the timeout runs only while the mode is on.
	 */
	protected void speakSelectedItem() {
		mIsSpeakSelected = !mIsSpeakSelected;
		if(mCaption != null)
			mCaption.setIsSpeakSelected(mIsSpeakSelected);
		
		if(mIsSpeakSelected) {
			changeButton(new ToolbarButton(2, 
					R.drawable.btn_tts_pressed));
			startTTSTimeout();
		} else {
			changeButton(new ToolbarButton(2, 
					R.drawable.btn_tts_active));
			stopTTSTimeout();
		}
	}

	protected final boolean showScrollButtons(int numOfPages) {
		// Scroll buttons appear only in pager mode with at least two pages.
		return mHandiList.isPagerMode() && numOfPages > 1;
	}
	
	@Override
	protected boolean invariant() {
		return super.invariant() && mHandiList != null;
	}
	
	public abstract void refresh();
	
	protected abstract void updatePageButtons(int numberOfPages);

    public  abstract void onItemUnselected();

    public abstract void onItemSelected();

    /**
     * The last button then shows even with no selection, and the given result is kept for
     * subclasses to return.
     */
    public final void setAlwaysDisplayLastButton(int result){
		mAlwaysDisplayLastButton = true;
		mStandardResult = result;
	}
	
	protected final boolean getAlwaysDisplayLastButton() {
		return mAlwaysDisplayLastButton;
	}
	
	protected final int getStandardResult() {
		return mStandardResult;
	}

}
