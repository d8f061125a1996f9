/*
 * Base for clients whose items launch something, either an external activity listed in a
 * preference or a registered function starter. A static map of starters by id is shared by every
 * subclass and by the click handler. registerStartAppClients rebuilds the start-app part of the
 * provider: it clears it, registers each external component, then registers each starter again.
 * Views are buttons that launch on click and are never customized.
 */
package com.melravel.handicalendar.shared.info;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.StartAppInfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.widgets.DefaultInfoButton;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class HandiStartAppInfoClient implements HandiSimpleInfoClient {
    private static final long serialVersionUID = -3026520272983698081L;
    /**
     * Keyed by starter id, so adding the same id again replaces the earlier starter. startApp
     * reads it on each click.
     */
    private static Map<String, InfoFunctionStarter> mInfoFunctions = new HashMap<>();

    /**
     * Clearing first drops apps removed from the preference, along with clients the map created on
     * demand.
     */
    public static void registerStartAppClients() {
        ((StartAppAwareInfoClientMap) HandiInfoProvider.getClientMap()).removeStartAppClients();
        // Entries that ComponentName cannot unflatten are skipped.
        for (String infoType : getExternalApps()) {
            ComponentName componentName = ComponentName.unflattenFromString(infoType);
            if (componentName != null) {
                HandiStartExternalAppInfoClient.createAndRegisterClientFor(componentName);
            }
        }
        for (String id : mInfoFunctions.keySet()) {
            HandiStartFunctionInfoClient.createAndRegisterClientFor(mInfoFunctions.get(id));
        }
    }

    /**
     * Registers at once so the starter is usable before the next rebuild. Keeping it in the map
     * lets registerStartAppClients restore it after clearing.
     */
    public static void addFunctionStarter(InfoFunctionStarter functionStarter) {
        mInfoFunctions.put(functionStarter.getId(), functionStarter);
        HandiStartFunctionInfoClient.createAndRegisterClientFor(functionStarter);
    }

    @Override
    public Drawable getIconFor(InfoData infoData) {
        return getIcon();
    }

    /**
     * Assumes the data is a StartAppInfoData.
     */
    @Override
    public View getViewFor(InfoData infoData, ActivityInstance activityInstance, Context context) {
        return new StartAppInfoButton(context, (StartAppInfoData) infoData, this);
    }

    /**
     * The preference holds flattened component names separated by ';'. For example,
     * "a.b/a.b.Main;c.d/c.d.X" yields two entries.
     */
    private static String[] getExternalApps() {
        return new HandiPreferences(RootProject.getContext()).getString(R.string.setting_external_info_types, "").split(";");
    }

    /**
     * Button labelled with the client's title and icon that launches the item on click.
     */
    private static class StartAppInfoButton extends DefaultInfoButton {
        public StartAppInfoButton(Context context, final StartAppInfoData infoData,
                                  final HandiStartAppInfoClient infoClient) {
            super(context);
            setText(infoClient.getTitle());
            setImageDrawable(infoClient.getIcon());
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startApp(infoData, getContext());
                }
            });
        }
    }

    /**
     * Functions start the intent from the starter registered under the item id. External apps
     * start only if existsOnDevice, otherwise the click does nothing.
     */
    private static void startApp(StartAppInfoData infoData, Context context) {
        if (infoData.isFunction()) {
            context.startActivity(mInfoFunctions.get(infoData.getId()).getIntent(context));
        } else if (infoData.existsOnDevice()) {
            context.startActivity(infoData.getStartIntent());
        }
    }

    /**
     * False, so creation goes through the HandiSimpleInfoClient path.
     */
    @Override
    public boolean shouldBeCustomized() {
        return false;
    }

    /**
     * The id keys both mInfoFunctions and the provider's start-app map.
     */
    public interface InfoFunctionStarter extends Serializable {
        String getId();

        String getTitle();

        Drawable getIcon();

        Intent getIntent(Context context);

        InfoData createInfoData();
    }
}
