package com.melravel.handicalendar.calendarbase.info.upgrade;

import com.melravel.handicalendar.calendarbase.info.InfoDataCollection;

/**
 * Holds an info item that could not be read, for example one made on another platform. It shows
 * as UnknownInfoData, and toJson gives back the item text as it was, so saving does not lose it.
 */
public class UnknownInfoDataCollection extends InfoDataCollection {

    private static final long serialVersionUID = -2465370581870342148L;
    private final String mRawItem;

    public UnknownInfoDataCollection(String rawItem) {
        super(new UnknownInfoData());
        mRawItem = rawItem;
    }

    @Override
    public String toJson() {
        return mRawItem;
    }
}
