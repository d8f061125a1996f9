/*
 * Runs the text-to-speech settings screen. initViews loads the stored values into the radio
 * buttons, speech-rate slider and two checkboxes. Clicking On or Off shows or hides the speech
 * widgets and commits the use-TTS flag at once. The speak button plays a test phrase through the
 * shared TextSpeaker at the slider's rate, and the completion callback puts the speaker back to
 * the saved rate. OK writes every value and sets the speaker rate; Cancel writes back the use-TTS
 * value read at start and restores the saved rate.
 */
package com.melravel.handicalendar.shared.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class TTSSettingView extends SettingsView implements View.OnClickListener, TextSpeaker.OnTextSpeakComplete {

    /**
     * Created in initViews and used both for reading values and for getting editors.
     */
    private HandiPreferences mPrefs;

    /**
     * Use-TTS value as read when the screen opened. The On/Off clicks commit a new value through
     * setUseTTS right away, so Cancel writes this one back to undo them.
     */
    private boolean mUseTTS;

    /**
     * Speech rate stored as a slider offset, i.e. the real rate minus TTS_SPEECH_RATE_MIN. Add the
     * minimum back before passing it to TextSpeaker. It is the rate restored after a test playback
     * or on Cancel.
     */
    private int mSpeechRate;

    private ImageButton mSpeakButton;

    private SeekBar mSettingSpeechRate;

    private CheckBox mSettingSpaceSpeak;

    private CheckBox mSettingEditSpeaker;

    private RadioButton mSettingUseTTSOn;

    private RadioButton mSettingUseTTSOff;

    /**
     * The slider runs from 0 to MAX - MIN (150), and each value is shifted up by this minimum to
     * give the real rate.
     */
    private static final int TTS_SPEECH_RATE_MIN = 50;

    private static final int TTS_SPEECH_RATE_MAX = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including those in initViews.
        drawLayout(R.layout.tts_settings_view);
        Caption caption = (Caption) findViewById(R.id.settingsCaption);
        if (caption != null) {
            caption.setTitle(R.string.speechsettings);
        }

        // The cancel and OK slots match the indexes handled in onToolbarClick.
        if (mToolbar != null) {
            // Toolbar slot 0 is cancel, slot 4 is OK
            mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
            mToolbar.addButton(4, R.drawable.btn_ok_pressed);
        }

        initViews();
    }

    /**
     * Binds each widget to its stored preference and sets which widgets are visible. It must run
     * after drawLayout because it looks up views by id.
     */
    private void initViews() {
        mPrefs = new HandiPreferences(this);

        mSettingUseTTSOn = (RadioButton) findViewById(R.id.on);
        mSettingUseTTSOn.setOnClickListener(this);

        mSettingUseTTSOff = (RadioButton) findViewById(R.id.off);
        mSettingUseTTSOff.setOnClickListener(this);

        mSettingSpeechRate = (SeekBar) findViewById(R.id.speechrate);
        mSettingSpeechRate.setMax(TTS_SPEECH_RATE_MAX - TTS_SPEECH_RATE_MIN);
        // Converts the stored rate to a slider position. A stored 120 gives progress 70. A missing
        // value falls back to 50, which gives 0.
        mSpeechRate = mPrefs.getInt(R.string.setting_speechrate, TTS_SPEECH_RATE_MIN) - TTS_SPEECH_RATE_MIN;
        mSettingSpeechRate.setProgress(mSpeechRate);

        mSpeakButton = (ImageButton) findViewById(R.id.tts_speak_button);
        mSpeakButton.setOnClickListener(this);

        mSettingSpaceSpeak = (CheckBox) findViewById(R.id.spacespeak);
        mSettingSpaceSpeak.setChecked(mPrefs.getBoolean(R.string.setting_spacespeak, false));

        mSettingEditSpeaker = (CheckBox) findViewById(R.id.editspeaker);
        mSettingEditSpeaker.setChecked(mPrefs.getBoolean(R.string.setting_editspeaker, false));

        // Use-TTS defaults to true when it was never saved. showTTSSettings(false) keeps the
        // checkbox values just loaded and does not apply the defaults.
        if (mPrefs.getBoolean(R.string.setting_use_TTS, true)) {
            mUseTTS = true;
            mSettingUseTTSOn.setChecked(true);

            showTTSSettings(false);
        } else {
            mUseTTS = false;
            mSettingUseTTSOn.setChecked(true);
            
            hideTTSSettings();
        }
    }

    /**
     * Index 4 saves every widget value and applies the slider rate to the speaker. Index 0
     * restores the use-TTS flag and the speaker rate. The editor is committed and the activity
     * finished for any index, including unhandled ones.
     */
    @Override
    public void onToolbarClick(Toolbar toolbar, int index) {
        SharedPreferences.Editor editor = mPrefs.getEditor();

        switch (index) {
        case 4: // OK
            editor.putInt(getResources().getString(R.string.setting_speechrate),
                    mSettingSpeechRate.getProgress() + TTS_SPEECH_RATE_MIN);
            editor.putBoolean(getResources().getString(R.string.setting_spacespeak), mSettingSpaceSpeak.isChecked());
            editor.putBoolean(getResources().getString(R.string.setting_editspeaker), mSettingEditSpeaker.isChecked());
            editor.putBoolean(getResources().getString(R.string.setting_use_TTS), mSettingUseTTSOn.isChecked());

            mSpeechRate = mSettingSpeechRate.getProgress();
            TextSpeaker.getInstance().setSpeechRate(mSettingSpeechRate.getProgress() + TTS_SPEECH_RATE_MIN);

            setResult(RESULT_OK);
            break;
        case 0: // Cancel
            editor.putBoolean(getResources().getString(R.string.setting_use_TTS), mUseTTS);
            TextSpeaker.getInstance().setSpeechRate(mSpeechRate + TTS_SPEECH_RATE_MIN);
            setResult(RESULT_CANCELED);
            break;
        }
        // All the puts above take effect only here, in one commit.
        editor.commit();
        finish();
    }

    /**
     * The speak button handles the test playback, and the two radio buttons switch the speech
     * widgets on or off.
     */
    @Override
    public void onClick(View v) {
        if (mSpeakButton == v) {
            // Any playback still running is stopped, so a new test starts from the beginning.
            if (TextSpeaker.getInstance().isSpeaking()) {
                TextSpeaker.getInstance().stopSpeaker();
            }
            speakTestWords();
        } else if (mSettingUseTTSOn.equals(v)) {
            showTTSSettings(true);
        } else if (mSettingUseTTSOff.equals(v)) {
            hideTTSSettings();
        }
    }

    /**
     * Applies the slider's rate to the shared speaker even though it is not saved yet, so the user
     * hears it, and passes this activity as the completion callback, which puts the saved rate
     * back.
     */
    private void speakTestWords() {
        TextSpeaker.getInstance().setSpeechRate(mSettingSpeechRate.getProgress() + TTS_SPEECH_RATE_MIN);
        TextSpeaker.getInstance().speakText(getString(R.string.speechratetest), this);
    }

    @Override
    public void onTextSpeakComplete() {
        // The button change is posted with runOnUiThread, so it runs on the UI thread whatever
        // thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSpeakButton.setSelected(false);
            }
        });

        // Reset the speaker to the saved rate
        TextSpeaker.getInstance().setSpeechRate(mSpeechRate + TTS_SPEECH_RATE_MIN);
    }

    /**
     * Shows the rate label, slider, speak button and both checkboxes, and commits use-TTS as on.
     * With resetSpeakerDefaults true, which is the case on an On click, the edit-speaker box is
     * checked and space-speak unchecked. With false, the box states are kept.
     */
    private void showTTSSettings(boolean resetSpeakerDefaults) {
        mSettingUseTTSOn.setChecked(true);
        mSettingUseTTSOff.setChecked(false);
        // Runs after the radio states are set, because setUseTTS reads the On button.
        setUseTTS();
        
        if (resetSpeakerDefaults) {
            mSettingEditSpeaker.setChecked(true);
            mSettingSpaceSpeak.setChecked(false);
        }
        
        findViewById(R.id.speechrate_label).setVisibility(View.VISIBLE);
        mSettingSpeechRate.setVisibility(View.VISIBLE);
        mSpeakButton.setVisibility(View.VISIBLE);
        mSettingSpaceSpeak.setVisibility(View.VISIBLE);
        mSettingEditSpeaker.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the speech widgets and commits use-TTS as off.
     */
    private void hideTTSSettings() {
        mSettingUseTTSOn.setChecked(false);
        mSettingUseTTSOff.setChecked(true);
        setUseTTS();

        findViewById(R.id.speechrate_label).setVisibility(View.GONE);
        mSettingSpeechRate.setVisibility(View.GONE);
        mSpeakButton.setVisibility(View.GONE);
        
        mSettingSpaceSpeak.setVisibility(View.GONE);
        mSettingEditSpeaker.setVisibility(View.GONE);

        // Both boxes are cleared, so a later OK saves false for each.
        mSettingSpaceSpeak.setChecked(false);
        mSettingEditSpeaker.setChecked(false);
    }

    /**
     * Commits the On button's state under the use-TTS key at once, apart from the OK/Cancel
     * commit.
     */
    private void setUseTTS() {
        SharedPreferences.Editor editor = mPrefs.getEditor();

        editor.putBoolean(getResources().getString(R.string.setting_use_TTS), mSettingUseTTSOn.isChecked());

        editor.commit();
    }
}
