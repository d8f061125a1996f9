/*
 * Shows a screen for resetting the application's data that hands the actual work to the system.
 * The OK button opens the platform's app-details settings page for this package, where the user
 * can act. The back button closes the screen with RESULT_CANCELED.
 */
package com.melravel.handicalendar.shared.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class ResetHandiDataView extends SettingsView {
    private static final String PACKAGE = "package";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.reset_handi_data_view);
        final Caption title = (Caption) findViewById(R.id.settingsCaption);
        title.setTitle(R.string.reset_handi_data_title);
        mToolbar.addButton(0, R.drawable.btn_back_pressed);
        mToolbar.addButton(4, R.drawable.btn_ok_pressed);
    }

    @Override
    public void onToolbarClick(final Toolbar toolbar, final int buttonId) {
        switch (buttonId) {
            case 0:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case 4:
                // The screen is not finished here, so it is still there when the user returns from
                // the system settings.
                openSettingsForPackage(getPackageName());
                break;
            default:
                break;
        }
    }

    private void openSettingsForPackage(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI of the form package:<name>, which is the data the app-details settings
        // action expects.
        Uri uri = Uri.fromParts(PACKAGE, packageName, null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
