package com.melravel.handicalendar.common.helpers;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A Cursor that can also be read by column name. Booleans are stored as integers, 0 being false.
 */
public class CommonCursor extends CursorWrapper {

    public CommonCursor(Cursor cursor) {
        super(cursor);
    }

    public String getString(String columnName) {
        return getString(getColumnIndexOrThrow(columnName));
    }

    public long getLong(String columnName) {
        return getLong(getColumnIndexOrThrow(columnName));
    }

    public boolean getBoolean(String columnName) {
        return getInt(getColumnIndexOrThrow(columnName)) != 0;
    }
}
