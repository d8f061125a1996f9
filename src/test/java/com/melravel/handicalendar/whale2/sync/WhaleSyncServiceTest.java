package com.melravel.handicalendar.whale2.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melravel.handicalendar.Screens;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.WhaleActivity;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.sortable.checklist.ChecklistLocalSortable;
import com.melravel.handicalendar.sortable.checklist.dao.ChecklistDao;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;
import com.melravel.handicalendar.whale2.WhaleUserData;
import com.melravel.standin.WhaleStandInServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhaleSyncServiceTest {

    private WhaleStandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestState.server();
        TestState.seedLoggedIn(mServer.getUrl());
    }

    @Test
    public void syncUploadsLocalChangesAndDownloadsOthersByRevision() throws Exception {
        // The picture is attached to Swim, so the upload must create a storage record and point
        // the activity's fileId at it.
        File picture = write("/user/picture/p.jpg", "picture");
        WhaleActivity swim = activity("Swim");
        swim.setAbsoluteIconPath(picture.getAbsolutePath());
        ActivityDao.addOrUpdateWhaleActivity(swim);
        ChecklistLocalSortable shopping = new ChecklistLocalSortable();
        shopping.setName("Shopping");
        shopping.setCheckListItemList(Collections.singletonList(new CheckItem("Milk", false)));
        ChecklistDao.save(shopping);
        // b1 and c2 are posted as another client would post them, so they can reach the device
        // only through the download.
        mServer.putItem(WhaleStandInServer.ACTIVITIES, TestState.OWNER_ID, activityJson("b1", "Ride"));
        mServer.putItem(WhaleStandInServer.SORTABLE_ITEMS, TestState.OWNER_ID, "{\"id\":\"c2\",\"type\":\"checklist\","
                + "\"group\":false,\"sortOrder\":\"Q\",\"visible\":true,\"deleted\":false,\"data\":"
                + "\"{\\\"name\\\":\\\"Errands\\\",\\\"checkItems\\\":[]}\"}");
        byte[] otherPicture = "other picture".getBytes(StandardCharsets.UTF_8);
        mServer.putFile(TestState.OWNER_ID, "f2", "/user/picture/q.jpg", "image/jpeg", otherPicture);
        mServer.revokeToken("token-1");

        sync();

        JsonNode record = mServer.getItems(WhaleStandInServer.STORAGE, TestState.OWNER_ID).get(1);
        assertEquals("/user/picture/p.jpg", record.path("path").asText());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), mServer.getFile(TestState.OWNER_ID, record.path("sha1Hex").asText()));
        JsonNode uploaded = mServer.getItems(WhaleStandInServer.ACTIVITIES, TestState.OWNER_ID).get(1);
        assertEquals("Swim", uploaded.path("title").asText());
        // The activity must refer to the storage record created in the same sync, not to an empty
        // or stale file id.
        assertEquals(record.path("id").asText(), uploaded.path("fileId").asText());
        assertTrue(mServer.getItems(WhaleStandInServer.SORTABLE_ITEMS, TestState.OWNER_ID).get(1).path("data").asText().contains("Shopping"));
        assertEquals("Ride", ActivityDao.getWhaleActivityById("b1").getTitle());
        assertEquals("Errands", ((ChecklistLocalSortable) ChecklistDao.get("c2")).getName());
        // q.jpg existed only on the server, so equal bytes show the download wrote it under the
        // base path at the record's path.
        assertArrayEquals(otherPicture, Files.readAllBytes(new File(PathHandler.getBasePath() + "/user/picture/q.jpg").toPath()));
        assertTrue(mServer.getRequests().contains("POST /open/v1/token/renew"));
        assertTrue(ConfigSettings.WHALE_X_AUTH_TOKEN.get().startsWith("t-"));

        // Requests made so far, so the second sync's requests can be cut out below.
        int seen = mServer.getRequests().size();
        mServer.putItem(WhaleStandInServer.ACTIVITIES, TestState.OWNER_ID, activityJson("b2", "Run"));
        sync();
        assertEquals("Run", ActivityDao.getWhaleActivityById("b2").getTitle());
        List<String> second = mServer.getRequests().subList(seen, mServer.getRequests().size());
        // Nothing changed locally and the renewed token is still valid, so the second sync may
        // make no POST at all, neither an upload nor a renewal. The list is the failure message,
        // to show which requests were made.
        assertFalse(second.toString(), second.stream().anyMatch(request -> request.startsWith("POST")));
    }

    @Test
    public void moreThanAHundredChangedItemsAreUploadedOnceEachInTwoPosts() {
        // 101 checklists; the checks below expect exactly two POSTs and each of the 101 names
        // stored once, so no item may be sent in both batches.
        for (int i = 0; i < 101; i++) {
            ChecklistLocalSortable checklist = new ChecklistLocalSortable();
            checklist.setName("List " + i);
            checklist.setCheckListItemList(Collections.emptyList());
            ChecklistDao.save(checklist);
        }

        sync();

        // endsWith keeps only posts of sortable items, whether to the v1 or v3 data path, and
        // leaves out storage posts.
        assertEquals(2, mServer.getRequests().stream().filter(request -> request.startsWith("POST") && request.endsWith("/sortableitems")).count());
        assertEquals(101, mServer.getItems(WhaleStandInServer.SORTABLE_ITEMS, TestState.OWNER_ID).stream()
                .filter(item -> item.path("data").asText().contains("List ")).count());
    }

    @Test
    public void aRefusedTokenRenewalWipesTheLocalData() throws Exception {
        File picture = write("/user/picture/p.jpg", "picture");
        mServer.revokeToken("token-1");
        mServer.revokeToken("renew-1");

        sync();

        assertTrue(mServer.getRequests().contains("POST /open/v1/token/renew"));
        assertEquals("", ConfigSettings.WHALE_X_AUTH_TOKEN.get());
        assertFalse(ConfigSettings.WHALE_AUTHENTICATED.get());
        assertFalse(picture.exists());
    }

    @Test
    public void storageSyncCopiesAFileTheDeviceHoldsAndDeletesWhatTheServerDeleted() throws Exception {
        byte[] picture = "picture".getBytes(StandardCharsets.UTF_8);
        // First round: both files exist only on the server, so the first sync must download them.
        mServer.putFile(TestState.OWNER_ID, "f1", "/user/picture/kept.jpg", "image/jpeg", picture);
        mServer.putFile(TestState.OWNER_ID, "f2", "/user/picture/gone.jpg", "image/jpeg", "gone".getBytes(StandardCharsets.UTF_8));
        sync();
        File gone = new File(PathHandler.getBasePath() + "/user/picture/gone.jpg");
        assertTrue(gone.exists());

        // copy.jpg has the same bytes, and so the same SHA-1, as kept.jpg, which the device now
        // holds. The check below forbids any GET of a storage file in the second sync, so the app
        // must copy the local file.
        mServer.putFile(TestState.OWNER_ID, "f3", "/user/picture/copy.jpg", "image/jpeg", picture);
        for (JsonNode record : mServer.getItems(WhaleStandInServer.STORAGE, TestState.OWNER_ID)) {
            if (record.path("id").asText().equals("f2")) {
                // putItem gives the marked f2 record a new revision, so the second sync sees it as
                // a change and must delete gone.jpg.
                mServer.putItem(WhaleStandInServer.STORAGE, TestState.OWNER_ID, ((ObjectNode) record).put("deleted", true).toString());
            }
        }
        int seen = mServer.getRequests().size();
        sync();

        assertArrayEquals(picture, Files.readAllBytes(new File(PathHandler.getBasePath() + "/user/picture/copy.jpg").toPath()));
        List<String> second = mServer.getRequests().subList(seen, mServer.getRequests().size());
        assertFalse(second.toString(), second.stream().anyMatch(request -> request.startsWith("GET") && request.contains("/storage/file")));
        assertFalse(gone.exists());
    }

    /** Runs a full sync as the system runs the service that the sync alarm starts. */
    private static void sync() {
        // Robolectric only records services that the app starts, so the sync service is created
        // and started here by hand after syncAll.
        WhaleSynchronizer.syncAll();
        Robolectric.buildService(WhaleSyncService.class).create().startCommand(0, 1);
        // Assertions run only once the syncing flag has cleared, so they see the finished sync.
        Screens.await(() -> !WhaleUserData.isSyncing());
    }

    private static File write(String relativePath, String content) throws Exception {
        File file = new File(PathHandler.getBasePath() + relativePath);
        // The result is ignored because the folder may already exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static WhaleActivity activity(String title) {
        WhaleActivity activity = new WhaleActivity();
        activity.setTitle(title);
        // Start and end are both set to the current time, so the activity has a zero-length span.
        activity.setStartTime(System.currentTimeMillis());
        activity.setEndTime(System.currentTimeMillis());
        return activity;
    }

    /** An activity as another client posts it (SERVER.md §4.2). */
    private static String activityJson(String id, String title) {
        // One timestamp serves for both start and end, and seriesId repeats the id.
        long now = System.currentTimeMillis();
        return "{\"id\":\"" + id + "\",\"deleted\":false,\"seriesId\":\"" + id + "\",\"title\":\"" + title
                + "\",\"timezone\":\"UTC\",\"icon\":\"\",\"recurrentType\":0,\"recurrentData\":0,\"alarmType\":0,"
                + "\"duration\":0,\"category\":0,\"startTime\":" + now + ",\"endTime\":" + now + ",\"fullDay\":false,"
                + "\"checkable\":false,\"removeAfter\":false,\"secret\":false,\"secretExemptions\":[],\"fileId\":\"\"}";
    }
}
