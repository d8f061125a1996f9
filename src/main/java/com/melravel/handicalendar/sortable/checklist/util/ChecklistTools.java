/*
 * Helpers for checklist names and task lists. Two deprecated methods scan the checklist directory
 * for files with the checklist extension. getNameProposal finds the smallest free number for a
 * default name such as "Checklist 3", using isInteger to filter name suffixes. hasValidCharacters
 * rejects names containing reserved characters, and two helpers test or clear the checked state of
 * CheckItem lists.
 */
package com.melravel.handicalendar.sortable.checklist.util;

import android.content.Context;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiUtil;
import com.melravel.handicalendar.sortable.checklist.ChecklistLocalSortable;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;
import com.melravel.handicalendar.sortable.localsortable.LocalSortable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChecklistTools {
	
	private static final String CHECKLIST_EXTENSION = ".json.chx";
	private static final String[] RESERVED_CHARS =	   
    { "|","\\","?","*","<","\"",":",">","/","(",")","*","$","=","." };
	
	public static final String CHECKLIST_IS_NEW = "checklistIsNew";

	@Deprecated
	public static boolean hasChecklistFiles() {
		String path = HandiUtil.getChecklistPath();
		File f = new File(path);
	
		// File.listFiles returns null when the path is not a readable directory, which the null
		// check below turns into false.
		File[] files = f.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith("json.chx");
			}
		});
		
		return files != null && files.length > 0;
	}
	
	@Deprecated
	public static String[] getAllChecklistNames() {
		String path = HandiUtil.getChecklistPath();
		File f = new File(path);
	
		File[] files = f.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(CHECKLIST_EXTENSION);
			}
		});
		// A missing or unreadable directory gives an empty array instead of null.
		if (files == null) {
			return new String[0];
		}
		
		String[] result= new String[files.length];
		int i=0;
		for (File file: files){
			String fileName = file.getName();
			if(fileName.endsWith(CHECKLIST_EXTENSION)){
				fileName = fileName.replace(CHECKLIST_EXTENSION, "");
				result[i] = fileName;
				i++;
			}
		}
		// Names are sorted in natural String order, which is case-sensitive.
		Arrays.sort(result);
		
		return result;
	}

	/**
	 * Only non-deleted ChecklistLocalSortable entries whose name is the prefix followed by an
	 * integer count as taken numbers; the result is "prefix + smallest positive number not taken".
	 */
	public static String getNameProposal(Context context, List<LocalSortable> sortableList) {
		String checklistName = context.getString(R.string.checklist) + " ";
		if (sortableList == null || sortableList.size() == 0) {
			return checklistName + "1";
		}
		List<Integer> numbers = new ArrayList<Integer>();
		for (LocalSortable sortable : sortableList) {
			if (!sortable.isDeleted() && sortable instanceof ChecklistLocalSortable) {
				ChecklistLocalSortable checklistLocalSortable = (ChecklistLocalSortable) sortable;
				if (checklistLocalSortable.getName().startsWith(checklistName)) {
					// Splitting "Checklist 3" on the prefix "Checklist " yields ["", "3"], so the
					// suffix is parts[1].
					String[] parts = checklistLocalSortable.getName().split(checklistName);
					if (parts.length > 0 && isInteger(parts[1])) {
						try {
							numbers.add(Integer.valueOf(parts[1]));
						} catch (NumberFormatException e) {
							// Outside the int range; ignored like other non-integer suffixes.
						}
					}
				}
			}
		}

		// Walks the sorted numbers and bumps j each time it meets j exactly; for [1, 2, 4] j goes
		// 1, 2, 3 and stops at 3, and for [1, 1, 2] the duplicate 1 is skipped, giving 3. Negative
		// or zero numbers never match, because j starts at 1.
		Collections.sort(numbers);
		
		int i = 1;
		int j = 1;
		while (i <= numbers.size()) {
			if (j == numbers.get(i-1)) {
				j++;
			}
			i++;
		}
		return checklistName + j;
	}

	/**
	 * Accepts an optional leading minus followed by one or more ASCII digits; it does not check
	 * the int range, so very long digit strings pass here and are filtered by the catch above.
	 */
	private static boolean isInteger(String str) {
		if (str == null) {
			return false;
		}
		int length = str.length();
		if (length == 0) {
			return false;
		}
		int i = 0;
		if (str.charAt(0) == '-') {
			if (length == 1) {
				return false;
			}
			i = 1;
		}
		for (; i < length; i++) {
			char c = str.charAt(i);
			// '/' and ':' are the characters just before '0' and just after '9', so this rejects
			// anything outside the digits.
			if (c <= '/' || c >= ':') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Rejects a name if it contains any reserved character, including '.', so a name cannot add
	 * its own extension-like suffix.
	 */
	public static boolean hasValidCharacters(String name) {
		for (String s : RESERVED_CHARS) {
			if (name.contains(s)) {
				return false;
			}
		}
		return true;
	}
	
    /**
     * Checks if one or more tasks are checked in list
     * @param list list with checked/unchecked tasks
     * @return returns true if one or more task is checked
     */
	public static boolean isAnyItemChecked(List<CheckItem> list) {	
		boolean result = false;
		for (CheckItem check: list) {
			if(check.isChecked()) {
				result = true;
				// Stops at the first checked item; an empty list gives false.
				break;
			}
		}
		return result;
	}
	
    /**
     * Resets all tasks back to unchecked
     * @param checks list with checked/unchecked tasks
     */
	public static void resetChecklist(List<CheckItem> checks) {
		for (CheckItem check: checks) {
			// setChecked only marks items whose state actually changes, so unchecked items stay
			// unmarked.
			check.setChecked(false);
		}
	}	
}
