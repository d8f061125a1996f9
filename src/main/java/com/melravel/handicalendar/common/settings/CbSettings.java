/*
 * Turns a setting name and its default value into a typed setting object bound to the given
 * adapter. The class is chosen from the runtime type of the default. ConfigSettings and
 * UserSettings call get through their own setting helper to build their static constants.
 */
package com.melravel.handicalendar.common.settings;

import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.types.BooleanSetVal;
import com.melravel.handicalendar.common.settings.types.IntSetVal;
import com.melravel.handicalendar.common.settings.types.LongArraySetVal;
import com.melravel.handicalendar.common.settings.types.LongSetVal;
import com.melravel.handicalendar.common.settings.types.StringArraySetVal;
import com.melravel.handicalendar.common.settings.types.StringSetVal;
import com.melravel.handicalendar.common.settings.types.UserSupporterArraySetVal;
import com.melravel.handicalendar.whale2.data.userinfo.UserSupporter;

public abstract class CbSettings {

	/**
	 * The cast to T is unchecked, so the caller's declared type must match the class chosen here;
	 * a mismatch surfaces as a ClassCastException where the result is assigned.
	 */
	public static<T> T get(String settingName, Object settingVal,
			SettingsAdapter adapter) {
		if (settingVal instanceof Boolean) {
			return (T) new BooleanSetVal(settingName, (Boolean) settingVal,
					adapter);
		}

		if (settingVal instanceof String) {
			return (T) new StringSetVal(settingName, (String) settingVal,
					adapter);
		}

		if (settingVal instanceof Integer) {
			return (T) new IntSetVal(settingName, (Integer) settingVal, adapter);
		}

		if (settingVal instanceof Long) {
			return (T) new LongSetVal(settingName, (Long) settingVal, adapter);
		}
		
		if (settingVal instanceof long[]) {
			return (T) new LongArraySetVal(settingName, (long[]) settingVal, adapter);
		}
		
		if (settingVal instanceof String[]) {
			return (T) new StringArraySetVal(settingName, (String[]) settingVal, adapter);
		}
		
		if (settingVal instanceof UserSupporter[]) {
			return (T) new UserSupporterArraySetVal(settingName, (UserSupporter[]) settingVal, adapter);
		}

		// Reached for a null default or any other type; if the log call returns, the caller gets
		// null.
		Logg.logAndCrasch("CbSettings: preferences do not support this type");
		return null;

	}

}
