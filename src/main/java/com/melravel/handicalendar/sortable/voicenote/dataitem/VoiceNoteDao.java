/*
 * Puts one lazily created LocalSortableItemDao behind static calls: for items of type "voicenote",
 * sorted by ManualFolderSort in ascending order. save and saveAll write through the DAO and then
 * request a WhaleSynchronizer sync of "storage"; get, getAll and getSize pass straight through.
 * The nested factory turns each note into a flat JSON object of five string fields and reads it
 * back.
 */
package com.melravel.handicalendar.sortable.voicenote.dataitem;

import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSingleParser;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;
import com.melravel.handicalendar.sortable.localsortable.dao.LocalSortableItemDao;
import com.melravel.handicalendar.sortable.localsortable.factory.DefaultSortableItemFactory;
import com.melravel.handicalendar.sortable.localsortable.sort.ManualFolderSort;
import com.melravel.handicalendar.sortable.localsortable.sort.SortRule;
import com.melravel.handicalendar.whale2.sync.WhaleSynchronizer;
import com.fasterxml.jackson.core.JsonFactory;

import java.util.List;

public class VoiceNoteDao {

	/**
	 * Created on the first getDao call and then shared by every static method here and by
	 * VoiceNotesAdapter.
	 */
	private static LocalSortableItemDao mInstance;

	public static boolean save(LocalSortable item) {
		boolean success = getDao().save(item);
		// The sync is requested whatever save returned, so a failed save still triggers it;
		// saveAll follows the same order.
		WhaleSynchronizer.sync("storage");
		return success;
	}

	public static boolean saveAll(List<LocalSortable> notes){
		boolean success = getDao().saveAll(notes);
		WhaleSynchronizer.sync("storage");
		return success;
	}

	public static LocalSortable get(String itemId) {
		return getDao().get(itemId);
	}

	public static List<LocalSortable> getAll() {
		return getDao().getAll();
	}

	public static LocalSortableItemDao getDao() {
		if (mInstance == null) {
			mInstance = new LocalSortableItemDao(new VoiceNoteFactory(),
					VoiceNoteLocalSortable.VOICE_NOTE_TYPE,
					new ManualFolderSort(SortRule.SortOrder.Ascending));
		}
		return mInstance;
	}

	public static int getSize() {
		return getDao().getSize();
	}

	/**
	 * Maps a note to and from JSON keys; note that "image" holds the icon path and "fileId" holds
	 * the icon id, not the sound id.
	 */
	public static class VoiceNoteFactory extends DefaultSortableItemFactory {

		private static final String JSON_FIELD_NAME = "name";
		private static final String JSON_FIELD_SOUND = "file";
		private static final String JSON_FIELD_SOUND_ID = "soundId";
		private static final String JSON_FIELD_ICON = "image";
		private static final String JSON_FIELD_ICON_ID = "fileId";

		@Override
		public LocalSortable deserializeItem(JsonFactory jsonFactory,
				String content) {
			final JacksonHolder noteJackson = new JacksonSingleParser(
					jsonFactory, content).getJacksonHolder();
			// Each field is read with "" as its default, so a key absent from the content is not
			// meant to leave a null here. For example, {"name":"Walk"} gives a note named Walk
			// whose paths and ids are requested with "".
			String noteName = noteJackson.getStringValue(JSON_FIELD_NAME, "");
			String soundRelativePath = noteJackson.getStringValue(
					JSON_FIELD_SOUND, "");
			String soundId = noteJackson
					.getStringValue(JSON_FIELD_SOUND_ID, "");
			String imageRelativePath = noteJackson.getStringValue(
					JSON_FIELD_ICON, "");
			String imageId = noteJackson.getStringValue(JSON_FIELD_ICON_ID, "");

			// The constructor already sets the type to "voicenote", so it is not set again here.
			VoiceNoteLocalSortable voiceNote = new VoiceNoteLocalSortable();
			voiceNote.setName(noteName);
			voiceNote.setRelativeSoundPath(soundRelativePath);
			voiceNote.setSoundId(soundId);
			voiceNote.setRelativeIconPath(imageRelativePath);
			voiceNote.setIconId(imageId);
			return voiceNote;
		}

		@Override
		public JacksonHolder serializeItem(LocalSortable item) {
			// The cast relies on this factory only receiving voice notes; any other LocalSortable
			// throws ClassCastException.
			final VoiceNoteLocalSortable voiceNote = (VoiceNoteLocalSortable) item;
			final JacksonHolder noteJackson = new JacksonHolder();
			noteJackson.put(JSON_FIELD_NAME, voiceNote.getName());
			noteJackson
					.put(JSON_FIELD_SOUND, voiceNote.getRelativeSoundPath());
			noteJackson.put(JSON_FIELD_SOUND_ID, voiceNote.getSoundId());
			// Paths are written in their stored relative form, never the absolute form from the
			// getters.
			noteJackson.put(JSON_FIELD_ICON, voiceNote.getRelativeIconPath());
			noteJackson.put(JSON_FIELD_ICON_ID, voiceNote.getIconId());
			return noteJackson;
		}
	}
}
