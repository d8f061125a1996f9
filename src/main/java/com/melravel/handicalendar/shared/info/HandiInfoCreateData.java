/*
 * Holds the state of one create or edit request: the launching activity, its request code, an
 * optional item to edit and an accumulated extras bundle. HandiInfoCreator fills it through
 * package-private setters before a client calls startActivityWithExtras. The started activity
 * hands its result back through setInfoDataAsResult.
 */
package com.melravel.handicalendar.shared.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.melravel.handicalendar.calendarbase.info.InfoData;

public class HandiInfoCreateData {

    private Activity mActivity;
    private int mRequestCode;
    private InfoData mInfoToEdit;
    /**
     * Extras accumulate across calls and are never cleared, so earlier extras ride along on every
     * later start from this object.
     */
    private Bundle mExtras = new Bundle();

    public HandiInfoCreateData(Activity activity, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
    }

    public boolean isEditingInfoData() {
        return mInfoToEdit != null;
    }

    /**
     * Unchecked cast, so a wrong T only fails where the caller uses the result.
     */
    public <T> T getInfoDataToEdit() {
        return (T) mInfoToEdit;
    }

    public void startActivityWithExtras(Class<?> activityClass, Bundle extras) {
        if (extras != null) {
            mExtras.putAll(extras);
        }
        Intent intent = new Intent(mActivity, activityClass);
        intent.putExtras(mExtras);
        mActivity.startActivityForResult(intent, mRequestCode);
    }

    void addParcelableExtraToAsyncGuide(String key, Parcelable p) {
        if (p != null) {
            mExtras.putParcelable(key, p);
        }
    }

    void setInfoDataToEdit(InfoData infoToEdit) {
        mInfoToEdit = infoToEdit;
    }

    /**
     * Stores the item under CUSTOMIZE_RESULT_CODE, the key HandiInfoCreator.getInfoDataFromIntent
     * reads back.
     */
    public static void setInfoDataAsResult(Activity activityThatCreated, InfoData infoDataToFinish) {
        Intent result = new Intent();
        result.putExtra(HandiInfoCreator.CUSTOMIZE_RESULT_CODE, infoDataToFinish);
        activityThatCreated.setResult(Activity.RESULT_OK, result);
    }
}
