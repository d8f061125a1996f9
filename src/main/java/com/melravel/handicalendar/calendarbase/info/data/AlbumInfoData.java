package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes an album whose name, identifier and kind are entries in the wrapped InfoData map. The
 * factories either wrap an existing map or build a new one; the video, photo and messaging
 * factories all start from customAlbumInfo and then overwrite the kind. The is...Album checks
 * compare the stored kind against one of four constant kind strings.
 */
public class AlbumInfoData extends InfoData {
    public static final String TYPE = "album";

    private static final String CUSTOM = "custom-album";
    private static final String VIDEO = "video-album";
    private static final String PHOTO = "photo-album";
    private static final String MESSAGING = "messaging-album";
    private static final long serialVersionUID = -4191483197849803762L;
    private static final String HANDI_ID = "handiId";
    private static final String ALBUM_TYPE = "type";
    private static final String ALBUM_NAME = "name";

    private AlbumInfoData(Map<String, Object> wrapped) {
        super(wrapped);
    }

    public static AlbumInfoData fromData(Map<String, Object> data) {
        return new AlbumInfoData(data);
    }

    /**
     * The name doubles as the identifier: customAlbumInfo("Holiday") stores both name and handiId
     * as "Holiday", with the custom kind.
     */
    public static AlbumInfoData customAlbumInfo(String name) {
        AlbumInfoData info = new AlbumInfoData(new HashMap<String, Object>());
        info.setAlbumName(name);
        info.setAlbumId(name);
        info.setAlbumTypes(CUSTOM);
        return info;
    }

    public static AlbumInfoData videoAlbumInfo(String name) {
        // Reuses the custom setup for name and id, then the second setAlbumTypes call replaces the
        // custom kind with the video kind; the photo and messaging factories below follow the same
        // pattern.
        AlbumInfoData info = customAlbumInfo(name);
        info.setAlbumTypes(VIDEO);
        return info;
    }

    public static AlbumInfoData photoAlbumInfo(String name) {
        AlbumInfoData info = customAlbumInfo(name);
        info.setAlbumTypes(PHOTO);
        return info;
    }

    public static AlbumInfoData messagingAlbumInfo(String name) {
        AlbumInfoData info = customAlbumInfo(name);
        info.setAlbumTypes(MESSAGING);
        return info;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public void setAlbumName(String albumName) {
        set(ALBUM_NAME, albumName);
    }

    public void setAlbumTypes(String albumTypes) {
        set(ALBUM_TYPE, albumTypes);
    }

    public void setAlbumId(String albumId) {
        set(HANDI_ID, albumId);
    }

    public String getAlbumName() {
        return (String) get(ALBUM_NAME);
    }

    public String getAlbumId() {
        return (String) get(HANDI_ID);
    }

    public String getAlbumType() {
        return (String) get(ALBUM_TYPE);
    }

    /**
     * Expects a kind entry to be stored, because the stored value is the receiver of equals;
     * albums built by the factories here always have one, while wrapped maps must supply it.
     */
    public boolean isCustomAlbum() {
        return get(ALBUM_TYPE).equals(CUSTOM);
    }

    public boolean isPhotoAlbum() {
        return get(ALBUM_TYPE).equals(PHOTO);
    }

    public boolean isVideoAlbum() {
        return get(ALBUM_TYPE).equals(VIDEO);
    }

    public boolean isMessagingAlbum() {
        return get(ALBUM_TYPE).equals(MESSAGING);
    }
}
