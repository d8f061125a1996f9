/*
 * Holds one settings level: its index, title and icon resource ids, and its ini file name.
 */
package com.melravel.handicalendar.shared.settings;

public class SettingsLevelItem {
    private String mIniFile;
    /**
     * Holds a string resource id, not the text itself.
     */
    private int mName;
    private int mIcon;
    private int mLevel;

    public SettingsLevelItem(int level, int name, int icon, String iniFile) {
        mLevel = level;
        mName = name;
        mIcon = icon;
        mIniFile = iniFile;
    }

    public String getIniFile() {
        return mIniFile;
    }

    public int getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }
    
    public int getLevel(){
        return mLevel;
    }
    

}
