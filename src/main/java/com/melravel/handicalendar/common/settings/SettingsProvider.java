/*
 * Storage backend contract: typed getters that take a key and a default, plus dump, clear, getAll
 * and an editor for writes. SettingsAdapter calls it, and ConfigSettings and UserSettings each
 * supply an SpSettingsProvider.
 */
package com.melravel.handicalendar.common.settings;

import com.melravel.handicalendar.whale2.data.userinfo.UserSupporter;

import java.util.Map;

public interface SettingsProvider {

    boolean getBoolean(String key, boolean defval);

    int getInt(String key, int defval);

    long getLong(String key, long defval);

    String getString(String key, String defval);
    
    long[] getLongArray(String key, long[] defLongs);
    
    String[] getStringArray(String key, String[] defStringArray);
    
    UserSupporter[] getUserSupportArray(String key, UserSupporter[] defSupporter);

    String dump();

    void clear();

    CbSettingsEditor getEditor();

	Map<String, ?> getAll();
}
