/*
 * Holds one calendar activity as it is exchanged with the server during sync, mapped field by
 * field to JSON with Jackson through the @JsonProperty names on the private fields. Jackson fills
 * a new instance through field initializers first, so an id, owner and timezone are present even
 * when the incoming JSON leaves them out. Null references are left out when writing, while
 * primitive numbers and flags are always written. The plain getters and setters read and replace
 * single fields, and toString renders every field for logging.
 */
package com.melravel.handicalendar.calendarbase.sync;

import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.util.ToStringBuilder;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;
import java.util.TimeZone;

/**
 * NON_NULL only affects the String and List fields; int, long and boolean fields are written even
 * at 0 or false. Properties missing from the order list, here "fileId", are written after the
 * listed ones.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id",
                    "owner",
                    "revision",
                    "revisionTime",
                    "deleted",
                    "seriesId",
                    "title",
                    "timezone",
                    "icon",
                    "signedOffDates",
                    "infoItem",
                    "reminderBefore",
                    "extras",
                    "recurrentType",
                    "recurrentData",
                    "alarmType",
                    "duration",
                    "category",
                    "startTime",
                    "endTime",
                    "fullDay",
                    "checkable",
                    "removeAfter",
                    "secret",
                    "secretExemptions"})
public class WhaleActivityItem {
    // Default id of every new instance until setId replaces it; being non-null, it is always
    // serialized.
    public static final String NOT_SAVED_ID = "not_saved";
    @JsonProperty("id")
    private String mId = NOT_SAVED_ID;
    // Read from ConfigSettings each time an instance is built, so a deserialized item whose JSON
    // has no "owner" keeps the configured value rather than 0.
    @JsonProperty("owner")
    private long mOwner = ConfigSettings.WHALE_OWNER_ID.get();
    // Primitive, so an item without a "revision" in its JSON reads as 0.
    @JsonProperty("revision")
    private long mRevision;
    @JsonProperty("revisionTime")
    private long mRevisionTime;
    @JsonProperty("deleted")
    private boolean mDeleted;
    // Unlike the other fields this one has no "m" prefix; its JSON name is still "seriesId".
    @JsonProperty("seriesId")
    private String seriesId;
    @JsonProperty("title")
    private String mTitle;
    // Taken from the JVM default time zone when the instance is built, so an incoming item without
    // "timezone" gets the device zone ID instead of null.
    @JsonProperty("timezone")
    private String mTimezone = TimeZone.getDefault().getID();
    @JsonProperty("icon")
    private String mIcon;
    // The JSON name is "fileId", the getter is getIconFileId and toString labels it "iconId";
    // match payloads and logs by the right name.
    @JsonProperty("fileId")
    private String mIconFileId;
    @JsonProperty("signedOffDates")
    private String mSignedOffDates;
    @JsonProperty("infoItem")
    private String mInfoItem;
    @JsonProperty("reminderBefore")
    private String mReminderBefore;
    @JsonProperty("extras")
    private String mExtras;
    // These int fields default to 0 when the JSON omits them, and because NON_NULL never drops
    // primitives, 0 is sent for any that were never set.
    @JsonProperty("recurrentType")
    private int mRecurrentType;
    @JsonProperty("recurrentData")
    private int mRecurrentData;
    @JsonProperty("alarmType")
    private int mAlarmType;
    @JsonProperty("duration")
    private int mDuration;
    @JsonProperty("category")
    private int mCategory;
    @JsonProperty("startTime")
    private long mStartTime;
    @JsonProperty("endTime")
    private long mEndTime;
    // The four flags default to false and, like all primitives here, are always serialized.
    @JsonProperty("fullDay")
    private boolean mFullDay;
    @JsonProperty("checkable")
    private boolean mCheckable;
    @JsonProperty("removeAfter")
    private boolean mRemoveAfter;
    @JsonProperty("secret")
    private boolean mSecret;
    // Left null unless set, in which case it is omitted from the JSON entirely rather than written
    // as an empty array.
    @JsonProperty("secretExemptions")
    private List<Integer> mSecretExemptions;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public long getOwner() {
        return mOwner;
    }

    public void setOwner(long owner) {
        this.mOwner = owner;
    }

    public long getRevision() {
        return mRevision;
    }

    public void setRevision(long revision) {
        this.mRevision = revision;
    }

    public long getRevisionTime() {
        return mRevisionTime;
    }

    public void setRevisionTime(long revisionTime) {
        this.mRevisionTime = revisionTime;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        this.mDeleted = deleted;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTimezone() {
        return mTimezone;
    }

    // The parameter shares the field's name, so the "this." qualifier is what makes the assignment
    // reach the field.
    public void setTimezone(String mTimezone) {
        this.mTimezone = mTimezone;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getIconFileId() {
        return mIconFileId;
    }

    public void setIconFileId(String iconFileId) {
        this.mIconFileId = iconFileId;
    }

    public String getSignedOffDates() {
        return mSignedOffDates;
    }

    public void setSignedOffDates(String signedOffDates) {
        this.mSignedOffDates = signedOffDates;
    }

    public String getInfoItem() {
        return mInfoItem;
    }

    public void setInfoItem(String infoItem) {
        this.mInfoItem = infoItem;
    }

    public String getReminderBefore() {
        return mReminderBefore;
    }

    public void setReminderBefore(String reminderBefore) {
        this.mReminderBefore = reminderBefore;
    }

    public String getExtras() {
        return mExtras;
    }

    public void setExtras(String extras) {
        this.mExtras = extras;
    }

    public int getRecurrentType() {
        return mRecurrentType;
    }

    public void setRecurrentType(int recurrentType) {
        this.mRecurrentType = recurrentType;
    }

    public int getRecurrentData() {
        return mRecurrentData;
    }

    public void setRecurrentData(int recurrentData) {
        this.mRecurrentData = recurrentData;
    }

    public int getAlarmType() {
        return mAlarmType;
    }

    public void setAlarmType(int alarmType) {
        this.mAlarmType = alarmType;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public boolean isFullDay() {
        return mFullDay;
    }

    public void setFullDay(boolean fullDay) {
        this.mFullDay = fullDay;
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    public void setCheckable(boolean checkable) {
        this.mCheckable = checkable;
    }

    public boolean isRemoveAfter() {
        return mRemoveAfter;
    }

    public void setRemoveAfter(boolean removeAfter) {
        this.mRemoveAfter = removeAfter;
    }

    public boolean isSecret() {
        return mSecret;
    }

    public void setSecret(boolean secret) {
        this.mSecret = secret;
    }

    // Returns the held list itself, so a caller that changes it changes this item.
    public List<Integer> getSecretExemptions() {
        return mSecretExemptions;
    }

    // Stores the given reference as is; later changes to the caller's list show up here.
    public void setSecretExemptions(List<Integer> secretExemptions) {
        this.mSecretExemptions = secretExemptions;
    }

    @Override
    public String toString() {
        // Appends the fields in declaration order with their JSON names as labels, except the icon
        // file id, which appears as "iconId".
        return new ToStringBuilder(this)
                .append("id", mId)
                .append("owner", mOwner)
                .append("revision", mRevision)
                .append("revisionTime", mRevisionTime)
                .append("deleted", mDeleted)
                .append("seriesId", seriesId)
                .append("title", mTitle)
                .append("timezone", mTimezone)
                .append("icon", mIcon)
                .append("iconId", mIconFileId)
                .append("signedOffDates", mSignedOffDates)
                .append("infoItem", mInfoItem)
                .append("reminderBefore", mReminderBefore)
                .append("extras", mExtras)
                .append("recurrentType", mRecurrentType)
                .append("recurrentData", mRecurrentData)
                .append("alarmType", mAlarmType)
                .append("duration", mDuration)
                .append("category", mCategory)
                .append("startTime", mStartTime)
                .append("endTime", mEndTime)
                .append("fullDay", mFullDay)
                .append("checkable", mCheckable)
                .append("removeAfter", mRemoveAfter)
                .append("secret", mSecret)
                .append("secretExemptions", mSecretExemptions)
                .toString();
    }
}
