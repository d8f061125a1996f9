/*
 * Plugs the checklist into the info-item system: it supplies the title and icons, builds the
 * widget shown for an activity occurrence, and opens the checklist picker to create or edit. It
 * also converts older stored checklist items into ChecklistInfoData. getViewFor reloads the record
 * from the stored activity, wraps it with the occurrence start time and hands it to an info-mode
 * widget. Upgrading reads the old JSON twice, first for names and icons and then for checked
 * flags, both keyed by item position so the two results line up.
 */
package com.melravel.handicalendar.sortable.checklist.info;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.ChecklistInfoData;
import com.melravel.handicalendar.calendarbase.info.data.ChecklistInfoData.ChecklistInfoQuestion;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgradeClient;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.jackson.JacksonHolder;
import com.melravel.handicalendar.common.jackson.JacksonSingleParser;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.info.BaseInfoItem;
import com.melravel.handicalendar.shared.info.HandiCustomizableInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.sortable.checklist.data.ChecklistInfoDataWrapper;
import com.melravel.handicalendar.sortable.checklist.views.OneChecklistWidget;

import java.util.ArrayList;
import java.util.List;

public class ChecklistHandiInfoClient implements HandiCustomizableInfoClient, InfoItemUpgradeClient{

	private static final long serialVersionUID = -4759234662186530928L;

	/**
	 * Key under which the record being edited reaches ChecklistInfoListView, which opens the
	 * editor at once when the key is present.
	 */
	public static final String INFO_EXTRA = "infoExtra";

	public static final String OLD_CHECKLIST_INFO_EDIT_ACTION = "se.melravel.info.checklist.EDIT_CHECKLIST_INFO";

	@Override
	public String getTitle() {
		return RootProject.getContext().getResources().getString(R.string.checklist);
	}

	@Override
	public boolean shouldBeCustomized() {
		return true;
	}

	@Override
	public Drawable getIcon() {
		return RootProject.getContext().getResources().getDrawable(R.drawable.checklist);
	}
	
	@Override
	public Drawable getIconFor(InfoData infoData) {
		ChecklistInfoData checklistInfoData = (ChecklistInfoData) infoData;
		if (TextUtils.isEmpty(checklistInfoData.getIcon())) {
			return getIcon();
		}
		// The stored icon is a relative path or URI and is turned into an absolute path before the
		// thumbnail is loaded.
		String path = PathHandler.relativeOrUriToAbsolute(checklistInfoData.getIcon());
		Context context = RootProject.getContext();
		Bitmap thumbnail = ImageUtil.getThumbnail(path, context);
		return new BitmapDrawable(Resources.getSystem(), thumbnail);
	}

