/*
 * Changes the end of voice downloading for the setup wizard. A failed download keeps the inherited
 * handling. A successful download instead shows an OK-only confirmation message and closes this
 * screen.
 */
package com.melravel.handicalendar.configuration;

import android.content.Intent;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.settings.DownloadVoicesView;
import com.melravel.handicalendar.shared.views.MessageView;

public class DownloadVoicesWizardView extends DownloadVoicesView {

    @Override
    protected void onDownloadDone(final boolean success) {
        if (!success) {
            // Failure is passed to the parent class unchanged.
            super.onDownloadDone(success);
        } else {
            final Intent intent = new Intent(this, MessageView.class);
            final MessageView.MessageViewData messageViewData = new MessageView.MessageViewData(
                    R.string.voices_successfully_downloaded,
                    MessageView.MessageViewData.NO_IMAGE,
                    MessageView.TOOLBAR_OK);
            intent.putExtra("messageViewData", messageViewData);
            // The confirmation is started without waiting for a result, and this screen finishes
            // right away.
            startActivity(intent);
            finish();
        }
    }
}
