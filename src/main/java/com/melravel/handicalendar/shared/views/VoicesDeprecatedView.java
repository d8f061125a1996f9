/*
 * Activity with no screen of its own: it opens MessageView for a result with a yes/no question
 * about removed voices, starts the voice download wizard only if the answer is yes, and then
 * closes itself.
 */
package com.melravel.handicalendar.shared.views;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.configuration.DownloadVoicesWizardView;

public class VoicesDeprecatedView extends RootView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent messageDialog = new Intent(this, MessageView.class);
        MessageView.MessageViewData voiceDeprecatedDialogData = new MessageView.MessageViewData(R.string.removed_deprecated_voices,
                MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_YES_NO);
        messageDialog.putExtra("messageViewData", voiceDeprecatedDialogData);
        // Request code 0 is not checked in onActivityResult, so any result returned to this
        // activity is treated as the dialog's answer.
        startActivityForResult(messageDialog, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            boolean buttonResult = data.getBooleanExtra("messageViewResult", false);
            if (buttonResult) {
                startActivity(new Intent(this, DownloadVoicesWizardView.class));
            }
        }
        // Reached on every result, including cancel or "no", so this activity always finishes once
        // the dialog closes.
        finish();
    }
}
