/*
 * Front end for creating or editing info data. It wraps one HandiInfoCreateData and passes it to
 * customizable clients, which start an activity for a result. Simple clients are asked for their
 * data directly. Finished data is read back from the result intent under CUSTOMIZE_RESULT_CODE.
 */
package com.melravel.handicalendar.shared.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.melravel.handicalendar.calendarbase.info.InfoData;

public class HandiInfoCreator {

	public static final String CUSTOMIZE_RESULT_CODE = "customizeInfoItemResult";

    private HandiInfoCreateData mCreateData;

    public HandiInfoCreator(Activity currentActivity, int requestCode) {
        mCreateData = new HandiInfoCreateData(currentActivity, requestCode);
    }

    public void addParcelableExtraToAsyncGuide(String key, Parcelable p) {
        mCreateData.addParcelableExtraToAsyncGuide(key, p);
    }

    /**
     * The client must implement HandiCustomizableInfoClient, otherwise the cast throws
     * ClassCastException.
     */
    public void asyncCreateInfoDataFrom(HandiInfoClient client) {
        ((HandiCustomizableInfoClient) client).createInfoData(mCreateData);
    }

    /**
     * The item is set first so the client sees isEditingInfoData as true. It stays set for later
     * calls on this creator.
     */
    public void asyncEditInfoData(InfoData infoData) {
		mCreateData.setInfoDataToEdit(infoData);
		((HandiCustomizableInfoClient)HandiInfoProvider.getClientThatHandles(infoData)).createInfoData(mCreateData);
	}

	public static InfoData getInfoDataFromIntent(Intent data) {
		return (InfoData) data.getSerializableExtra(CUSTOMIZE_RESULT_CODE);
	}

	/**
	 * The client must implement HandiSimpleInfoClient.
	 */
	public static InfoData getSimpleInfoDataFrom(HandiInfoClient infoClient) {
		return ((HandiSimpleInfoClient)infoClient).createInfoData();
	}
}
