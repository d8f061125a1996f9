/*
 * Registers the note info client with HandiInfoProvider when the main process starts.
 */
package com.melravel.handicalendar.application;

import com.melravel.handicalendar.calendarbase.info.data.NoteInfoData;
import com.melravel.handicalendar.common.baseapplication.ApplicationStarter;
import com.melravel.handicalendar.shared.info.HandiInfoProvider;
import com.melravel.handicalendar.sortable.notes.info.NoteHandiInfoClient;

public class NotesAppStarter implements ApplicationStarter {

    @Override
    public void onProcessStart(String process, boolean mainProcess) {
        // Notes register no upgrade or settings client, only the data-class client.
        if (mainProcess) {
            HandiInfoProvider.registerClient(NoteInfoData.class, new NoteHandiInfoClient());
        }
    }
}
