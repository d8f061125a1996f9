/*
 * Describes a playable media item, holding a title, a relative path and a kind (audio, audio
 * folder or video) in the wrapped InfoData map. The private constructors force callers through the
 * factories: fromData wraps an existing map, while the three relative-path factories fill a new
 * map with the matching kind constant.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.HashMap;
import java.util.Map;

public class MediaInfoData extends InfoData {
    public static final String TYPE = "media";

    private static final String TITLE = "title";
    private static final String PATH = "path";
    private static final String VIDEO = "video";
    private static final String AUDIO = "audio";
    private static final String AUDIO_FOLDER = "audio-folder";
    private static final String MEDIA_TYPE = "type";
    private static final long serialVersionUID = 8673887590214817573L;

    private MediaInfoData(Map<String, Object> wrapped) {
        super(wrapped);
    }

    /**
     * Calls super with a fresh HashMap first, so the following set calls write kind, title and
     * path into that new map.
     */
    private MediaInfoData(String type, String path, String title) {
        super(new HashMap<String, Object>());
        set(MEDIA_TYPE, type);
        set(TITLE, title);
        set(PATH, path);
    }

    public static MediaInfoData fromData(Map<String, Object> data) {
        return new MediaInfoData(data);
    }

    public static MediaInfoData folderFromRelativePath(String relativePath, String title) {
        return new MediaInfoData(AUDIO_FOLDER, relativePath, title);
    }

    public static MediaInfoData audioFromRelativePath(String relativePath, String title) {
        return new MediaInfoData(AUDIO, relativePath, title);
    }
    
    public static MediaInfoData videoFromRelativePath(String relativePath, String title) {
        return new MediaInfoData(VIDEO, relativePath, title);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getTitle() {
        return (String) get(TITLE);
    }

    public String getPath() {
        return (String) get(PATH);
    }

    /**
     * Expects a kind entry to be stored, because the cast value is the receiver of equals; a video
     * item returns false here and from isAudioPlaylist.
     */
    public boolean isAudio() {
        return ((String)get(MEDIA_TYPE)).equals(AUDIO);
    }

    public boolean isAudioPlaylist() {
        return ((String)get(MEDIA_TYPE)).equals(AUDIO_FOLDER);
    }
}
