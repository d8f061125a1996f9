/*
 * Stores a timer's name, its duration in milliseconds and an icon uri in the InfoData map. Both
 * constructors are public, one wrapping a given map and one starting empty, and the setters return
 * this so they chain.
 */
package com.melravel.handicalendar.calendarbase.info.data;

import com.melravel.handicalendar.calendarbase.info.InfoData;

import java.util.HashMap;
import java.util.Map;

public class TimerInfoData extends InfoData {

	private static final long serialVersionUID = 6218142230677614126L;

	public final static String TYPE = "timer";

	private final static String TIMER_NAME = "name", TIMER_DURATION = "duration";
	private final static String TIMER_ICON_URI = "icon";

	public TimerInfoData(Map<String, Object> map) {
		super(map);
	}

	public TimerInfoData() {
		this(new HashMap<String, Object>());
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public String getName() {
		return (String) get(TIMER_NAME);
	}

	/**
	 * Returns 0 when no duration is stored. Otherwise it expects a boxed Long, as setDuration
	 * stores; for example setDuration(90000) later yields 90000.
	 */
	public long getDuration() {
		return contains(TIMER_DURATION) ? (Long) get(TIMER_DURATION) : 0L;
	}

	public String getIconUri() {
		return (String) get(TIMER_ICON_URI);
	}

	public TimerInfoData setName(String name) {
		set(TIMER_NAME, name);
		return this;
	}

	public TimerInfoData setIconUri(String uri) {
		set(TIMER_ICON_URI, uri);
		return this;
	}
	
	public TimerInfoData setDuration(long timerInMs) {
		set(TIMER_DURATION, timerInMs);
		return this;
	}
}
