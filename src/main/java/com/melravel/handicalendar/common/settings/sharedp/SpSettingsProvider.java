/*
 * Reads and writes one named SharedPreferences store and keeps a JSON copy of it in an app-private
 * file named after the store plus ".backup". At construction, if the has-backup flag is not set,
 * the store is refilled from that file when it exists; otherwise a first backup is written and the
 * flag is set. Every getter repeats the restore check. Every commit through the editor from
 * getEditor rewrites the whole file, so the file keeps pace with the store.
 */
package com.melravel.handicalendar.common.settings.sharedp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.common.settings.CbSettingsEditor;
import com.melravel.handicalendar.common.settings.SettingsProvider;
import com.melravel.handicalendar.whale2.data.userinfo.UserSupporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Set;

public class SpSettingsProvider implements SettingsProvider {
	/**
	 * Key of the flag that is set once a backup exists. The flag is itself a preference, so later
	 * backups copy it and a restore brings it back.
	 */
	private static final String HAS_BACKUP = "has_backup_setting";
	private String mName;
	private SharedPreferences mPreferences;

	/**
	 * The store must be opened before the fail protection check reads the flag from it.
	 */
	public SpSettingsProvider(String name) {
		mName = name;
		createSharedPrefs();
		initFailProtection();
	}

	/**
	 * Each getter first restores from the backup file when the flag is missing but the file
	 * exists.
	 */
	@Override
	public boolean getBoolean(String key, boolean defValue) {
		restoreSettingsIfNeeded();
		return mPreferences.getBoolean(key, defValue);
	}

	@Override
	public String getString(String key, String defValue) {
		restoreSettingsIfNeeded();
		return mPreferences.getString(key, defValue);
	}

	@Override
	public long getLong(String key, long defValue) {
		restoreSettingsIfNeeded();
		return mPreferences.getLong(key, defValue);
	}

	@Override
	public int getInt(String key, int defValue) {
		restoreSettingsIfNeeded();
		return mPreferences.getInt(key, defValue);
	}

