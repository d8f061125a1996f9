/*
 * Checks how sortable items are stored and ordered. The arranged order and folder of image archive
 * items must survive a save and a fresh read through SortableItemManager. SortAlgorithm's string
 * orders must stay strictly ordered and unique. Equal orders must be renumbered before a move, and
 * moving a checklist that a sync marked deleted must show a message. Ui.loggedIn runs before every
 * test.
 */
package com.melravel.handicalendar.sortable.localsortable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.sortable.Ui;
import com.melravel.handicalendar.sortable.checklist.ArrangeChecklistsView;
import com.melravel.handicalendar.sortable.checklist.ChecklistLocalSortable;
import com.melravel.handicalendar.sortable.checklist.dao.ChecklistDao;
import com.melravel.handicalendar.sortable.imagepicker.ImageArchiveDao;
import com.melravel.handicalendar.sortable.imagepicker.ImageArchiveItem;
import com.melravel.handicalendar.sortable.localsortable.dao.SortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.localsortableset.SortableItemManager;
import com.melravel.handicalendar.sortable.localsortable.sort.SortAlgorithm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SortableItemDbTest {

    @Before
    public void emptyStore() {
        Ui.loggedIn();
    }

    @Test
    public void itemsKeepTheirFolderAndTheOrderTheyWereArrangedIn() {
        LocalSortableGroup trips = new LocalSortableGroup();
        // With the archive type, the group is listed among the image archive items.
        trips.setType(ImageArchiveItem.IMAGE_ARCHIVE_TYPE_NAME);
        trips.setName("Trips");
        // trips.getId() is read only after this save, when the pictures take it as their folder
        // id.
        ImageArchiveDao.save(trips);
        List<LocalSortable> pictures = new ArrayList<>();
        for (String name : new String[] {"a", "b", "c"}) {
            pictures.add(picture(name, trips.getId()));
        }
        ImageArchiveDao.saveAll(pictures);
        // A null group id puts this picture at the top level, beside the Trips folder.
        ImageArchiveDao.save(picture("top", null));

        // As the arrange screen does: c up between a and b, a up past the top to the end, b up to the top.
        SortableItemManager arrange = opened(trips);
        // Trace from a,b,c: moving c up gives a,c,b; moving a up wraps it to the end, c,b,a;
        // moving b up gives b,c,a.
        arrange.moveItem(arrange.getSortableItemSet().getItem(2), -1);
        arrange.moveItem(arrange.getSortableItemSet().getItem(0), -1);
        arrange.moveItem(arrange.getSortableItemSet().getItem(1), -1);
        // The rereads below use new managers that load from the dao.
        arrange.getSortableItemSet().saveAll();

        // A null folder opens the top level, which holds the Trips group and top.
        SortableItemManager reread = opened(null);
        assertEquals("Trips|top|", names(reread));
        reread.openGroup((LocalSortableGroup) reread.getSortableItemSet().getItem(0));
        assertEquals("b|c|a|", names(reread));
        // No move changed the folder of any picture.
        for (LocalSortable picture : reread.getSortableItemSet().getAll()) {
            assertEquals(trips.getId(), picture.getGroupId());
        }
    }

    @Test
    public void sortOrdersStayStrictlyOrderedThroughManyInsertsBetweenAndAtTheEnds() {
        List<String> orders = new ArrayList<>();
        orders.add(SortAlgorithm.getStartSortOrder());
        // 300 inserts after the start order, so 301 orders in all.
        for (int i = 0; i < 300; i++) {
            String first = orders.get(0);
            String last = orders.get(orders.size() - 1);
            // Cycles through four cases: before the first, after the last, between the first two,
            // and between the last two. After i = 1 the list has three entries, so get(1) is
            // always a neighbour.
            switch (i % 4) {
                case 0: orders.add(0, SortAlgorithm.calculateSortOrderBefore(first)); break;
                case 1: orders.add(SortAlgorithm.calculateSortOrderAfter(last)); break;
                case 2: orders.add(1, SortAlgorithm.calculateSortOrderBetween(first, orders.get(1))); break;
                default: orders.add(orders.size() - 1, SortAlgorithm.calculateSortOrderBetween(orders.get(orders.size() - 2), last));
            }
        }
        List<String> sorted = new ArrayList<>(orders);
        Collections.sort(sorted);
        // The list as built must already be in string order, so each new order landed between its
        // neighbours.
        assertEquals(orders, sorted);
        // No order was produced twice.
        assertEquals(301, new java.util.HashSet<>(orders).size());
        // Neighbours given in the wrong order are swapped first.
        assertEquals("AO", SortAlgorithm.calculateSortOrderBetween("B", "A"));
    }

    @Test
    public void neighboursWithEqualOrdersAreRenumberedBeforeAMoveBetweenThem() {
        List<LocalSortable> lists = new ArrayList<>();
        for (String name : new String[] {"x", "y", "z"}) {
            ChecklistLocalSortable list = new ChecklistLocalSortable();
            list.setName(name);
            // All three share one order, so the set has no gap to move into.
            list.setSortOrder("P");
            lists.add(list);
        }
        ChecklistDao.saveAll(lists);
        SortableItemManager arrange = new SortableItemManager(ChecklistDao.getDao());
        arrange.getSortableItemSet().refresh();
        LocalSortable last = arrange.getSortableItemSet().getItem(2);
        // The third checklist moves up one place, between two items with the same order.
        arrange.moveItem(last, -1);
        arrange.getSortableItemSet().saveAll();

        SortableItemManager reread = new SortableItemManager(ChecklistDao.getDao());
        reread.getSortableItemSet().refresh();
        assertEquals(last.getName(), reread.getSortableItemSet().getItem(1).getName());
        // With all three still at "P" this could not be strictly less, so the orders must have
        // been renumbered.
        assertTrue(reread.getSortableItemSet().getItem(0).getSortOrder().compareTo(last.getSortOrder()) < 0);
    }

    @Test
    public void arrangingAnItemThatAnotherDeviceDeletedTellsTheUser() throws Exception {
        for (String name : new String[] {"A", "B", "C"}) {
            ChecklistLocalSortable list = new ChecklistLocalSortable();
            list.setName(name);
            ChecklistDao.save(list);
        }
        ArrangeChecklistsView arrange = Ui.start(ArrangeChecklistsView.class, new Intent());
        // Waits until the rows show C.
        Ui.await(() -> Ui.shown(arrange).contains("C|"));
        Ui.clickRow(arrange, "C");
        // The first press moves C, but the move is not saved.
        Ui.press(arrange, R.id.toolbar, 3);
        // A sync stores another device's deletion of C while the move is not saved yet.
        SortableItem fromServer = (SortableItem) SortableItemDao.get(ChecklistDao.getAll().get(2).getId());
        fromServer.setDeleted(true);
        List<SortableItem> synced = new ArrayList<>();
        synced.add(fromServer);
        SortableItemDao.saveAll(synced);

        // The second move now meets the deleted item and leads to a MessageView with the
        // data_items_updated text.
        Ui.press(arrange, R.id.toolbar, 3);
        assertTrue(Ui.shown(Ui.follow(arrange, MessageView.class)).contains(arrange.getString(R.string.data_items_updated)));
    }

    /**
     * A null folder places the picture at the top level.
     */
    private static ImageArchiveItem picture(String name, String folder) {
        ImageArchiveItem picture = new ImageArchiveItem();
        picture.setName(name);
        picture.setGroupId(folder);
        return picture;
    }

    /**
     * A new manager over the image archive dao, opened at the given folder, or at the top level
     * for null.
     */
    private static SortableItemManager opened(LocalSortableGroup folder) {
        SortableItemManager manager = new SortableItemManager(ImageArchiveDao.getDao());
        manager.openGroup(folder);
        return manager;
    }

    /**
     * Joins the names of the open level as "name|".
     */
    private static String names(SortableItemManager manager) {
        StringBuilder names = new StringBuilder();
        for (LocalSortable item : manager.getSortableItemSet().getAll()) {
            names.append(item.getName()).append('|');
        }
        return names.toString();
    }
}
