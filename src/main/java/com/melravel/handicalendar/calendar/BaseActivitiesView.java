/*
 * Forwards straight to BaseActivitiesSettingsView and closes itself as soon as that screen
 * returns.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.shared.views.RootView;

public class BaseActivitiesView extends RootView {
    private static final int REQUEST_BASE_ACTIVITIY_VIEW = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBaseActivitiesSettingsView();
    }

    private void loadBaseActivitiesSettingsView() {
        final Intent intent = new Intent(this, BaseActivitiesSettingsView.class);
        // Passes the settings-mode extra under RootView's key with the value 1000.
        intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", 1000);
        startActivityForResult(intent, REQUEST_BASE_ACTIVITIY_VIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes whatever the request and result codes are, so returning from settings also
        // leaves this screen.
        finish();
    }
}
