/*
 * Holds one attachment row from the old activity info table. It can be loaded from a database
 * cursor, copied from another InfoItem through fill(), or created empty. Every setter marks the
 * item as changed; the cursor constructor clears that flag after loading, so a row that was only
 * read is not treated as edited. The type is kept twice, as an InfoType enum and as an integer
 * code for the database, and setType and getType convert between them. getInfoDataValues packs the
 * fields for writing back, and hasToBeSaved tells the caller whether a write is needed.
 */
package com.melravel.handicalendar.calendarbase.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.melravel.handicalendar.shared.info.BaseInfoItem;
import com.melravel.handicalendar.shared.info.InfoItem;

import java.io.File;

@Deprecated
public class ActivityInfoItem extends BaseInfoItem {
    private static final long serialVersionUID = -885952360055821468L;

    /**
     * Column names of the old info table; _ID hides BaseColumns._ID with "_info_id", so lookups
     * through this class use that name.
     */
    private static class OldActivityInfoTable implements BaseColumns {
        public static final String _ID = "_info_id";
        public static final String ICON = "info_icon";
        public static final String NAME = "info_name";
        public static final String ACTIVATE_ACTION = "activate_action";
        public static final String EDIT_ACTION = "edit_action";
        public static final String TYPE = "info_type";
        public static final String EXTRA_DATA = "extra_data";
    }

    /**
     * Id of an item never written; hasToBeSaved reports such an item as needing a save even when
     * mChanged is false.
     */
    public static final long INFO_NOT_SAVED_YET = -1;

    /**
     * Integer codes kept in the TYPE column; setDbInfoType and getInfoTypeFromDb map them to and
     * from InfoType.
     */
    public static final int DEFAULT = 1;
    public static final int VOICE_RECORD = 2;
    public static final int NOTE = 3;
    public static final int EXTERNAL = 4;
    public static final int CHECKLIST = 5;
    public static final int PICTURE = 6;
    public static final int MEDIA = 7;

    private long mId = INFO_NOT_SAVED_YET;
    private String mIconUri;
    private String mText;
    private String mJsonActivateString;
    private String mJsonEditString;
    private String mExtraData;
    private InfoType mType;
    /**
     * Database form of mType; the initial 0 matches no code, so getInfoTypeFromDb maps it to
     * InfoType.DEFAULT.
     */
    private int mDbInfoType = 0;
    private boolean mChanged = false;
    /**
     * Source item set by the InfoItem constructor or updateWithThisInfo; fill copies its fields.
     */
    private InfoItem mInfo;

    /**
     * Every column is looked up with getColumnIndexOrThrow, so a cursor that lacks any of them
     * throws IllegalArgumentException.
     */
    public ActivityInfoItem(final Cursor infoCursor) {
        setId(infoCursor.getLong(infoCursor
                .getColumnIndexOrThrow(OldActivityInfoTable._ID)));
        setText(infoCursor.getString(infoCursor
                .getColumnIndexOrThrow(OldActivityInfoTable.NAME)));
        setIconUri(infoCursor.getString(infoCursor
                .getColumnIndexOrThrow(OldActivityInfoTable.ICON)));
        setJsonActivateString(infoCursor.getString(infoCursor
                .getColumnIndexOrThrow(OldActivityInfoTable.ACTIVATE_ACTION)));
        setJsonEditString(infoCursor.getString(infoCursor
                .getColumnIndexOrThrow(OldActivityInfoTable.EDIT_ACTION)));
        setExtraData(infoCursor.getString(infoCursor
                .getColumnIndexOrThrow(OldActivityInfoTable.EXTRA_DATA)));
        // TYPE goes straight into the int field rather than through setType, and the next call
        // derives mType from it.
        mDbInfoType = infoCursor.getInt(infoCursor.getColumnIndexOrThrow(OldActivityInfoTable.TYPE));
        getInfoTypeFromDb();
        // Each setter above set mChanged, so it must be cleared here or every loaded row would be
        // reported as needing a save.
        mChanged = false;
    }

    public ActivityInfoItem(final InfoItem info) {
        mInfo = info;
        fill();
    }

    public ActivityInfoItem() {
        super();
    }

    public void updateWithThisInfo(final InfoItem info) {
        mInfo = info;
        fill();
    }

    /**
     * Copies through the setters, so mChanged becomes true and mDbInfoType is derived by setType;
     * a null mInfo leaves all fields as they were.
     */
    private void fill() {
        if (mInfo != null) {
            setText(mInfo.getTitle());
            setIconUri(mInfo.getIconUri());
            setJsonActivateString(mInfo.getActivateJsonString());
            setJsonEditString(mInfo.getEditJsonString());
            setExtraData(mInfo.getExtra());
            setType(mInfo.getInfoType());
        }
    }

