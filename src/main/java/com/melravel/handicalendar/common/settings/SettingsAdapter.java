/*
 * Bridges typed setting objects to a SettingsProvider. get reads the key and default from the
 * setting and calls the provider getter that matches the default's runtime type. Editor, dump,
 * clear and getAll pass straight through to the current provider.
 */
package com.melravel.handicalendar.common.settings;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.types.AbstractSetVal;
import com.melravel.handicalendar.whale2.data.userinfo.UserSupporter;

import java.util.Map;

public class SettingsAdapter {
    private SettingsProvider mProvider;

    public SettingsAdapter(SettingsProvider settingsProvider) {
        setProvider(settingsProvider);
    }

    /**
     * Replaces the backend for all later calls on this adapter.
     */
    public void setProvider(SettingsProvider provider) {
        mProvider = provider;
    }

    /**
     * The default decides the storage type: for example, a Long default routes to getLong with its
     * unboxed value and the result is boxed back, while a null default matches no branch.
     */
    public <E, I> I get(AbstractSetVal<E, I> settingsType) {
        I defval = settingsType.getDefaultValue();
        if (defval instanceof String) {
            return (I) mProvider.getString(settingsType.getKey(), (String) defval);
        }

        if (defval instanceof Boolean) {
            return (I) new Boolean(mProvider.getBoolean(settingsType.getKey(),
                    ((Boolean) defval).booleanValue()));
        }

        if (defval instanceof Long) {
            return (I) new Long(mProvider.getLong(settingsType.getKey(),
                    ((Long) defval).longValue()));
        }

        if (defval instanceof Integer) {
            return (I) new Integer(mProvider.getInt(settingsType.getKey(),
                    ((Integer) defval).intValue()));
        }

        if (defval instanceof long[]) {
            return (I) mProvider.getLongArray(settingsType.getKey(),
                    (long[]) defval);
        }
        
        if (defval instanceof String[]) {
        	return (I) mProvider.getStringArray(settingsType.getKey(),
        											(String[]) defval);
        }
        
        if (defval instanceof UserSupporter[]){
        	return (I) mProvider.getUserSupportArray(settingsType.getKey(), (UserSupporter[]) defval);
        }

        // Reached for null or unsupported default types; the caller gets null if the log call
        // returns.
        Logg.logAndCrasch("SettingsAdapter: Non valid settings value type!");
        return null;
    }

    public CbSettingsEditor getEditor() {
        return mProvider.getEditor();
    }

    public String dumpToString() {
        return mProvider.dump();
    }

    public void clear() {
        mProvider.clear();
    }

    public Map<String, ?> getAll() {
        return mProvider.getAll();
    }

}
