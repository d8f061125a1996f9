/*
 * Represents a contact with names, company, image, note, an identifier, and lists of phone
 * numbers, emails and addresses, all kept in the wrapped InfoData map. Phone numbers are stored as
 * a list of raw maps and rewrapped as InfoPhoneNumber objects on each read, while emails and
 * addresses are stored as plain string lists. getName derives one display string from the first
 * name, last name and company.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import android.text.TextUtils;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactInfoData extends InfoData {
    public static final String TYPE = "contact";

    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String COMPANY = "company";
    private static final String ANDROID_IMAGE = "androidImage";
    private static final String NOTE = "note";
    private static final String NUMBERS = "numbers";
    private static final String EMAILS = "emails";
    private static final String ADDRESSES = "addresses";
    private static final String IDENTIFIER = "handiIdentifier";

    private static final long serialVersionUID = 770106740743119278L;

    public ContactInfoData() {
        super(new HashMap<String, Object>());
    }

    public ContactInfoData(Map<String, Object> wrapped) {
        super(wrapped);
    }

    @Override
    public String getType() {
        return TYPE;
    }
    
    /**
     * True when contains reports no identifier entry or when the stored identifier is null or
     * empty; a contact carrying a non-empty identifier yields false.
     */
    public boolean hasBeenSuccessfullyConverted(){
        return !contains(IDENTIFIER) || TextUtils.isEmpty((String) get(IDENTIFIER));
    }

    /**
     * Missing parts count as empty strings. First name "A" with last name "B" gives "A B"; a
     * single name is used alone; with neither name the company is returned, which is "" when it is
     * missing too.
     */
    public String getName() {
        final String firstName = (getFirstName() != null) ? getFirstName() : ""; 
        final String lastName = (getLastName() != null) ? getLastName() : "";
        final String company = (getCompany() != null) ? getCompany() : "";
        String name = "";
        if(!firstName.isEmpty() && lastName.isEmpty()){
            name = firstName;
        } else if(firstName.isEmpty() && !lastName.isEmpty()){
            name = lastName;
        } else if(!firstName.isEmpty() && !lastName.isEmpty()){
            name = firstName + " " + lastName;
        } else{
            name = company;
        }
        return name;
    }

    public String getFirstName() {
        return (String) get(FIRST_NAME);
    }
    
    public void setFirstName(String firstName){
        set(FIRST_NAME, firstName);
    }

    public String getLastName() {
        return (String) get(LAST_NAME);
    }
    
    public void setLastName(String lastName){
        set(LAST_NAME, lastName);
    }

    public String getCompany() {
        return (String) get(COMPANY);
    }
    
    public void setCompany(String company){
        set(COMPANY, company);
    }

    public String getImage() {
        return (String) get(ANDROID_IMAGE);
    }
    
    public void setImage(String image){
        set(ANDROID_IMAGE, image);
    }

    public String getNote() {
        return (String) get(NOTE);
    }
    
    public void setNote(String note){
        set(NOTE, note);
    }
    
    public String getIdentifier(){
        return (String) get(IDENTIFIER);
    }
    
    public void setIdentifier(String uuid){
        set(IDENTIFIER, uuid);
    }
    
    /**
     * Returns an empty list when no numbers are stored; each wrapper holds the element map it was
     * built from rather than a copy.
     */
    public List<InfoPhoneNumber> getPhoneNumbers(){
        List<Map<String, Object>> list = (List<Map<String, Object>>) get(NUMBERS);
        List<InfoPhoneNumber> numbers = new ArrayList<>();
        if(list == null){
            return numbers;
        }
        for(Map<String, Object> n : list){
            numbers.add(new InfoPhoneNumber(n));
        }
        return numbers;
    }
    
    /**
     * The list must not be null, since the loop iterates it; only each number's backing map is
     * stored.
     */
    public void setPhoneNumbers(List<InfoPhoneNumber> numbers){
        List<Map<String, Object>> list = new ArrayList<>();
        for(InfoPhoneNumber number : numbers){
            list.add(number.getData());
        }
        set(NUMBERS, list);
    }
    
    /**
     * Returns the stored value through an unchecked cast, with no empty-list default like the one
     * getPhoneNumbers has; getAddresses behaves the same way.
     */
    public List<String> getEmails(){
        return (List<String>) get(EMAILS);
    }
    
    public void setEmails(List<String> emails){
        set(EMAILS, emails);
    }
    
    public List<String> getAddresses(){
        return (List<String>) get(ADDRESSES);
    }
    
    public void setAddresses(List<String> addresses){
        set(ADDRESSES, addresses);
    }
    
    /**
     * A phone number entry with a numeric type code and the number text, backed by the map it
     * wraps; setPhoneNumbers stores these backing maps directly.
     */
    public static class InfoPhoneNumber implements Serializable{

        private static final String PHONE_TYPE = "type";
        private static final String NUMBER = "number";
        private static final long serialVersionUID = 6772100404607749158L;
        private Map<String, Object> mMap;
        
        public InfoPhoneNumber(Map<String, Object> map){
            mMap = map;
        }
        
        public InfoPhoneNumber(long type, String number){
            mMap = new HashMap<>();
            setType(type);
            setNumber(number);
        }
        
        public long getType(){
            // Requires the type entry to be present and boxed as a Long, because the cast unboxes
            // it.
            return (long) mMap.get(PHONE_TYPE);
        }
        
        public void setType(long type){
            mMap.put(PHONE_TYPE, type);
        }
        
        public String getNumber(){
            return (String) mMap.get(NUMBER);
        }
        
        public void setNumber(String number){
            mMap.put(NUMBER, number);
        }
        
        public Map<String, Object> getData(){
            return mMap;
        }
    }
}
