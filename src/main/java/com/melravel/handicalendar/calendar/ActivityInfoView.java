/*
 * Displays an activity instance with an OK toolbar button and, when the text-to-speech setting is
 * on, a speak button. Both OK and a positive confirmation answer end the screen with RESULT_OK.
 * The view is refreshed on every start, but only once an instance has been set.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class ActivityInfoView extends BaseActivityView {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onStart() {
        super.onStart();

        if (getActivityInstance() != null) {
            updateView();
        }
    }

    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // Only ASK_CONFIRM_ANSWER is affected by a cancel or a CALENDARVIEW_RESULT_CANCELED
        // result: it closes this view as well. Cancels of other requests are ignored.
        if (resCode == RESULT_CANCELED || resCode == CalendarMessageView.CALENDARVIEW_RESULT_CANCELED) {
            if (reqCode == ASK_CONFIRM_ANSWER) {
                finish();
            }
        } else if (reqCode == ASK_CONFIRM_ANSWER) {
            // A missing result extra reads as 0, which counts as no confirmation, so the view
            // stays open.
            int result = data.getIntExtra("se.melravel.handicalendar.CalendarMessageView.CalendarMessageResult", 0);
            if (result != 0) {
                confirmActivity();
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    protected void initToolbar() {
        mToolbar.addButton(4, R.drawable.btn_ok_pressed);
        // The third argument comes from the text-to-speech setting, which defaults to false when
        // unset.
        mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());
    }

    protected boolean showSpeakButton() {
        return mSettings.getBoolean(R.string.setting_use_TTS, false);
    }

    public void onToolbarClick(Toolbar toolbar, int button) {
        super.onToolbarClick(toolbar, button);
        // Button 4 is the OK slot added in initToolbar; super.onToolbarClick has already run for
        // every button.
        if (button == 4) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
