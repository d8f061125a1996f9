/*
 * Defines up to three settings levels, each an ini file name with a title and an icon resource,
 * and keeps only the levels whose ini file can be extracted from the local setup archive. That
 * check runs once, in the static initializer when the class is first used, and the results are
 * stored in an unmodifiable map keyed by level index. An instance picks one level and falls back
 * to the default ini name if that level is absent.
 */
package com.melravel.handicalendar.shared.settings;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.util.ZipUtil;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class SettingsLevel {

    public static final String HANDI5_INI_FILE = "handi5settings.ini";
    /**
     * Extraction target under the base path. Every existence check unzips into this same file and
     * overwrites it.
     */
    private static final String TEMP_ZIP_PATH = "/Temp/temp_settings.ini";
    private static final String[] INI_FILE_NAMES;
    private static final int[] SETTINGS_LEVEL_TITLES;
    private static final int[] SETTINGS_LEVEL_ICONS;
    private static final Map<Integer, SettingsLevelItem> HANDI_INI_FILES;
    
    static {
        // The three arrays are parallel, with index i giving level i's file, title and icon. They
        // must stay at least as long as INI_FILE_NAMES, because createMap indexes all three by
        // that length.
        INI_FILE_NAMES = new String[] { "handi5settings_level0.ini", "handi5settings_level1.ini", "handi5settings_level2.ini" };
        SETTINGS_LEVEL_TITLES = new int[] { R.string.settingslevel_one, R.string.settingslevel_two, R.string.settingslevel_three };
        SETTINGS_LEVEL_ICONS = new int[] { R.drawable.handi_launcher, R.drawable.handi_launcher, R.drawable.standard_launcher };
        // Must come after the arrays are assigned because createMap reads them. It also needs
        // RootProject.getContext() to be ready when the class loads.
        HANDI_INI_FILES = createMap();
    }
    private SettingsLevelItem mChosenItem;

    /**
     * choice is a level index. An unknown or unavailable index leaves mChosenItem null, so
     * getHandiIniFile returns HANDI5_INI_FILE.
     */
    public SettingsLevel(int choice) {
        mChosenItem = HANDI_INI_FILES.get(choice);
    }

    public String getHandiIniFile() {
        if (mChosenItem != null) {
            return mChosenItem.getIniFile();
        }
        return HANDI5_INI_FILE;
    }

    private static Map<Integer, SettingsLevelItem> createMap() {
        // The TreeMap keeps levels in ascending index order for callers of getSettingsLevelItems.
        Map<Integer, SettingsLevelItem> result = new TreeMap<Integer, SettingsLevelItem>();
        for (int i = 0; i < INI_FILE_NAMES.length; i++) {
            if (fileExistsInStandardFile(INI_FILE_NAMES[i])) {
                result.put(i, new SettingsLevelItem(i, SETTINGS_LEVEL_TITLES[i], SETTINGS_LEVEL_ICONS[i], INI_FILE_NAMES[i]));
            }
        }
        return Collections.unmodifiableMap(result);
    }

    public static boolean setupFilesContainsSettingsLevels() {
        return HANDI_INI_FILES.size() > 0;
    }

    public static Map<Integer, SettingsLevelItem> getSettingsLevelItems(){
        return HANDI_INI_FILES;
    }

    /**
     * Existence is inferred from the boolean that ZipUtil.unzipFile returns after extracting
     * "Backup5/" plus the name from the setup file under the system path.
     */
    private static boolean fileExistsInStandardFile(String fileName) {
        return ZipUtil.unzipFile(HandiUtil.getSystemPath()
                    + RootProject.getContext().getString(R.string.handi_local_setup_file), "Backup5/" + fileName, PathHandler.getBasePath() + TEMP_ZIP_PATH);
    }
}
