/*
 * Lets the user pick a speech voice in the device's current language and saves the chosen name in
 * preferences. onCreate calls chooseVoiceView at once, which opens SelectView for a result, or a
 * MessageView when no voice matches the language. The nested Voice class filters and wraps the
 * available voices and maps each locale code to a flag drawable. mVoices keeps the same order as
 * the items sent, so the returned position indexes straight into it. Either result closes this
 * activity.
 */
package com.melravel.handicalendar.shared.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.AcapelaVoiceInfo;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChooseVoiceSettingView extends SettingsView {
    /**
     * Filled by chooseVoiceView. A position returned by SelectView indexes this list, so it must
     * not be reordered between launching the chooser and handling its result.
     */
    List<Voice> mVoices = new ArrayList<>();

    /**
     * The two request codes tell onActivityResult which launched screen is returning.
     */
    private static final int REQUEST_CHOOSE_VOICE_VIEW = 1;
    private static final int REQUEST_NO_AVAILABLE_VOICES = 2;
    public static class Voice {
        private String mName;
        /**
         * These codes are matched as substrings of the locale string, not by exact equality.
         */
        private static final String LANGUAGE_SWEDISH = "sv";
        private static final String LANGUAGE_DANISH = "da";
        private static final String LANGUAGE_NORWEGIAN = "nb";
        /**
         * Drawable resource id of a flag. It stays 0 when none of the three codes is found.
         */
        private int mLanguageId;

        public Voice(String name, String languageId) {
            mName = name;
            setLanguageId(languageId);
        }

        /**
         * Sorts the engine's voice list by locale string, then keeps only voices whose locale
         * contains the current default language. For example, with default language sv a voice
         * with locale sv_SE is kept and one with da_DK is dropped.
         */
        public static List<Voice> getAvailableVoicesForCurrentCulture() {
            List<AcapelaVoiceInfo> availableVoices = TextSpeaker.getInstance().getAvailableVoices();
            Collections.sort(availableVoices,
                    new VoicesComparator());
            List<Voice> voices = new ArrayList<>();
            for (AcapelaVoiceInfo availableVoice : availableVoices) {
                if (ChooseVoiceSettingView.isCurrentCulture(availableVoice.getLocale())) {
                    String name = availableVoice.getName();
                    String language = availableVoice.getLocale();
                    voices.add(new Voice(name, language));
                }
            }
            return voices;
        }

        /**
         * Checks run in the order Swedish, Norwegian, Danish, so a code containing several of
         * these substrings gets the first match.
         */
        private void setLanguageId(String languageCode) {
            if (languageCode.contains(LANGUAGE_SWEDISH)) {
                mLanguageId = R.drawable.swedish_flag;
            } else if (languageCode.contains(LANGUAGE_NORWEGIAN)){
                mLanguageId = R.drawable.norwegian_flag;
            } else if (languageCode.contains(LANGUAGE_DANISH)) {
                mLanguageId = R.drawable.danish_flag;
            }
        }

        public String getName() {
            return mName;
        }

        int getLanguageId() {
            return mLanguageId;
        }
    }

    public static class VoicesComparator implements Comparator<AcapelaVoiceInfo> {
        @Override
        public int compare(AcapelaVoiceInfo lhs, AcapelaVoiceInfo rhs) {
            // Plain String.compareTo, so the order is lexicographic and case-sensitive.
            return lhs.getLocale().compareTo(rhs.getLocale());
        }
    }

    /**
     * Only the default language is lowercased before the substring test; the passed code is
     * compared as it is.
     */
    private static boolean isCurrentCulture(String languageCode) {
        String current = Locale.getDefault().getLanguage();
        return (languageCode.contains(current.toLowerCase(Locale.getDefault())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Caption caption = (Caption) findViewById(R.id.settingsCaption);
        if (caption != null) {
            caption.setTitle(R.string.choose_voice);
        }
        // No layout is drawn here. The activity only routes, and chooseVoiceView starts the
        // chooser right away.
        chooseVoiceView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CHOOSE_VOICE_VIEW) {
            if (resultCode == RESULT_OK) {
                // The position falls back to 0 when the extra is missing. A negative position
                // saves nothing.
                int position = data.getIntExtra("com.melravel.handicalendar.shared.views.SelectView.SelectViewResult", 0);
                if (position >= 0) {
                    HandiPreferences preferences = new HandiPreferences(this);
                    SharedPreferences.Editor editor = preferences.getEditor();
                    editor.putString(getResources().getString(R.string.setting_voice_name), mVoices.get(position).getName());
                    // commit() writes synchronously, so the value is stored before finish() below.
                    editor.commit();
                }
            }
            // finish runs for every result code, so cancelling also closes the screen and leaves
            // the saved voice unchanged.
            finish();
        } else if (requestCode == REQUEST_NO_AVAILABLE_VOICES) {
            finish();
        }
    }

    private void chooseVoiceView() {
        Intent intent = new Intent(this, SelectView.class);
        ArrayList<ListItem> voices = new ArrayList<>();
        mVoices = Voice.getAvailableVoicesForCurrentCulture();
        // Stays -1 when no voice name is saved or the saved name matches none of the listed
        // voices.
        int defaultSelection = -1;
        for (int i = 0; i < mVoices.size(); i++) {
            ListItem item = new ListItem(mVoices.get(i).getName(), mVoices.get(i).getLanguageId(), i);
            voices.add(item);
            // When several voices share the saved name, the last match wins.
            if (HandiPreferences.getString(this, R.string.setting_voice_name, "").contentEquals(mVoices.get(i).getName())) {
                defaultSelection = i;
            }
        }

        if (voices.size() > 0) {
            intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.SelectItems", voices);
            intent.putExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", Caption.SETTINGS_MODE);
            intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.captionTitle", R.string.choose_voice);
            intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.toolBarType", SelectView.TOOLBAR_OK_CANCEL);
            intent.putExtra("com.melravel.handicalendar.shared.views.SelectView.defaultSelection", defaultSelection);

            startActivityForResult(intent, REQUEST_CHOOSE_VOICE_VIEW);
        } else {
            // When no voice matches the language, a message with only an OK button is shown, and
            // its result closes this screen through REQUEST_NO_AVAILABLE_VOICES.
            Intent intent2 = new Intent(this, MessageView.class);
            intent2.putExtra("messageViewData", new MessageView.MessageViewData(R.string.no_available_voices,
                    MessageView.MessageViewData.NO_IMAGE, MessageView.TOOLBAR_OK));
            startActivityForResult(intent2, REQUEST_NO_AVAILABLE_VOICES);
        }
    }
}
