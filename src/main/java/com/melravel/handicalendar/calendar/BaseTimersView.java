/*
 * Opens the base timer settings list for a result and closes itself as soon as any result returns,
 * so it only passes the user on.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.shared.views.RootView;

public class BaseTimersView extends RootView {

    private static final int REQUEST_BASE_TIMERVIEW = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadBaseTimerSettingsView();
    }

    private void loadBaseTimerSettingsView() {
        Intent i = new Intent(this, BaseTimerSettingsView.class);
        // Opens the settings screen with SETTINGS_MODE set to 1000.
        i.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", 1000);
        startActivityForResult(i, REQUEST_BASE_TIMERVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on every result, whatever the request or result code.
        finish();
    }
}
