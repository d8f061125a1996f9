/*
 * Client map with two tables: ordinary clients keyed by their info data class, and start-app
 * clients keyed by client id. Lookups for StartAppInfoData go by the item's id and create an
 * external client on demand. Items with no such client and whose app is missing from the device
 * get one shared unknown client.
 */
package com.melravel.handicalendar.shared.info;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.StartAppInfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartAppAwareInfoClientMap implements HandiInfoProvider.HandiInfoClientMap {

    private final Map<Class<?>, HandiInfoClient> mClients = new HashMap<>();
    /**
     * Keyed by getId, so the info class passed at registration is ignored for these.
     */
    private final Map<String, HandiInfoClient> mStartAppClients = new HashMap<>();
    /**
     * Shared fallback that is never put in either map.
     */
    private final HandiStartUnknownInfoClient mUnknownClient = new HandiStartUnknownInfoClient();

    @Override
    public void registerClient(Class<?> infoClass, HandiInfoClient client) {
        // Routing depends only on the client's type.
        if (client instanceof HandiStartAppInfoClient) {
            mStartAppClients.put(client.getId(), client);
        } else {
            mClients.put(infoClass, client);
        }
    }

    @Override
    public HandiInfoClient getClientThatHandles(InfoData infoData) {
        // Start-app data is matched by id rather than by class.
        if (infoData instanceof StartAppInfoData) {
            StartAppInfoData startAppInfoData = (StartAppInfoData) infoData;
            if (!mStartAppClients.containsKey(startAppInfoData.getId())) {
                // A created external client registers itself, so the next lookup finds it in the
                // map. The unknown client is not registered and is returned each time.
                return createNewClientFrom(startAppInfoData);
            }
            return mStartAppClients.get(startAppInfoData.getId());
        }
        // Exact class match, so data of a subclass of a registered class gets null.
        return mClients.get(infoData.getClass());
    }

    @Override
    public List<HandiInfoClient> getAllClients() {
        // Class-keyed clients come first, then start-app clients. The order within each follows
        // the HashMap.
        ArrayList<HandiInfoClient> allClients = new ArrayList<>(mClients.values());
        allClients.addAll(mStartAppClients.values());
        return allClients;
    }

    /**
     * Leaves class-keyed clients in place.
     */
    public void removeStartAppClients() {
        mStartAppClients.clear();
    }

    private HandiInfoClient createNewClientFrom(StartAppInfoData infoData) {
        if (infoData.existsOnDevice()) {
            return HandiStartExternalAppInfoClient.createAndRegisterClientFor(infoData.getComponent());
        }
        return mUnknownClient;
    }
}
