package com.melravel.handicalendar.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.melravel.handicalendar.shared.info.BaseInfoItem;
import com.melravel.handicalendar.shared.info.InfoItem;

import java.io.File;

@Deprecated
public class ActivityInfoItem extends BaseInfoItem {

	public static final long INFO_NOT_SAVED_YET = -1;

	/**
	 * _ID here hides BaseColumns._ID, so this table's id column is "_info_id", not "_id".
	 */
	private static class OldActivityInfoTable implements BaseColumns {	
		public static final String ACTIVATE_ACTION = "activate_action";
		public static final String EDIT_ACTION = "edit_action";
		public static final String NAME = "info_name";
		public static final String ICON = "info_icon";
		public static final String _ID = "_info_id";
		public static final String EXTRA_DATA = "extra_data";
		public static final String TYPE = "info_type";
	}

	/**
	 * Integer codes stored in the TYPE column; setDbInfoType and getInfoTypeFromDb map them to and
	 * from InfoType.
	 */
	public static final int DEFAULT = 1;
	public static final int VOICE_RECORD = 2;
	public static final int NOTE = 3;
	public static final int EXTERNAL = 4;
	public static final int CHECKLIST = 5;
	public static final int PICTURE = 6;
	public static final int MEDIA = 7;

	private static final long serialVersionUID = -885952360055821468L;
	private String mText;
	private String mIconUri;
	private String mJsonActivateString;
	private String mJsonEditString;
	private String mExtraData;
	private InfoType mType;
	private long mId = INFO_NOT_SAVED_YET;
	private boolean mChanged = false;
	private int mDbInfoType = 0;
	private InfoItem mInfo;

	public ActivityInfoItem() {

	}

	public ActivityInfoItem(Cursor cursor) {
		setId(cursor.getLong(cursor.getColumnIndexOrThrow(OldActivityInfoTable._ID)));
		setText(cursor.getString(cursor.getColumnIndexOrThrow(OldActivityInfoTable.NAME)));
		setIconUri(cursor.getString(cursor.getColumnIndexOrThrow(OldActivityInfoTable.ICON)));
		setJsonActivateString(cursor.getString(cursor.getColumnIndexOrThrow(OldActivityInfoTable.ACTIVATE_ACTION)));
		setJsonEditString(cursor.getString(cursor.getColumnIndexOrThrow(OldActivityInfoTable.EDIT_ACTION)));
		setExtraData(cursor.getString(cursor.getColumnIndexOrThrow(OldActivityInfoTable.EXTRA_DATA)));
		mDbInfoType = cursor.getInt(cursor.getColumnIndexOrThrow(OldActivityInfoTable.TYPE));
		getInfoTypeFromDb();
		// The setters above mark the item changed, so this reset keeps a freshly loaded row from
		// needing a save.
		mChanged = false;
	}

	public ActivityInfoItem(InfoItem item) {
		mInfo = item;
		fill();
	}

	public void updateWithThisInfo(InfoItem item) {
		mInfo = item;
		fill();
	}

	/**
	 * With a null mInfo the fields are left as they were.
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

	/**
	 * 
	 * @param json
	 *            should be the json string for primary activation
	 */
	public void setJsonActivateString(String json) {
		mChanged = true;
		mJsonActivateString = json;
	}

	/**
	 * 
	 * @param json
	 *            should be the json string for edit intent
	 */
	public void setJsonEditString(String json) {
		mChanged = true;
		mJsonEditString = json;
	}

	/**
	 * 
	 * @param text
	 *            set the descriptive text shown next to the button for this
	 *            info
	 */
	public void setText(String text) {
		mChanged = true;
		mText = text;
	}

	public String getText() {
		return mText;
	}

	/**
	 * 
	 * @param uri
	 *            an Uri string to the icon that should be used
	 */
	public void setIconUri(String uri) {
		mChanged = true;
		mIconUri = uri;
	}

	/**
	 * 
	 * @return an Uri string to the icon for this info
	 */
	@Override
	public String getIconUri() {
		return mIconUri;
	}

	/**
	 * 
	 * @param type
	 *            type of this info should be one of the predefined types in
	 *            BaseInfoItem
	 */
	public void setType(InfoType type) {
		// Keeps mDbInfoType in step with mType. A null type throws NullPointerException in the
		// switch.
		mChanged = true;
		mType = type;
		setDbInfoType();
	}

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
		// Types without a code of their own, including DEFAULT, are stored as DEFAULT (1).
		default:
			mDbInfoType = DEFAULT;
			break;
		}
	}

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
		// Unknown or zero codes read back as InfoType.DEFAULT.
		default:
			mType = InfoType.DEFAULT;
			break;
		}
	}

	public InfoType getType() {
		// mType is rebuilt from the stored code, so a type with no code of its own reads back here
		// as DEFAULT, while getInfoType returns it unchanged.
		getInfoTypeFromDb();
		return mType;
	}

	/**
	 * 
	 * @param data
	 *            a custom string of data associated with this info. This string
	 *            is shared between the in and out intents of this info.
	 */
	public void setExtraData(String data) {
		mChanged = true;
		mExtraData = data;
	}

	public String getExtraData() {
		return mExtraData;
	}

	/**
	 * 
	 * @param id
	 *            the id this info should have. Should be unique compared to the
	 *            other infos.
	 */
	public void setId(long id) {
		mChanged = true;
		mId = id;
	}

	/**
	 * 
	 * @return id of this info or INFO_NOT_SAVED_YET if the info has not been
	 *         saved yet.
	 */
	public long getId() {
		return mId;
	}

	/**
	 * The id column is not included; only the content columns and the numeric type code are
	 * written.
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

	public boolean hasToBeSaved() {
		// An item needs saving when it has been edited or has never been given an id.
		return mChanged || mId == INFO_NOT_SAVED_YET;
	}

	/**
	 * Deletes a voice recording if it exists.
	 * 
	 * @param filePath
	 *            String with full path/filename
	 * 
	 * @return true if successful or false if not.
	 */
	public static boolean deleteVoiceRecording(String filePath) {
		final File f = new File(filePath);
		// A missing file also returns false.
		if (f.exists()) {
			return f.delete();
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
