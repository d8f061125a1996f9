/*
 * Registers the checklist's info client, upgrade client and global-settings client, and only in
 * the main process.
 */
package com.melravel.handicalendar.application;

import com.melravel.handicalendar.calendarbase.info.data.ChecklistInfoData;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgrader;
import com.melravel.handicalendar.common.baseapplication.ApplicationStarter;
import com.melravel.handicalendar.shared.info.HandiInfoProvider;
import com.melravel.handicalendar.shared.settings.provider.GlobalSettingsProvider;
import com.melravel.handicalendar.sortable.checklist.info.ChecklistHandiInfoClient;
import com.melravel.handicalendar.sortable.checklist.settings.ChecklistGlobalSettingsClient;

/**
 * Setup the Checklist/ToDo application
 */
public class ChecklistAppStarter implements ApplicationStarter {

    @Override
    public void onProcessStart(String process, boolean mainProcess) {
        // Other processes get none of the checklist registrations.
        if (mainProcess) {
            HandiInfoProvider.registerClient(ChecklistInfoData.class, new ChecklistHandiInfoClient());
            // A second, separate ChecklistHandiInfoClient instance serves the upgrader under the
            // checklist edit action string.
            InfoItemUpgrader.registerUpgradeClient(new ChecklistHandiInfoClient(), "se.melravel.info.checklist.EDIT_CHECKLIST_INFO");
            // Adds the checklist's contribution to the global settings provider.
            GlobalSettingsProvider.registerClient(new ChecklistGlobalSettingsClient());
        }
    }
}
