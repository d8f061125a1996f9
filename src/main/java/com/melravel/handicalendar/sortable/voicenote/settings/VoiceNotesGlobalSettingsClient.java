/*
 * Supplies the settings menu with a single voice-notes entry that opens VoiceNotesSettingView,
 * labelled and iconed from resources.
 */
package com.melravel.handicalendar.sortable.voicenote.settings;

import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.settings.activities.VoiceNotesSettingView;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.settings.provider.GlobalSettingsClient;

import java.util.ArrayList;
import java.util.List;

public class VoiceNotesGlobalSettingsClient extends GlobalSettingsClient {

    @Override
    public List<ListItem> getMenuItems(Context context) {
	final List<ListItem> items = new ArrayList<>();

        final ListItem voiceNotesListItem = createListItem(context, R.string.voice_notes,
                R.drawable.voice_notes, new Intent(context, VoiceNotesSettingView.class));
        // The sort order 13 decides where this entry falls among the items other settings clients
        // contribute.
        voiceNotesListItem.setSortOrder(13);
        items.add(voiceNotesListItem);

	return items;
    }

}
