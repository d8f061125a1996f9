/*
 * Static facade over one lazily created LocalSortableItemDao for timer items of type
 * BASE_TIMER_TYPE, ordered by manual folder sort, ascending. Every static call goes through
 * getDao, which builds the shared instance on first use without any synchronization. The nested
 * factory converts timer items to and from JSON with four fields: title, icon path, icon file id
 * and duration.
 */
package com.melravel.handicalendar.sortable.timer;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSingleParser;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dao.LocalSortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.factory.DefaultSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.sort.ManualFolderSort;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;
import com.fasterxml.jackson.core.JsonFactory;

import java.util.List;

public class BaseTimerDao {

    private static LocalSortableItemDao mInstance;

    public static boolean save(LocalSortable item) {
        return getDao().save(item);
    }

    public static boolean saveAll(List<LocalSortable> items) {
        return getDao().saveAll(items);
    }

    public static LocalSortable get(String id) {
        return getDao().get(id);
    }

    public static List<LocalSortable> getAll() {
        return getDao().getAll();
    }

    public static LocalSortableItemDao getDao() {
        // The first call builds the shared DAO; later calls reuse that same instance while the
        // class stays loaded.
        if (mInstance == null) {
            mInstance = new LocalSortableItemDao(new BaseTimerFactory(),
                    BaseTimerLocalSortable.BASE_TIMER_TYPE,
                    new ManualFolderSort(SortRule.SortOrder.Ascending));
        }
        return mInstance;
    }

    public static int getSize() {
        return getDao().getSize();
    }

    public static class BaseTimerFactory extends DefaultSortableItemFactory {
        private static final String JSON_FIELD_TITLE = "title";
        private static final String JSON_FIELD_ICON = "icon";
        private static final String JSON_FIELD_ICON_ID = "fileId";
        private static final String JSON_FIELD_DURATION = "duration";

        @Override
        public LocalSortable deserializeItem(JsonFactory factory, String jsonText) {
            JacksonHolder holder = new JacksonSingleParser(factory, jsonText).getJacksonHolder();
            String name = holder.getStringValue(JSON_FIELD_TITLE, "");
            String iconName = holder.getStringValue(JSON_FIELD_ICON, "");
            String iconId = holder.getStringValue(JSON_FIELD_ICON_ID, "");
            // Duration is in milliseconds, as the hour and minute getters of
            // BaseTimerLocalSortable divide by 1000.
            long duration = holder.getLongValue(JSON_FIELD_DURATION, 0L);
            BaseTimerLocalSortable item = new BaseTimerLocalSortable();
            item.setName(name);
            item.setIcon(iconName);
            item.setIconId(iconId);
            item.setDuration(duration);
            return item;
        }

        @Override
        public JacksonHolder serializeItem(LocalSortable sortable) {
            // The cast means only BaseTimerLocalSortable instances can be serialized; any other
            // LocalSortable throws ClassCastException.
            BaseTimerLocalSortable ls = (BaseTimerLocalSortable) sortable;
            JacksonHolder jacksonHolder = new JacksonHolder();
            // A null name is written as an empty string, matching the empty default used on read;
            // icon and icon id are written as they are.
            jacksonHolder.put(JSON_FIELD_TITLE, ls.getName() == null ? "" : ls.getName());
            jacksonHolder.put(JSON_FIELD_ICON, ls.getIcon());
            jacksonHolder.put(JSON_FIELD_ICON_ID, ls.getIconId());
            jacksonHolder.put(JSON_FIELD_DURATION, ls.getDuration());
            return jacksonHolder;
        }
    }
}
