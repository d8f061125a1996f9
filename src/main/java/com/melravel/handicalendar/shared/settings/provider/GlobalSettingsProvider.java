/*
 * Keeps a static registry of settings clients. registerClient ignores a client already present by
 * equals, and getAllClients returns the live list itself.
 */
package com.melravel.handicalendar.shared.settings.provider;

import java.util.ArrayList;
import java.util.List;

public class GlobalSettingsProvider {
    
    private static List<GlobalSettingsClient> mClients = new ArrayList<GlobalSettingsClient>();
    
    public static void registerClient(GlobalSettingsClient client){
        if(!mClients.contains(client)){
            mClients.add(client);
        }
    }
    public static List<GlobalSettingsClient> getAllClients(){
        return mClients;
    }
}
