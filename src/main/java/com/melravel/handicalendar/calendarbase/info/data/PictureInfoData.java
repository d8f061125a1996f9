/*
 * Records a picture as a title, a relative path and a file id in the InfoData map. fromNameAndPath
 * registers the path with StorageFileUtil.trackFile and stores the returned id next to the name
 * and path. fromData wraps a map that already carries these fields.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.common.storage.StorageFileUtil;

import java.util.HashMap;
import java.util.Map;

public class PictureInfoData extends InfoData {
	private static final long serialVersionUID = -169114401352527320L;

	public static final String TYPE = "picture";

	public static final String PICTURE_TITLE = "title";
	public static final String PICTURE_RELATIVE_PATH = "path";
	public static final String PICTURE_ID = "fileId";

	private PictureInfoData(final Map<String, Object> dataMap) {
		super(dataMap);
	}

	public static PictureInfoData fromData(Map<String, Object> dataMap) {
		return new PictureInfoData(dataMap);
	}

	public static PictureInfoData fromNameAndPath(String pictureName, String picturePath) {
		PictureInfoData pictureInfoData = new PictureInfoData(new HashMap<String, Object>());

		// The path is registered before any field is set, and the id it returns is stored under
		// "fileId", the same key VoiceNoteInfoData uses for its audio file.
		final String pictureId = StorageFileUtil.trackFile(picturePath);
		pictureInfoData.setPictureId(pictureId);
		pictureInfoData.setPictureName(pictureName);
		pictureInfoData.setPictureRelativePath(picturePath);

		return pictureInfoData;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public void setPictureName(String name) {
		set(PICTURE_TITLE, name);
	}

	public void setPictureRelativePath(String path) {
		set(PICTURE_RELATIVE_PATH, path);
	}

	public void setPictureId(String id) {
		set(PICTURE_ID, id);
	}

	public String getPictureName() {
		return (String) get(PICTURE_TITLE);
	}

	public String getPictureRelativePath() {
		return (String) get(PICTURE_RELATIVE_PATH);
	}

	public String getPictureId() {
		return (String) get(PICTURE_ID);
	}

}
