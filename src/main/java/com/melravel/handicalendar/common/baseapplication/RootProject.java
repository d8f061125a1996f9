package com.melravel.handicalendar.common.baseapplication;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.whale2.ContextModule;
import com.melravel.handicalendar.whale2.DaggerWhaleComponent;
import com.melravel.handicalendar.whale2.WhaleComponent;

/**
 * Static fields are set in onCreate, so getContext and getProcessName return null until the
 * application has been created.
 */
public abstract class RootProject extends Application {
    private static Context mContext;
    private static String mProcessName;
    private static WhaleComponent mWhaleComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set first because getWhaleComponent builds its module from getContext.
        mContext = getApplicationContext();
        // This must come before the starters run, since handleApplicationStarter passes
        // mProcessName to them.
        mProcessName = fetchProcessName();
        Logg.d("RootProject: Starting process " + mProcessName);
        boolean isMainProcess = mProcessName.equals(getMainProcessName());

        // The common starter always runs ahead of the subclass starters, which then run in array
        // order.
        handleApplicationStarter(new CommonBaseStarter(), isMainProcess);
        ApplicationStarter[] starters = getApplicationStarters();
        if (starters != null) {
            for (ApplicationStarter appStarter : starters){
                handleApplicationStarter(appStarter, isMainProcess);
            }
        }
        getWhaleComponent(); //this invokes whale and initializes it. Will be cached and used from a static context henceforth
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logg.d("RootProject: System is currently running low on memory");
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * The component is built lazily once and then cached; after resetWhaleComponent, the next call
     * builds a new one.
     */
    public static WhaleComponent getWhaleComponent() {
        if (mWhaleComponent == null) {
            mWhaleComponent = DaggerWhaleComponent.builder()
                    .contextModule(new ContextModule(getContext()))
                    .build();
        }
        return mWhaleComponent;
    }

    public static void resetWhaleComponent() {
        mWhaleComponent = null;
    }

    public static String getProcessName() {
        return mProcessName;
    }

    private String fetchProcessName() {
        // Find the name of the running process matching our pid, falling back to the pid itself
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        // If no match is found, the pid itself is used as the name, for example "1234". It never
        // equals the main process name, so that process is treated as non-main.
        return String.valueOf(android.os.Process.myPid());
    }

    private static void handleApplicationStarter(ApplicationStarter starter, boolean isMainProcess) {
        starter.onProcessStart(mProcessName, isMainProcess);
    }

    /**
     * Implement this to have the app start the defined ApplicationStarters at application start.
     * These will be called in array order.
     * @return an array with application starters that should always be started on application start
     */
    public abstract ApplicationStarter[] getApplicationStarters();

    /**
     * The project root needs to know what is the main process for the application. In this process the
     * main activity for the app should be located. The process name should include the package name, so
     * for example if the package name is com.melravel.package then the process name should be formed as
     * com.melravel.package:[process name] and a specific activity is located in the process by setting the
     * android:process attribute to [process name]
     * @return the name of the main process for the application
     */
    public abstract String getMainProcessName();
}
