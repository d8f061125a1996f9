/*
 * Reports whether the device has a connected network. It asks the system connectivity service
 * about Wi-Fi, then mobile, then the active network, and returns true at the first one that is
 * connected.
 */
package com.melravel.handicalendar.shared.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean hasConnection(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null && info.isConnected()) {
			return true;
		}
		
		info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null && info.isConnected()) {
			return true;
		}
		
		// If neither Wi-Fi nor mobile is connected, this falls back to whatever network the system
		// reports as active.
		info = connManager.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}
	
}
