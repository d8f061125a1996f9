/*
 * Base for per-user settings: constants built through setting bind to one adapter over the
 * user_specific_preferences store, and getEditor writes there.
 */
package com.melravel.handicalendar.common.settings;

import com.melravel.handicalendar.common.settings.sharedp.SpSettingsProvider;

public class UserSettings extends CbSettings {
    public final static String SETTINGS_NAME = "user_specific_preferences";
    /**
     * Declared first so the adapter exists before subclass constants call setting.
     */
    private static SettingsAdapter mSettingsAdapter = new SettingsAdapter(new SpSettingsProvider(SETTINGS_NAME));

    public static CbSettingsEditor getEditor() {
        return mSettingsAdapter.getEditor();
    }

    protected static <T> T setting(String key, Object defaultValue) {
        return get(key, defaultValue, mSettingsAdapter);
    }
}
