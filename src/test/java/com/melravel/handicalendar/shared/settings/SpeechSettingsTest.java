/*
 * Robolectric tests of the speech settings and of TextSpeaker, the singleton the app speaks
 * through. Each test reaches a screen through Settings, "Speech" and a row of its list, and
 * changes something there. It then speaks through TextSpeaker and checks the shadow of its private
 * TextToSpeech, which is reached by reflection. Voices are added to the shadow engine, and a
 * failed engine start is simulated by calling its init listener with an error.
 */
package com.melravel.handicalendar.shared.settings;

import static com.melravel.handicalendar.settings.SettingsSteps.answer;
import static com.melravel.handicalendar.settings.SettingsSteps.clickRow;
import static com.melravel.handicalendar.settings.SettingsSteps.clickToolbar;
import static com.melravel.handicalendar.settings.SettingsSteps.find;
import static com.melravel.handicalendar.settings.SettingsSteps.open;
import static com.melravel.handicalendar.settings.SettingsSteps.openSetting;
import static com.melravel.handicalendar.settings.SettingsSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.SeekBar;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.TestState;
import com.melravel.handicalendar.common.settings.ConfigSettings;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.BaseListView;
import com.melravel.handicalendar.shared.views.MessageView;
import com.melravel.handicalendar.shared.views.SelectView;
import com.melravel.handicalendar.shared.widgets.SelectListWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeechSettingsTest {

    @Before
    public void setUp() {
        TestState.seedLoggedIn(null);
    }

    /** The stored login state outlives the test in the process; the next test starts logged out. */
    @After
    public void tearDown() {
        ConfigSettings.clear();
    }

    @Test
    public void theRateAndOnOffSetInSpeechSettingsAreHowTheSpeakerSpeaks() {
        ActivityController<TTSSettingView> settings = openSpeech("Speech settings", TTSSettingView.class);
        ((SeekBar) settings.get().findViewById(R.id.speechrate)).setProgress(150);
        clickToolbar(settings.get(), R.id.toolbar, 4);
        TextSpeaker.getInstance().speakText("Hello");
        assertEquals("Hello", engine().getLastSpokenText());
        // A seek bar progress of 150 is expected to reach the engine as a rate of 200 in the
        // params bundle, which is read from the private mParams field.
        assertEquals(200, ((Bundle) ReflectionHelpers.getField(tts(), "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        settings = openSpeech("Speech settings", TTSSettingView.class);
        // Once speech is turned off and saved, the next text is not spoken, so the last spoken
        // text stays "Hello".
        settings.get().findViewById(R.id.off).performClick();
        clickToolbar(settings.get(), R.id.toolbar, 4);
        boolean[] completed = new boolean[1];
        // The completion callback is still expected to run once the main looper is idled, even
        // though nothing is spoken.
        TextSpeaker.getInstance().speakText("Again", () -> completed[0] = true);
        ShadowLooper.idleMainLooper();
        assertEquals("Hello", engine().getLastSpokenText());
        assertTrue(completed[0]);
    }

    @Test
    public void theVoicesOfTheLanguageAreOfferedAndTheChosenOneSpeaks() {
        // Two English voices for different countries and one Swedish voice; only the two English
        // ones are expected as choices, tom listed before anna.
        Voice anna = voice("en-us-x-anna", Locale.US);
        Voice bo = voice("sv-se-x-bo", new Locale("sv", "SE"));
        Voice tom = voice("en-gb-x-tom", Locale.UK);
        ShadowTextToSpeech.addVoice(anna);
        ShadowTextToSpeech.addVoice(bo);
        ShadowTextToSpeech.addVoice(tom);
        ActivityController<ChooseVoiceSettingView> choose = openSpeech("Choose voice", ChooseVoiceSettingView.class);
        ActivityController<SelectView> select = open(choose.get(), SelectView.class);
        assertEquals(Arrays.asList("en-gb-x-tom", "en-us-x-anna"), texts(find(select.get().getWindow().getDecorView(), SelectListWidget.class)));

        // Result index 1 picks the second offered row, anna, which the speaker is then expected to
        // use.
        answer(choose, select.get().getIntent(), Activity.RESULT_OK, new Intent().putExtra(SelectView.SELECTVIEW_RESULT, 1));
        TextSpeaker.getInstance().speakText("Hello");
        assertEquals(anna, engine().getCurrentVoice());
    }

    @Test
    public void aSpeechEngineThatFailedToStartIsToldBeforeTheSpeechMenu() {
        // Calls the shadow engine's init listener with ERROR, as an engine that failed to start
        // would.
        engine().getOnInitListener().onInit(TextToSpeech.ERROR);
        ActivityController<TTSSettingsMenu> menu = openSetting("Speech", TTSSettingsMenu.class);
        // The menu is expected to open a warning message first, and to open its list only after
        // the warning is answered OK.
        ActivityController<MessageView> warning = open(menu.get(), MessageView.class);
        answer(menu, warning.get().getIntent(), Activity.RESULT_OK, null);
        open(menu.get(), BaseListView.class);
    }

    @Test
    public void cancelledSpeechSettingsKeepSpeechOnThoughOffWasClicked() {
        ActivityController<TTSSettingView> settings = openSpeech("Speech settings", TTSSettingView.class);
        settings.get().findViewById(R.id.off).performClick();
        // Toolbar button 0 leaves the screen without saving, so the earlier click on off has no
        // effect and speech stays on.
        clickToolbar(settings.get(), R.id.toolbar, 0);
        TextSpeaker.getInstance().speakText("Hello");
        assertEquals("Hello", engine().getLastSpokenText());
    }

    /** Settings, "Speech", the row with the given text, and the screen it opens. */
    private static <T extends Activity> ActivityController<T> openSpeech(String row, Class<T> type) {
        ActivityController<TTSSettingsMenu> menu = openSetting("Speech", TTSSettingsMenu.class);
        ActivityController<BaseListView> list = open(menu.get(), BaseListView.class);
        clickRow(list.get(), row);
        return open(list.get(), type);
    }

    private static TextToSpeech tts() {
        // TextSpeaker keeps its engine in the private field mTts, which is read here by
        // reflection.
        return ReflectionHelpers.getField(TextSpeaker.getInstance(), "mTts");
    }

    private static ShadowTextToSpeech engine() {
        return shadowOf(tts());
    }

    private static Voice voice(String name, Locale locale) {
        // Voices with normal quality and latency, no network needed and no features; only the name
        // and the locale differ between them.
        return new Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet());
    }
}
