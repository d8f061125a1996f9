/*
 * Models a checklist with a name and icon fields, a list of questions, and a per-day record of
 * checked items, all kept in the wrapped InfoData map as plain maps and lists. Questions are
 * stored as their raw maps and rewrapped as ChecklistInfoQuestion objects on each read. Checked
 * items are keyed by the day formatted as yyyyMMdd in the default time zone, so every timestamp
 * within one calendar day shares a single entry.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChecklistInfoData extends InfoData {
    
    public static final String TYPE = "checklist";
    
    private static final String NAME = "name";
    private static final String IMAGE = "image";
    private static final String IMAGE_ID = "fileId";
    private static final String QUESTIONS = "questions";
    private static final String ID = "id";
    private static final String CHECKED = "checked";
    
    /**
     * The day key is a four-digit year, then a two-digit month and a two-digit day, with no
     * separators.
     */
    private static final String DATE_FORMAT = "yyyyMMdd";
    private static final long serialVersionUID = 6604449565768745440L;

    public ChecklistInfoData() {
        super(new HashMap<String, Object>());
    }
    
    public ChecklistInfoData(Map<String, Object> wrapped) {
        super(wrapped);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public String getName() {
        return (String) get(NAME);
    }
    
    public void setName(String name){
        set(NAME, name);
    }
    
    public String getIcon() {
        return (String) get(IMAGE);
    }
    
    public void setIcon(String icon){
        set(IMAGE, icon);
    }
    
    public String getIconId() {
        return (String) get(IMAGE_ID);
    }
    
    public void setIconId(String iconId) {
        set(IMAGE_ID, iconId);
    }
    
    /**
     * Stores each question's backing map itself: getData returns the question's own map, so the
     * list holds those same map objects.
     */
    public void setQuestions(List<ChecklistInfoQuestion> questions){
        List<Map<String, Object>> qs = new ArrayList<>();
        for(ChecklistInfoQuestion q : questions){
            qs.add(q.getData());
        }
        set(QUESTIONS, qs);
    }
    
    /**
     * Builds a new list of wrappers on every call; when no questions are stored the result is an
     * empty list rather than null.
     */
    public List<ChecklistInfoQuestion> getQuestions(){
        List<Map<String, Object>> list = (List<Map<String, Object>>) get(QUESTIONS);
        List<ChecklistInfoQuestion> questions = new ArrayList<>();
        if(list != null){
            for(Map<String, Object> q : list){
                questions.add(new ChecklistInfoQuestion(q));
            }
        }
        return questions;
    }
    
    /**
     * A day of 0 is ignored, so the epoch instant can never be recorded; otherwise the given
     * checks replace any list already stored for that day. The map is created and registered on
     * first use, before the entry is put.
     */
    public void addChecked(long day, List<Long> checks){
        if(day != 0){
            String forDay = new SimpleDateFormat(DATE_FORMAT).format(day);
            Map<String, List<Long>> map = (Map) get(CHECKED);
            if(map == null){
                map = new HashMap<>();
                set(CHECKED, map);
            }
            map.put(forDay, checks);
        }
    }
    
    /**
     * Unlike addChecked, a day of 0 is still formatted and looked up; when nothing is stored for
     * the day, a new empty list is returned.
     */
    public List<Long> getChecked(long day){
        String forDay = new SimpleDateFormat(DATE_FORMAT).format(day);
        Map<String, List<Long>> map = (Map) get(CHECKED);
        if(map != null && map.containsKey(forDay)){
            return map.get(forDay);
        }
        return new ArrayList<>();
    }
    
    /**
     * A single checklist item backed directly by the map it is given, which is the same map that
     * setQuestions stores; it reuses the outer class's name and icon key constants.
     */
    public static class ChecklistInfoQuestion implements Serializable{
        private static final long serialVersionUID = 5633592068264265946L;
        Map<String, Object> mMap;
        
        public ChecklistInfoQuestion(Map<String, Object> map){
            mMap = map;
        }
        
        /**
         * Fills a new map through the setters, so its keys match what the getters and getQuestions
         * read.
         */
        public ChecklistInfoQuestion(long id, String name, String icon, String iconId){
            mMap = new HashMap<>();
            setId(id);
            setName(name);
            setIcon(icon);
            setIconId(iconId);
        }
        
        public long getId(){
            // Requires the id entry to be present and boxed as a Long, because the cast unboxes
            // it.
            return (long)mMap.get(ID);
        }
        
        public void setId(long id){
            mMap.put(ID, id);
        }
        
        public String getName() {
            return (String) mMap.get(NAME);
        }
        
        public void setName(String name){
            mMap.put(NAME, name);
        }
        
        public String getIcon() {
            return (String) mMap.get(IMAGE);
        }
        
        public void setIcon(String icon){
            mMap.put(IMAGE, icon);
        }
        
        public String getIconId() {
            return (String) mMap.get(IMAGE_ID);
        }
        
        public void setIconId(String iconId) {
            mMap.put(IMAGE_ID, iconId);
        }
        
        /**
         * Returns the live backing map, not a copy, so later setter calls on this question change
         * the map setQuestions stored.
         */
        public Map<String, Object> getData(){
            return mMap;
        }
    }

}
