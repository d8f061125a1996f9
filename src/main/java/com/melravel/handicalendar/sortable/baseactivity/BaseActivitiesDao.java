/*
 * Persists base activities through one lazily built LocalSortableItemDao that every static method
 * reaches via getDao. The nested factory turns stored JSON into items and items into JSON: plain
 * base activities go through a Jackson ObjectMapper and the private BaseActivityDataJson holder,
 * and groups go through SortableItemGroupParser with a JsonFactory. createJsonForDataField writes
 * the same keys that createItem reads back, so the two must change together.
 */
package com.melravel.handicalendar.sortable.baseactivity;

import com.melravel.handicalendar.common.jackson.JacksonSerializer;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.LocalSortableGroup;
import com.melravel.handicalendar.sortable.localsortable.dao.LocalSortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.factory.LocalSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.parser.SortableItemGroupParser;
import com.melravel.handicalendar.sortable.localsortable.sort.ManualFolderSort;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseActivitiesDao {
    private static LocalSortableItemDao mInstance;

    public static boolean save(final LocalSortable baseActivity) {
        return getDao().save(baseActivity);
    }

    public static boolean saveAll(final List<LocalSortable> baseActivities) {
        return getDao().saveAll(baseActivities);
    }

    public static LocalSortable get(final String id) {
        return getDao().get(id);
    }

    public static List<LocalSortable> getAll() {
        return getDao().getAll();
    }

    public static LocalSortableItemDao getDao() {
        // Built on first use with this file's factory, the base activity type string and an
        // ascending manual folder sort, so every item the dao loads or saves uses these three.
        if (mInstance == null) {
            mInstance = new LocalSortableItemDao(new BaseActivityFactory(), BaseActivityLocalSortable.BASE_ACTIVTY_TYPE,
                    new ManualFolderSort(SortRule.SortOrder.Ascending));
        }
        return mInstance;
    }

    public static int getSize() {
        return getDao().getSize();
    }

	public static class BaseActivityFactory implements LocalSortableItemFactory {

		/**
		 * Used only for group parsing and serialization, while mapper handles single base
		 * activities.
		 */
		private final JsonFactory mFactory = new JsonFactory();
		private final ObjectMapper mapper = new ObjectMapper();

		@Override
		public LocalSortable createItem(final String jsonString) {
			final BaseActivityLocalSortable item = new BaseActivityLocalSortable();
			// Unknown keys in stored JSON are ignored rather than failing the read, so JSON with
			// extra keys still loads.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                // Keys missing from the JSON keep the holder's defaults, so an old record without
                // alarmType yields 0, not the constructor's alarm default.
                BaseActivityDataJson data = mapper.readValue(jsonString, BaseActivityDataJson.class);
                item.setName(data.title);
                item.setRelativeIconPath(data.icon);
                item.setIconId(data.fileId);
                item.setStartTime(data.startTime);
                item.setDuration(data.duration);
                item.setInfoItem(data.info);
                item.setRemoveAfter(data.removeAfter);
                item.setReminders(data.reminders);
                item.setCheckable(data.checkable);
                item.setFullDay(data.fullDay);
                item.setAlarmType(data.alarmType);
                item.setCategory(data.category);
                item.setSecret(data.secret);
                item.setSecretExemptions(data.secretExemptions);
            } catch (JsonProcessingException e) {
                Logg.d("Deserializer crashed on json: " + jsonString);
            }
            
			return item;
		}
		
		@Override
		public LocalSortable createGroup(final String jsonString) {
            return SortableItemGroupParser.deserializeItem(mFactory, jsonString);
        }
				
		@Override
		public String createJsonForDataField(final LocalSortable item) {
			// Groups are written by the group parser, not by mapper; isGroup must be true only for
			// LocalSortableGroup instances or the cast fails.
			if (item.isGroup()) {
				return JacksonSerializer.serialize(mFactory, SortableItemGroupParser.serializeItem((LocalSortableGroup) item));
			}
			// Any non-group item reaching here must be a BaseActivityLocalSortable, or the cast
			// throws.
			BaseActivityLocalSortable baseactivity = (BaseActivityLocalSortable) item;
            BaseActivityDataJson data = new BaseActivityDataJson();
            data.title = baseactivity.getName();
            data.icon = baseactivity.getRelativeIconPath();
            data.fileId = baseactivity.getIconId();
            data.startTime = baseactivity.getStartTime();
            data.duration = baseactivity.getDuration();
            // Info is stored as the JSON string of the rebuilt InfoDataCollection, and reminders
            // as their string form; getInfoItem and getReminders parse them again on read.
            data.info = baseactivity.getInfoItem().toJson();
            data.removeAfter = baseactivity.isRemoveAfter();
            data.reminders = baseactivity.getReminders().getRemindersString();
            data.checkable = baseactivity.isCheckable();
            data.fullDay = baseactivity.isFullDay();
            data.alarmType = baseactivity.getAlarmType();
            data.category = baseactivity.getCategory();
            // The ActivityAvailableFor built by the getter is flattened into a flag and a list of
            // integers.
            data.secret = baseactivity.getAvailableFor().isSecret();
            data.secretExemptions = baseactivity.getAvailableFor().getSecretExemptionsAsList();
            
            try {
                return mapper.writeValueAsString(data);
            } catch (JsonProcessingException e) {
                Logg.d("Serializer crashed on json: " + item);
            }
            // Null is returned when writing fails, so callers must handle a missing data field.
            return null;
		}
		
		/**
		 * Public field names are the JSON keys, and the initial values are what a record gets when
		 * a key is absent, for example empty strings and an empty exemption list.
		 */
		private static class BaseActivityDataJson {
            public String title = "";
            public String icon = "";
            public String fileId = "";
            public String info = "";
            public String reminders = "";
            public boolean removeAfter;
            public boolean checkable;
            public boolean fullDay;
            public long startTime;
            public long duration;
            public int alarmType;
            public int category;
            public boolean secret;
            public List<Integer> secretExemptions = new ArrayList<Integer>();
            
            @Override
            public String toString() {
                return "title=" + title + ", icon=" +
                        icon + ", fileId=" + fileId + ", info=" + info + ", reminders=" + reminders + ", removeAfter=" +
                        removeAfter + ", checkable=" + checkable + ", fullDay=" + fullDay + ", startTime=" + startTime +
                        ", duration=" + duration + ", alarmType=" + alarmType + ", category=" + category + ", secret=" +
                        secret + ", secretExemptions=" + Arrays.toString(secretExemptions.toArray());
            }
		}
	}
}
