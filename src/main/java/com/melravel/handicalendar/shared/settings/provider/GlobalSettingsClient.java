/*
 * Builds settings menu entries. getMenuItems and getSystemItems return new empty lists here, and
 * createListItem is the helper for making one entry with an optional icon.
 */
package com.melravel.handicalendar.shared.settings.provider;

import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.data.ListItemImageData;

import java.util.ArrayList;
import java.util.List;

public class GlobalSettingsClient {

    private static final String IMG_SUFFIX = ".menu_icn.png";

    public static final int CALENDAR_INDEX = 4;
    public static final int SYSTEM_INDEX = 2;
    public static final int CHECKLIST_INDEX = 12;
    public static final int VOICE_NOTES_INDEX = 13;
    public static final int WHALE_INDEX = 20;

    public List<ListItem> getMenuItems(Context context){
        return new ArrayList<ListItem>();
    }

    public List<ListItem> getSystemItems(Context context){
        return new ArrayList<ListItem>();
    }

    /**
     * Resolves the title from a string resource. Passing NO_IMAGE (-1) gives an entry with no
     * image. Otherwise the image is shared between processes under the title plus IMG_SUFFIX, e.g.
     * "Calendar" becomes "Calendar.menu_icn.png".
     */
    protected ListItem createListItem(Context context, int textId, int imageId, Intent intent) {
        String text = context.getString(textId);
        ListItemImageData img = null;
        if (imageId != NO_IMAGE) {
            img = ListItemImageData.shareBetweenProcesses(context, imageId, text + IMG_SUFFIX);
        }
        return new ListItem(text, img, intent);
    }

    private static final int NO_IMAGE = -1;
    
}
