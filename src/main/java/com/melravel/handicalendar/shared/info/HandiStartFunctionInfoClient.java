/*
 * Adapts an InfoFunctionStarter to a start-app client, delegating id, title, icon and data
 * creation to it. The private constructor means instances only come from
 * createAndRegisterClientFor.
 */
package com.melravel.handicalendar.shared.info;

import android.graphics.drawable.Drawable;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.StartAppInfoData;

public class HandiStartFunctionInfoClient extends HandiStartAppInfoClient {
    private static final long serialVersionUID = 5226774118506925201L;
    private final InfoFunctionStarter mFunctionStarter;

    /**
     * Registered under the starter's id, so a starter with the same id replaces the earlier
     * client.
     */
    static void createAndRegisterClientFor(InfoFunctionStarter functionStarter) {
        HandiStartFunctionInfoClient client = new HandiStartFunctionInfoClient(functionStarter);
        HandiInfoProvider.registerClient(StartAppInfoData.class, client);
    }

    private HandiStartFunctionInfoClient(InfoFunctionStarter functionStarter) {
        mFunctionStarter = functionStarter;
    }

    @Override
    public String getId() {
        return mFunctionStarter.getId();
    }

    @Override
    public InfoData createInfoData() {
        return mFunctionStarter.createInfoData();
    }

    @Override
    public String getTitle() {
        return mFunctionStarter.getTitle();
    }

    @Override
    public Drawable getIcon() {
        return mFunctionStarter.getIcon();
    }

    @Override
    public String toString() {
        return "FunctionStrtInfoClient " + getTitle();
    }
}
