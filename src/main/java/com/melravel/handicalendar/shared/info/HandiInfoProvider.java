/*
 * Static registry that maps info data to the client handling it. Every call delegates to one
 * shared StartAppAwareInfoClientMap, so registrations are global to the process.
 */
package com.melravel.handicalendar.shared.info;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataCollection;

import java.util.List;

public class HandiInfoProvider {
	
	private static HandiInfoClientMap mClients = new StartAppAwareInfoClientMap();


    interface HandiInfoClientMap {
        void registerClient(Class<?> infoClass, HandiInfoClient client);
        HandiInfoClient getClientThatHandles(InfoData infoData);
        List<HandiInfoClient> getAllClients();
    }

	public static void registerClient(Class<?> infoClass, HandiInfoClient client)
	{
		mClients.registerClient(infoClass, client);
	}
	
	public static HandiInfoClient getClientThatHandles(InfoData infoData) {
		return mClients.getClientThatHandles(infoData);
	} 
	
	/**
	 * Looks up by the InfoData returned from the collection's get.
	 */
	public static HandiInfoClient getClientThatHandles(InfoDataCollection infoColl)
	{
		return mClients.getClientThatHandles(infoColl.get());
	}

	public static List<HandiInfoClient> getHandiInfoItemClients() {
		return mClients.getAllClients();
	}

	/**
	 * Exposed so HandiStartAppInfoClient can cast it and clear start-app clients.
	 */
	public static HandiInfoClientMap getClientMap() {
		return mClients;
	}
}
