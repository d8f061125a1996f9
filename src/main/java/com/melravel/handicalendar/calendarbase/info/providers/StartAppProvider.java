/*
 * Turns legacy start-app info items into StartAppInfoData, and also builds that type from a JSON
 * map. During an upgrade, the item's activate action is checked against two known legacy actions,
 * each of which maps to a named on-device function. Any other action falls back to treating the
 * activate component as an app id, and the title is carried over in every case.
 * registerUpgradeClients puts one shared instance into InfoItemUpgrader under both legacy actions
 * and under the null key.
 */
package com.melravel.handicalendar.calendarbase.info.providers;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.InfoDataClient;
import com.melravel.handicalendar.calendarbase.info.data.StartAppInfoData;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgradeClient;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgrader;
import com.melravel.handicalendar.shared.info.BaseInfoItem;

import java.util.Map;

public class StartAppProvider implements InfoDataClient, InfoItemUpgradeClient {
    private static final String OLD_PRICE_CALCULATOR_ACTION = "se.handitek.pricecalculator.ACTIVATE_PRICE_CALCULATOR";
    private static final String OLD_QUICKSETTINGS_ACTION = "se.handitek.handiquicksettings.ACTIVATE_QUICKSETTINGS";

    @Override
    public InfoData upgradeFrom(BaseInfoItem infoItem, long itemStartDate) {
        String activateAction = infoItem.getActivateAction();
        // The fallback branch also covers a null activate action, because equals is called on the
        // constant.
        if (OLD_QUICKSETTINGS_ACTION.equals(activateAction)) {
            return StartAppInfoData.fromFunctionOnDevice("quicksettings", infoItem.getTitle());
        } else if (OLD_PRICE_CALCULATOR_ACTION.equals(activateAction)) {
            return StartAppInfoData.fromFunctionOnDevice("price-calculator", infoItem.getTitle());
        } else {
            String activateComponent = infoItem.getActivateComponent();
            return StartAppInfoData.fromAppId(activateComponent, infoItem.getTitle());
        }
    }

    @Override
    public InfoData generateFrom(Map<String, Object> data) {
        return StartAppInfoData.fromJsonMap(data);
    }

    public static void registerUpgradeClients() {
        StartAppProvider client = new StartAppProvider();
        InfoItemUpgrader.registerUpgradeClient(client, OLD_QUICKSETTINGS_ACTION);
        InfoItemUpgrader.registerUpgradeClient(client, OLD_PRICE_CALCULATOR_ACTION);
        // HashMap accepts a null key, so items whose looked-up action is null are routed to this
        // client.
        InfoItemUpgrader.registerUpgradeClient(client, null);        
    }
}
