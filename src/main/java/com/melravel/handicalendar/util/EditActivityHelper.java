/*
 * Builds UI data for editing an activity: checklist entries for reminder choices, the toolbar icon
 * for the last reminder and the list of alarm-type choices. The reminder methods read the
 * reminder_values array side by side with name and icon arrays, matching entries by index.
 */
package com.melravel.handicalendar.util;

import android.content.Context;
import android.content.res.TypedArray;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.calendarbase.model.helpers.Reminders;
import com.melravel.handicalendar.shared.data.CheckListItem;
import com.melravel.handicalendar.shared.data.ListItem;

import java.util.ArrayList;
import java.util.List;

public class EditActivityHelper {
	/**
	 * An entry is skipped when its name or icon resource cannot be resolved (returned as -1) or
	 * its value is -1; each kept entry is selected when its value is in the given list.
	 */
	public static ArrayList<CheckListItem> getReminderCheckListItems(List<Integer> reminders, Context context){
		ArrayList<CheckListItem> checkListItems = new ArrayList<CheckListItem>();
		
		TypedArray ta = context.getResources().obtainTypedArray(R.array.reminder_names);
		TypedArray tai = context.getResources().obtainTypedArray(R.array.reminder_icons);
		int[] values = context.getResources().getIntArray(R.array.reminder_values);

		
		int resId;
		int icoId;
		int value;
		boolean selected;
		for (int i = 0; i < ta.length(); i++) {
			resId = ta.getResourceId(i, -1);
			icoId = tai.getResourceId(i, -1);
			value = values[i];
			// Computed before the skip test, but only used for entries that are kept.
			selected = reminders.contains(value);
			if(resId == -1 || icoId == -1 || value == -1){
				continue;
			}
			checkListItems.add(new CheckListItem(resId, icoId, value, selected));
		}
		
		ta.recycle();
		tai.recycle();
		return checkListItems;
	}

	/**
	 * Returns the icon at the index of the first value equal to the last reminder; with null
	 * reminders or no match, the pressed reminder button icon is returned.
	 */
	public static int getReminderToolbarResId(Reminders reminders, Context context){
		int iconId = R.drawable.btn_reminder_pressed;
		if(reminders != null){
			int lastReminder = reminders.getLastReminder();
			TypedArray ta = context.getResources().obtainTypedArray(R.array.reminder_icons_toolbars);
			int[] values = context.getResources().getIntArray(R.array.reminder_values);
			int icoId;
			for (int i = 0; i < ta.length(); i++) {
				icoId = ta.getResourceId(i, -1);
				if(values[i] == lastReminder){
					iconId = icoId;
					break;
				}
			}
			ta.recycle();
		}
		return iconId;
	}
	
	/**
	 * Single-day items use the _ONLY_ON_START codes, others the plain ones, and "no alarm" is
	 * ALARM_NO_ALARM in both. The last item carries alarmV, which equals the sound-and-vibrate
	 * code of the same set.
	 */
	public static ArrayList<ListItem> getAlarmTypeListItems(boolean singleDay){
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		int alarmV = ActivityBase.ALARM_SOUND_AND_VIBRATION;
		
		if(singleDay) {
			alarmV = ActivityBase.ALARM_SOUND_AND_VIBRATION_ONLY_ON_START;
		}
		
		if(singleDay) {
			items.add(new ListItem(R.string.alarm_vibrate,R.drawable.alarm_sound_vibrate, ActivityBase.ALARM_SOUND_AND_VIBRATION_ONLY_ON_START));
			items.add(new ListItem(R.string.alarm,R.drawable.alarm_sound, ActivityBase.ALARM_ONLY_SOUND_ONLY_ON_START));
			items.add(new ListItem(R.string.vibrate,R.drawable.alarm_vibrate, ActivityBase.ALARM_ONLY_VIBRATION_ONLY_ON_START));
			items.add(new ListItem(R.string.silent_alarm,R.drawable.alarm_silent, ActivityBase.ALARM_SILENT_ONLY_ON_START));
		}else {
			items.add(new ListItem(R.string.alarm_vibrate,R.drawable.alarm_sound_vibrate, ActivityBase.ALARM_SOUND_AND_VIBRATION));
			items.add(new ListItem(R.string.alarm,R.drawable.alarm_sound, ActivityBase.ALARM_ONLY_SOUND));
			items.add(new ListItem(R.string.vibrate,R.drawable.alarm_vibrate, ActivityBase.ALARM_ONLY_VIBRATION));
			items.add(new ListItem(R.string.silent_alarm,R.drawable.alarm_silent, ActivityBase.ALARM_SILENT));
		}		
		items.add(new ListItem(R.string.no_alarm,R.drawable.alarm_no_alarm, ActivityBase.ALARM_NO_ALARM));
		// The start-time-only entry has no icon and also receives the singleDay flag.
		items.add(new ListItem(R.string.alarm_only_start_time,null, alarmV,singleDay));
		return items;
	}
}
