/*
 * Adapts a checklist info record into a sortable checklist whose items can be shown and edited,
 * then folds the edited items back into the same record. The main constructor builds one check
 * item per question and marks those whose id was checked at the given start time. getInfoData
 * reverses this: items that came from the record keep their question id, and items added later get
 * fresh ids. The start time and activity id kept at construction decide which occurrence the
 * checked state is stored under and which stored activity updateInfoForWhaleActivity writes to.
 */
package com.melravel.handicalendar.sortable.checklist.data;

import android.text.TextUtils;

import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.data.ChecklistInfoData;
import com.melravel.handicalendar.calendarbase.info.data.ChecklistInfoData.ChecklistInfoQuestion;
import com.melravel.handicalendar.common.log.Logg;
import com.melravel.handicalendar.sortable.checklist.ChecklistLocalSortable;
import com.melravel.handicalendar.sortable.checklist.views.CheckItem;

import java.util.ArrayList;
import java.util.List;

public class ChecklistInfoDataWrapper extends ChecklistLocalSortable {

	private static final long serialVersionUID = 1291878548136116685L;
	private long mTime = 0;
	private String mWhaleActivityId;
	private ChecklistInfoData mInfoData;

	public ChecklistInfoDataWrapper(ChecklistInfoData infoData, long startTime, String whaleActivityId)   {
		this.setName(infoData.getName());
		this.setIconPathAndId(infoData.getIcon(), infoData.getIconId());
		// Checked state is kept per start time, so only the question ids checked for this
		// occurrence are looked up.
		List<Long> checkedIndexes = infoData.getChecked(startTime);
		List<ChecklistInfoQuestion> questions = infoData.getQuestions();
		List<CheckItem> checkListItems = new ArrayList<CheckItem>();
		
		for (ChecklistInfoQuestion question : questions) {
			boolean isChecked = checkedIndexes.contains(question.getId());
			checkListItems.add(new InfoDataCheckItem(question.getId(), question.getName(), question.getIcon(), question.getIconId(), isChecked));
		}
		
		setCheckListItemList(checkListItems);
		// Called after the items are set, so the loaded items count as the starting state rather
		// than as an edit.
		resetDirtyFlag();
		mInfoData  = infoData;
		mTime = startTime;
		mWhaleActivityId = whaleActivityId;
	}
	
	/**
	 * Wraps an existing checklist with an empty info record, so getInfoData later numbers every
	 * item from 0; mTime stays 0 and no activity id is set.
	 */
	public ChecklistInfoDataWrapper(ChecklistLocalSortable checklist) {
		this.setName(checklist.getName());
		this.setIconPathAndId(checklist.getRelativeIconPath(), checklist.getIconId());
		this.setCheckListItemList(checklist.getCheckListItemList());
		this.setId(checklist.getId());
		mInfoData = new ChecklistInfoData();
	}
	
	/**
	 * Creates a new {@link ChecklistInfoDataWrapper} with mTime = 0.
	 * 
	 * @param infoData The checklist info data
	 */
	public ChecklistInfoDataWrapper(ChecklistInfoData infoData) {
		this(infoData, 0,null);
	}
	
	/**
	 * The result is the same record object the wrapper holds: its question list is replaced
	 * wholesale and the checked ids are added under mTime.
	 */
	public ChecklistInfoData getInfoData() {
		long highestId = 0;
		for(ChecklistInfoQuestion question : mInfoData.getQuestions()) {
			// The first loop sets highestId to one above the largest existing id, so ids 0, 1 and
			// 4 give 5. Using >= means a lone id 0 still yields 1.
			if (question.getId() >= highestId) {
				highestId = question.getId() + 1;
			}
		}
		List<ChecklistInfoQuestion> questions = new ArrayList<ChecklistInfoQuestion>();
		List<Long> checkedIndices = new ArrayList<Long>();
		long newIndex = 0;
		for (CheckItem item : getCheckListItemList()) {
			// Only items built by the main constructor carry a question id. Any other item was
			// added in the editor and takes the next free id, for example 5, then 6.
			if (item instanceof InfoDataCheckItem) {
				InfoDataCheckItem infoItem = (InfoDataCheckItem) item;
				newIndex = infoItem.getId();
				questions.add(new ChecklistInfoQuestion(newIndex, item.getName(), item.getRelativeIconPath(), item.getIconId()));
			} else {
				newIndex = highestId++;
				questions.add(new ChecklistInfoQuestion(newIndex, item.getName(), item.getRelativeIconPath(), item.getIconId()));
			}
			// The checked list uses the same id the question got just above, whether kept or new.
			if (item.isChecked()) {
				checkedIndices.add(newIndex);
			}
			
		}
		mInfoData.setQuestions(questions);
		mInfoData.addChecked(mTime, checkedIndices);
		mInfoData.setName(getName());
		mInfoData.setIcon(getRelativeIconPath());
		mInfoData.setIconId(getIconId());
		return mInfoData;
	}

	/**
	 * Check item that remembers the id of the question it was built from, so getInfoData can keep
	 * that id.
	 */
	private static class InfoDataCheckItem extends CheckItem {

		private static final long serialVersionUID = -7553520334125424998L;
		private long mId;

		public InfoDataCheckItem(long id, String name, String iconPath, String iconId, boolean isChecked) {
			super(name, isChecked);
			this.setRelativeIconPath(iconPath);
			this.setIconId(iconId);
			mId = id;
		}
		
		public long getId() {
			return mId;
		}
	}

	/**
	 * Writes the folded-back record to the stored activity with this id. It needs the constructor
	 * that takes an activity id.
	 */
	public void updateInfoForWhaleActivity() {
		if (TextUtils.isEmpty(mWhaleActivityId)) {
			Logg.logAndCrasch("ChecklistInfoDataWrapper: Use the constuctor with whale id to use this method.");
		}
		ChecklistInfoData infoData = getInfoData();
		ActivityDao.updateInfoForWhaleActivity(mWhaleActivityId, infoData);
		
	}

}