	@Override
	public View getViewFor(InfoData infoData, ActivityInstance activityInstance, Context context) {
		// The activity id selects which record is loaded, and the start time selects which
		// occurrence's checked state is shown.
		String whaleId = activityInstance.getId();
		long startTime = activityInstance.getInstanceStartDate();
		// The record is read again from the DAO by activity id; the infoData argument is not used
		// here.
		ChecklistInfoData checklistInfoData = getInfoData(whaleId);
		ChecklistInfoDataWrapper checklist = new ChecklistInfoDataWrapper(checklistInfoData, startTime, whaleId);
		OneChecklistWidget checklistWidget = new OneChecklistWidget(context, checklist);
		checklistWidget.setIsInfoChecklist(true);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.checklist_info_padding);
		checklistWidget.setBackgroundResource(R.drawable.info_checklist_background);
		checklistWidget.setPadding(padding, padding, padding, padding);
		return checklistWidget;
	}
	
	private static ChecklistInfoData getInfoData(String whaleId) {
		return (ChecklistInfoData) ActivityDao.getWhaleActivityById(whaleId).getInfoItem().get();
	}

	@Override
	public void createInfoData(HandiInfoCreateData createData) {
		Bundle extras = null;
		// Only editing passes extras; for a new info item the picker starts with null extras.
		if(createData.isEditingInfoData()) {
			InfoData infoData = (InfoData) createData.getInfoDataToEdit();
			extras = new Bundle();
			extras.putSerializable(INFO_EXTRA, infoData);
		}
		createData.startActivityWithExtras(ChecklistInfoListView.class, extras);
	}

	@Override
	public String getId() {
		return "checklist";
	}
	
	@Override
	public InfoData upgradeFrom(BaseInfoItem fromInfoItem, long startTime) {
		// The old item's JSON holds both the checklist layout and its checked flags.
		String json = fromInfoItem.getExtra();
		ChecklistInfoData infoData =  extractInfoFromDataItemJson(json);
		List<Long> checkedIndexes = extractCheckedFromDataItemJson(json);
		// Checked positions from the old item are stored under the start time given by the caller.
		infoData.addChecked(startTime, checkedIndexes);
		return infoData;
	}
	
	@SuppressWarnings("unchecked")
	public static ChecklistInfoData extractInfoFromDataItemJson(String json) {
		JacksonHolder jackson = new JacksonSingleParser(json).getJacksonHolder();
		String mName = jackson.getStringValue("name", "");
		if (mName == null || mName.length() == 0)
			mName = jackson.getStringValue("mName", "");
		String mImageName = jackson.getStringValue("image", "");
		if (mImageName == null || mImageName.length() == 0)
			mImageName = PathHandler.absoluteToRelativeOrUri(jackson.getStringValue("mImageName", ""));
		String iconId = jackson.getStringValue("fileId", "");
		List<ChecklistInfoQuestion> questions = new ArrayList<ChecklistInfoQuestion>();
		// The item list likewise falls back from "checkItems" to "mCheckItemList".
		List<JacksonHolder> checklistItems = (List<JacksonHolder>) jackson.get("checkItems");
		if (checklistItems == null)
			checklistItems = (List<JacksonHolder>) jackson.get("mCheckItemList");
		for (int i = 0; i < checklistItems.size(); i++) {
			JacksonHolder checkItem = checklistItems.get(i);

			String name = checkItem.getStringValue("name", "");
			if (name == null || name.length() == 0)
				name = checkItem.getStringValue("mName", "");
			String imgName = checkItem.getStringValue("imageName", "");
			if (imgName == null || imgName.length() == 0)
				imgName = PathHandler.absoluteToRelativeOrUri(checkItem.getStringValue("mImageName", ""));
			String imgId = checkItem.getStringValue("fileId", "");
			// Question ids are list positions, so they match the indices that
			// extractCheckedFromDataItemJson returns for the same JSON.
			questions.add(new ChecklistInfoQuestion(i, name, imgName, imgId));
		}
		ChecklistInfoData data = new ChecklistInfoData();
		data.setName(mName);
		data.setIcon(mImageName);
		data.setIconId(iconId);
		data.setQuestions(questions);
		return data;
	}




	@SuppressWarnings("unchecked")
	public static List<Long> extractCheckedFromDataItemJson(String json) {
		JacksonHolder jackson = new JacksonSingleParser(json).getJacksonHolder();
		List<Long> checkedIndexes = new ArrayList<Long>();
		List<JacksonHolder> checkItems = (List<JacksonHolder>) jackson.get("checkItems");
		if (checkItems == null)
			checkItems = (List<JacksonHolder>) jackson.get("mCheckItemList");
		for (int i = 0; i < checkItems.size(); i++) {
			JacksonHolder checkItem = checkItems.get(i);
			boolean checked;
			// containsKey is tested first, so an explicit "checked": false is kept and is not
			// overridden by "mIsChecked".
			if (checkItem.containsKey("checked"))
				checked = checkItem.getBooleanValue("checked", false);
			else if (checkItem.containsKey("mIsChecked"))
				checked = checkItem.getBooleanValue("mIsChecked", false);
			else
				checked = false;
			if (checked) {
				checkedIndexes.add((long) i);
			}
		}
		return checkedIndexes;
	}

}
