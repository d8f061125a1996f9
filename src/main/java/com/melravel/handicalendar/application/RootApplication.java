/*
 * Application class that builds the Dagger component, creates notification channels, and gives
 * Crashlytics a persistent support id when the app is created. Its own onProcessStart sets up the
 * prefs context, logging and base path in every process. In the main process it also refreshes
 * version.ini and registers the license alarm client. getApplicationStarters returns this object
 * first, followed by new instances of the other starters. The class also supplies the app's files
 * directory as the base path for PathHandler.
 */
package com.melravel.handicalendar.application;

import android.os.Build;
import android.text.TextUtils;

import com.melravel.handicalendar.DaggerHandiCalendarComponent;
import com.melravel.handicalendar.HandiCalendarComponent;
import com.melravel.handicalendar.alarm.CbAlarmManager;
import com.melravel.handicalendar.auth.LicenseAlarmClient;
import com.melravel.handicalendar.calendarbase.CalendarBaseApplicationStarter;
import com.melravel.handicalendar.common.baseapplication.ApplicationStarter;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.common.settings.HandiSettings;
import com.melravel.handicalendar.shared.util.HandiDefaultPrefsVal;
import com.melravel.handicalendar.shared.util.HandiIni;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.shared.util.VersionInfo;
import com.melravel.handicalendar.util.DeviceUtil;
import com.melravel.handicalendar.util.NotificationUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class RootApplication extends RootProject implements ApplicationStarter, PathHandler.BasePathProvider {
    private static final String VERSION_INI_FILE_NAME = "version.ini";
    private static final String DEVICE_SECTION = "Device";
    private static final String VERSION_CODE = "VersionCode";
    private static final String VERSION_NAME = "VersionName";
    private static final String DEVICE_MANUFACTURER = "Manufacturer";
    private static final String DEVICE_MODEL = "Model";
    private static final String MAIN_PROCESS_NAME = "com.melravel.handicalendar";

    /**
     * Lazily built, static cache of the component; resetHandiCalendarComponent clears it so the
     * next getHandiCalendarComponent builds a new one from the current RootProject Whale
     * component.
     */
    private static HandiCalendarComponent mHandiCalendarComponent;

    private VersionInfo mVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        // Called only to build and cache the component early; the return value is discarded.
        getHandiCalendarComponent();
        setupNotificationChannels();
        // getSupportId may create and store a new id here on the first run.
        FirebaseCrashlytics.getInstance().setUserId(getSupportId());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    public static HandiCalendarComponent getHandiCalendarComponent(){
        if(mHandiCalendarComponent == null){
            mHandiCalendarComponent = DaggerHandiCalendarComponent.builder()
                    .whaleComponent(RootProject.getWhaleComponent())
                    .build();
        }
        return mHandiCalendarComponent;
    }
    
    public static void resetHandiCalendarComponent() {
        mHandiCalendarComponent = null;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing id is replaced by a random UUID and
     * saved, and later calls return that same stored value.
     */
    public static String getSupportId(){
        String supportId = ConfigSettings.HANDICALENDAR_SUPPORT_ID.get();
        if (TextUtils.isEmpty(supportId)) {
            supportId = UUID.randomUUID().toString();
            ConfigSettings.HANDICALENDAR_SUPPORT_ID.set(supportId);
        }
        return supportId;
    }

    @Override
    public String getMainProcessName() {
        return MAIN_PROCESS_NAME;
    }

    @Override
    public void onProcessStart(String process, boolean mainProcess) {
        // These four setup steps run in every process, before the main-process check.
        HandiDefaultPrefsVal.registerApplicationContext(this);
        Logg.setDevelopmentMode(false);
        Logg.setLogPrefix("Handicalendar");
        // After this, PathHandler resolves paths through getBasePath below.
        PathHandler.setBasePathProvider(this);
        
        if (mainProcess) {
            updateVersionFile();

            CbAlarmManager.getInstance().registerClient(new LicenseAlarmClient());
        }
	}

    private void updateVersionFile() {
        // mVersion is assigned only here, and getPackageWithAppName reads it, so that method must
        // run after this line.
        mVersion = new VersionInfo();
        ConfigSettings.HANDICALENDAR_VERSION_NAME.set(mVersion.getVersionName());
        HandiIni ini;
        try {
            ini = new HandiIni(HandiUtil.getSystemPath(), VERSION_INI_FILE_NAME);
        } catch (Exception e) {
            Logg.d("RootApplication: Couldn't load version file, trying to recreate it.");
            File versionFile = new File(HandiUtil.getSystemPath(), VERSION_INI_FILE_NAME);
            boolean deleteSuccess = versionFile.delete();
            if (!deleteSuccess) {
                // The method continues to the second open even when the delete failed.
                Logg.logAndCrasch("RootApplication: Couldn't remove broken version file");
            }
            ini = new HandiIni(HandiUtil.getSystemPath(), VERSION_INI_FILE_NAME);
        }

        // The section name is the package name plus the version name from VersionInfo. For
        // example, package "com.melravel.handicalendar" and name "Calendar" give
        // "com.melravel.handicalendar.Calendar".
        Map<String, String> versionSection = ini.getSection(getPackageWithAppName());
        Map<String, String> deviceSection = ini.getSection(DEVICE_SECTION);
        // Rewrites both sections when the stored name is missing, differs from the current one, or
        // the device section is empty. For example, a stored "1.2" with a current "1.3" rewrites
        // and saves the file, while a matching name with a filled device section leaves it
        // untouched. A change of version code alone does not trigger a rewrite.
        if (versionSection.get(VERSION_NAME) == null
                || !versionSection.get(VERSION_NAME).equals(mVersion.getVersionName())
                || deviceSection.size() == 0) {
            versionSection.put(VERSION_NAME, mVersion.getVersionName());
            versionSection.put(VERSION_CODE, String.valueOf(mVersion.getVersionCode()));
            ini.setSection(getPackageWithAppName(), versionSection);

            // Device details are refreshed only together with the version, in the same save.
            deviceSection.put(DEVICE_MANUFACTURER, DeviceUtil.getManufacturer());
            deviceSection.put(DEVICE_MODEL, DeviceUtil.getModel());
            ini.setSection(DEVICE_SECTION, deviceSection);
            ini.save();
        }
    }

    private String getPackageWithAppName() {
        return getPackageName() + "." + mVersion.getName();
    }
    
    /**
     * The standard channel is prepared on every API level. From Android Q, each sound or reminder
     * channel is prepared only while its stored channel-id setting is empty. The two notification
     * groups are prepared together with the first of those channels.
     */
    private void setupNotificationChannels() {
        NotificationUtil.prepareNotificationChannelStandard(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (TextUtils.isEmpty(HandiSettings.SETTING_ACTIVITY_ALARM_WITH_CONFIRM_CHANNEL_ID.get())) {
                NotificationUtil.prepareNotificationGroupStandard(this);
                NotificationUtil.prepareNotificationGroupVibrate(this);
                NotificationUtil.prepareNotificationChannelSoundWithConfirm(this);
            }
            if (TextUtils.isEmpty(HandiSettings.SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM_CHANNEL_ID.get())) {
                NotificationUtil.prepareNotificationChannelSoundWithoutConfirm(this);
            }
            if (TextUtils.isEmpty(HandiSettings.SETTING_REMINDER_ALARM_CHANNEL_ID.get())) {
                NotificationUtil.prepareNotificationChannelReminder(this);
            }
            if (TextUtils.isEmpty(HandiSettings.SETTING_TIMER_ALARM_CHANNEL_ID.get())) {
                NotificationUtil.prepareNotificationChannelSoundTimer(this);
            }
            if (TextUtils.isEmpty(HandiSettings.SETTING_ACTIVITY_ALARM_WITH_CONFIRM_VIBRATE_CHANNEL_ID.get())) {
                NotificationUtil.prepareNotificationChannelSoundWithConfirmVibrate(this);
            }
            if (TextUtils.isEmpty(HandiSettings.SETTING_ACTIVITY_ALARM_WITHOUT_CONFIRM_VIBRATE_CHANNEL_ID.get())) {
                NotificationUtil.prepareNotificationChannelSoundWithoutConfirmVibrate(this);
            }
            if (TextUtils.isEmpty(HandiSettings.SETTING_REMINDER_ALARM_VIBRATE_CHANNEL_ID.get())) {
                NotificationUtil.prepareNotificationChannelReminderVibrate(this);
            }
            if (TextUtils.isEmpty(HandiSettings.SETTING_TIMER_ALARM_VIBRATE_CHANNEL_ID.get())) {
                NotificationUtil.prepareNotificationChannelSoundTimerVibrate(this);
            }

            // These two channels are prepared on every start from Q onward, with no setting check.
            NotificationUtil.prepareNotificationChannelVibrate(this);
            NotificationUtil.prepareNotificationChannelSilent(this);
        }
    }

    @Override
    public String getBasePath() {
        // The absolute path of the app-private files directory.
        return getFilesDir().getAbsolutePath();
    }
    
    @Override
    public ApplicationStarter[] getApplicationStarters() {
        // A new array and new starter instances are created on each call; this object appears
        // first.
        return new ApplicationStarter[] {
                this,
                new CalendarBaseApplicationStarter(),
                new CalendarAppStarter(),
                new VoiceNoteAppStarter(),
                new NotesAppStarter(),
                new ChecklistAppStarter()
        };
    }
}
