/*
 * Holds the stored fields of one calendar activity and moves them between three forms: a database
 * Cursor row, a GsonReader record and ContentValues for writing back under the same column names.
 * A third constructor and updateValues copy the fields from another instance. Start and end times
 * are kept twice, as epoch milliseconds and as HandiDate objects, and the time setters and
 * constructors re-sync the two. Extras are kept as a JSON string inside ActivityExtras, which
 * converts between string and map only when needed. The alarm and recurrence helpers only classify
 * the stored integer codes.
 */
package com.melravel.handicalendar.calendarbase.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.melravel.handicalendar.calendarbase.info.InfoDataCollection;
import com.melravel.handicalendar.calendarbase.info.InfoDataProvider;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgrader;
import com.melravel.handicalendar.calendarbase.model.helpers.Reminders;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.common.image.ImageHandler;
import com.melravel.handicalendar.common.info.GsonReader;
import com.melravel.handicalendar.common.path.PathHandler;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ActivityBase implements Serializable {
	private static final long serialVersionUID = -6061429984297350163L;

	public static final String NOT_SAVED_ID = "note_saved";

	public static final int SIMPLE = 0;
	public static final int DAILY_RECURRING = 1;
	public static final int MONTHLY_RECURRING = 2;
	public static final int YEARLY_RECURRING = 3;
    /**
     * 86400000 ms is one day, so this is 86399999, the last millisecond of a day.
     */
    public static final int DURATION_FULL_DAY_ACTIVITY = 86400000 - 1;

	protected static final long CHECKABLE_REMINDER_TIME = 7200000;// 2 hours in millis
	/**
	 * The helper methods near the end of the class group these codes. Each *_ONLY_ON_START code
	 * counts the same as its plain code for the sound, vibration and silent checks.
	 */
	public static final int ALARM_NO_ALARM = 104;
	public static final int ALARM_SOUND_AND_VIBRATION = 100;
	public static final int ALARM_ONLY_SOUND = 101;
	public static final int ALARM_ONLY_VIBRATION = 102;
	public static final int ALARM_SILENT = 103;
	public static final int ALARM_SOUND_AND_VIBRATION_ONLY_ON_START = 95;
	public static final int ALARM_ONLY_SOUND_ONLY_ON_START = 99;
	public static final int ALARM_ONLY_VIBRATION_ONLY_ON_START = 96;
	public static final int ALARM_SILENT_ONLY_ON_START = 98;

	/**
	 * Stays NOT_SAVED_ID until setId, updateValues or a constructor that reads a stored record
	 * sets a real id.
	 */
	private String mId = ActivityBase.NOT_SAVED_ID;
	private String mTitle;
	private String mIcon;
	private String mIconFileId;
	private String mSeriesId;
	/**
	 * Defaults to the device's time zone ID. Both reading constructors overwrite it with the
	 * stored value, even a null one.
	 */
	private String mTimezone = TimeZone.getDefault().getID();
	private boolean mFullDay;
	private boolean mDeleted;
	private boolean mModified;
	private boolean mCheckable;
	private boolean mTimer;
	private boolean mRemoveAfter;
	private long mStartTime;
	private long mEndTime;
	private int mDuration;
	private int mAlarmType;
	private int mRecurrentType;
	private int mRecurrentData;
	private int mCalendarId;
	/**
	 * Only written by getContentValues while mCheckable is true.
	 */
	private byte[] mSignedOffBlob;
	private InfoDataCollection mInfoData = new InfoDataCollection();
    private Reminders mReminders = new Reminders();
	private long mRevision;
    /**
     * These two objects are never replaced, only reset from mStartTime and mEndTime. getStartDate
     * and getEndDate return them directly, so callers share and can change them.
     */
    private final HandiDate mStartDate = new HandiDate();
    private final HandiDate mEndDate = new HandiDate();
    private ActivityExtras mExtras = new ActivityExtras(null);
	private int mCategory;
	/**
	 * By default the activity is not secret and has no exemptions.
	 */
	private ActivityAvailableFor mAvailableFor = new ActivityAvailableFor(false, Collections.<Integer>emptyList());

	public ActivityBase() {
		// default constructor
	}

	/**
	 * The cursor must contain every column read with getColumnIndexOrThrow, or that call throws.
	 * The columns category, info_data and extras are optional. When one is missing, its field
	 * keeps the initializer default: category 0, an empty InfoDataCollection, or an ActivityExtras
	 * built from null.
	 */
	public ActivityBase(Cursor c) {
		mId = c.getString(c.getColumnIndexOrThrow("id"));
		mTitle = c.getString(c.getColumnIndexOrThrow("title"));
		mIcon = c.getString(c.getColumnIndexOrThrow("icon"));
		mIconFileId = c.getString(c.getColumnIndexOrThrow("file_id"));
		mSeriesId = c.getString(c.getColumnIndexOrThrow("series_id"));
		mTimezone = c.getString(c.getColumnIndexOrThrow("timezone"));
		// A stored integer of 1 means true. Any other value, such as 0 or 2, means false.
		mFullDay = (c.getInt(c.getColumnIndexOrThrow("full_day")) == 1) ? true : false;
		mDeleted = (c.getInt(c.getColumnIndexOrThrow("deleted")) == 1) ? true : false;
		mModified = (c.getInt(c.getColumnIndexOrThrow("modified")) == 1) ? true : false;
		mCheckable = (c.getInt(c.getColumnIndexOrThrow("checkable")) == 1) ? true : false;
		mTimer = (c.getInt(c.getColumnIndexOrThrow("is_timer")) == 1) ? true : false;
		mRemoveAfter = (c.getInt(c.getColumnIndexOrThrow("delete_after")) == 1) ? true : false;
		mStartTime = c.getLong(c.getColumnIndexOrThrow("start_time"));
		mEndTime = c.getLong(c.getColumnIndexOrThrow("end_time"));
		mRevision = c.getLong(c.getColumnIndexOrThrow("revision"));
		mDuration = c.getInt(c.getColumnIndexOrThrow("duration"));
		mAlarmType = c.getInt(c.getColumnIndexOrThrow("alarm"));
		mRecurrentType = c.getInt(c.getColumnIndexOrThrow("recurrent_type"));
		mRecurrentData = c.getInt(c.getColumnIndexOrThrow("recurrent_data"));
		mCalendarId = c.getInt(c.getColumnIndexOrThrow("calendar_id"));
		if(c.getColumnIndex("category")!=-1) {
            mCategory = c.getInt(c.getColumnIndexOrThrow("category"));
        }
		mSignedOffBlob = c.getBlob(c.getColumnIndexOrThrow("signed_off_dates"));
		int infoDataIndex = c.getColumnIndex("info_data");
		if(infoDataIndex != -1){
			String data = c.getString(infoDataIndex);		
			mInfoData = InfoDataProvider.createInfoDataFrom(data);	
		}
		mReminders = new Reminders(c.getString(c.getColumnIndexOrThrow("reminder_before")));
		
		// Done after both times are read, so the HandiDate objects match the loaded milliseconds.
		mStartDate.reSetDateTimeInMs(mStartTime);
		mEndDate.reSetDateTimeInMs(mEndTime);		
		int extrasIndex = c.getColumnIndex("extras");
		if(extrasIndex != -1){
			String data = c.getString(extrasIndex);
			mExtras = new ActivityExtras(data);
		}
		
		boolean secret = c.getInt(c.getColumnIndexOrThrow("secret")) == 1;
		String exemptionString = c.getString(c.getColumnIndexOrThrow("secret_exemptions"));
		mAvailableFor = new ActivityAvailableFor(secret, ActivityAvailableFor.transformSecretExemptions(exemptionString));
	}
	

	/**
	 * The copy goes through updateValues. The signed-off blob, info data, reminders and
	 * availability objects are shared by reference. The extras are rebuilt from their string, so
	 * the two instances get separate extras maps.
	 */
	public ActivityBase(ActivityBase activity) {
		updateValues(activity);
	}
	
	/**
	 * Unlike the Cursor path, mModified and mTimer are always false here. An absent signedOffDates
	 * leaves the blob null. An absent infoItem leaves the empty collection. A present infoItem is
	 * passed through InfoItemUpgrader together with the start time.
	 */
	public ActivityBase(GsonReader gsonReader) {
		mId = gsonReader.getString("id");
		mTitle = gsonReader.getString("title");
		mIcon = gsonReader.getString("icon");
		mIconFileId = gsonReader.getString("fileId");
		mSeriesId = gsonReader.getString("seriesId");
		mTimezone = gsonReader.getString("timezone");
		mExtras = new ActivityExtras(gsonReader.getString("extras"));
		mFullDay = gsonReader.getBoolean("fullDay");
		mDeleted = gsonReader.getBoolean("deleted");
		mCheckable = gsonReader.getBoolean("checkable");
		mRemoveAfter = gsonReader.getBoolean("removeAfter");
		mModified = false;
		mTimer = false;
		mStartTime = gsonReader.getLong("startTime");
		mEndTime = gsonReader.getLong("endTime");
		mRevision = gsonReader.getLong("revision");
		mDuration = gsonReader.getInt("duration");
		mAlarmType = gsonReader.getInt("alarmType");
		mRecurrentType = gsonReader.getInt("recurrentType");
		mRecurrentData = gsonReader.getInt("recurrentData");
		mCalendarId = gsonReader.getInt("calendarId");
		mCategory = gsonReader.getInt("category");
		String signedOffDate = gsonReader.getString("signedOffDates");
		if(signedOffDate != null) {
			// The signed-off dates arrive as Base64 text and are decoded back into raw bytes.
			mSignedOffBlob = Base64.decode(signedOffDate.getBytes(),Base64.DEFAULT);
		}
		String infoItem = gsonReader.getString("infoItem");
		if(infoItem != null) {
			mInfoData = InfoItemUpgrader.createInfoDataFrom(infoItem, mStartTime);
		}
		mReminders = new Reminders(gsonReader.getString("reminderBefore"));
		
		mStartDate.reSetDateTimeInMs(mStartTime);
		mEndDate.reSetDateTimeInMs(mEndTime);
		mExtras = new ActivityExtras(gsonReader.getString("extras"));
		boolean secret = gsonReader.getBoolean("secret");
		List<Integer> exemptions = gsonReader.getIntegerList("secretExemptions");
		mAvailableFor = new ActivityAvailableFor(secret, exemptions);
	}
	
	/**
	 * Copies the start and end times, id and signed-off blob, then delegates every other field to
	 * updateValuesExceptDatesAndId. The HandiDate objects are reset right after each time is
	 * assigned.
	 */
	public void updateValues(ActivityBase old) {
		mStartTime = old.mStartTime;
		mStartDate.reSetDateTimeInMs(mStartTime);
		mEndTime = old.mEndTime;
		mEndDate.reSetDateTimeInMs(mEndTime);
		mId = old.mId;
		mSignedOffBlob = old.mSignedOffBlob;
		updateValuesExceptDatesAndId(old);
	}
	
	/**
	 * Lets an instance take another's content while keeping its own id, start and end times, and
	 * signed-off dates.
	 */
	public void updateValuesExceptDatesAndId(ActivityBase old) {
		mTitle = old.mTitle;
		mIcon = old.mIcon;
		mIconFileId = old.mIconFileId;
		mSeriesId = old.mSeriesId;
		mTimezone = old.mTimezone;
		mFullDay = old.mFullDay;
		mDeleted = old.mDeleted;
		mModified = old.mModified;
		mCheckable = old.mCheckable;
		mTimer = old.mTimer;
		mRemoveAfter = old.mRemoveAfter;
		mDuration = old.mDuration;
		mAlarmType = old.mAlarmType;
		mRecurrentType = old.mRecurrentType;
		mRecurrentData = old.mRecurrentData;
		mCalendarId = old.mCalendarId;
		mInfoData = old.mInfoData;
        setRemindersBefore(old.getRemindersBefore());
        // getExtraData serializes any pending extra edits on the source first, so unsaved set or
        // remove calls are carried over.
        mExtras = new ActivityExtras(old.getExtraData());
		mCategory = old.getCategory();
		mAvailableFor = old.mAvailableFor;
	}

	/**
	 * The keys match the columns read by the Cursor constructor, plus title_lower_case, which that
	 * constructor does not read. Revision is not included.
	 */
	public ContentValues getContentValues() {
		final ContentValues values = new ContentValues();
		values.put("id", mId);
		values.put("title", mTitle);
		// A null or empty title stores null. Otherwise the title is lower-cased in the default
		// locale, so "Lunch" becomes "lunch".
		values.put("title_lower_case", TextUtils.isEmpty(mTitle) ? null : mTitle.toLowerCase(Locale.getDefault()));
		values.put("icon", mIcon);
		values.put("file_id", mIconFileId);
		values.put("series_id", mSeriesId);
		values.put("timezone", mTimezone);
		values.put("full_day", mFullDay);
		values.put("deleted", mDeleted);
		values.put("modified", mModified);
		values.put("checkable", mCheckable);
		values.put("is_timer", mTimer);
		values.put("delete_after", mRemoveAfter);
		values.put("start_time", mStartTime);
		values.put("end_time", mEndTime);
		values.put("duration", mDuration);
		values.put("alarm", mAlarmType);
		values.put("recurrent_type", mRecurrentType);
		values.put("recurrent_data", mRecurrentData);
		values.put("calendar_id", mCalendarId);		
		// When the activity is not checkable, null is written and any signed-off dates in memory
		// are not stored.
		values.put("signed_off_dates", mCheckable ? mSignedOffBlob:null);		
		// A null collection is stored as null instead of being serialized.
		values.put("info_data", mInfoData!=null? mInfoData.toJson():null);	
		values.put("reminder_before", getRemindersBefore().getRemindersString());
		values.put("extras", mExtras.getData());
		values.put("category", mCategory);
		values.put("secret", mAvailableFor.isSecret());
		values.put("secret_exemptions", mAvailableFor.getSecretExemptionsAsCommaSeparated());
		return values;
	}
	
	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

    /**
     * mIcon holds a relative path or URI. This getter returns the absolute form, and
     * setAbsoluteIconPath converts an absolute path back before storing it.
     */
    public String getIcon() {
        return PathHandler.relativeOrUriToAbsolute(mIcon);
    }

	public void setAbsoluteIconPath(String iconAbsolutePath) {
		mIcon = PathHandler.absoluteToRelativeOrUri(iconAbsolutePath);
	}

	public String getIconFileId() {
		return mIconFileId;
	}

	public void setIconFileId(String mIconFileId) {
		this.mIconFileId = mIconFileId;
	}

    /**
     *
     * @return icon path as stored, relative or uri
     */
    public String getRelativeIconPath() {
        return mIcon;
    }

	public String getSeriesId() {
		return mSeriesId;
	}

	public void setSeriesId(String mSeriesId) {
		this.mSeriesId = mSeriesId;
	}
	
	public int getCalendarId() {
		return mCalendarId;
	}

	public void setCalendarId(int calendarId) {
		mCalendarId = calendarId;
	}

	public String getTimezone() {
		return mTimezone;
	}

	public void setTimezone(String timezone) {
		mTimezone = timezone;
	}

	public int getRecurrentData() {
		return mRecurrentData;
	}

	public void setRecurrentData(int recurrentData) {
		mRecurrentData = recurrentData;
	}

	public boolean isFullDay() {
		return mFullDay;
	}

	/**
	 * Turning full day on forces the duration to DURATION_FULL_DAY_ACTIVITY. Turning it off leaves
	 * that duration in place until setDuration is called.
	 */
	public void setFullDay(boolean fullDay) {
		mFullDay = fullDay;
        if(fullDay) {
            mDuration = DURATION_FULL_DAY_ACTIVITY;
        }
	}

	public boolean isDeleted() {
		return mDeleted;
	}

	public void setDeleted(boolean deleted) {
		mDeleted = deleted;
	}

	public void setToModified() {
		mModified = true;
	}

	public boolean isCheckable() {
		return mCheckable;
	}

	public void setCheckable(boolean checkable) {
		mCheckable = checkable;
	}

	public boolean isTimer() {
		return mTimer;
	}

	public void setTimer(boolean isTimer) {
		mTimer = isTimer;
	}

	public boolean isRemoveAfter() {
		return mRemoveAfter;
	}

	public void setRemoveAfter(boolean removeAfter) {
		mRemoveAfter = removeAfter;
	}

	public long getStartTime() {
		return mStartTime;
	}
	
	public HandiDate getStartDate() {
		return mStartDate;
	}

	/**
	 * Use this setter and not a direct field write, because it also moves mStartDate.
	 */
	public void setStartTime(long startTime) {
		mStartTime = startTime;
		mStartDate.reSetDateTimeInMs(startTime);
	}

	public long getEndTime() {
		return mEndTime;
	}
	
	public HandiDate getEndDate() {
		return mEndDate;
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
		mEndDate.reSetDateTimeInMs(endTime);
	}

	public int getDuration() {
		return mDuration;
	}

	/**
	 * Ignored while the activity is full day. To change the duration, clear full day first:
	 * setFullDay(false), then setDuration(3600000).
	 */
	public void setDuration(int duration) {
        if(isFullDay()) {
            return;
        }
		mDuration = duration;
	}

	protected long getRevision() {
		return mRevision;
	}
	
	public int getAlarmType() {
		return mAlarmType;
	}

	public void setAlarmType(int mAlarmType) {
		this.mAlarmType = mAlarmType;
	}

	public int getRecurrentType() {
		return mRecurrentType;
	}

	public void setRecurrentType(int recurrentType) {
		mRecurrentType = recurrentType;
	}

    public InfoDataCollection getInfoItem() {
        return mInfoData;
    }

	public void setInfoItem(InfoDataCollection info) {
		mInfoData = info;
	}
	
	public boolean hasInfoItem(){
		return mInfoData != null && mInfoData.hasItems();		
	}

	public byte[] getSignedOffBlob() {
		return mSignedOffBlob;
	}

	protected void setSignedOffBlob(byte[] mSignedOffBlob) {
		this.mSignedOffBlob = mSignedOffBlob;
	}

    public Reminders getRemindersBefore() {
        return mReminders;
    }

    public void setRemindersBefore(Reminders mReminders) {
        this.mReminders = mReminders;
    }

	public int getCategory() {
		return mCategory;
	}

	public void setCategory(int mCategory) {
		this.mCategory = mCategory;
	}

	public String getExtraData(){
		return mExtras.getData();
	}
	
	public boolean hasExtra(String key) {
		return mExtras.hasExtra(key);
	}
	
	public String getExtra(String key){
		return mExtras.getExtra(key);
	}
	
	public void setExtra(String key, String extra){
		mExtras.setExtra(key, extra);
	}
	
	public void removeExtra(String key){
		mExtras.remove(key);
	}

	public void setAvailableFor(ActivityAvailableFor availAbleFor) {
		mAvailableFor = availAbleFor;
	}

	public ActivityAvailableFor getAvailableFor() {
		return mAvailableFor;
	}

    /**
     * @return offset from midnight in ms based on start time
     */
    public int getTimeOfDay(){
    	return mStartDate.getTimeInMs();
    }

    /**
     * setTimeOfDay expects offset from midnight in ms
     * @param timeOfDay
     */
    public void setTimeOfDay(long timeOfDay){
        // Resetting from mStartTime first discards any change made to the shared HandiDate, so
        // only the clock time of the stored date changes.
        mStartDate.reSetDateTimeInMs(mStartTime);
        mStartDate.setTime((int) timeOfDay);
        mStartTime = mStartDate.getDateTimeInMs();
    }

	/**
	 * True for codes 101, 99, 100 and 95. For example, 95 reports both sound and vibration.
	 */
	public boolean hasSoundAlarm() {
		return mAlarmType == ActivityBase.ALARM_ONLY_SOUND ||
                mAlarmType == ActivityBase.ALARM_ONLY_SOUND_ONLY_ON_START ||
                mAlarmType == ActivityBase.ALARM_SOUND_AND_VIBRATION ||
                mAlarmType == ActivityBase.ALARM_SOUND_AND_VIBRATION_ONLY_ON_START;
	}

	public boolean hasVibrateAlarm() {
		return mAlarmType == ActivityBase.ALARM_ONLY_VIBRATION ||
                mAlarmType == ActivityBase.ALARM_ONLY_VIBRATION_ONLY_ON_START ||
                mAlarmType == ActivityBase.ALARM_SOUND_AND_VIBRATION ||
                mAlarmType == ActivityBase.ALARM_SOUND_AND_VIBRATION_ONLY_ON_START;
	}

	public boolean isSilentAlarm() {
		return mAlarmType == ActivityBase.ALARM_SILENT ||
                mAlarmType == ActivityBase.ALARM_SILENT_ONLY_ON_START;
	}

    /**
     * Any code except ALARM_NO_ALARM counts as an alarm, including the silent codes 103 and 98.
     */
    public boolean hasAlarm() {
        return mAlarmType != ActivityBase.ALARM_NO_ALARM;
    }

	public boolean isRecurring() {
		// Codes 1 to 3 and any other positive value count as recurring. SIMPLE and negative values
		// do not.
		return mRecurrentType > ActivityBase.SIMPLE;
	}

	/**
	 * @return thumbnail of the icon, or null if there is no icon
	 */
	public Bitmap getThumbnail() {
		// The icon is resolved to its absolute path before the thumbnail is requested.
		if (mIcon != null) {
			return ImageHandler.getThumbnail(getIcon());
		}
		return null;
	}
}
