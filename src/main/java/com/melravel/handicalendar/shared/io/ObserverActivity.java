/*
 * Callback a HandiFileObserver invokes with each event mask and path.
 */
package com.melravel.handicalendar.shared.io;

public interface ObserverActivity {
	void onFileObserved(int event, String observerPath);
}
