/*
 * Holds a holiday's label string and image resource ids; the constructor takes the string id
 * first.
 */
package com.melravel.handicalendar.shared.util.holidays;

public class HolidayResourceItem {
	public int bigImageResourceId;
	public int stringResourceID;
	
	HolidayResourceItem(int stringResourceID,int bigImageResourceId) {
		this.bigImageResourceId = bigImageResourceId;
		this.stringResourceID =stringResourceID;
	}

}
