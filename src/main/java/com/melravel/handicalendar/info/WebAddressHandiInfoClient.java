/*
 * Adds web links as an info type. It supplies the id, title and icon, and shows stored link data
 * as a button that opens the address through an ACTION_VIEW intent. To create or edit a link it
 * starts WebAddressInfoView with the data to fill in. It also turns legacy BaseInfoItem entries
 * into WebAddressInfoData by reading their extra string.
 */
package com.melravel.handicalendar.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.WebAddressInfoData;
import com.melravel.handicalendar.calendarbase.info.upgrade.InfoItemUpgradeClient;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.info.BaseInfoItem;
import com.melravel.handicalendar.shared.info.HandiCustomizableInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.widgets.DefaultInfoButton;

public class WebAddressHandiInfoClient implements HandiCustomizableInfoClient, InfoItemUpgradeClient {
	private static final long serialVersionUID = 6683337177537898150L;

	public static final String OLD_WEBADDRESS_INFO_EDIT_ACTION = "se.melravel.info.address.EDIT_WEB_ADDRESS_INFO";
	/**
	 * Prefix that checkWebAddress adds to addresses URLUtil does not accept as URLs.
	 */
	private static final String HTTP = "http://";

    @Override
    public String getId() {
        return "se.melravel.info.link";
    }

    @Override
    public String getTitle() {
        return RootProject.getContext().getResources().getString(R.string.link_info);
    }

    @Override
    public Drawable getIcon() {
        return RootProject.getContext().getResources().getDrawable(R.drawable.web_address_info);
    }

	@Override
	public Drawable getIconFor(InfoData data) {
		return getIcon();
	}
	
	@Override
	public boolean shouldBeCustomized() {
		return true;
	}

	@Override
	public View getViewFor(InfoData data, final ActivityInstance instance, final Context context) {
		final DefaultInfoButton button = new DefaultInfoButton(context);
		// The cast assumes the data came from this client; any other InfoData subclass throws
		// ClassCastException here.
		final WebAddressInfoData webAddressData = (WebAddressInfoData) data;
		button.setText(webAddressData.getWebAddress());
		button.setImageDrawable(getIcon());
		
		final String url = checkWebAddress(webAddressData.getWebAddress());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(i);
			}
		});
		
		return button;
	}

	@Override
	public void createInfoData(HandiInfoCreateData infoCreateData) {
        final Bundle extras = new Bundle();
        // New entries start with an empty address. When editing, the existing object is passed
        // instead, so WebAddressInfoView can prefill its text from it.
        WebAddressInfoData data = WebAddressInfoData.fromWebAddress("");
        if (infoCreateData.isEditingInfoData()) {
            data = ((WebAddressInfoData) infoCreateData.getInfoDataToEdit());
        }
        extras.putSerializable(WebAddressInfoView.EDIT_WEB_ADDRESS_INFO, data);
        infoCreateData.startActivityWithExtras(WebAddressInfoView.class, extras);
	}
	
	@Override
	public InfoData upgradeFrom(BaseInfoItem info, long newId) {
        // Legacy items kept the address in their extra string, which is copied over as is; the
        // http prefix is only added later, when the link is opened.
        return WebAddressInfoData.fromWebAddress(info.getExtra());
	}

    private static String checkWebAddress(String url){
        if(URLUtil.isValidUrl(url)){
            return url;
        }

        return HTTP + url;
    }
}
