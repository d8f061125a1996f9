/*
 * Registers the voice-note info client, its upgrade client and its global-settings client, and
 * only in the main process.
 */
package com.melravel.handicalendar.application;

import com.melravel.handicalendar.calendarbase.info.data.VoiceNoteInfoData;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgrader;
import com.melravel.handicalendar.common.baseapplication.ApplicationStarter;
import com.melravel.handicalendar.shared.info.HandiInfoProvider;
import com.melravel.handicalendar.shared.settings.provider.GlobalSettingsProvider;
import com.melravel.handicalendar.sortable.voicenote.info.VoiceNoteHandiInfoClient;
import com.melravel.handicalendar.sortable.voicenote.settings.VoiceNotesGlobalSettingsClient;

/**
 * Setup the Audio Note application
 */
public class VoiceNoteAppStarter implements ApplicationStarter {

    @Override
    public void onProcessStart(String process, boolean mainProcess) {
        // Other processes skip every voice-note registration.
        if (mainProcess) {
            HandiInfoProvider.registerClient(VoiceNoteInfoData.class, new VoiceNoteHandiInfoClient());
            // A separate VoiceNoteHandiInfoClient instance is given to the upgrader under the
            // voice edit action string, not the one registered above.
            InfoItemUpgrader.registerUpgradeClient(new VoiceNoteHandiInfoClient(), "se.melravel.info.voice.EDIT_VOICE_INFO");
            // Adds the voice notes' contribution to the global settings provider.
            GlobalSettingsProvider.registerClient(new VoiceNotesGlobalSettingsClient());
        }
    }
}
