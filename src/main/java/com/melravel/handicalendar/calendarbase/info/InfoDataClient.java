/*
 * Builds a typed InfoData from one parsed data map.
 */
package com.melravel.handicalendar.calendarbase.info;

import java.util.Map;

public interface InfoDataClient {
    InfoData generateFrom(Map<String, Object> data);
}
