/*
 * Caches TimeZone objects by id in a static map of weak references. A cached zone is returned
 * while it is still reachable; otherwise TimeZone.getTimeZone resolves the id again and a fresh
 * reference replaces the old entry.
 */
package com.melravel.handicalendar.calendarbase.misc;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class TimeZoneCache {
    private static final Map<String, WeakReference<TimeZone>> sTimeZoneCache =
            new HashMap<String, WeakReference<TimeZone>>();

    // Cached zones are held weakly, so a collected entry is looked up again.
    public static final TimeZone getTimeZone(String timeZoneId) {
        // An absent key yields a null reference, and this takes the same path as a cleared one.
        WeakReference<TimeZone> ref = sTimeZoneCache.containsKey(timeZoneId) ? sTimeZoneCache.get(timeZoneId) : null;
        TimeZone zone = (ref != null) ? ref.get() : null;
        if (null != zone) {
            return zone;
        }
        // For an unrecognised id, TimeZone.getTimeZone returns GMT, and that zone is then cached
        // under the unrecognised id.
        zone = TimeZone.getTimeZone(timeZoneId);
        sTimeZoneCache.put(timeZoneId, new WeakReference<TimeZone>(zone));
        return zone;
    }

}
