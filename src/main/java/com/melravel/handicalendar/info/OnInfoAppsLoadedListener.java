/*
 * Callback with one no-argument method signalling that info apps have loaded.
 */
package com.melravel.handicalendar.info;

public interface OnInfoAppsLoadedListener {
	void onInfoAppsLoaded();
}
