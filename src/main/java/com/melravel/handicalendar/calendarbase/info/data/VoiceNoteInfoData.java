/*
 * Holds a recorded audio file as a path plus a file id obtained from StorageFileUtil.trackFile.
 * Setting the note registers the file and starts a "storage" synchronization, and getVoiceNote
 * returns only the stored path.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.common.storage.StorageFileUtil;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;

import java.util.HashMap;
import java.util.Map;

public class VoiceNoteInfoData extends InfoData{
	private static final long serialVersionUID = -3655758593631598059L;
	public static final String TYPE = "voicenote";
	public static final String AUDIO_PATH = "path";
	public static final String AUDIO_ID = "fileId";
	
	public VoiceNoteInfoData(final Map<String, Object> dataMap){
		super(dataMap);
	}

	public VoiceNoteInfoData() {
		super(new HashMap<String, Object>());
	}
	
	@Override
	public String getType() {
		return TYPE;
	}
	
	/**
	 * The file is registered and the "storage" sync is started before the path is stored, and the
	 * method returns this so calls can chain.
	 */
	public VoiceNoteInfoData setVoiceNote(String path){
		set(AUDIO_ID, StorageFileUtil.trackFile(path));
		WhaleSynchronizer.sync("storage"); //start send the file
		set(AUDIO_PATH, path);
		return this;
	}
	
	public String getVoiceNote(){
		return (String) get(AUDIO_PATH);
	}

}
