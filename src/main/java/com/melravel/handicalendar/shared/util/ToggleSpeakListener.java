/*
 * Declares a single no-argument callback, toggleSpeak, for implementing classes.
 */
package com.melravel.handicalendar.shared.util;

public interface ToggleSpeakListener {
	public void toggleSpeak();
}
