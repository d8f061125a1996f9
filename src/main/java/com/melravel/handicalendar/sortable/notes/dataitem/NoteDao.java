/*
 * Static facade over one lazily created LocalSortableItemDao for notes, which sorts them by
 * last-modified time, newest first. Every static method goes through getDao, so they all share
 * that instance. NoteFactory converts notes to and from JSON objects with a "name" field and a
 * "text" field.
 */
package com.melravel.handicalendar.sortable.notes.dataitem;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSingleParser;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dao.LocalSortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.factory.DefaultSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.sort.LastModifiedSort;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;
import com.melravel.handicalendar.sortable.notes.data.NoteLocalSortable;
import com.fasterxml.jackson.core.JsonFactory;

import java.util.List;

public class NoteDao {

	public static boolean save(LocalSortable dataItem) {
		return getDao().save(dataItem);
	}

	public static boolean saveAll(List<LocalSortable> dataItems) {
		return getDao().saveAll(dataItems);
	}

	public static LocalSortable get(String id) {
		return getDao().get(id);
	}

	public static List<LocalSortable> getAll() {
		return getDao().getAll();
	}

	/**
	 * Created on the first getDao call and reused afterwards.
	 */
	private static LocalSortableItemDao mInstance;
	public static LocalSortableItemDao getDao() {
		if (mInstance == null) {
			mInstance = new LocalSortableItemDao(new NoteFactory(), NoteLocalSortable.NOTE_TYPE, new LastModifiedSort(
					SortRule.SortOrder.Descending));
		}
		return mInstance;
	}

	public static class NoteFactory extends DefaultSortableItemFactory {
		private static final String JSON_FIELD_TITLE = "name";
		private static final String JSON_FIELD_TEXT = "text";

		@Override
		public LocalSortable deserializeItem(JsonFactory jsonFactory, String itemJson) {
			String text;
			String title;

			JacksonSingleParser parser = new JacksonSingleParser(jsonFactory, itemJson);
			JacksonHolder jacksonHolder = parser.getJacksonHolder();
			title = jacksonHolder.getStringValue(JSON_FIELD_TITLE, "");
			text = jacksonHolder.getStringValue(JSON_FIELD_TEXT, "");

			// Only the name and the text are set on the new item here.
			NoteLocalSortable noteDataItem = new NoteLocalSortable();
			noteDataItem.setName(title);
			noteDataItem.setNote(text);

			return noteDataItem;
		}

		@Override
		public JacksonHolder serializeItem(LocalSortable dataItem) {
			// The cast limits this factory to NoteLocalSortable items; any other type throws
			// ClassCastException.
			NoteLocalSortable noteItem = (NoteLocalSortable) dataItem;

			JacksonHolder holder = new JacksonHolder();
			holder.put(JSON_FIELD_TITLE, noteItem.getName());
			holder.put(JSON_FIELD_TEXT, noteItem.getNote());

			return holder;
		}

	}

	/**
	 * Delegates to the shared DAO, as the other static methods do.
	 */
	public static int getSize() {
		return getDao().getSize();
	}
}
