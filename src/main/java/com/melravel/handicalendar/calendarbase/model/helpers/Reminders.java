/*
 * Holds reminder offsets in a largest-first priority queue and converts them to and from a
 * ";"-separated string. Duplicate values are kept. getLastReminder and removeLastReminder act on
 * the largest value, while listing, comparing and encoding all go through a descending sorted
 * copy.
 */
package com.melravel.handicalendar.calendarbase.model.helpers;

import com.melravel.handicalendar.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

public class Reminders implements Serializable {
	private static final long serialVersionUID = 869530480633439594L;
	
	/**
	 * Reverse order puts the largest value at the head; 6 is only the initial capacity, not a
	 * limit.
	 */
	PriorityQueue<Integer> mReminders = new PriorityQueue<Integer>(6, Collections.reverseOrder());

	public Reminders() {
	}

	public Reminders(String encodedReminders) {
		if (encodedReminders != null) {
			// Tokens that do not parse as integers are skipped, so "a;10" yields the single
			// reminder 10; null input gives no reminders.
			String[] split = encodedReminders.split(";");
			for (String value : split) {
				try {
					addReminder(Integer.valueOf(value));
				} catch (Exception e) {
				}
			}
		}
	}

	public Reminders(List<Integer> reminders) {
		for (Integer reminder : reminders) {
			mReminders.add(reminder);
		}
	}

	public boolean hasReminders() {
		return mReminders.size() > 0;
	}

	public int getLastReminder() {
		// Returns 0 when there are no reminders rather than failing.
		if (mReminders.peek() == null) {
			return 0;
		}
		return mReminders.peek();
	}

	public void removeLastReminder() {
		if (hasReminders()) {
			mReminders.poll();
		}
	}

	public void clear() {
		mReminders.clear();
	}

	public void addReminder(int reminder) {
		mReminders.add(reminder);
	}

	public List<Integer> getAlarmTimesBefore() {
		List<Integer> list = new ArrayList<Integer>();
		for (Integer each : mReminders) {
			list.add(each);
		}
		// The queue's iteration order is not sorted, so a sorted copy is made; stored 5, 60 and 15
		// come out as [60, 15, 5].
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}

	@Override
	public String toString() {
		return "Reminders: " + mReminders.toString();
	}

	public boolean isSameAs(Reminders other) {
		if (mReminders.size() != other.mReminders.size()) {
			return false;
		}
		// Compare sorted lists, the iteration order of a PriorityQueue is unspecified
		Iterator<Integer> myIterator = getAlarmTimesBefore().iterator();
		Iterator<Integer> otherIterator = other.getAlarmTimesBefore().iterator();
		while (myIterator.hasNext()) {
			int thisNext = myIterator.next();
			if (thisNext != otherIterator.next()) {
				return false;
			}
		}
		return true;
	}

	public String getRemindersString() {
		// Gives "60;15;5" for the example above, which the String constructor parses back to the
		// same reminders.
		return StringUtils.join(getAlarmTimesBefore(), ";");
	}

	public boolean hasReminder(int timeBefore) {
		return mReminders.contains(timeBefore);
	}

}
