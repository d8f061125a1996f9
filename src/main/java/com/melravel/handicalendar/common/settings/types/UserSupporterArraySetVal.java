/*
 * Setting holding an array of UserSupporter objects; set stores the array through a fresh editor
 * and writes immediately. Reading and defaults use the base class unchanged, since the stored and
 * returned types are the same.
 */
package com.melravel.handicalendar.common.settings.types;

import com.melravel.handicalendar.common.settings.CbSettingsEditor;
import com.melravel.handicalendar.common.settings.SettingsAdapter;
import com.melravel.handicalendar.whale2.data.userinfo.UserSupporter;

public class UserSupporterArraySetVal extends AbstractSetVal<UserSupporter[], UserSupporter[]> {

    public UserSupporterArraySetVal(final String key, final UserSupporter[] value, final SettingsAdapter settings) {
        super(key, value, settings);
    }

    @Override
    public void set(final UserSupporter[] value) {
        final CbSettingsEditor settings = getSettings().getEditor();
        settings.add(this, value);
        settings.write();
    }

}
