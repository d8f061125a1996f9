/*
 * Subclass of ConfigSettings that adds nothing, so it behaves exactly like its parent.
 */
package com.melravel.handicalendar.shared.util;

import com.melravel.handicalendar.common.settings.ConfigSettings;

public class HandiConfigSettings extends ConfigSettings {

}
