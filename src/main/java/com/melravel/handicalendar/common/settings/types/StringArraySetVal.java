/*
 * Setting holding a String array; set passes the array to a fresh editor and writes immediately,
 * and reads go through the base class get.
 */
package com.melravel.handicalendar.common.settings.types;

import com.melravel.handicalendar.common.settings.CbSettingsEditor;
import com.melravel.handicalendar.common.settings.SettingsAdapter;

public class StringArraySetVal extends AbstractSetVal<String[], String[]> {

    public StringArraySetVal(String key, String[] value, SettingsAdapter settings){
        super(key, value, settings);
    }

    @Override
    public void set(String[] value) {
        CbSettingsEditor settings = getSettings().getEditor();
        settings.add(this, value);
        settings.write();
    }
}
