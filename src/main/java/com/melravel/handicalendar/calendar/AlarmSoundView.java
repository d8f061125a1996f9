/*
 * Opens AlarmSoundSettingsView with the popup caption style as soon as it is created, and finishes
 * when that screen returns, whatever its result.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;

public class AlarmSoundView extends RootView {

    /**
     * Request code for the settings screen; onActivityResult does not check it.
     */
    private static final int REQUEST_ALARM_SOUND_SETTINGS_VIEW = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAlarmSoundSettingsView();
    }

    private void loadAlarmSoundSettingsView() {
        Intent intent = new Intent(this, AlarmSoundSettingsView.class);
        // USER_MODE is the popup caption style
        intent.putExtra(AlarmSoundSettingsView.CAPTION_STYLE, Caption.USER_MODE);
        startActivityForResult(intent, REQUEST_ALARM_SOUND_SETTINGS_VIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
