/*
 * Static facade over one lazily created LocalSortableItemDao for the image archive type, with
 * manual folder sorting in ascending order. The save and read methods delegate to that instance.
 * The nested ImageItemCreator defines the item-specific JSON, with the relative icon path under
 * "file" and the tracked file id under "fileId". isImageArchiveDataItemActivated reads the setting
 * that switches the archive item on.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.content.Context;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSingleParser;
import com.melravel.handicalendar.shared.util.ConfigPreferences;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.dao.LocalSortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.factory.DefaultSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.sort.ManualFolderSort;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;
import com.fasterxml.jackson.core.JsonFactory;

import java.util.List;

public class ImageArchiveDao {
    public static final String IMAGE_ARCHIVE_TYPE = ImageArchiveItem.IMAGE_ARCHIVE_TYPE_NAME;

    /**
     * Created on the first getDao call and then kept for the life of the class.
     */
    private static LocalSortableItemDao mInstance;

    public static boolean save(LocalSortable aItem) {
        return getDao().save(aItem);
    }

    public static boolean saveAll(List<LocalSortable> aListToSave) {
        return getDao().saveAll(aListToSave);
    }

    public static LocalSortable get(String aItemId) {
        return getDao().get(aItemId);
    }

    public static List<LocalSortable> getAll(){
        return getDao().getAll();
    }

    public static List<LocalSortableGroup> getAllGroups(){
        return getDao().getAllGroups();
    }

    public static LocalSortableItemDao getDao(){
        if(mInstance == null){
            // ImageItemCreator converts the item-specific JSON, and ManualFolderSort orders the
            // items ascending.
            mInstance = new LocalSortableItemDao(new ImageItemCreator(), IMAGE_ARCHIVE_TYPE, new ManualFolderSort(SortRule.SortOrder.Ascending));
        }
        return mInstance;
    }

    public static boolean isImageArchiveDataItemActivated(Context aContext) {
        // Returns false when the setting has never been written.
        return (new ConfigPreferences(aContext))
                .getBoolean(R.string.setting_use_image_archive_item, false);
    }

    private static class ImageItemCreator extends DefaultSortableItemFactory {

        private static final String ICON_JSON_FIELD = "file";
        private static final String ICON_ID_JSON_FIELD = "fileId";

        @Override
        public LocalSortable deserializeItem(JsonFactory factory, String data) {
            JacksonSingleParser parser = new JacksonSingleParser(factory, data);
            JacksonHolder jh = parser.getJacksonHolder();
            // A missing field reads as null and is stored as null on the new item.
            String file = jh.getStringValue(ICON_JSON_FIELD, null);
            String fileId = jh.getStringValue(ICON_ID_JSON_FIELD, null);
            ImageArchiveItem item = new ImageArchiveItem();
            item.setRelativeIconPath(file);
            item.setIconId(fileId);
            return item;
        }

        @Override
        public JacksonHolder serializeItem(LocalSortable item) {
            // The cast requires every item passed through this DAO to be an ImageArchiveItem; any
            // other type throws ClassCastException.
            ImageArchiveItem archiveItem = (ImageArchiveItem) item;
            JacksonHolder jh = new JacksonHolder();
            // getRelativeIconPath turns a null path into "", so "file" is written as a string,
            // while "fileId" may be null.
            jh.put(ICON_JSON_FIELD, archiveItem.getRelativeIconPath());
            jh.put(ICON_ID_JSON_FIELD, archiveItem.getIconId());
            return jh;
        }
    }
}
