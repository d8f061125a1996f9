/*
 * Provides an address info type to the info framework: a fixed id, a title, an icon, and a button
 * that opens the address as a URI built from a resource pattern. Creating or editing data starts
 * AddressInfoView with the data in a bundle. upgradeFrom turns an older info item's extra string
 * into AddressInfoData.
 */
package com.melravel.handicalendar.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.AddressInfoData;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgradeClient;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.info.BaseInfoItem;
import com.melravel.handicalendar.shared.info.HandiCustomizableInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.widgets.DefaultInfoButton;

public class AddressHandiInfoClient implements HandiCustomizableInfoClient,
		InfoItemUpgradeClient {

	private static final long serialVersionUID = -8975107408467492008L;

	public static final String OLD_ADDRESS_INFO_EDIT_ACTION = "se.melravel.info.address.EDIT_ADDRESS_INFO";
	@Override
	public String getId() {
		return "se.melravel.info.address";
	}

	@Override
	public String getTitle() {
		return RootProject.getContext().getResources()
				.getString(R.string.address_info);
	}

	@Override
	public Drawable getIcon() {
		return RootProject.getContext().getResources()
				.getDrawable(R.drawable.address_info);
	}

	@Override
	public Drawable getIconFor(InfoData data) {
		// The icon is the same for every address, whatever the data holds.
		return getIcon();
	}

	@Override
	public View getViewFor(InfoData infoData, ActivityInstance activityInstance, final Context context) {
		// The button shows the raw address, but the click target is the encoded URI computed once
		// here, so later changes to the data object do not change where it goes.
		DefaultInfoButton button = new DefaultInfoButton(context);
		AddressInfoData addressInfoData = (AddressInfoData)infoData;
		button.setText(addressInfoData.getAddress());
		button.setImageDrawable(getIcon());
		final String address = createAddressUriString(addressInfoData.getAddress());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW lets the system choose which app handles the URI; the given context
				// must be able to start activities.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
				context.startActivity(intent);
			}
		});
		return button;
	}

	@Override
	public boolean shouldBeCustomized() {
		return true;
	}
	
	@Override
	public void createInfoData(HandiInfoCreateData infoCreateData) {
		Bundle bundle = new Bundle();
        AddressInfoData newAddressInfoData = AddressInfoData.fromAddress("");
		// When editing, the existing data object is passed on to be changed; otherwise a new one
		// created from an empty address is passed.
		bundle.putSerializable(AddressInfoView.EDIT_ADDRESS_INFO, infoCreateData.isEditingInfoData() ? (AddressInfoData) infoCreateData.getInfoDataToEdit() : newAddressInfoData);
		infoCreateData.startActivityWithExtras(AddressInfoView.class, bundle);
	}

	@Override
	public InfoData upgradeFrom(BaseInfoItem oldInfoItem, long activityId) {
		// The old item's extra text becomes the address.
		return AddressInfoData.fromAddress(oldInfoItem.getExtra());
	}

	/**
	 * String.format inserts the URI-encoded address into the pattern from resources.
	 */
	private static String createAddressUriString(String address) {
		// Encoding first turns spaces and commas, as in "Main St 5, Town", into %20 and %2C, so
		// the whole address stays a single URI component.
		return String.format(RootProject.getContext()
				.getString(R.string.address_geo_uri_string), Uri.encode(address));
	}
}
