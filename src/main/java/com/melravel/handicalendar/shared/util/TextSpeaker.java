package com.melravel.handicalendar.shared.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.TextUtils;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.common.helpers.AcapelaVoiceInfo;
import com.melravel.handicalendar.common.log.Logg;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The app's one speaker, on the device's TextToSpeech engine. One text is spoken at a time: a new
 * text or stopSpeaker cuts off the current one. The completion callback of a text is called once,
 * on the main thread, when it ends, is cut off, fails, or is not spoken because speech is off in
 * the settings. A paused text still counts as speaking.
 */
public class TextSpeaker {

    public interface OnTextSpeakComplete {
        void onTextSpeakComplete();
    }

    private static final int INIT_PENDING = 1;

    private static TextSpeaker mInstance;

    private final Context mContext;
    private final TextToSpeech mTts;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mInitStatus = INIT_PENDING;
    private int mUtteranceCount;
    private String mUtteranceId;
    private String mText;
    private int mRangeStart;
    private boolean mPaused;
    private OnTextSpeakComplete mOnComplete;
    private String mPendingText;
    private String mVoiceName;

    private TextSpeaker(Context context) {
        mContext = context;
        mTts = new TextToSpeech(context, status -> onInit(status));
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                setRangeStart(utteranceId, start);
            }

            @Override
            public void onDone(String utteranceId) {
                onUtteranceEnded(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                onUtteranceEnded(utteranceId);
            }
        });
        // The rate is kept as a percentage of normal speed, 50 to 200.
        setSpeechRate(HandiPreferences.getInt(context, R.string.setting_speechrate, 100));
    }

    public static synchronized TextSpeaker getInstance() {
        // The speaker belongs to the running Application; a new one (as a test host makes) gets a new speaker.
        if (mInstance == null || mInstance.mContext != RootProject.getContext()) {
            mInstance = new TextSpeaker(RootProject.getContext());
        }
        return mInstance;
    }

    /**
     * False only when the engine failed to start. It is still true while the engine is starting.
     */
    public synchronized boolean isCorrectlyInitialized() {
        return mInitStatus != TextToSpeech.ERROR;
    }

    public synchronized boolean isSpeaking() {
        return mUtteranceId != null || mPaused;
    }

    public void speakText(String text) {
        speakText(text, null);
    }

    public synchronized void speakText(String text, OnTextSpeakComplete onComplete) {
        endUtterance();
        mOnComplete = onComplete;
        if (TextUtils.isEmpty(text) || !HandiPreferences.getBoolean(mContext, R.string.setting_use_TTS, true)) {
            endUtterance();
            return;
        }
        mText = text;
        speak(text);
    }

    public synchronized void stopSpeaker() {
        mPendingText = null;
        endUtterance();
        mTts.stop();
    }

    /**
     * Stops the engine but keeps the text, so resumeSpeaker goes on from the word being spoken.
     */
    public synchronized void pauseSpeaker() {
        if (mUtteranceId != null) {
            mUtteranceId = null;
            mPaused = true;
            mTts.stop();
        }
    }

    public synchronized void resumeSpeaker() {
        if (mPaused) {
            mPaused = false;
            mText = mText.substring(mRangeStart);
            speak(mText);
        }
    }

    /**
     * @param rate percent of normal speed, e.g. 100 is normal and 200 twice as fast
     */
    public void setSpeechRate(int rate) {
        mTts.setSpeechRate(rate / 100f);
    }

    public List<AcapelaVoiceInfo> getAvailableVoices() {
        List<AcapelaVoiceInfo> voices = new ArrayList<>();
        Set<Voice> ttsVoices = mTts.getVoices();
        if (ttsVoices != null) {
            for (Voice voice : ttsVoices) {
                voices.add(new AcapelaVoiceInfo(voice.getName(), voice.getLocale().toString()));
            }
        }
        return voices;
    }

    private void speak(String text) {
        applyVoice();
        mRangeStart = 0;
        mUtteranceId = "handi_tts_" + (++mUtteranceCount);
        if (mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, mUtteranceId) == TextToSpeech.ERROR) {
            if (mInitStatus == INIT_PENDING) {
                // The engine is still starting. The text is spoken once it is ready.
                mPendingText = text;
            } else {
                Logg.d("TextSpeaker: Failed to speak text");
                endUtterance();
            }
        }
    }

    private synchronized void onInit(int status) {
        mInitStatus = status;
        Logg.d("TextSpeaker: Speech engine started with status " + status);
        String pendingText = mPendingText;
        mPendingText = null;
        if (pendingText != null && mUtteranceId != null) {
            if (status == TextToSpeech.SUCCESS) {
                speak(pendingText);
            } else {
                endUtterance();
            }
        }
    }

    private synchronized void setRangeStart(String utteranceId, int start) {
        if (utteranceId.equals(mUtteranceId)) {
            mRangeStart = start;
        }
    }

    private synchronized void onUtteranceEnded(String utteranceId) {
        if (utteranceId.equals(mUtteranceId)) {
            endUtterance();
        }
    }

    /**
     * Forgets the current text and posts its completion callback, if any.
     */
    private void endUtterance() {
        mUtteranceId = null;
        mPaused = false;
        final OnTextSpeakComplete onComplete = mOnComplete;
        mOnComplete = null;
        if (onComplete != null) {
            mMainHandler.post(() -> onComplete.onTextSpeakComplete());
        }
    }

    /**
     * Uses the voice chosen in the settings when the engine has one of that name.
     */
    private void applyVoice() {
        String voiceName = HandiPreferences.getString(mContext, R.string.setting_voice_name, "");
        Set<Voice> voices = mTts.getVoices();
        if (TextUtils.isEmpty(voiceName) || voiceName.equals(mVoiceName) || voices == null) {
            return;
        }
        for (Voice voice : voices) {
            if (voice.getName().equals(voiceName)) {
                mTts.setVoice(voice);
                mVoiceName = voiceName;
                return;
            }
        }
    }
}
