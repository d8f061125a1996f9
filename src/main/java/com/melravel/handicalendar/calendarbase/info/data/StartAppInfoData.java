/*
 * Describes an entry that launches either an installed Android activity or an in-app function,
 * with type, id and name kept in the InfoData map. For Android apps, the id is the flattened
 * component name of a launcher activity. A LazyResolveInfo in mApp looks that id up among the
 * device's launcher activities the first time it is needed and caches the result. getName and
 * getIcon prefer live device data and fall back to the stored name or null. getStartIntent and
 * getComponent need mApp, which fromJsonMap and fromAppOnDevice attach, but fromFunctionOnDevice
 * and the not-found branch of fromAppId do not.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.common.baseapplication.RootProject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartAppInfoData extends InfoData {

    private static final long serialVersionUID = -7137250496764513871L;

    /**
     * Map keys; DATA_TYPE_KEY holds either ANDROID_APP_VALUE or FUNCTION_VALUE, and that decides
     * how the id is interpreted.
     */
    private final static String DATA_ID_KEY = "id", DATA_NAME_KEY = "name", DATA_TYPE_KEY = "type";
    private final static String ANDROID_APP_VALUE = "android", FUNCTION_VALUE = "function";

    public static final String PRICE_CALCULATOR_FUNCTION = "price-calculator";
    public static final String QUICK_SETTINGS_FUNCTION = "quicksettings";
    public static final String TYPE = "start-app";

    /**
     * Null for functions and for apps not found by fromAppId, and existsOnDevice is false while it
     * is null.
     */
    private LazyResolveInfo mApp;

    private StartAppInfoData() {
        super(new HashMap<String, Object>());
    }

    private StartAppInfoData(final Map<String, Object> dataMap) {
        super(dataMap);
    }

    /**
     * A lazy lookup is attached only when the stored type is "android"; the device query itself is
     * deferred until something such as existsOnDevice or getName first asks for it.
     */
    public static StartAppInfoData fromJsonMap(Map<String, Object> dataMap) {
        StartAppInfoData info = new StartAppInfoData(dataMap);
        if (info.isAndroidApp()) {
            info.setResolveInfo(new LazyResolveInfo(info.getId()));
        }
        return info;
    }

    /**
     * The ResolveInfo is already known, so the lookup is marked as done. The id and the device
     * label are computed here and written into the map, so the map carries them alongside the live
     * object.
     */
    public static StartAppInfoData fromAppOnDevice(ResolveInfo info) {
        LazyResolveInfo lazyInfo = new LazyResolveInfo(info);
        StartAppInfoData app = new StartAppInfoData();
        app.set(DATA_TYPE_KEY, ANDROID_APP_VALUE);
        app.set(DATA_ID_KEY, lazyInfo.getAppId());
        app.set(DATA_NAME_KEY, lazyInfo.getAppName());
        app.setResolveInfo(lazyInfo);
        return app;
    }

    /**
     * Runs the device lookup immediately. If the app is found, construction is delegated to
     * fromAppOnDevice, which stores the device label and ignores nameIfMissing. Otherwise the
     * given id and fallback name are stored with no mApp, so existsOnDevice stays false for this
     * object.
     */
    public static StartAppInfoData fromAppId(String appId, String nameIfMissing) {
        LazyResolveInfo lazyInfo = new LazyResolveInfo(appId);
        if (lazyInfo.existsOnDevice()) {
            return StartAppInfoData.fromAppOnDevice(lazyInfo.getResolveInfo());
        } else {
            StartAppInfoData app = new StartAppInfoData();
            app.set(DATA_TYPE_KEY, ANDROID_APP_VALUE);
            app.set(DATA_ID_KEY, appId);
            app.set(DATA_NAME_KEY, nameIfMissing);
            return app;
        }
    }

    /**
     * A function entry never gets mApp, so existsOnDevice is false and getName returns the stored
     * nameIfMissing.
     */
    public static StartAppInfoData fromFunctionOnDevice(String functionKey, String nameIfMissing) {
        StartAppInfoData app = new StartAppInfoData();
        app.set(DATA_TYPE_KEY, FUNCTION_VALUE);
        app.set(DATA_ID_KEY, functionKey);
        app.set(DATA_NAME_KEY, nameIfMissing);
        return app;
    }

    public boolean isFunction() {
        return FUNCTION_VALUE.equals(get(DATA_TYPE_KEY));
    }

    public boolean isAndroidApp() {
        return ANDROID_APP_VALUE.equals(get(DATA_TYPE_KEY));
    }

    public boolean existsOnDevice() {
        return mApp != null && mApp.existsOnDevice();
    }

    public String getId() {
        return (String) get(DATA_ID_KEY);
    }

    /**
     * For example, an entry stored with a fallback name whose app is now installed returns the
     * device's label instead of that name.
     */
    public String getName() {
        if (existsOnDevice()) {
            return mApp.getAppName();
        }
        return (String) get(DATA_NAME_KEY);
    }

    public Drawable getIcon() {
        if (existsOnDevice()) {
            return mApp.getAppIcon();
        }
        return null;
    }

    /**
     * Builds an explicit launcher intent for the stored activity. FLAG_ACTIVITY_NEW_TASK lets it
     * be started from a non-Activity context. It requires mApp to be set and resolved, because it
     * reads activityInfo from the ResolveInfo.
     */
    public Intent getStartIntent() {
        ResolveInfo launchApp = mApp.getResolveInfo();
        Intent startApp = new Intent(Intent.ACTION_MAIN);
        startApp.addCategory(Intent.CATEGORY_LAUNCHER);
        startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startApp.setComponent(new ComponentName(launchApp.activityInfo.applicationInfo.packageName,
                launchApp.activityInfo.name));
        return startApp;
    }

    /**
     * Parses the stored id back into a ComponentName; this works because generateAppId produces it
     * with flattenToString.
     */
    public ComponentName getComponent() {
        return ComponentName.unflattenFromString(mApp.getAppId());
    }

    private StartAppInfoData setResolveInfo(LazyResolveInfo info) {
        mApp = info;
        return this;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Wraps a launcher ResolveInfo and its id, and resolves the id to a ResolveInfo at most once
     * per object. Serialization writes only the id, so a deserialized copy starts unresolved and
     * repeats the device query on first use.
     */
    public static class LazyResolveInfo implements Serializable {
        private static final long serialVersionUID = 2262342444556461995L;
        /**
         * Set after the first search even when no match is found, so a missing app is not searched
         * for again on the same object.
         */
        private boolean mHasChecked;
        private ResolveInfo mResolveInfo;
        private String mId;

        LazyResolveInfo(String appId) {
            mId = appId;
        }

        LazyResolveInfo(ResolveInfo resolveInfo) {
            mResolveInfo = resolveInfo;
            mId = generateAppId(resolveInfo);
            mHasChecked = true;
        }

        boolean existsOnDevice() {
            return getResolveInfo() != null;
        }

        String getAppId() {
            return mId;
        }

        String getAppName() {
            return getResolveInfo().loadLabel(RootProject.getContext().getPackageManager()).toString();
        }

        Drawable getAppIcon() {
            return getResolveInfo().loadIcon(RootProject.getContext().getPackageManager());
        }

        /**
         * Queries every launcher activity on the device and scans them in order, comparing each
         * flattened component name with mId. The first match wins, and mResolveInfo stays null
         * when none matches.
         */
        ResolveInfo getResolveInfo() {
            if (!mHasChecked) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                final List<ResolveInfo> pkgAppsList = RootProject.getContext().getPackageManager()
                        .queryIntentActivities(intent, 0);

                for (ResolveInfo info : pkgAppsList) {
                    if (mId.equals(generateAppId(info))) {
                        mResolveInfo = info;
                        break;
                    }
                }
                mHasChecked = true;
            }
            return mResolveInfo;
        }

        /**
         * For example, package com.example with activity com.example.Main gives
         * "com.example/com.example.Main".
         */
        static String generateAppId(ResolveInfo info) {
            final ComponentName componentName = new ComponentName(
                    info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
            return componentName.flattenToString();
        }

        /**
         * Only mId is written; the ResolveInfo and the checked flag are left out.
         */
        private void writeObject(ObjectOutputStream oos) throws IOException {
            oos.writeObject(mId);
        }

        /**
         * mHasChecked is left at its default false and mResolveInfo at null, so the next
         * getResolveInfo call queries the device again.
         */
        private void readObject(ObjectInputStream ois) throws Exception {
            mId = (String) ois.readObject();
        }
    }
}
