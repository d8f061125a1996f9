/*
 * Base for info items that keep their activate and edit behaviour as JSON strings, which
 * subclasses supply through getActivateJsonString and getEditJsonString from InfoItem. Each helper
 * parses the chosen string again with JacksonSingleParser and reads intent-like keys from the
 * resulting JacksonHolder: mAction, mComponent with mPackage and mClass, and mExtras with mMap.
 * When a key is absent, the helper returns null rather than throwing. The class is marked
 * deprecated.
 */
package com.melravel.handicalendar.shared.info;

import android.content.ComponentName;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSingleParser;

import java.io.Serializable;

/**
 * Implementation of {@link InfoItem} that supports few functions.
 * Implement this class to be sure that this definition of {@link InfoItem} will not change
 */
@Deprecated
public abstract class BaseInfoItem implements InfoItem, Serializable {
    public static final String INFO_RESULT = "infoResult";
    public static final String INFO_EXTRA = "infoExtra";

    private static final long serialVersionUID = -4754666601019980525L;

    /**
     * Kind of item, reported by getInfoType.
     */
    public enum InfoType {
    	DEFAULT,
    	HANDI_VOICE_RECORD,
		HANDI_NOTE,
		EXTERNAL,
        HANDI_CHECKLIST,
        HANDI_PICTURE,
        HANDI_MEDIA,
        HANDI_TIMER, 
    }

	@Override
	public abstract String getExtra();

	@Override
	public abstract String getIconUri();

	@Override
	public abstract InfoType getInfoType();

	@Override
	public abstract String getTitle();
    
	public String getActivateAction() {
		return getActionFromJson(getActivateJsonString());
	}

	public String getEditAction() {
		return getActionFromJson(getEditJsonString());
	}

	/**
	 * Returns the flattened "package/class" form only when mComponent holds both mPackage and
	 * mClass. For example, mPackage "a.b" with mClass "a.b.Main" gives "a.b/a.b.Main". Otherwise
	 * it returns null.
	 */
	public String getActivateComponent() {
		String string = getActivateJsonString();
		JacksonSingleParser parser = new JacksonSingleParser(string);
		JacksonHolder intentHolder = parser.getJacksonHolder();

		if(intentHolder.containsKey("mComponent")) {
			JacksonHolder component = (JacksonHolder) intentHolder.get("mComponent");

			if(!component.containsKey("mPackage") || !component.containsKey("mClass")) {
				return null;
			}
			ComponentName componentName = new ComponentName(component.getStringOrThrow("mPackage"), component.getStringOrThrow("mClass"));
			return componentName.flattenToString();
		}
		return null;
	}

	public JacksonHolder getActivateExtras() {
		return getExtrasFromJsonString(getActivateJsonString());
	}

	public JacksonHolder getEditExtras() {
		return getExtrasFromJsonString(getEditJsonString());
	}

	/**
	 * Walks two levels, mExtras and then mMap, and returns the inner holder itself. It returns
	 * null if either level is missing.
	 */
	private static JacksonHolder getExtrasFromJsonString(String jsonString) {
		JacksonSingleParser parser = new JacksonSingleParser(jsonString);
		JacksonHolder intentHolder = parser.getJacksonHolder();

		if(intentHolder.containsKey("mExtras")) {
			JacksonHolder extras = (JacksonHolder) intentHolder.get("mExtras");

			if(extras.containsKey("mMap")) {
				return (JacksonHolder) extras.get("mMap");
			}
		}
		return null;
	}

    /**
     * Reads only the top-level mAction key and returns null when it is absent.
     */
    private static String getActionFromJson(String string) {
		JacksonSingleParser parser = new JacksonSingleParser(string);
		JacksonHolder intentHolder = parser.getJacksonHolder();
		if (intentHolder.containsKey("mAction")) {
			return intentHolder.getStringOrThrow("mAction");
		}
		return null;
	}
}
