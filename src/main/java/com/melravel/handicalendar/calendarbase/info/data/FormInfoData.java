/*
 * Records the answers to one form, identified by a numeric id, with at most one answer per
 * calendar day. Answers live in a map inside the wrapped InfoData, keyed by the day formatted as
 * yyyyMMdd in the default time zone, so a later answer for the same day replaces the earlier one.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class FormInfoData extends InfoData {
    
    public static final String TYPE = "form";
    
    private static final String FORM_ID = "handiId";
    private static final String ANSWERS = "answers";
    
    private static final String DATE_FORMAT = "yyyyMMdd";
    private static final long serialVersionUID = -3187861230505559301L;

    public FormInfoData() {
        super(new HashMap<String, Object>());
    }
    
    public FormInfoData(Map<String, Object> wrapped) {
        super(wrapped);
    }

    @Override
    public String getType() {
        return TYPE;
    }
    
    /**
     * Requires a stored id boxed as a Long, because the cast unboxes it.
     */
    public long getFormId(){
        return (long) get(FORM_ID);
    }
    
    public void setFormId(long formId){
        set(FORM_ID, formId);
    }
    
    public void addAnswer(long date, long answer){
        String day = new SimpleDateFormat(DATE_FORMAT).format(date);
        // The answers map is created and registered on first use, before the day's entry is put.
        Map<String, Long> map = (Map) get(ANSWERS);
        if(map == null){
            map = new HashMap<>();
            set(ANSWERS, map);
        }
        map.put(day, answer);
    }
    
    //Returns 0 on missing answer
    public long getAnswer(long date){
        // Timestamps are reduced to their day, so a morning and an evening timestamp of the same
        // day read the same answer.
        String day = new SimpleDateFormat(DATE_FORMAT).format(date);
        Map<String, Long> map = (Map) get(ANSWERS);
        if(map != null && map.containsKey(day)){
            return map.get(day);
        }
        return 0;
    }
    
    /**
     * An answer stored as 0 looks the same as no answer, so after addAnswer(date, 0) this returns
     * false for that day.
     */
    public boolean hasAnswer(long date){
        return getAnswer(date) != 0;
    }

}
