package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the details of a call entry, namely client, parameter, display name, icon and a video
 * flag, as entries in the wrapped InfoData map. The no-argument constructor starts from an empty
 * HashMap, while the other wraps a map supplied by a caller such as the call client.
 */
public class CallInfoData extends InfoData {
    public static final String TYPE = "call";
    private static final String CLIENT = "client";
    private static final String PARAMETER = "parameter";
    private static final String NAME = "name";
    private static final String IMAGE = "image";
    private static final String VIDEO = "video";
    private static final long serialVersionUID = -4084485214797661801L;

    public CallInfoData() {
        super(new HashMap<String, Object>());
    }

    public CallInfoData(Map<String, Object> wrapped) {
        super(wrapped);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public void setClient(String client) {
        set(CLIENT, client);
    }

    public String getClient() {
        return (String) get(CLIENT);
    }

    public void setParameter(String parameter) {
        set(PARAMETER, parameter);
    }

    public String getParameter() {
        return (String) get(PARAMETER);
    }

    public String getName() {
        return (String) get(NAME);
    }

    public void setName(String name) {
        set(NAME, name);
    }

    /**
     * The icon is kept under the image key, so an image entry in a wrapped map is read back as the
     * icon.
     */
    public String getIcon() {
        return (String) get(IMAGE);
    }

    public void setIcon(String icon) {
        set(IMAGE, icon);
    }

    /**
     * The cast unboxes the stored Boolean, so a video entry must have been set, by setVideo or in
     * the wrapped map, before this is called.
     */
    public boolean isVideo() {
        return (Boolean) get(VIDEO);
    }

    public void setVideo(boolean video) {
        set(VIDEO, video);
    }
}
