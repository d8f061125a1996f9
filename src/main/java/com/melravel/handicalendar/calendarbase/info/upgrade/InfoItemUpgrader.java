/*
 * Turns a stored info string into an InfoDataCollection and upgrades legacy serialized items on
 * the way. The string is base64-decoded where possible. Text that is non-empty but not valid
 * info-item JSON is treated as a serialized BaseInfoItem and passed to the client registered for
 * its edit action. Anything else goes to InfoDataProvider. The client registry is static and
 * shared, so clients must be registered before upgrading. If deserializing or upgrading throws,
 * the result is an UnknownInfoDataCollection holding the decoded text.
 */
package com.melravel.handicalendar.calendarbase.info.upgrade;

import android.text.TextUtils;

import com.melravel.handicalendar.calendarbase.info.InfoDataCollection;
import com.melravel.handicalendar.calendarbase.info.InfoDataProvider;
import com.melravel.handicalendar.calendarbase.info.InfoDataSerializer;
import com.melravel.handicalendar.common.jackson.JacksonDeserializer;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.utils.Base64Coder;
import com.melravel.handicalendar.common.utils.Serializer;
import com.melravel.handicalendar.shared.info.BaseInfoItem;

import java.util.HashMap;
import java.util.Map;

public class InfoItemUpgrader {

    /**
     * Keyed by edit action, and null is a valid key; registering the same action again replaces
     * the earlier client.
     */
    private static Map<String, InfoItemUpgradeClient> mUpgradeClients = new HashMap<>();

    public static void registerUpgradeClient(InfoItemUpgradeClient client, String infoItemAction) {
        mUpgradeClients.put(infoItemAction, client);
    }

    public static InfoDataCollection createInfoDataFrom(String infoData, long startDate) {
        String decodedString = base64DecodeOrReturnString(infoData);
        if (needToBeUpgraded(decodedString)) {
            // The original, undecoded string is passed on, because the Serializer reads it
            // directly.
            return upgradeFrom(infoData, startDate);
        } else {
            return InfoDataProvider.createInfoDataFrom(decodedString);
        }
    }

    public static InfoDataCollection upgradeFrom(BaseInfoItem infoItem, long startDate) {
        if (isValidInfoItem(infoItem)) {
            // The lookup uses the item's edit action, so a client must already be registered under
            // that exact value.
            InfoItemUpgradeClient client = mUpgradeClients.get(infoItem.getEditAction());
            return new InfoDataCollection(client.upgradeFrom(infoItem, startDate));
        } else {
            // An item whose edit JSON is not valid yields an empty collection and no client is
            // consulted.
            return new InfoDataCollection();
        }
    }

    private static InfoDataCollection upgradeFrom(String itemInJson, long startDate) {
        try {
            return upgradeFrom((BaseInfoItem) Serializer.deserializeFromString(itemInJson), startDate);
        } catch (RuntimeException e) {
            Logg.d("InfoItemUpgrader: Failed to upgrade info item. It was probably created in another platform.");
            return new UnknownInfoDataCollection(base64DecodeOrReturnString(itemInJson));
        }
    }

    private static boolean needToBeUpgraded(String item) {
        // An empty string is not upgraded, so it goes to InfoDataProvider instead.
        return !TextUtils.isEmpty(item) && !InfoDataSerializer.isValidInfoItemJson(item);
    }

    private static boolean isValidInfoItem(BaseInfoItem infoItem) {
        String editJson = infoItem.getEditJsonString();
        return JacksonDeserializer.isValidJson(editJson);
    }

    private static String base64DecodeOrReturnString(String infoItem) {
        try {
            // If the input is not valid base64, it is returned unchanged, so plain JSON passes
            // straight through.
            return Base64Coder.decodeString(infoItem);
        } catch (IllegalArgumentException e) {
            Logg.d("InfoItemUpgrader: Failed to decode " + infoItem);
            return infoItem;
        }
    }

}
