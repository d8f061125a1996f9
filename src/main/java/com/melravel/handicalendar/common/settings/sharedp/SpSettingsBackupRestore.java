/*
 * Copies the non-null entries of one SharedPreferences store to a JSON stream, and writes such a
 * stream back into the store. Backup turns each value into a key, a type label and its toString
 * text, wraps them with the product name and writes them with Jackson. Restore reads the same
 * classes back, parses each text by its label and puts the results through one editor. The static
 * class-to-label map links the two directions.
 */
package com.melravel.handicalendar.common.settings.sharedp;

import android.content.SharedPreferences;

import com.melravel.handicalendar.common.log.Logg;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpSettingsBackupRestore {
	private SharedPreferences mPreferences;
	/**
	 * Backup looks up a label by class, and restore looks up the class by label. Both directions
	 * read this one map, so a value saved under a label is restored as the class that label came
	 * from.
	 */
	private static Map<Class<?>, String> mTypeToStringMatcher = new HashMap<Class<?>, String>();
	private String mProduct;

	static {
		mTypeToStringMatcher.put(String.class, "String");
		mTypeToStringMatcher.put(Boolean.class, "Boolean");
		mTypeToStringMatcher.put(Long.class, "Integer");
		mTypeToStringMatcher.put(Integer.class, "Long");
	}

	public SpSettingsBackupRestore(SharedPreferences preferences, String product) {
		mPreferences = preferences;
		mProduct = product;
	}

	public void restoreFromFile(FileInputStream file) {
		List<SettingsValue> valuesToRestore = getSettingsFromStream(file);
		saveSettingsToPrefs(valuesToRestore);
	}

	public void backupToFile(FileOutputStream file) {
		List<SettingsValue> valuesToBackup = getAllSettingsToBackup();
		saveSettingsToBackupFile(valuesToBackup, file);
	}

	/**
	 * An empty list changes nothing, and that is what a failed read returns. Keys absent from the
	 * list keep their current values, because nothing is cleared first. Any text other than "true"
	 * (ignoring case) becomes false, and a non-numeric text for a number type throws
	 * NumberFormatException.
	 */
	private void saveSettingsToPrefs(List<SettingsValue> values) {
		if (values.size() > 0) {
			SharedPreferences.Editor editor = mPreferences.edit();
			for (SettingsValue value : values) {
				String typeString = value.getType();
				Class<?> type = getSettingTypeFromString(typeString);

				if (type == String.class) {
					editor.putString(value.getKey(), value.getValue());
				} else if (type == Boolean.class) {
					editor.putBoolean(value.getKey(), Boolean.valueOf(value.getValue()));
				} else if (type == Integer.class) {
					editor.putInt(value.getKey(), Integer.valueOf(value.getValue()));
				} else if (type == Long.class) {
					editor.putLong(value.getKey(), Long.valueOf(value.getValue()));
				} else {
					Logg.logAndCrasch("PreferencesBase: Could not restore settings value with type = " + typeString);
				}
			}

			// A single commit after all the puts, so the restored values are written together.
			editor.commit();
		}
	}

	/**
	 * Searches the map's values in order. When no label matches, it logs and returns null, and the
	 * caller then falls to its final else branch.
	 */
	private static Class<?> getSettingTypeFromString(String typeString) {
		Class<?> type = null;
		for (Map.Entry<Class<?>, String> entry : mTypeToStringMatcher.entrySet()) {
			if (typeString.equals(entry.getValue())) {
				type = entry.getKey();
				break;
			}
		}
		if (type == null) {
			Logg.logAndCrasch("SpSettingsBackupRestore: matching between values failed!");
		}
		return type;
	}

	/**
	 * A parse, mapping or I/O error is logged and yields an empty list, so a broken file restores
	 * nothing.
	 */
	private static List<SettingsValue> getSettingsFromStream(FileInputStream file) {
		List<SettingsValue> values = new ArrayList<SettingsValue>();
		try {
			ObjectMapper mapper = new ObjectMapper();
			SettingsBackup settingsBackup = mapper.readValue(file, SettingsBackup.class);

			values.addAll(settingsBackup.getSettings());
		} catch (JsonParseException e) {
			Logg.exception(e);
		} catch (JsonMappingException e) {
			Logg.exception(e);
		} catch (IOException e) {
			Logg.exception(e);
		}
		return values;
	}

	/**
	 * Writes {"product": ..., "settings": [{"key", "type", "value"}, ...]}. With no values,
	 * nothing is written and the stream is only closed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void saveSettingsToBackupFile(List<SettingsValue> values, FileOutputStream file) {
		if (values.size() > 0) {
			SettingsBackup backup = new SettingsBackup(values, mProduct);
			Map valuesMap = new HashMap();
			valuesMap.put(mProduct, values);
			try {
				ObjectMapper mapper = new ObjectMapper();
				mapper.writeValue(file, backup);
			} catch (JsonGenerationException e) {
				Logg.exception(e);
			} catch (JsonMappingException e) {
				Logg.exception(e);
			} catch (IOException e) {
				Logg.exception(e);
			}
		} else {
			try {
				file.close();
			} catch (IOException e) {
				Logg.exception(e);
			}
		}
	}

	/**
	 * Skips null values. An Integer 42 becomes its key, the map's label for Integer, and the text
	 * "42".
	 */
	private List<SettingsValue> getAllSettingsToBackup() {
		List<SettingsValue> settings = new ArrayList<SettingsValue>();

		for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
			if (entry.getValue() != null) {
				String key = entry.getKey();
				Class<?> type = entry.getValue().getClass();
				String value = entry.getValue().toString();
				settings.add(new SettingsValue(key, mTypeToStringMatcher.get(type), value));
			}
		}
		return settings;
	}

	/**
	 * One stored entry. The value is always text, and its type label decides how restore parses
	 * it.
	 */
	public static class SettingsValue {
		@JsonProperty("key")
		private String mKey;

		@JsonProperty("type")
		private String mType;

		@JsonProperty("value")
		private String mValue;

		public SettingsValue() {
		}

		public SettingsValue(String key, String type, String value) {
			mKey = key;
			mType = type;
			mValue = value;
		}

		public String getKey() {
			return mKey;
		}

		public String getType() {
			return mType;
		}

		public String getValue() {
			return mValue;
		}

		@Override
		public String toString() {
			return String.format("{Key = %s, Type = %s, Value = %s}", mKey, mType, mValue);
		}
	}

	/**
	 * Root of the backup JSON. Restore reads only the settings list from it.
	 */
	public static class SettingsBackup {
		@JsonProperty("product")
		private String mProduct;

		@JsonProperty("settings")
		private List<SettingsValue> mSettings;

		public SettingsBackup() {
		}

		public SettingsBackup(List<SettingsValue> settings, String product) {
			mProduct = product;
			mSettings = settings;
		}

		public List<SettingsValue> getSettings() {
			return mSettings;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(mProduct);
			sb.append("\n");

			for (SettingsValue value : mSettings) {
				sb.append(value.toString());
				sb.append("\n");
			}

			return sb.toString();
		}

	}
}
