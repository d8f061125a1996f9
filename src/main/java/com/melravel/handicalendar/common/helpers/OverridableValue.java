/*
 * Supplies a string setting whose default can be overridden by the first line of a file under
 * external storage. get() rereads the file on every call and falls back to the default when the
 * file is absent or reading fails. set() writes the file, or deletes it when the value equals the
 * default, so the file exists only while an override differs from the default.
 */
package com.melravel.handicalendar.common.helpers;

import android.os.Environment;

import com.melravel.handicalendar.common.log.Logg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class OverridableValue {

	public String mDefaultVal;
	private String mFilePath;
	
	public OverridableValue(final String defaultVal, final String relativePath) {
		mDefaultVal = defaultVal;
		mFilePath = FilenameUtils.concat(Environment.getExternalStorageDirectory().getAbsolutePath(), relativePath);
	}
	
	public String get() {
		String returnStr = mDefaultVal;
		File file = new File(mFilePath);
		if (file.exists()) {
			BufferedReader input  = null;
			try {
				input  = new BufferedReader(new FileReader(file));
				// An empty file makes readLine return null, so trim throws and the catch keeps the
				// default; only the first line, trimmed, is used.
				returnStr = input.readLine().trim();
			} catch (Exception e) {
				Logg.exception(e);
			} finally {
				IOUtils.closeQuietly(input);
			}
		}
		return returnStr;
	}
	
	public void set(String value) {
		if (value.equals(mDefaultVal)) {
			reset();
		} else {
			try {
				FileUtils.write(new File(mFilePath), value);
			} catch (IOException e) {
				Logg.exception(e, "OverridableValue: Failed to set value on " + mFilePath);
			}
		}
	}
	
	/**
	 * Removes the override (thus next get() will return default value)
	 */
	public void reset() {
		File file = new File(mFilePath);
		file.delete();
	}
}
