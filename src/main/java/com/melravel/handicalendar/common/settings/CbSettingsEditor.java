/*
 * Collects typed setting changes through chainable add calls, then commits them with write.
 */
package com.melravel.handicalendar.common.settings;

import com.melravel.handicalendar.common.settings.types.AbstractSetVal;

public interface CbSettingsEditor {

	<E, I> CbSettingsEditor add(AbstractSetVal<E, I> setVal, E value);

	boolean write();

}
