/*
 * Info client for picture items: it builds a button titled with the picture name and a thumbnail
 * icon, opens the picture through PictureInfoStarter on tap, and starts PictureInfoChooserView to
 * create an item. It also serves as the upgrade client, turning an older BaseInfoItem into
 * PictureInfoData with the item's title and its absolute icon path converted to the relative or
 * URI form. The stored path is resolved back to an absolute path whenever the image is shown or
 * opened.
 */
package com.melravel.handicalendar.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.PictureInfoData;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgradeClient;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.info.BaseInfoItem;
import com.melravel.handicalendar.shared.info.HandiCustomizableInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.widgets.DefaultInfoButton;

public class PictureHandiInfoClient implements HandiCustomizableInfoClient,
		InfoItemUpgradeClient {
	public static final String OLD_PICTURES_INFO_EDIT_ACTION = "se.melravel.info.picture.EDIT_PICTURE_INFO";
	private static final String PICTURE_INFO_ID = "se.melravel.info.picture";
	private static final long serialVersionUID = -7568423599611039523L;

	@Override
	public String getId() {
		return PICTURE_INFO_ID;
	}

	@Override
	public String getTitle() {
		return RootProject.getContext().getResources().getString(R.string.picture_info);
	}

	@Override
	public Drawable getIcon() {
		return RootProject.getContext().getResources().getDrawable(R.drawable.picture_info);
	}

	@Override
	public Drawable getIconFor(InfoData infoData) {
		final PictureInfoData pictureInfoData = (PictureInfoData) infoData;
		final String absolutePath = PathHandler
				.relativeOrUriToAbsolute(pictureInfoData
						.getPictureRelativePath());
		final Bitmap bitmap = ImageUtil.getThumbnail(absolutePath, RootProject.getContext());
		// When no thumbnail bitmap comes back, the generic picture icon is used instead.
		if (bitmap != null) {
			return new BitmapDrawable(RootProject.getContext().getResources(),
					bitmap);
		} else {
			return getIcon();
		}
	}

	@Override
	public View getViewFor(final InfoData infoData,
			ActivityInstance activityInstance, final Context context) {
		final DefaultInfoButton infoButton = new DefaultInfoButton(context);
		final PictureInfoData pictureInfoData = (PictureInfoData) infoData;
		// The path is resolved once here and captured by the click listener, so every tap passes
		// the same absolute path.
		final String absolutePath = PathHandler
				.relativeOrUriToAbsolute(pictureInfoData
						.getPictureRelativePath());
		infoButton.setText(pictureInfoData.getPictureName());
		infoButton.setImageDrawable(getIconFor(pictureInfoData));
		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a small relay activity with the path as an extra, rather than showing the
				// image directly.
				Intent intent = new Intent(context, PictureInfoStarter.class);
				intent.putExtra(PictureInfoStarter.PICTURE_PATH,
						absolutePath);
				context.startActivity(intent);
			}
		});
		return infoButton;
	}

	@Override
	public void createInfoData(HandiInfoCreateData handiInfoCreateData) {
		// An empty bundle is sent and the editing state is not checked, so the chooser always
		// starts a fresh pick.
		final Bundle bundle = new Bundle();
		handiInfoCreateData.startActivityWithExtras(PictureInfoChooserView.class, bundle);
	}

	@Override
	public boolean shouldBeCustomized() {
		return true;
	}

	@Override
	public InfoData upgradeFrom(BaseInfoItem item,
			long timeWhenSwitching) {
		// The old item holds an absolute path; storing the relative or URI form keeps upgraded
		// data in the same format as items made by the chooser.
		final String absoluteImagePath = item.getIconUri();
		final String relativeImagePath = PathHandler
				.absoluteToRelativeOrUri(absoluteImagePath);
		final String title = item.getTitle();
		return PictureInfoData.fromNameAndPath(title, relativeImagePath);
	}

}
