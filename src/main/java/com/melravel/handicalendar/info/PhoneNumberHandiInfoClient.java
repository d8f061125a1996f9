/*
 * Info client for phone-number items: it supplies the title, the icons and a clickable button for
 * an item, and it starts PhoneNumberInputView to create or edit one. The button shows the contact
 * name, or the number when there is no name, and a tap either places a call or opens the dialer,
 * depending on the call permission. Creation passes a bundle with the caption icon and title and
 * the data object under the edit key; when editing, it also carries the current number as
 * prefilled text.
 */
package com.melravel.handicalendar.info;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.PhoneNumberInfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.image.ImageHandler;
import com.melravel.handicalendar.shared.info.HandiCustomizableInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.pickers.PhoneNumberInputView;
import com.melravel.handicalendar.shared.widgets.DefaultInfoButton;

public class PhoneNumberHandiInfoClient implements
		HandiCustomizableInfoClient {
	private static final long serialVersionUID = 6141328372574602989L;
	
	public static final String INFO_EXTRA = "infoExtra";



	@Override
	public String getId() {
		return "se.melravel.info.phonenumber";
	}

	@Override
	public String getTitle() {
		return RootProject.getContext().getResources().getString(R.string.phone);
	}

	@Override
	public Drawable getIcon() {
		return RootProject.getContext().getResources().getDrawable(R.drawable.phone);
	}

	@Override
	public Drawable getIconFor(InfoData infoData) {
		final PhoneNumberInfoData phoneInfoData = (PhoneNumberInfoData) infoData;
		// Without a stored image the generic phone icon is used; otherwise the stored image is
		// turned into a thumbnail bitmap.
		if (StringsUtil.isNullOrEmpty(phoneInfoData.getImage())) {
			return getIcon();
		} else {
			return new BitmapDrawable(RootProject.getContext().getResources(), ImageHandler.getThumbnail(phoneInfoData.getImage()));
		}
	}

	@Override
	public View getViewFor(final InfoData infoData, ActivityInstance instance, final Context context) {
		final DefaultInfoButton infoButton = new DefaultInfoButton(context);
		final PhoneNumberInfoData phoneInfoData = (PhoneNumberInfoData) infoData;
		// The name has priority: an empty name with number 12345 shows 12345 as the button text.
		infoButton.setText(StringsUtil.isNullOrEmpty(phoneInfoData.getName()) ? phoneInfoData.getPhoneNumber(): phoneInfoData.getName() );
		// The button image comes from the same icon logic, so it shows the thumbnail whenever an
		// image is stored.
		infoButton.setImageDrawable(getIconFor(phoneInfoData));
		infoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both intents are built up front; ACTION_CALL dials at once and needs CALL_PHONE,
				// while ACTION_DIAL only fills in the number in the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneInfoData.getPhoneNumber(), null));
				Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneInfoData.getPhoneNumber(), null));
				// Without the call permission, only open the dialer
				if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)
						!= PackageManager.PERMISSION_GRANTED) {
					intent = dial;
				}
				context.startActivity(intent);
			}
		});
		return infoButton;
	}

	@Override
	public void createInfoData(HandiInfoCreateData handiInfoCreateData) {
		Bundle bundle = new Bundle();
		final PhoneNumberInfoData data;
		// When editing, the existing data object is sent under the edit key and its number
		// prefills the input; otherwise a fresh empty object is sent and nothing is prefilled.
		if (handiInfoCreateData.isEditingInfoData()) {
			data = (PhoneNumberInfoData) handiInfoCreateData.getInfoDataToEdit();
			bundle.putString("handiPhoneNumberInputPreFilledText", data.getPhoneNumber());
		} else {
			data = new PhoneNumberInfoData();
		}
		bundle.putInt("phonenumberInputCaptionIcon",R.drawable.phone);
		bundle.putString("phonenumberInputCaptionTitle", RootProject.getContext().getResources().getString(R.string.provide_phonenumber));
		bundle.putSerializable("se.melravel.handicalendar.info.EDIT_PHONENUMBER_INFO", data);

		handiInfoCreateData.startActivityWithExtras(PhoneNumberInputView.class, bundle);
	}

	@Override
	public boolean shouldBeCustomized() {
		return true;
	}



}
