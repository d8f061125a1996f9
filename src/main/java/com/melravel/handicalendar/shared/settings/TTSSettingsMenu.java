/*
 * Opens the speech settings area. On first creation it checks whether the shared TextSpeaker
 * initialized correctly. If it did, it launches a list screen with three entries: speech settings,
 * choose voice and download voices. If not, it first shows a warning message and opens the list
 * once that returns. When the list screen returns, this activity finishes.
 */
package com.melravel.handicalendar.shared.settings;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.AbsHandiListView;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;

import java.util.ArrayList;

public class TTSSettingsMenu extends SettingsView {

    /**
     * Request code for the warning message. It is kept apart from the 0 used for the list screen,
     * so onActivityResult can tell them apart.
     */
    private static final int TTS_INIT_WARNING = 45;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation from saved state, no new child screen is started.
        if (savedInstanceState != null) {
            return;
        }
        if (TextSpeaker.getInstance().isCorrectlyInitialized()) {
            startTTSListView();
        } else {
            startTTSWarningMessage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from the warning, even a cancel, leads on to the list. Any other request
        // code, in practice the list's 0, closes this menu.
        if (requestCode == TTS_INIT_WARNING) {
            startTTSListView();
        } else {
            finish();
        }
    }

    private void startTTSWarningMessage() {
        Intent i = new Intent(this, MessageView.class);
        // The message screen gets the not-initialized text and only an OK toolbar.
        MessageView.MessageViewData mvd = new MessageView.MessageViewData(R.string.tts_not_initialized, null, MessageView.TOOLBAR_OK);
        i.putExtra("messageViewData", mvd);
        startActivityForResult(i, TTS_INIT_WARNING);
    }

    private void startTTSListView() {
        // The items appear in the order they are added here.
        ArrayList<ListItem> menuItems = new ArrayList<ListItem>();
        menuItems.add(getTTSSetting());
        menuItems.add(getChooseVoiceSetting());
        menuItems.add(getVoiceDownloadSetting());

        // The extras give the list screen its caption title, items, caption style and toolbar
        // type.
        Intent intent = new Intent(this, BaseListView.class);
        intent.putExtra("handiBaseListViewCaptionTitle", R.string.speech);
        intent.putExtra("handiBaseListViewItems", menuItems);
        intent.putExtra("handiBaseListViewCaptionStyle", Caption.SETTINGS_MODE);
        intent.putExtra("handiBaseListViewToolbarType", AbsHandiListView.TOOLBAR_NEXT_BACK);

        startActivityForResult(intent, 0);
    }

    /**
     * Each entry has a title, no second text (the null is cast to String to choose the
     * constructor), and an intent for the screen it opens.
     */
    private ListItem getTTSSetting() {
        return new ListItem(getString(R.string.speechsettings), (String) null,
                new Intent(this, TTSSettingView.class));
    }

    private ListItem getChooseVoiceSetting() {
        return new ListItem(getString(R.string.choose_voice), (String) null, new Intent(this,
                ChooseVoiceSettingView.class));
    }

    private ListItem getVoiceDownloadSetting() {
        return new ListItem(getString(R.string.download_voices), (String) null, new Intent(this,
                DownloadVoicesView.class));
    }
}
