/*
 * Relays every file-system event on one watched path to each ObserverActivity registered with it;
 * the set holds a listener only once, so a repeat registration still yields one callback per
 * event.
 */
package com.melravel.handicalendar.shared.io;

import android.os.FileObserver;

import java.util.HashSet;

public class HandiFileObserver extends FileObserver {
	private HashSet<ObserverActivity> mRegisteredObservers;

	public HandiFileObserver(String path) {
		// Every event type is watched.
		this(path, ALL_EVENTS);
	}
	
	public HandiFileObserver(String path, int mask) {
		super(path, mask);
		mRegisteredObservers = new HashSet<ObserverActivity>();
	}
	
	public void registerObserver(ObserverActivity o) {
		mRegisteredObservers.add(o);
	}
	
	public void unregisterObserver(ObserverActivity a) {
		mRegisteredObservers.remove(a);
	}
	
	@Override
	public void onEvent(int event, String path) {
		// Event mask and path pass through unchanged.
		for(ObserverActivity a : mRegisteredObservers) {
			a.onFileObserved(event, path);
		}
	}
}
