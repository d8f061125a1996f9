package com.melravel.handicalendar.shared.info;

/**
 * Implemented by BaseInfoItem, whose action, component and extras getters parse the two JSON
 * strings below.
 */
public interface InfoItem {
	String getTitle();
	
	/**
	 * Get extra URI to load icon from
	 * @return Url string to load icon from or null/emtpy
	 */
	String getIconUri();
	
	/**
	 * Get extra information string, could be anything
	 * @return String with extra info or null/emtpy 
	 */
	String getExtra();
	
	/**
	 * Get JSON string of how to create the action to activate this item
	 * @return Extras as json string
	 */
	String getActivateJsonString();

	/**
     * Get JSON string of how to create the action to edit this item
     * @return Extras as json string
     */
    String getEditJsonString();

    BaseInfoItem.InfoType getInfoType();
}