	/**
	 * A missing key gives defValue and an empty string gives an empty array. Otherwise split drops
	 * the trailing empty field, so "3;7;" parses to {3, 7}.
	 */
	@Override
	public long[] getLongArray(String key, long[] defValue) {
		restoreSettingsIfNeeded();
		String val = mPreferences.getString(key, null);
		if (val == null) {
			return defValue;
		} else if (TextUtils.isEmpty(val)) {
			return new long[0];
		} else {
			String[] values = val.split(";");
			long[] arr = new long[values.length];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = Long.valueOf(values[i]);
			}
			return arr;
		}
	}

	@Override
	public String[] getStringArray(String key, String[] defValue) {
		restoreSettingsIfNeeded();
		String val = mPreferences.getString(key, null);
		if (val == null) {
			return defValue;
		} else {
			String[] values = val.split(";");
			String[] arr = new String[values.length];
			for (int i = 0; i < arr.length; i++) {
				arr[i] = new String(Base64.decode(values[i], Base64.DEFAULT));
			}
			return arr;
		}
	}

	/**
	 * Unlike getLongArray, an empty string gives defValue here, not an empty array.
	 */
	@Override
	public UserSupporter[] getUserSupportArray(String key, UserSupporter[] defValue) {
		restoreSettingsIfNeeded();
		String val = mPreferences.getString(key, null);
		if (val == null || val.isEmpty()) {
			return defValue;
		} else {
			String[] values = val.split(";");
			UserSupporter[] arr = new UserSupporter[values.length];

			for (int i = 0; i < arr.length; i++) {
				// The pipe is escaped because split takes a regular expression, where a bare '|'
				// means alternation.
				String[] spVal = values[i].split("\\|");

				int id = Integer.parseInt(spVal[0]);
				String name = new String(Base64.decode(spVal[1], Base64.DEFAULT));

				arr[i] = new UserSupporter(id, name);
			}

			return arr;
		}
	}

	/**
	 * The wrapper makes each commit, including the one in SpSettingsEditor.write, also rewrite the
	 * backup file.
	 */
	@Override
	public CbSettingsEditor getEditor() {
		return new SpSettingsEditor(new BackupPrefsEditor(mPreferences.edit()));
	}

	/**
	 * Clearing removes the flag as well, and the file is deleted, so later reads find nothing to
	 * restore from.
	 */
	@Override
	public void clear() {
		mPreferences.edit().clear().commit();

		RootProject.getContext().deleteFile(getBackupFileName());
	}

	@Override
	public Map<String, ?> getAll() {
		throw new UnsupportedOperationException("Unsupported operation getAll()");
	}

	// Used for creating the preferences DO NOT USE ELSEWHERE
	private void createSharedPrefs() {
		mPreferences = RootProject.getContext().getSharedPreferences(mName, getOperationMode());
	}

	private void initFailProtection() {
		if (backupSettingIsFalseOrMissing()) {
			backupOrRestore();
		}
	}

	private boolean backupSettingIsFalseOrMissing() {
		return !mPreferences.getBoolean(HAS_BACKUP, false);
	}

	private void backupOrRestore() {
		if (backupFileExists()) {
			restoreFromBackupFile();
		} else {
			backupSettingsToFile();
		}
	}

	private boolean backupFileExists() {
		File file = RootProject.getContext().getFileStreamPath(getBackupFileName());
		return file.exists();
	}

	/**
	 * Both conditions are needed: with no file there is nothing to restore, and with the flag set
	 * the store is taken as current.
	 */
	private void restoreSettingsIfNeeded() {
		if (backupSettingIsFalseOrMissing() && backupFileExists()) {
			restoreFromBackupFile();
		}
	}

	private void backupSettingsToFile() {
		Logg.d("PreferencesWrapper: Backup all settings for file " + mName);
		SpSettingsBackupRestore backupRestore = new SpSettingsBackupRestore(mPreferences, mName);
		try {
			// Mode 0 is Context.MODE_PRIVATE, which replaces any earlier file of that name.
			backupRestore.backupToFile(RootProject.getContext().openFileOutput(getBackupFileName(),
					0));
		} catch (FileNotFoundException e) {
			Logg.logAndCrasch("PreferencesWrapper: Could not create backup file", e);
		}

		saveBackupDoneSetting();
	}

	/**
	 * Uses a plain editor, not BackupPrefsEditor, because a commit through the wrapper would call
	 * backupSettingsToFile again and recurse without end.
	 */
	private void saveBackupDoneSetting() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(HAS_BACKUP, true);
		editor.commit();
	}

	private String getBackupFileName() {
		return mName + ".backup";
	}

	private void restoreFromBackupFile() {
		Logg.d("PreferencesWrapper: Restore all settings for file " + mName);
		SpSettingsBackupRestore backupRestore = new SpSettingsBackupRestore(mPreferences, mName);
		try {
			backupRestore.restoreFromFile(RootProject.getContext().openFileInput(getBackupFileName()));
		} catch (FileNotFoundException e) {
			Logg.logAndCrasch("PreferencesWrapper: Could not find restore file", e);
		}
	}

	/**
	 * MODE_MULTI_PROCESS has getSharedPreferences check the file on disk for changes made by other
	 * processes.
	 */
	private static int getOperationMode() {
		return Context.MODE_MULTI_PROCESS;
	}

	/**
	 * Writes one line per entry with its key, runtime class and value text, between a header and a
	 * footer line.
	 */
	@Override
	public String dump() {
		StringBuilder sb = new StringBuilder();
		sb.append("Dump of ");
		sb.append(mName);
		for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
			sb.append("\n");
			sb.append(String.format("{Key = %s, Type = %s, Value = %s}", entry.getKey(), entry
					.getValue().getClass().toString(), entry.getValue().toString()));
		}
		sb.append("\nEnd of dump");
		return sb.toString();
	}

	/**
	 * An inner class so that commit can reach the provider's backupSettingsToFile. The other
	 * methods forward to the wrapped editor and return this wrapper, so chained calls stay
	 * wrapped.
	 */
	private class BackupPrefsEditor implements Editor {

		Editor mEdit;

		public BackupPrefsEditor(Editor edit) {
			mEdit = edit;
		}

		@Override
		public void apply() {
			mEdit.apply();
		}

		@Override
		public Editor clear() {
			mEdit.clear();
			return this;
		}

		/**
		 * The backup is rewritten even when the commit returned false. apply only forwards and
		 * does not touch the backup.
		 */
		@Override
		public boolean commit() {
			boolean ret = mEdit.commit();
			backupSettingsToFile();
			return ret;
		}

		@Override
		public Editor putBoolean(String key, boolean value) {
			mEdit.putBoolean(key, value);
			return this;
		}

		@Override
		public Editor putFloat(String key, float value) {
			mEdit.putFloat(key, value);
			return this;
		}

		@Override
		public Editor putInt(String key, int value) {
			mEdit.putInt(key, value);
			return this;
		}

		@Override
		public Editor putLong(String key, long value) {
			mEdit.putLong(key, value);
			return this;
		}

		@Override
		public Editor putString(String key, String value) {
			mEdit.putString(key, value);
			return this;
		}

		/**
		 * The set is not forwarded to the wrapped editor, so it is never stored.
		 */
		@Override
		public Editor putStringSet(String key, Set<String> values) {
			Logg.logAndCrasch("BackupPrefsEditor: putStringSet uses api level 11 and is therefore not supported by HandiPreferences.");
			return this;
		}

		@Override
		public Editor remove(String key) {
			mEdit.remove(key);
			return this;
		}

	}
}
