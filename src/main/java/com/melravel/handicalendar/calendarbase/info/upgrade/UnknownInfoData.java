/*
 * InfoData carrying no content: null goes to the superclass, and both getType and getData return
 * null, so callers must handle null from each.
 */
package com.melravel.handicalendar.calendarbase.info.upgrade;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.Map;

public class UnknownInfoData extends InfoData {

    private static final long serialVersionUID = 6708662977058355306L;

    public UnknownInfoData(){
        super(null);
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public Map<String, Object> getData() {
        return null;
    }

}
