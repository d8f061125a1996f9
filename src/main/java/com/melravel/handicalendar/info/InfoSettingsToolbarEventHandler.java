/*
 * Toolbar handler for the info menu settings list. When speech mode is on, it speaks the selected
 * item's title. It passes the fifth button press and each deselection to the hosting
 * InfoMenuSettingsView activity, so it must be attached to that activity or the casts fail.
 */
package com.melravel.handicalendar.info;

import com.melravel.handicalendar.settings.InfoMenuSettingsView;
import com.melravel.handicalendar.shared.other.ListToolbar5BtnStandard;
import com.melravel.handicalendar.shared.util.TextSpeaker;

public class InfoSettingsToolbarEventHandler extends ListToolbar5BtnStandard {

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
		InfoMenuSettingsView infoMenuSettings = (InfoMenuSettingsView)getActivity();
		infoMenuSettings.onOk();
	}
	
	@Override
	public void onItemUnselected() {
		super.onItemUnselected();
		InfoMenuSettingsView infoMenuSettings = (InfoMenuSettingsView)getActivity();
		infoMenuSettings.updateTopToolbar();
	}
	
}
