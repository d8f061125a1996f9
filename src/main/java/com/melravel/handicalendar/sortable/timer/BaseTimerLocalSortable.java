/*
 * Timer entry stored as a sortable item, holding a relative icon path, the id of the tracked icon
 * file and a duration in milliseconds. Before saving, the icon path is registered with file
 * storage and the returned id replaces mIconId. The duration is split into whole hours and
 * leftover minutes, which feed both an HH:MM label and localized spoken text, with the name
 * optionally prepended.
 */
package com.melravel.handicalendar.sortable.timer;

import android.content.res.Resources;
import android.text.TextUtils;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.storage.StorageFileUtil;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

public class BaseTimerLocalSortable extends LocalSortable {
    public static final String BASE_TIMER_TYPE = "basetimer";
    private static final long serialVersionUID = -6211631843704271299L;
    private String mIconRelativePath;
    private long mDuration;
    private String mIconId;

    public BaseTimerLocalSortable() {
        setType(BASE_TIMER_TYPE);
    }

    @Override
    public String getName() {
        return super.getName();
    }

    public String getIcon() {
        return mIconRelativePath;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setIcon(String iconName) {
        mIconRelativePath = iconName;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public String getIconId() {
        return this.mIconId;
    }

    public void setIconId(String id) {
        this.mIconId = id;
    }

    /**
     * Tracks the icon file mIconRelativePath and stores its id before saving
     */
    @Override
    public void prepareForSave() {
        super.prepareForSave();
        // Replaces any id read from JSON with the one returned for the current path, so the stored
        // id follows the icon path.
        mIconId = StorageFileUtil.trackFile(mIconRelativePath);
    }

    @Override
    public int getHashCodeForItemSpecificData() {
        // Feeds the timer-specific fields into the item's hash for comparison.
        return createHashCode(mIconRelativePath, mIconId, mDuration);
    }

    public long getDurationInMinutes() {
        // Converts milliseconds to minutes within the hour, dropping seconds: 5,430,000 ms is 90.5
        // minutes, truncated to 90, giving 30.
        return (mDuration / 1000 / 60) % 60;
    }

    public long getDurationInHours() {
        // Whole hours with no wrap at 24: 5,430,000 ms gives 1, and 90,000,000 ms gives 25.
        return mDuration / 1000 / 60 / 60;
    }

    public String getDurationString() {
        long hours = getDurationInHours();
        long minutes = getDurationInMinutes();
        // Pads each part below 10 with a leading zero; 1 h 30 min gives "01:30", while 125 hours
        // prints as "125".
        return (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes);
    }
    
    public String getDurationTtsString() {
        final Resources resources = RootProject.getContext().getResources();
        final long hours = getDurationInHours(), minutes = getDurationInMinutes();
        final String hoursStringRes;
        // A zero part is left out as an empty string; exactly 1 uses the singular resource, and
        // other counts use the plural format.
        if (hours != 0L) {
            if (hours == 1L)
                hoursStringRes = resources.getString(R.string.hour_tts);
            else
                hoursStringRes = String.format(resources.getString(R.string.hours_tts), hours);
        } else
            hoursStringRes = "";
        final String minutesStringRes;
        if (minutes != 0L) {
            if (minutes == 1L)
                minutesStringRes = resources.getString(R.string.minute_tts);
            else
                minutesStringRes = String.format(resources.getString(R.string.minutes_tts),
                        minutes);
        } else
            minutesStringRes = "";
        // The comma appears only when both parts are present; 0 h 5 min passes two empty strings
        // before the minutes, and a duration under one minute yields all three empty.
        final String delimiterStringRes = (hours != 0L && minutes != 0L) ? ", " : "";
        return String.format(resources.getString(R.string.timer_duration_tts), hoursStringRes,
                delimiterStringRes, minutesStringRes);
    }

    public String getNameAndDurationTtsString() {
        Resources resources = RootProject.getContext().getResources();
        // A null or empty name drops the prefix along with its trailing comma.
        String nameText = TextUtils.isEmpty(getName()) ? "" : (getName() + ", ");
        return String.format(resources.getString(R.string.timer_name_and_duration_tts), nameText,
                getDurationTtsString());
    }
}
