/*
 * Client for one external activity, kept as a flattened component string so the field serializes,
 * which ComponentName does not. Title, icon and info data are read from PackageManager at each
 * call. If the package is gone, the title is empty, the icon is null, and createInfoData returns
 * null when the activity no longer resolves.
 */
package com.melravel.handicalendar.shared.info;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.StartAppInfoData;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;

public class HandiStartExternalAppInfoClient extends HandiStartAppInfoClient {
	private static final long serialVersionUID = 9010999991463839449L;
    private final String mComponent;

    /**
     * Registration lands in the start-app map keyed by the flattened component. The client is
     * returned so the map's on-demand lookup can hand it straight back.
     */
    static HandiInfoClient createAndRegisterClientFor(ComponentName externalApp) {
        HandiStartExternalAppInfoClient client = new HandiStartExternalAppInfoClient(externalApp);
        HandiInfoProvider.registerClient(StartAppInfoData.class, client);
        return client;
    }

	public HandiStartExternalAppInfoClient(ComponentName externalApp){
		mComponent = externalApp.flattenToString();
	}

	@Override
	public String getId() {
		return mComponent;
	}

	/**
	 * Uses the application's label, not the activity's.
	 */
	@Override
	public String getTitle() {
		try {
			return getPm().getApplicationLabel(
					getPm().getApplicationInfo(getComponent().getPackageName(), 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			Logg.exception(e, "External app is probably uninstalled");
			return "";
		}
	}

	@Override 
	public Drawable getIcon() {
		try {
			// Uses the activity's own icon.
			return getPm().getActivityIcon(getComponent());
		} catch (PackageManager.NameNotFoundException e) {
			Logg.exception(e, "External app is probably uninstalled");
			return null;
		}
	}

	/**
	 * Resolves an explicit intent for the component and returns null when nothing resolves.
	 */
	@Override
	public InfoData createInfoData() {
		Intent intent = new Intent();
		intent.setComponent(getComponent());
		ResolveInfo resolveActivity = getPm().resolveActivity(intent, 0);
		if (resolveActivity != null) {
			return StartAppInfoData.fromAppOnDevice(resolveActivity);
		}
		return null;
	}

	private static PackageManager getPm() {
		return RootProject.getContext().getPackageManager();
	}

	/**
	 * Rebuilt from the stored string on each call.
	 */
	private ComponentName getComponent() {
		return ComponentName.unflattenFromString(mComponent);
	}

	@Override
	public String toString() {
		return "StartExternalInfoClient - " + mComponent;
	}
}
