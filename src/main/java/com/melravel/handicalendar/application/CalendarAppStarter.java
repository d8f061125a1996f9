/*
 * Registers the calendar's info-data clients, upgrade clients, sync client and alarm client, but
 * only when the starting process is the main process or the alarm process. Most helpers pair an
 * info-data class with a client in HandiInfoProvider. Some also hand a second, separate client
 * instance to InfoItemUpgrader under an action string. The start-app clients are registered
 * through static helpers instead. initCalendar is called last, after every info client has been
 * registered.
 */
package com.melravel.handicalendar.application;

import com.melravel.handicalendar.alarm.CbAlarmManager;
import com.melravel.handicalendar.alarm.HandiCalendarAlarmClient;
import com.melravel.handicalendar.calendarbase.CalendarDb;
import com.melravel.handicalendar.calendarbase.info.data.AddressInfoData;
import com.melravel.handicalendar.calendarbase.info.data.ContactInfoData;
import com.melravel.handicalendar.calendarbase.info.data.MessageInfoData;
import com.melravel.handicalendar.calendarbase.info.data.PhoneNumberInfoData;
import com.melravel.handicalendar.calendarbase.info.data.PictureInfoData;
import com.melravel.handicalendar.calendarbase.info.data.TimerInfoData;
import com.melravel.handicalendar.calendarbase.info.data.WebAddressInfoData;
import com.melravel.handicalendar.calendarbase.info.providers.StartAppProvider;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgrader;
import com.melravel.handicalendar.calendarbase.info.upgrade.UnknownInfoData;
import com.melravel.handicalendar.calendarbase.sync.WhaleCalendarSyncClient;
import com.melravel.handicalendar.common.baseapplication.ApplicationStarter;
import com.melravel.handicalendar.info.AddressHandiInfoClient;
import com.melravel.handicalendar.info.ContactHandiInfoClient;
import com.melravel.handicalendar.info.PhoneNumberHandiInfoClient;
import com.melravel.handicalendar.info.PictureHandiInfoClient;
import com.melravel.handicalendar.info.SmsHandiInfoClient;
import com.melravel.handicalendar.info.TimerHandiInfoClient;
import com.melravel.handicalendar.info.UnknownHandiInfoClient;
import com.melravel.handicalendar.info.WebAddressHandiInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoProvider;
import com.melravel.handicalendar.shared.info.HandiStartAppInfoClient;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;

/**
 * Setup the HandiCalendar/Calendar application
 */
public class CalendarAppStarter implements ApplicationStarter {
    /**
     * Compared with the process name passed to onProcessStart, so the alarm process gets the same
     * registrations as the main process.
     */
    private static final String ALARM_PROCESS_NAME = "com.melravel.handicalendar:alarm";

    @Override
    public void onProcessStart(String process, boolean mainProcess) {
        // Any other process returns without registering anything from this starter.
        if (mainProcess || ALARM_PROCESS_NAME.equals(process)) {
            registerWebAddressInfoClient();
            registerAddressInfoClient();
            registerTimerInfoClient();
            registerPictureInfoClient();
            registerStartAppInfoClient();
            registerUnknownInfoClient();
            registerPhoneNumberInfoClient();
            registerContactInfoClient();
            registerSMSInfoClient();
            initCalendar();
        }
    }

    /**
     * Registers the calendar database helper, a Whale sync client, and the calendar alarm client
     * with the CbAlarmManager singleton.
     */
    private static void initCalendar() {
        CalendarDb.registerDbHelper();
        // The literal "calendar" is used both for the client's constructor and as the registration
        // key, so changing one of them leaves the two different.
        WhaleSynchronizer.registerWhaleSyncClient(new WhaleCalendarSyncClient("calendar"), "calendar");
        CbAlarmManager.getInstance().registerClient(new HandiCalendarAlarmClient());
    }

    private static void registerWebAddressInfoClient() {
        HandiInfoProvider.registerClient(WebAddressInfoData.class, new WebAddressHandiInfoClient());
        // A new instance is created for the upgrader rather than reusing the one given to
        // HandiInfoProvider, so the two registrations never share an object; the action string is
        // the key the upgrader registers it under.
        InfoItemUpgrader.registerUpgradeClient(new WebAddressHandiInfoClient(), "se.melravel.info.address.EDIT_WEB_ADDRESS_INFO");
    }

    private static void registerAddressInfoClient() {
        HandiInfoProvider.registerClient(AddressInfoData.class, new AddressHandiInfoClient());
        InfoItemUpgrader.registerUpgradeClient(new AddressHandiInfoClient(), "se.melravel.info.address.EDIT_ADDRESS_INFO");
    }

    private static void registerTimerInfoClient() {
        HandiInfoProvider.registerClient(TimerInfoData.class, new TimerHandiInfoClient());
        InfoItemUpgrader.registerUpgradeClient(new TimerHandiInfoClient(), "se.melravel.info.handicalendar.EDIT_TIMER_INFO");
    }

    private static void registerPictureInfoClient() {
        HandiInfoProvider.registerClient(PictureInfoData.class, new PictureHandiInfoClient());
        InfoItemUpgrader.registerUpgradeClient(new PictureHandiInfoClient(), "se.melravel.info.picture.EDIT_PICTURE_INFO");

    }

    /**
     * Phone number, contact and SMS data get only a HandiInfoProvider client, with no upgrade
     * client.
     */
    private static void registerPhoneNumberInfoClient() {
        HandiInfoProvider.registerClient(PhoneNumberInfoData.class, new PhoneNumberHandiInfoClient());
    }

    private static void registerContactInfoClient() {
        HandiInfoProvider.registerClient(ContactInfoData.class, new ContactHandiInfoClient());
    }

    private static void registerSMSInfoClient() {
        HandiInfoProvider.registerClient(MessageInfoData.class, new SmsHandiInfoClient());

    }

    /**
     * Start-app clients are set up by static methods on two classes, not by pairing a data class
     * with a client here.
     */
    private static void registerStartAppInfoClient() {
        HandiStartAppInfoClient.registerStartAppClients();
        StartAppProvider.registerUpgradeClients();

    }

    /**
     * UnknownInfoData comes from the upgrade package and gets its own client like any other data
     * class.
     */
    private static void registerUnknownInfoClient() {
        HandiInfoProvider.registerClient(UnknownInfoData.class, new UnknownHandiInfoClient());
    }
}
