/*
 * Holds one base activity's data as simple fields, keeping info and reminders as strings and
 * secrecy as a flag plus exemption list. Getters rebuild richer objects (InfoDataCollection,
 * Reminders, ActivityAvailableFor) from these fields on every call, so returned objects are never
 * shared with the item. The constructor fixes the type string and a default alarm type, and
 * getHashCodeForItemSpecificData feeds all these fields into createHashCode.
 */
package com.melravel.handicalendar.sortable.baseactivity;

import android.text.TextUtils;

import com.melravel.handicalendar.calendarbase.info.InfoDataCollection;
import com.melravel.handicalendar.calendarbase.info.InfoDataProvider;
import com.melravel.handicalendar.calendarbase.info.InfoDataSerializer;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgrader;
import com.melravel.handicalendar.calendarbase.model.ActivityAvailableFor;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.helpers.Reminders;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

import java.util.Collections;
import java.util.List;

public class BaseActivityLocalSortable extends LocalSortable {
    private static final long serialVersionUID = 8652963279298009339L;
    public static final String BASE_ACTIVTY_TYPE = "baseactivity";

    /**
     * Info and reminders stay in serialized form; their getters parse them each time they are
     * read.
     */
    private String mIconId, mIconRelativePath, mReminders, mInfoSerialized;
    private long mStartTime, mDuration;
    private boolean mRemoveAfter, mCheckable, mFullDay, mSecret;
    private int mCategory, mAlarmType;
    /**
     * Starts as an empty list from Collections.emptyList, which cannot be modified;
     * setSecretExemptions replaces the reference rather than filling this list.
     */
    private List<Integer> mSecretExemptions = Collections.emptyList();

    public BaseActivityLocalSortable() {
        super();
        // ALARM_SOUND_AND_VIBRATION applies only when nothing sets the alarm type. createItem
        // always calls setAlarmType, and a missing alarmType key there gives 0, not this default.
        mAlarmType = ActivityBase.ALARM_SOUND_AND_VIBRATION;
        setType(BASE_ACTIVTY_TYPE);
    }

    public void setInfoItem(String infoSerialized) {
        mInfoSerialized = infoSerialized;
    }

    public void setRelativeIconPath(String iconRelativePath) {
        mIconRelativePath = iconRelativePath;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setRemoveAfter(boolean removeAfter) {
        mRemoveAfter = removeAfter;
    }

    public void setReminders(String reminders) {
        mReminders = reminders;
    }

    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
    }

    public void setFullDay(boolean fullDay) {
        mFullDay = fullDay;
    }

    public void setAlarmType(int alarmType) {
        mAlarmType = alarmType;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public void setSecret(boolean isSecret) {
        mSecret = isSecret;
    }

    public void setSecretExemptions(List<Integer> secretExemptions) {
        mSecretExemptions = secretExemptions;
    }

    public String getIconId() {
        return mIconId;
    }

    public void setIconId(String iconId) {
        mIconId = iconId;
    }

    @Override
    public String getName() {
        return super.getName();
    }

    @Override
    public int getHashCodeForItemSpecificData() {
        return createHashCode(mIconRelativePath, mIconId, mStartTime, mDuration, mInfoSerialized, mRemoveAfter,
                mReminders, mCheckable, mFullDay, mCategory, mAlarmType, mSecret, mSecretExemptions);
    }

    public String getAbsoluteIconPath() {
        // Converts the stored relative path or URI on each call, so nothing absolute is ever
        // stored.
        return PathHandler.relativeOrUriToAbsolute(mIconRelativePath);
    }

    public String getRelativeIconPath() {
        return mIconRelativePath;
    }

    public long getDuration() {
        return mDuration;
    }

    public boolean hasInfoItem() {
        // TextUtils.isEmpty treats null as empty, so a never-set info string counts as no info
        // item.
        return !TextUtils.isEmpty(mInfoSerialized);
    }

    public InfoDataCollection getInfoItem() {
        InfoDataCollection infoData;
        // Three cases: an empty string gives a new empty collection, a string that is not valid
        // current info JSON goes through InfoItemUpgrader, and a valid one goes through
        // InfoDataProvider.
        if (!TextUtils.isEmpty(mInfoSerialized)) {
            if (!InfoDataSerializer.isValidInfoItemJson(mInfoSerialized)) {
                infoData = InfoItemUpgrader.createInfoDataFrom(mInfoSerialized, -1L);
            } else {
                infoData = InfoDataProvider.createInfoDataFrom(mInfoSerialized);
            }
        } else {
            infoData = new InfoDataCollection();
        }
        return infoData;
    }

    public boolean isRemoveAfter() {
        return mRemoveAfter;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public Reminders getReminders() {
        // A new Reminders is built from the stored string each call, so changing the returned
        // object leaves this item unchanged.
        return new Reminders(mReminders);
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    public boolean isFullDay() {
        return mFullDay;
    }

    public int getAlarmType() {
        return mAlarmType;
    }

    public int getCategory() {
        return mCategory;
    }

    public ActivityAvailableFor getAvailableFor() {
        // Built fresh from the flag and the exemption list on every call.
        return new ActivityAvailableFor(mSecret, mSecretExemptions);
    }

}
