/*
 * Base for typed settings entries: each holds a key, a default value and the SettingsAdapter that
 * stores it. Reads go through the adapter with the entry itself as the argument, and each subclass
 * decides how set writes.
 */
package com.melravel.handicalendar.common.settings.types;

import com.melravel.handicalendar.common.settings.SettingsAdapter;

@SuppressWarnings({"unused", "UnusedReturnValue"})
abstract public class AbstractSetVal<E, I> {
    private String mKey;
    private E mDefaultValue;
    private SettingsAdapter mSettings;

    public AbstractSetVal(String key, E value, SettingsAdapter settings) {
        mKey = key;
        mDefaultValue = value;
        mSettings = settings;
    }

    abstract public void set(E value);

    public E get(){
        return (E) getSettings().get(this);
    }

    protected SettingsAdapter getSettings(){
        return mSettings;
    }

    public String getKey(){
        return mKey;
    }
    public I getDefaultValue(){
        return convert(mDefaultValue);
    }

    // Identity cast from the stored type to the type getDefaultValue returns; a subclass can
    // override it when the two types differ.
    @SuppressWarnings("unchecked")
    public I convert(E value) {
        return (I) value;
    }
}
