/*
 * Empties a directory tree except for the files and directories given to the constructor, matched
 * by File.equals. Unlisted files are deleted, unlisted directories are descended into and then
 * deleted, and listed entries are skipped without being entered and are collected into the list
 * that cleanDir returns.
 */
package com.melravel.handicalendar.configuration.utils;

import com.melravel.handicalendar.shared.util.HLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileCleaner {
	private ArrayList<File> mFiles;

	public FileCleaner(ArrayList<File> files) {
		mFiles = files;
	}

	public List<File> cleanDir(File dir) {
		List<File> files = new ArrayList<File>();
		deleteRecursive(dir, files);
		return files;
	}

	private void deleteRecursive(File fileOrDirectory, List<File> pFileListToRemainInFileSystem) {
		if (fileOrDirectory.isDirectory()) {
			if (fileOrDirectory.listFiles() != null) {
				for (File child : fileOrDirectory.listFiles()) {
					if (child.isDirectory()) {
						if (!mFiles.contains(child)) {
							deleteRecursive(child, pFileListToRemainInFileSystem);
						} else {
							pFileListToRemainInFileSystem.add(child);
						}
					} else {
						if (!mFiles.contains(child)) {
							if (child.delete() == false) {
								HLog.l("FileCleaner: Skipping: " + child.getPath());
							}
						} else {
							pFileListToRemainInFileSystem.add(child);
						}
					}					
				}
			}
			// Deleting the directory only after its children means a directory that still holds
			// spared entries fails to delete, and that failure is only logged.
			if (!mFiles.contains(fileOrDirectory)) {
				if (fileOrDirectory.delete() == false) {
					HLog.l("FileCleaner: Skipping: " + fileOrDirectory.getPath());	
				}				
			} else {
				pFileListToRemainInFileSystem.add(fileOrDirectory);
			}
			
		}
	}
}