    public void setJsonActivateString(final String jsonString) {
        mChanged = true;
        mJsonActivateString = jsonString;
    }

    public void setJsonEditString(final String jsonString) {
        mChanged = true;
        mJsonEditString = jsonString;
    }

    public void setText(final String text) {
        mChanged = true;
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public void setIconUri(final String uri) {
        mChanged = true;
        mIconUri = uri;
    }

    @Override
    public String getIconUri() {
        return mIconUri;
    }

    /**
     * Recomputes mDbInfoType as well, so getInfoDataValues writes the code that matches the new
     * type.
     */
    public void setType(final InfoType type) {
        mChanged = true;
        mType = type;
        setDbInfoType();
    }

    /**
     * For example, HANDI_NOTE gives 3; DEFAULT and any other value give 1.
     */
    private void setDbInfoType() {
        switch (mType) {
        case HANDI_VOICE_RECORD:
            mDbInfoType = VOICE_RECORD;
            break;
        case HANDI_NOTE:
            mDbInfoType = NOTE;
            break;
        case EXTERNAL:
            mDbInfoType = EXTERNAL;
            break;
        case HANDI_CHECKLIST:
            mDbInfoType = CHECKLIST;
            break;
        case HANDI_PICTURE:
            mDbInfoType = PICTURE;
            break;
        case HANDI_MEDIA:
            mDbInfoType = MEDIA;
            break;
        case DEFAULT:
        default:
            mDbInfoType = DEFAULT;
            break;
        }
    }

    /**
     * Codes outside 2 to 7, such as 0 or 8, fall back to InfoType.DEFAULT.
     */
    private void getInfoTypeFromDb() {
        switch (mDbInfoType) {
        case VOICE_RECORD:
            mType = InfoType.HANDI_VOICE_RECORD;
            break;
        case NOTE:
            mType = InfoType.HANDI_NOTE;
            break;

        case EXTERNAL:
            mType = InfoType.EXTERNAL;
            break;
        case CHECKLIST:
            mType = InfoType.HANDI_CHECKLIST;
            break;
        case PICTURE:
            mType = InfoType.HANDI_PICTURE;
            break;
        case MEDIA:
            mType = InfoType.HANDI_MEDIA;
            break;
        case DEFAULT:
        default:
            mType = InfoType.DEFAULT;
            break;
        }
    }

    /**
     * Rebuilds mType from mDbInfoType on every call, so the result follows the stored code;
     * getInfoType returns mType without that step.
     */
    public InfoType getType() {
        getInfoTypeFromDb();
        return mType;
    }

    public void setExtraData(final String extraData) {
        mChanged = true;
        mExtraData = extraData;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public long getId() {
        return mId;
    }

    public void setId(final long id) {
        mChanged = true;
        mId = id;
    }

    /**
     * The id is not included, and TYPE is written from mDbInfoType.
     */
    public ContentValues getInfoDataValues() {
        final ContentValues values = new ContentValues();
        values.put(OldActivityInfoTable.NAME, getText());
        values.put(OldActivityInfoTable.ICON, getIconUri());
        values.put(OldActivityInfoTable.ACTIVATE_ACTION, getActivateIntentJsonString());
        values.put(OldActivityInfoTable.EDIT_ACTION, getEditIntentJsonString());
        values.put(OldActivityInfoTable.EXTRA_DATA, getExtraData());
        values.put(OldActivityInfoTable.TYPE, mDbInfoType);
        return values;
    }

    private String getEditIntentJsonString() {
        return mJsonEditString;
    }

    private String getActivateIntentJsonString() {
        return mJsonActivateString;
    }

    /**
     * True when any setter ran after the cursor load, or when the id is still -1; for example, new
     * ActivityInfoItem() returns true.
     */
    public boolean hasToBeSaved() {
        return mChanged || mId == INFO_NOT_SAVED_YET;
    }

    /**
     * Returns true only when the file existed and was deleted; a missing file gives false. The
     * item's own state is not touched.
     */
    public static boolean deleteVoiceRecording(final String path) {
        final File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    @Override
    public String getTitle() {
        return mText;
    }

    @Override
    public String getExtra() {
        return mExtraData;
    }

    @Override
    public InfoType getInfoType() {
        return mType;
    }

    @Override
    public String getActivateJsonString() {
        return mJsonActivateString;
    }

    @Override
    public String getEditJsonString() {
        return mJsonEditString;
    }
}
