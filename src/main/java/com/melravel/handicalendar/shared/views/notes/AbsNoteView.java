/*
 * An abstract activity that shows a note's text in a scrolling lined text field, with an optional
 * caption and a toolbar whose button indexes 0 to 4 map to back, speak, delete, edit and next.
 * onCreate builds the layout, sets up the caption from intent extras and calls fetchIncludedInfo,
 * so subclasses read their extras before onStart refreshes the toolbar, caption and text from the
 * abstract hooks. Speech goes through the TextSpeaker singleton in a three-state cycle kept in
 * mState, and the icon of toolbar button 1 follows that state. Editing opens TextInputView for a
 * result, prefilled with the current note.
 */
package com.melravel.handicalendar.shared.views.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.LinedEditText;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.ToolbarButtonResources;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.ScrollWithArrows;
import com.melravel.handicalendar.shared.widgets.Toolbar;

/**
 * A view to display notes of different sorts.
 */
public abstract class AbsNoteView extends RootView implements TextSpeaker.OnTextSpeakComplete {

    /**
     * initCaption reads both extras, and the caption is shown when either one is present.
     */
    public static final String CAPTION_ICON = "se.melravel.notes.CAPTION_ICON";
    public static final String SHOW_CAPTION = "se.melravel.notes.SHOW_CAPTION";
    /**
     * Request code sent with the editor intent, so subclasses can match the reply in
     * onActivityResult.
     */
    protected static final int EDIT_NOTE_RESULT = 1001;
    /**
     * States of the speech cycle: START_PLAYING speaks from the start, PLAYING can pause and
     * PAUSED can resume.
     */
    private static final int START_PLAYING = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private int mState = START_PLAYING;
    private LinedEditText mTextView;
    private ScrollWithArrows mScrollView;
    private Caption mCaption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be drawn before the findViewById calls in initCaption and below.
        drawLayout(R.layout.show_note_view);
        initCaption();
        // Runs before onStart, so values a subclass reads from the intent are set before the
        // toolbar and text are built.
        fetchIncludedInfo();
        mScrollView = (ScrollWithArrows) findViewById(R.id.scroller_id);
        mScrollView.setFillViewport(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The state is reset as well as the speaker stopped, so the next speak press starts the
        // note from the beginning.
        if (TextSpeaker.getInstance().isSpeaking()) {
            mState = START_PLAYING;
            TextSpeaker.getInstance().stopSpeaker();
        }
    }

    @Override
    public void onTextSpeakComplete() {
        // The reset is posted to the UI thread, so the toolbar icon is changed there whatever
        // thread reports completion.
        runOnUiThread(new Runnable() {
            public void run() {
                mState = START_PLAYING;
                mToolbar.changeIcon(1, R.drawable.btn_tts_inactive);
            }
        });
    }

    @Override
    public void onToolbarClick(Toolbar tb, int index) {
        // The clicked toolbar is kept so onSpeak and onTextSpeakComplete can change its icons
        // later; indexes outside 0 to 4 are ignored.
        mToolbar = tb;
        switch (index) {
            case 0:
                onBack();
                break;
            case 1:
                onSpeak();
                break;
            case 2:
                onDelete();
                break;
            case 3:
                onEditNote();
                break;
            case 4:
                onNext();
                break;
        }
    }

