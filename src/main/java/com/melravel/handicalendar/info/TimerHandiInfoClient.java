/*
 * Info client for timer items: it shows a button with the timer's name and icon, and a tap opens
 * TimerInfoView with the timer data so the user can start the timer. Both creating and editing go
 * through AddTimerWizard, which receives the data and an info flag in its bundle. It also upgrades
 * older BaseInfoItem entries into TimerInfoData: it copies the title and icon and parses the
 * duration from the item's extra string.
 */
package com.melravel.handicalendar.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendar.AddTimerWizard;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.TimerInfoData;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgradeClient;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.image.ImageHandler;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.info.BaseInfoItem;
import com.melravel.handicalendar.shared.info.HandiCustomizableInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.widgets.DefaultInfoButton;

public class TimerHandiInfoClient implements HandiCustomizableInfoClient,
		InfoItemUpgradeClient {
	private static final long serialVersionUID = 6641328372574602988L;
	
	public static final String INFO_EXTRA = "infoExtra";
	/**
	 * Key for the serialized timer data, used both by the wizard bundle and by the TimerInfoView
	 * intent.
	 */
	public static final String INFO_EXTRA_DATA = "infoExtraData";
	public static final String OLD_TIMER_INFO_EDIT_ACTION = "se.melravel.info.handicalendar.EDIT_TIMER_INFO";

	@Override
	public String getId() {
		return "se.melravel.info.handicalendar";
	}

	@Override
	public String getTitle() {
		return RootProject.getContext().getResources().getString(R.string.timer);
	}

	@Override
	public Drawable getIcon() {
		return RootProject.getContext().getResources().getDrawable(R.drawable.timer_icn);
	}

	@Override
	public Drawable getIconFor(InfoData infoData) {
		final TimerInfoData timerInfoData = (TimerInfoData) infoData;
		// Icons are stored as relative paths or URIs, so a non-empty value is resolved to an
		// absolute path before the thumbnail is made; an empty value falls back to the timer icon.
		if (StringsUtil.isNullOrEmpty(timerInfoData.getIconUri())) {
			return getIcon();
		} else {
			final String imageThumbnailPath = PathHandler
					.relativeOrUriToAbsolute(timerInfoData.getIconUri());
			return new BitmapDrawable(RootProject.getContext().getResources(),
					ImageHandler.getThumbnail(imageThumbnailPath));
		}
	}

	@Override
	public View getViewFor(final InfoData infoData, ActivityInstance instance, final Context context) {
		final DefaultInfoButton infoButton = new DefaultInfoButton(context);
		final TimerInfoData timerInfoData = (TimerInfoData) infoData;
		infoButton.setText(timerInfoData.getName());
		infoButton.setImageDrawable(getIconFor(timerInfoData));
		infoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TimerInfoView.class);
				intent.putExtra(INFO_EXTRA_DATA, timerInfoData);
				context.startActivity(intent);
			}
		});
		return infoButton;
	}

	@Override
	public void createInfoData(HandiInfoCreateData data) {
		Bundle bundle = new Bundle();
		// A blank timer is the default; when editing, it is replaced by the data being edited, so
		// the wizard sees the existing values.
		TimerInfoData timerInfoData = new TimerInfoData();
		if(data.isEditingInfoData()) {
			timerInfoData = (TimerInfoData)data.getInfoDataToEdit();
		}
		bundle.putSerializable(INFO_EXTRA_DATA, timerInfoData);
		bundle.putBoolean(INFO_EXTRA, true);
		data.startActivityWithExtras(AddTimerWizard.class, bundle);
	}

	@Override
	public boolean shouldBeCustomized() {
		return true;
	}

	@Override
	public InfoData upgradeFrom(BaseInfoItem item,
			long timeWhenSwitching) {
		final TimerInfoData timerInfoData = new TimerInfoData();
		timerInfoData.setName(item.getTitle());
		// The absolute icon paths of old items become the relative or URI form, which matches how
		// getIconFor reads timer icons back.
		timerInfoData.setIconUri(PathHandler.absoluteToRelativeOrUri(item.getIconUri()));
		// The extra must hold a decimal number: "60000" gives a duration of 60000, while null or
		// non-numeric text makes parseLong throw NumberFormatException.
		timerInfoData.setDuration(Long.parseLong(item.getExtra()));
		return timerInfoData;
	}

}
