/*
 * Integer setting; set obtains a fresh editor, records the value under this entry and writes at
 * once, while reads and defaults come from the base class.
 */
package com.melravel.handicalendar.common.settings.types;

import com.melravel.handicalendar.common.settings.CbSettingsEditor;
import com.melravel.handicalendar.common.settings.SettingsAdapter;

public class IntSetVal extends AbstractSetVal<Integer, Integer> {

    public IntSetVal(String key, Integer value, SettingsAdapter settings){
        super(key, value, settings);
    }

    @Override
    public void set(Integer value) {
        CbSettingsEditor settings = getSettings().getEditor();
        settings.add(this, value);
        settings.write();
    }
}
