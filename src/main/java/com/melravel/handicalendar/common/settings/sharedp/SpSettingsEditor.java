/*
 * Collects typed setting values in a SharedPreferences editor, commits them on write and then
 * notifies the optional listener. Each value is first converted by its AbstractSetVal, and the
 * runtime type of the result picks the put method. Array types are flattened into one string, with
 * ';' after each element, which SpSettingsProvider splits again when reading.
 */
package com.melravel.handicalendar.common.settings.sharedp;

import android.content.SharedPreferences;
import android.util.Base64;

import com.melravel.handicalendar.common.settings.CbSettingsEditor;
import com.melravel.handicalendar.common.settings.types.AbstractSetVal;
import com.melravel.handicalendar.whale2.data.userinfo.UserSupporter;

public class SpSettingsEditor implements CbSettingsEditor {
    private SharedPreferences.Editor mEditor;
    private SpListener mListener;

    public SpSettingsEditor(SharedPreferences.Editor edit) {
        this(edit, null);
    }

    public SpSettingsEditor(SharedPreferences.Editor edit, SpListener listener) {
        mEditor = edit;
        mListener = listener;
    }

    /**
     * The listener runs after every commit, whether or not the commit returned true.
     */
    @Override
    public boolean write() {
        boolean ret = mEditor.commit();

        // If any listener exists, call it after each write
        if (mListener != null) {
            mListener.onSettingChanged();
        }

        return ret;
    }

    @Override
    public <E, I> CbSettingsEditor add(AbstractSetVal<E, I> value, E val) {
        // A result of any other type, or null, matches no branch and is dropped without a put.
        I convertedValue = value.convert(val);

        if (convertedValue instanceof String) {
            mEditor.putString(value.getKey(), (String) convertedValue);
        } else if (convertedValue instanceof Boolean) {
            mEditor.putBoolean(value.getKey(), (Boolean) convertedValue);
        } else if (convertedValue instanceof Long) {
            mEditor.putLong(value.getKey(), (Long) convertedValue);
        } else if (convertedValue instanceof Integer) {
            mEditor.putInt(value.getKey(), (Integer) convertedValue);
        } else if (convertedValue instanceof long[]) {
            // Each element is followed by ';', so {3, 7} becomes "3;7;". An empty array becomes
            // "", which getLongArray reads back as an empty array.
            String longArray = "";
            for (long l : (long[]) convertedValue) {
                longArray += l + ";";
            }
            mEditor.putString(value.getKey(), longArray);
        } else if (convertedValue instanceof String[]) {
            // Strings are Base64-encoded first, so a ';' inside one cannot split the list on
            // reading.
            String arrayString = "";
            for (String s : (String[]) convertedValue) {
                arrayString += Base64.encodeToString(s.getBytes(), Base64.DEFAULT) + ";";
            }
            mEditor.putString(value.getKey(), arrayString);
        } else if (convertedValue instanceof UserSupporter[]) {
            // Each entry is the id, then '|', then the Base64 name, then ';'. Base64 text contains
            // neither '|' nor ';', so both separators stay unambiguous.
            String userSupportArray = "";
            for (UserSupporter s : (UserSupporter[]) convertedValue) {
                userSupportArray += s.getId() + "|"
                        + Base64.encodeToString(s.getName().getBytes(), Base64.DEFAULT) + ";";
            }
            mEditor.putString(value.getKey(), userSupportArray);
        }

        // Returns itself so calls can be chained before write().
        return this;
    }
}
