/*
 * Describes a simple settings screen as a title plus an ordered list of items; each item is a
 * label, a checkbox, a radio group or a group of checkboxes. Callers build it with the add
 * methods, each of which picks the item type through the matching SettingItem constructor. The
 * whole object is Serializable, so SimpleSettingsView can receive it as an intent extra and draw
 * the items in list order.
 */
package com.melravel.handicalendar.shared.settings;

import android.view.Gravity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleSettingsData implements Serializable {

    private static final long serialVersionUID = -3834021492752381199L;

    private String mTitle;
    private List<SettingItem> mSettingItems;

    /**
     * One row of the screen. Which fields are set depends on the constructor, and getters for
     * fields that were not set return null.
     */
    public static class SettingItem implements Serializable {
        public static final int RADIO_GROUP = 1;
        public static final int CHECK_BOX = 2;
        public static final int LABEL = 3;
        public static final int COLLECTION_BOX = 4;

        private static final long serialVersionUID = 41017155777652334L;

        private int mType;
        private String mTitle;
        private String mSettingName;
        /**
         * Radio-group choices: each visible label maps to the int value that is stored under
         * mSettingName.
         */
        private Map<String, Integer> mChildren;
        /**
         * Collection-box entries: each visible label maps to the name of the boolean preference
         * that its checkbox controls.
         */
        private Map<String, String> mGroupChildren;
        /**
         * Used only when rendering labels; it defaults to top alignment.
         */
        private int mGravity = Gravity.TOP;

        public SettingItem(String title) {
            mType = LABEL;
            mTitle = title;
        }

        public SettingItem(String title, String settingName) {
            mType = CHECK_BOX;
            mTitle = title;
            mSettingName = settingName;
        }

        /**
         * The map is serialized with the item, so it must itself be serializable or serializing
         * the containing data fails.
         */
        public SettingItem(String title, String settingName, Map<String, Integer> children) {
            mType = RADIO_GROUP;
            mTitle = title;
            mSettingName = settingName;
            mChildren = children;
        }

        public SettingItem(String title, Map<String, String> children) {
            mType = COLLECTION_BOX;
            mTitle = title;
            mGroupChildren = children;
        }

        public SettingItem(String title, int gravity) {
            mType = LABEL;
            mTitle = title;
            mGravity = gravity;
        }

        public int getType() {
            return mType;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getSettingName() {
            return mSettingName;
        }

        public Map<String, Integer> getChildren() {
            return mChildren;
        }

        public Map<String, String> getCollectionBoxChildren() {
            return mGroupChildren;
        }

        public int getGravity() {
            return mGravity;
        }
    }

    public SimpleSettingsData(String title) {
        mSettingItems = new ArrayList<SettingItem>();
        mTitle = title;
    }

    public void addOptionBox(String title, String settingName, Map<String, Integer> children) {
        mSettingItems.add(new SettingItem(title, settingName, children));
    }

    public void addCollectionBox(String title, Map<String, String> children) {
        mSettingItems.add(new SettingItem(title, children));
    }

    public void addCheckbox(String title, String settingName) {
        mSettingItems.add(new SettingItem(title, settingName));
    }

    public void addLabel(String title) {
        mSettingItems.add(new SettingItem(title));
    }

    public void addLabel(String title, int gravity) {
        mSettingItems.add(new SettingItem(title, gravity));
    }

    public String getTitle() {
        return mTitle;
    }

    public List<SettingItem> getSettingItems() {
        return mSettingItems;
    }
}