    protected Caption getCaption() {
        return mCaption;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible again, so the toolbar and text pick
        // up a note changed by the editor.
        updateToolbars();
        updateCaption();
        updateTextField();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scroll is posted so it runs after layout, which leaves the view at the top of the
        // note.
        mScrollView.post(new Runnable() {
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
    }

    protected void updateTextField() {
        mTextView = (LinedEditText) findViewById(R.id.text_view);
        mTextView.setText(getNote());
    }

    protected void onEditNote() {
        Intent editIntent = new Intent(this, TextInputView.class);
        // The editor title is the default caption string for a null or empty note, else the note's
        // first line, e.g. "Buy milk\nand eggs" gives "Buy milk".
        String title = (String) (StringsUtil.isNullOrEmpty(getNote()) ? getResources().getText(
                R.string.shownoteview_caption) : StringsUtil.getFirstLine(getNote()));
        editIntent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", title);
        editIntent.putExtra("handiTextInputPreFilledText", getNote());
        editIntent.putExtra("se.melravel.shared.views.pickers.TextInputView.NOT_EMPTY_TEXT", true);
        // Plain text input that capitalises sentences and allows several lines.
        editIntent.putExtra("handiInputType", InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        startActivityForResult(editIntent, EDIT_NOTE_RESULT);
    }

    protected abstract ToolbarButtonResources getToolbarButtonResources();

    protected abstract void updateCaption();

    protected abstract String getNote();

    protected abstract void onNext();

    /**
     * Empty hook; subclasses that support deleting override it.
     */
    protected void onDelete() {
    }

    /**
     * Empty hook called from onCreate, before onStart.
     */
    protected void fetchIncludedInfo() {
    }

    private void initCaption() {
        final Intent intent = getIntent();
        mCaption = (Caption) findViewById(R.id.caption);
        // A missing title becomes an empty string, and a missing icon (-1) falls back to the
        // default note icon.
        boolean isCaption = intent.hasExtra(SHOW_CAPTION) || intent.hasExtra(CAPTION_ICON);
        if (isCaption) {
            String captionText = intent.getStringExtra(SHOW_CAPTION);
            if (captionText == null) {
                captionText = "";
            }
            mCaption.setTitle(captionText);
            int imgResId = intent.getIntExtra(CAPTION_ICON, -1);
            if (imgResId != -1) {
                mCaption.setIcon(imgResId);
            } else {
                mCaption.setIcon(R.drawable.default_note_list_entry);
            }
            mCaption.setVisibility(View.VISIBLE);
        } else {
            mCaption.setVisibility(View.GONE);
        }
    }

    private void updateToolbars() {
        ToolbarButtonResources toolbarButtonResources = getToolbarButtonResources();

        // Without a toolbar, no buttons are set up.
        if (mToolbar != null) {
            if (toolbarButtonResources.hasButton1ReourceId()) {
                mToolbar.addButton(0, toolbarButtonResources.getButton1ReourceId());
            }
            if (toolbarButtonResources.hasButton2ReourceId()) {
                // The speak button is added with the visibility that showSpeakButton returns.
                mToolbar.addButton(1, toolbarButtonResources.getButton2ReourceId(), showSpeakButton());
            }
            // Slots 2 and 3 have their visibility set both ways, so a button from an earlier setup
            // is hidden when the new setup has none.
            if (toolbarButtonResources.hasButton3ReourceId()) {
                mToolbar.addButton(2,
                        toolbarButtonResources.getButton3ReourceId());
                mToolbar.setButtonVisibility(2, true);
            } else {
                mToolbar.setButtonVisibility(2, false);
            }
            if (toolbarButtonResources.hasButton4ReourceId()) {
                mToolbar.addButton(3,
                        toolbarButtonResources.getButton4ReourceId());
                mToolbar.setButtonVisibility(3, true);
            } else {
                mToolbar.setButtonVisibility(3, false);
            }
            if (toolbarButtonResources.hasButton5ReourceId()) {
                mToolbar.addButton(4, toolbarButtonResources.getButton5ReourceId());
            }
        }
    }

    private void onBack() {
        // Back closes the view with RESULT_CANCELED and no data.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    private void onSpeak() {
        // START_PLAYING moves to PLAYING only for a non-empty note; PLAYING and PAUSED swap only
        // while the speaker reports that it is speaking, and otherwise the state stays as it is.
        switch (mState) {
            case START_PLAYING:
                if (!StringsUtil.isNullOrEmpty(getNote())) {
                    mState = PLAYING;
                    TextSpeaker.getInstance().speakText(getNote(), this);
                    mToolbar.changeIcon(1, R.drawable.tb_btn_pause);
                }
                break;
            case PLAYING:
                if (TextSpeaker.getInstance().isSpeaking()) {
                    mState = PAUSED;
                    TextSpeaker.getInstance().pauseSpeaker();
                    mToolbar.changeIcon(1, R.drawable.tb_btn_play);
                }
                break;
            case PAUSED:
                if (TextSpeaker.getInstance().isSpeaking()) {
                    mState = PLAYING;
                    TextSpeaker.getInstance().resumeSpeaker();
                    mToolbar.changeIcon(1, R.drawable.tb_btn_pause);
                }
                break;
        }
    }

    /**
     * The speak button shows only when the TTS setting is on, and the setting defaults to off.
     */
    protected boolean showSpeakButton() {
        return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
    }

}
