/*
 * Provides a contact info type: a fixed id, a title and an icon, plus a button showing the
 * contact's name and thumbnail that calls the contact's first number. Creating data opens
 * ContactInputView with a new ContactInfoData and a flag extra. The thumbnail is loaded through
 * ImageUtil on each getIconFor call.
 */
package com.melravel.handicalendar.info;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.ContactInfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.info.HandiCustomizableInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.views.pickers.ContactInputView;
import com.melravel.handicalendar.shared.widgets.DefaultInfoButton;

public class ContactHandiInfoClient implements HandiCustomizableInfoClient {

	private static final long serialVersionUID = 8161253575012732046L;
	/**
	 * Key of a flag that is always put as true in the bundle for ContactInputView.
	 */
	public static final String INFO_EXTRA = "infoExtra";
	@Override
	public String getId() {
		return "se.melravel.info.contact";
	}

	@Override
	public String getTitle() {
		return RootProject.getContext().getResources()
				.getString(R.string.contact);
	}

	@Override
	public Drawable getIcon() {
		return RootProject.getContext().getResources()
				.getDrawable(R.drawable.contacts_icn);
	}

	@Override
	public Drawable getIconFor(InfoData data) {
		final ContactInfoData contactInfoData = (ContactInfoData)data;
		// An empty image falls back to a content URI for the default contact picture; both
		// branches load a thumbnail and wrap it with the system Resources.
		if(TextUtils.isEmpty(contactInfoData.getImage())){
			Bitmap b = ImageUtil.getThumbnail("content://com.android.contacts/DefaultContactImage", RootProject.getContext());
			return new BitmapDrawable(Resources.getSystem(), b);
		} else {
			Bitmap b = ImageUtil.getThumbnail(contactInfoData.getImage(), RootProject.getContext());
			return new BitmapDrawable(Resources.getSystem(), b);
		}
	}

	@Override
	public View getViewFor(InfoData infoData, ActivityInstance activityInstance, Context cont) {
		ContactInfoData contactInfoData = (ContactInfoData)infoData;
		return new ContactInfoButton(cont, contactInfoData);
	}

	@Override
	public boolean shouldBeCustomized() {
		return true;
	}

	@Override
	public void createInfoData(HandiInfoCreateData infoCreateData) {
		Bundle bundle = new Bundle();
		ContactInfoData contactInfoData = new ContactInfoData();
		bundle.putSerializable(INFO_EXTRA, true);
		// A new ContactInfoData is passed each time; infoCreateData is used only to start the
		// activity.
		bundle.putSerializable("se.melravel.handicalendar.info.EDIT_CONTACT_INFO", contactInfoData);
		infoCreateData.startActivityWithExtras(ContactInputView.class, bundle);
	}
	
	/**
	 * An inner class rather than a static one, so it can call the outer instance's getIconFor.
	 */
	private class ContactInfoButton extends DefaultInfoButton{
		
		public ContactInfoButton(final Context cont, final ContactInfoData info) {
			super(cont);
			setText(info.getName());
			setImageDrawable(ContactHandiInfoClient.this.getIconFor(info));
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A contact without a phone number does nothing. Only the first one is used.
					if (info.getPhoneNumbers().isEmpty()) {
						return;
					}
					String phoneNumber = info.getPhoneNumbers().get(0).getNumber();
					// Uri.fromParts builds a tel: URI from the number as stored, with no fragment.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
					// Fall back to the dialer when calling directly is not permitted
					if(!(ActivityCompat.checkSelfPermission(cont, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)){
                        intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                    }
					cont.startActivity(intent);
				}
			});
		}
	}

}
