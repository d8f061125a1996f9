/*
 * Wraps a location entry whose only field, the address string, lives in the underlying InfoData
 * map and is read and written through get and set; getType reports the location tag.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.HashMap;
import java.util.Map;

public class AddressInfoData extends InfoData {
    private static final long serialVersionUID = 5949738215684515795L;
    public static final String TYPE = "location";
    private static final String LOCATION_ADDRESS = "address";

    private AddressInfoData(Map<String, Object> data) {
        super(data);
    }
    
    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Starts from a fresh HashMap holding just the address, unlike fromData, which wraps a map the
     * caller supplies.
     */
    public static AddressInfoData fromAddress(String address) {
        Map<String, Object> data = new HashMap<>();
        data.put(LOCATION_ADDRESS, address);
        return new AddressInfoData(data);
    }

    public static AddressInfoData fromData(Map<String, Object> data) {
        return new AddressInfoData(data);
    }

    public String getAddress() {
        return (String) get(LOCATION_ADDRESS);
    }
    
    public void setAddress(String address){
        set(LOCATION_ADDRESS, address);
    }
}
