/*
 * Loads the time zones listed in the timezones XML resource, labels each with its raw UTC offset
 * as "GMT±h:mm", and sorts them by that offset once in the constructor. The sorted list is the one
 * source of positions: getTimeZonesAsListItems numbers its items by list index, and
 * getPositionForTimeZone and getTimeZoneIdFromPosition translate between those indexes and zone
 * ids, so the three agree because the list is not reordered after construction. Each zone is a map
 * keyed by the KEY_ constants.
 */
package com.melravel.handicalendar.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.views.RootView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class TimeZoneListHelper extends RootView {
    private static final String XMLTAG_TIMEZONE = "timezone";

    private static final String KEY_ID = "id";
    private static final String KEY_DISPLAYNAME = "name";
    private static final String KEY_GMT = "gmt";
    private static final String KEY_OFFSET = "offset";

    /**
     * Each map holds the id, display name, GMT label and the offset in ms as an Integer.
     */
    private List<HashMap<String, Object>> mTimeZones;

    public TimeZoneListHelper(Context context) {
        // Sorts by raw offset ascending; Collections.sort is stable, so zones with equal offsets
        // keep their order from the XML file.
        Comparator<HashMap<?, ?>> comparator = new MyComparator(KEY_OFFSET);
        mTimeZones = getZones(context);
        Collections.sort(mTimeZones, comparator);
    }

    public ArrayList<ListItem> getTimeZonesAsListItems() {
        ArrayList<ListItem> al = new ArrayList<ListItem>();

        int s = mTimeZones.size();
        String gmt[] = new String[s];

        for (int i = 0; i < s; i++) {
            gmt[i] = (String) mTimeZones.get(i).get(KEY_GMT);
            String timeZone = (String) mTimeZones.get(i).get(KEY_DISPLAYNAME);
            String gmtTrim = gmt[i].trim();
            // Line breaks inside the XML text of a display name are removed so the info string
            // shows on one line.
            timeZone = timeZone.replaceAll("(\\r|\\n)", "");
            // The list index i goes into the item, matching the position getTimeZoneIdFromPosition
            // expects.
            ListItem li = new ListItem(gmtTrim, R.drawable.time_zone_icn, i);
            li.setInfoString(timeZone);
            al.add(li);
        }

        return al;
    }

    /**
     * Searches for the right timezone in the timezonelist, and returns the
     * position.
     * 
     * @param timeZoneId
     *            Name of the timezone of interest. Example: "Europe/Oslo"
     * @return the position of the timezone of interest. If the position can not
     *         be found, 0 is returned, meaning either the position of the first
     *         timezone in the list, or nonsense...
     */
    public int getPositionForTimeZone(String timeZoneId) {
        int position = 0;// default

        int s = mTimeZones.size();
        String timeZoneInList = "";
        // The scan does not stop at a match, so if an id occurs more than once the last position
        // wins.
        for (int i = 0; i < s; i++) {
            timeZoneInList = (String) mTimeZones.get(i).get("id");

            // Found the right position.
            if (timeZoneInList.equals(timeZoneId)) {
                position = i;
            }
        }

        return position;
    }

    /**
     * Get timezoneid. Example: "Europe/Moscow"
     * 
     * @param pos
     *            Position in the timezone list.
     * @return the timezone id at the given position
     */
    public String getTimeZoneIdFromPosition(int pos) {

        // pos must be a valid index into the sorted list, as given by getPositionForTimeZone or
        // the list items; other values throw IndexOutOfBoundsException.
        return (String) mTimeZones.get(pos).get("id");
    }

    private static List<HashMap<String, Object>> getZones(Context context) {
        List<HashMap<String, Object>> myData = new ArrayList<HashMap<String, Object>>();
        long date = Calendar.getInstance().getTimeInMillis();
        try {
            XmlResourceParser xrp = context.getResources().getXml(
                    R.xml.timezones);
            // Skips to the root element's start tag, then one event further into its content.
            while (xrp.next() != XmlResourceParser.START_TAG)
                continue;
            xrp.next();
            // Walks the root's children: each pass advances to the next start tag, handles it if
            // it is a timezone element, then moves past its end tag; the root's end tag ends the
            // walk.
            while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                while (xrp.getEventType() != XmlResourceParser.START_TAG) {
                    if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        // Running into the end of the document while looking for a start tag
                        // returns the zones read so far.
                        return myData;
                    }
                    xrp.next();
                }
                if (xrp.getName().equals(XMLTAG_TIMEZONE)) {
                    // The id is taken from the element's first attribute by position, not by name;
                    // nextText reads the element's text as the display name and leaves the parser
                    // on its end tag.
                    String id = xrp.getAttributeValue(0);
                    String displayName = xrp.nextText();
                    addItem(myData, id, displayName, date);
                }
                while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                    xrp.next();
                }
                xrp.next();
            }
            xrp.close();
        } catch (XmlPullParserException xppe) {
            HLog.e(xppe, "TimeZonePicker: Ill-formatted timezones.xml file");
        } catch (IOException ioe) {
            HLog.e(ioe, "TimeZonePicker: Unable to read timezones.xml file");
        }

        return myData;
    }

    private static void addItem(List<HashMap<String, Object>> myData, String id,
            String displayName, long date) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(KEY_ID, id);
        map.put(KEY_DISPLAYNAME, displayName);
        // An id Java does not know yields the GMT zone, labelled GMT+0:00; getRawOffset leaves out
        // daylight saving time.
        TimeZone tz = TimeZone.getTimeZone(id);
        final int offset = tz.getRawOffset();
        int p = Math.abs(offset);
        StringBuilder name = new StringBuilder();
        name.append("GMT");

        if (offset < 0) {
            name.append('-');
        } else {
            name.append('+');
        }

        // Hours are not zero-padded but minutes are: a raw offset of -12600000 ms gives p /
        // 3600000 = 3 and (p / 60000) % 60 = 30, so "GMT-3:30"; 19800000 ms gives "GMT+5:30"; zero
        // gives "GMT+0:00".
        name.append(p / (60 * 60000));
        name.append(':');

        int min = p / 60000;
        min %= 60;

        if (min < 10) {
            name.append('0');
        }
        name.append(min);

        map.put(KEY_GMT, name.toString());
        // Stored as an autoboxed Integer, which is Comparable and is what the sort compares.
        map.put(KEY_OFFSET, offset);
        myData.add(map);
    }

    /**
     * Orders maps by the value under the sorting key; maps whose value is missing or not
     * Comparable sort after all others and tie with each other.
     */
    private static class MyComparator implements Comparator<HashMap<?, ?>> {
        private String mSortingKey;

        public MyComparator(String sortingKey) {
            mSortingKey = sortingKey;
        }

        @SuppressWarnings("unchecked")
        public int compare(final HashMap<?, ?> left, final HashMap<?, ?> right) {
            Object xobj = left.get(mSortingKey);
            Object yobj = right.get(mSortingKey);

            if (!isComparable(xobj)) {
                return isComparable(yobj) ? 1 : 0;
            }
            else if (!isComparable(yobj)) {
                return -1;
            }
            else {
                Comparable comp = (Comparable) xobj;
                // Raw compareTo on the left value; it needs both values to be mutually comparable,
                // which holds because every offset is an Integer.
                return comp.compareTo(yobj);
            }
        }

        private static boolean isComparable(Object obj) {
            return (null != obj && obj instanceof Comparable);
        }
    }
}
