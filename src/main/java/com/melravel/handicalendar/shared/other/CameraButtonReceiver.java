/*
 * Aborts each broadcast it receives while the camera-disabled setting is true, so later receivers
 * of an ordered broadcast do not get it.
 */
package com.melravel.handicalendar.shared.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;

public class CameraButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// An unset preference counts as disabled, because the default passed here is true.
		boolean isButtonDisabled = HandiPreferences.getBoolean(context, R.string.setting_camera_disabled, true);
		if(isButtonDisabled){
			abortBroadcast();
		}
	}
}
