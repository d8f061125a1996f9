/*
 * Gives static access to one shared LocalSortableItemDao for checklists and passes save, lookup,
 * listing and size calls straight through to it. That DAO is created on first use with the
 * "checklist" key, the nested factory and ascending manual sort. The nested factory converts a
 * checklist to and from JSON through JacksonHolder. It stores the list's name, icon path and icon
 * id, plus a "checkItems" array with each item's name, icon path and icon id.
 */
package com.melravel.handicalendar.sortable.checklist.dao;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSingleParser;
import com.melravel.handicalendar.sortable.checklist.ChecklistLocalSortable;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dao.LocalSortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.factory.DefaultSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.sort.ManualSort;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;
import com.fasterxml.jackson.core.JsonFactory;

import java.util.ArrayList;
import java.util.List;

public class ChecklistDao {

    /**
     * Null until the first getDao call; every static method goes through getDao, so none of them
     * reads this field directly.
     */
    private static LocalSortableItemDao mInstance;

    public static boolean save(LocalSortable item) {
        return getDao().save(item);
    }

    public static boolean saveAll(List<LocalSortable> items) {
        return getDao().saveAll(items);
    }

    public static LocalSortable get(final String id) {
        return getDao().get(id);
    }

    public static List<LocalSortable> getAll() {
        return getDao().getAll();
    }

    public static LocalSortableItemDao getDao() {
        if (mInstance == null) {
            mInstance = new LocalSortableItemDao(new ChecklistFactory(), "checklist", new ManualSort(SortRule.SortOrder.Ascending));
        }
        return mInstance;
    }

    public static int getSize() {
        return getDao().getSize();
    }



    private static class ChecklistFactory extends DefaultSortableItemFactory {

        private static final String JSON_FIELD_NAME = "name";
        private static final String JSON_FIELD_IMAGE = "image";
        /**
         * The key "fileId" holds the icon id both for the list and for each of its items.
         */
        private static final String JSON_FIELD_IMAGE_ID = "fileId";
        private static final String JSON_FIELD_CHECK_ITEMS = "checkItems";
        /**
         * Items keep their icon path under "imageName", while the list itself uses "image".
         */
        private static final String JSON_FIELD_CHECK_IMAGE = "imageName";


        @Override
        public JacksonHolder serializeItem(LocalSortable item) {
            // The cast is unconditional, so this factory only accepts ChecklistLocalSortable
            // items.
            ChecklistLocalSortable checklist = (ChecklistLocalSortable) item;
            JacksonHolder jsonModel = new JacksonHolder();
            jsonModel.put(JSON_FIELD_NAME, checklist.getName());
            jsonModel.put(JSON_FIELD_IMAGE, checklist.getRelativeIconPath());
            jsonModel.put(JSON_FIELD_IMAGE_ID, checklist.getIconId());

            List<JacksonHolder> items = new ArrayList<JacksonHolder>();
            // Only name, icon path and icon id are written for each item; no other CheckItem state
            // is stored in the JSON.
            for (CheckItem checkItem : checklist.getCheckListItemList()) {
                JacksonHolder checkItemHolder = new JacksonHolder();
                checkItemHolder.put(JSON_FIELD_NAME, checkItem.getName());
                checkItemHolder.put(JSON_FIELD_CHECK_IMAGE, checkItem.getRelativeIconPath());
                checkItemHolder.put(JSON_FIELD_IMAGE_ID, checkItem.getIconId());
                items.add(checkItemHolder);
            }

            jsonModel.put(JSON_FIELD_CHECK_ITEMS, items);
            return jsonModel;
        }

        @Override
        public LocalSortable deserializeItem(JsonFactory factory, String json) {
            JacksonSingleParser parser = new JacksonSingleParser(factory, json);
            JacksonHolder objectModel = parser.getJacksonHolder();

            ChecklistLocalSortable checklist = new ChecklistLocalSortable();
            // Each string field is read with "" as its fallback, so a missing field gives an empty
            // name or icon instead of null.
            String image = objectModel.getStringValue(JSON_FIELD_IMAGE, "");
            String imageId = objectModel.getStringValue(JSON_FIELD_IMAGE_ID,"");
            checklist.setName(objectModel.getStringValue(JSON_FIELD_NAME, ""));
            checklist.setIconPathAndId(image,imageId);

            @SuppressWarnings("unchecked")
            List<JacksonHolder> checkItemList = (List<JacksonHolder>) objectModel.get(JSON_FIELD_CHECK_ITEMS);

            // Without a "checkItems" entry, the new checklist keeps whatever item list it was
            // constructed with.
            if (checkItemList != null) {
                List<CheckItem> items = new ArrayList<CheckItem>();
                for (JacksonHolder checkItem : checkItemList) {
                    items.add(createCheckItem(checkItem));
                }
                checklist.setCheckListItemList(items);
            }

            return checklist;
        }

        /**
         * The icon path goes into the CheckItem constructor and the icon id is set afterwards;
         * each falls back to "" when its field is absent.
         */
        protected static CheckItem createCheckItem(JacksonHolder checkItem) {
            String name = checkItem.getStringValue(JSON_FIELD_NAME, "");
            String imageName = checkItem.getStringValue(JSON_FIELD_CHECK_IMAGE, "");
            String imageId = checkItem.getStringValue(JSON_FIELD_IMAGE_ID, "");

            CheckItem item = new CheckItem(name, imageName);
            item.setIconId(imageId);
            return item;
        }
    }
}
