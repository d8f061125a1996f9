package com.melravel.handicalendar.shared.other;

import android.view.KeyEvent;

import com.melravel.handicalendar.shared.views.RootView;

/**
 * Hardware key filter. Down and up arrive separately, and each returns whether that single event
 * was consumed.
 */
public interface IOnHwKeyClick {

	/**
	 * Called by android when a button is clicked 
	 * @param keyCode - The value in event's getKeyCode(). 
	 * @param event - Event object defining the key event
	 * @return true if this filter consumed the event
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event);
	
	/**
	 * Called by android when a button is released 
	 * @param keyCode - The value in event's getKeyCode(). 
	 * @param event - Event object defining the key event
	 * @return true if this filter consumed the event
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event);
	
	public void registerView(RootView rv);
	
}
