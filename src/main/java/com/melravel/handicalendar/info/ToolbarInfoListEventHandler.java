/*
 * Toolbar handler for the info list. When speech mode is on, it speaks the selected item's title.
 * Its fifth button asks the hosting CalendarInfoListView to return the chosen info client, so it
 * must sit in that activity.
 */
package com.melravel.handicalendar.info;

import com.melravel.handicalendar.shared.other.ListToolbar5BtnStandard;
import com.melravel.handicalendar.shared.util.TextSpeaker;

public class ToolbarInfoListEventHandler extends ListToolbar5BtnStandard {
	
	@Override
	protected void speakSelectedItem() {
		super.speakSelectedItem();
	}
	
	@Override
	public void onItemSelected() {
		if(mIsSpeakSelected) {
			HandiInfoListItem iListItem = (HandiInfoListItem) getHandiList().getSelectedItem();
			TextSpeaker.getInstance().speakText(iListItem.getTitle());
			startTTSTimeout();
		}
	}
	
	@Override
	protected void onTbBtn5() {
		CalendarInfoListView calendarInfoListView = (CalendarInfoListView)getActivity();
		calendarInfoListView.returnInfoClient();
	}

}
