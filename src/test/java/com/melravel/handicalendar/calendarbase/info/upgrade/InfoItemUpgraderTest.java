/*
 * Feeds activities to WhaleActivity's GsonReader constructor as a server would send them, with an
 * old-format info item under "infoItem", and checks what getInfoItem makes of it. oldItem
 * serialises an ActivityInfoItem whose edit string carries an action, and received wraps the
 * result in an otherwise fixed activity JSON. A web address item is also stored and reloaded
 * through ActivityDao. A checklist is checked in memory only. A string that does not read back as
 * a serialised object must come back as UnknownInfoData.
 */
package com.melravel.handicalendar.calendarbase.info.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.ChecklistInfoData;
import com.melravel.handicalendar.calendarbase.info.data.WebAddressInfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityInfoItem;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.info.GsonReader;
import com.melravel.handicalendar.common.utils.Serializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** C12: an info item stored by an old version (a Java-serialised ActivityInfoItem) arriving with an activity. */
@RunWith(RobolectricTestRunner.class)
public class InfoItemUpgraderTest {

    /**
     * One fixed start time is used for the activity's start and end, and the checklist ticks are
     * read back for this same time.
     */
    private static final long START = 1893492000000L;

    @Before
    public void setUp() {
        TestState.forgetEarlierTests();
        TestState.seedLoggedIn(null);
    }

    @Test
    public void anOldWebAddressItemBecomesWebAddressDataAndIsStoredSo() {
        WhaleActivity activity = received(oldItem("se.melravel.info.address.EDIT_WEB_ADDRESS_INFO", "example.org"));
        ActivityDao.addOrUpdateWhaleActivity(activity);

        // Reading the activity back by its id checks the form written to the database, not only
        // the one built from the JSON.
        InfoData stored = ActivityDao.getWhaleActivityById(activity.getId()).getInfoItem().get();
        assertEquals("example.org", ((WebAddressInfoData) stored).getWebAddress());
    }

    @Test
    public void anOldChecklistKeepsItsTasksAndTicksForTheActivitysDay() {
        String checklist = "{\"name\":\"Bag\",\"checkItems\":[{\"name\":\"Towel\",\"checked\":false},"
                + "{\"name\":\"Soap\",\"checked\":true}]}";
        InfoData data = received(oldItem("se.melravel.info.checklist.EDIT_CHECKLIST_INFO", checklist)).getInfoItem().get();

        ChecklistInfoData upgraded = (ChecklistInfoData) data;
        assertEquals("Bag", upgraded.getName());
        assertEquals("Soap", upgraded.getQuestions().get(1).getName());
        // Only the second task was ticked, so the ticks for the activity's start hold its index 1
        // and not the unticked first task.
        assertEquals(Collections.singletonList(1L), upgraded.getChecked(START));
    }

    @Test
    public void anItemThatIsNoJavaObjectIsKeptAsUnknown() {
        InfoData data = received("bm90IGEgamF2YSBvYmplY3Q=").getInfoItem().get();
        assertTrue(data instanceof UnknownInfoData);
    }

    /** An old item as ActivityInfoItem wrote it: the edit intent as JSON and the item's data. */
    private static String oldItem(String editAction, String extra) {
        ActivityInfoItem item = new ActivityInfoItem();
        // The two upgrade tests differ only in this action and in the extra data, so these two
        // values decide which kind of InfoData comes out.
        item.setJsonEditString("{\"mAction\":\"" + editAction + "\"}");
        item.setExtraData(extra);
        return Serializer.serializeToString(item);
    }

    /** The activity as the sync client reads it from the server, with the item in "infoItem". */
    private static WhaleActivity received(String infoItem) {
        JsonObject json = JsonParser.parseString("{\"id\":\"a1\",\"title\":\"Swim\",\"icon\":null,\"fileId\":null,"
                + "\"seriesId\":null,\"timezone\":\"UTC\",\"extras\":null,\"fullDay\":false,\"deleted\":false,"
                + "\"checkable\":false,\"removeAfter\":false,\"startTime\":" + START + ",\"endTime\":" + (START + 3600000L)
                + ",\"revision\":1,\"duration\":3600000,\"alarmType\":104,\"recurrentType\":0,\"recurrentData\":0,"
                + "\"calendarId\":0,\"category\":0,\"reminderBefore\":\"\",\"secret\":false,\"secretExemptions\":[],\"signedOffDates\":null}")
                .getAsJsonObject();
        // The info item is added after parsing, so each test puts in its own string while the rest
        // of the activity stays the same.
        json.addProperty("infoItem", infoItem);
        return new WhaleActivity(new GsonReader(json));
    }
}
