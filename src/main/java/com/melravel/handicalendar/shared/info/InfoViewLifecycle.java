/*
 * Callbacks that let an info view follow its host's pause and resume.
 */
package com.melravel.handicalendar.shared.info;

public interface InfoViewLifecycle {
	void onPause();

	void onResume();
}
