/*
 * Activity that shows a list of items sent in its intent and returns the chosen item's result id
 * and checkbox value with RESULT_OK. It returns RESULT_CANCELED when the left toolbar button is
 * pressed or no list was given. Intent extras set the caption style, icon and title, an optional
 * status line, the item selected at the start and the left toolbar icon. The speak button toggles
 * a mode in which taps read the selected item aloud through TextSpeaker and restart the TTSTimeout
 * instead of choosing it.
 */
package com.melravel.handicalendar.shared.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TTSTimeout;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.ToggleSpeakListener;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.SelectListWidget;
import com.melravel.handicalendar.shared.widgets.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class SelectView extends RootView implements ToggleSpeakListener {
    /**
     * Uses the same key string as RootView.SETTINGS_MODE; the int value picks the settings caption
     * or the normal one.
     */
    public static final String CAPTION_STYLE = RootView.SETTINGS_MODE;
    public static final String CAPTION_ICON = "com.melravel.handicalendar.shared.views.SelectView.captionIcon";
    public static final String CAPTION_TITLE = "com.melravel.handicalendar.shared.views.SelectView.captionTitle";
    public static final String STATUS_TEXT = "com.melravel.handicalendar.shared.views.SelectView.statusText";
    public static final String STATUS_IMAGE = "com.melravel.handicalendar.shared.views.SelectView.statusImage";
    /**
     * The value is read and cast to ArrayList<ListItem> in onCreate; without it the view cancels
     * at once.
     */
    public static final String SELECT_ITEMS = "com.melravel.handicalendar.shared.views.SelectView.SelectItems";
    public static final String SELECTVIEW_RESULT = "com.melravel.handicalendar.shared.views.SelectView.SelectViewResult";
    public static final String CHECK_BOX_CHECKED = "com.melravel.handicalendar.shared.views.SelectView.checkBoxChecked";
    public static final String DEFAULT_SELECTION = "com.melravel.handicalendar.shared.views.SelectView.defaultSelection";

    public static final String TOOLBAR_TYPE = "com.melravel.handicalendar.shared.views.SelectView.toolBarType";

    private boolean mIsSpeakSelected = false;

    /**
     * Values for the TOOLBAR_TYPE extra; only the icon of the left button differs, cancel for 1
     * and 2 and back for all others, including 3 and 4.
     */
    public static final int TOOLBAR_NEXT_BACK = 0;
    public static final int TOOLBAR_OK_CANCEL = 1;
    public static final int TOOLBAR_NEXT_CANCEL = 2;

    /**
     * Marks that no caption title was given and serves as the fallback resource id for the status
     * image and text.
     */
    private static final int NO_CAPTION_SET = -1;
    private List<ListItem> mListItems;
    private SelectListWidget mSelectList;
    private Caption caption;
    private TTSTimeout mTtsTimeout;
    public static final int TOOLBAR_ONLY_NEXT = 3;
    public static final int TOOLBAR_OK_BACK = 4;

    @Override
    public void onToolbarClick(final Toolbar toolbar, int buttonId) {
        // Button ids match those passed to addButton: 0 is the left back or cancel button, 2 is
        // the speak button.
        switch (buttonId) {
            case 0: // left button
                setResult(RESULT_CANCELED);
                this.finish();
                break;
            case 2: // speak button
                toggleSpeak();

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate has run RootView setup; drawLayout also sets mToolbar.
        drawLayout(R.layout.select_view_layout);

        mTtsTimeout = new TTSTimeout(this);

        int captionTitle = NO_CAPTION_SET;
        // SETTINGS_MODE shows the settings caption, USER_MODE the normal caption
        int settingsMode = Caption.USER_MODE;
        final Intent intent = getIntent();
        if (intent.hasExtra(CAPTION_TITLE)) {
            captionTitle = intent.getIntExtra(CAPTION_TITLE, captionTitle);
        }
        // Without the extra the normal caption stays; with it, the value decides, and
        // SETTINGS_MODE is used only if the key holds no int.
        if (getIntent().hasExtra(CAPTION_STYLE)) {
            // Any value other than SETTINGS_MODE shows the normal caption.
            settingsMode = intent.getIntExtra(CAPTION_STYLE, Caption.SETTINGS_MODE);
        }

        // This local variable shadows the field until it is copied to this.caption below.
        Caption caption = null;
        // Both captions are in the same layout; the unused one is hidden, and settings mode also
        // switches the list background.
        if (Caption.SETTINGS_MODE == settingsMode) {
            findViewById(R.id.caption).setVisibility(View.GONE);
            findViewById(R.id.list_holder).setBackgroundResource(R.color.settings_bg_color);
            caption = findViewById(R.id.settingsCaption);
        } else {
            findViewById(R.id.settingsCaption).setVisibility(View.GONE);
            caption = findViewById(R.id.caption);
        }

        this.caption = caption;
        if (this.caption != null) {
            if (intent.hasExtra(CAPTION_ICON)) {
                this.caption.setIcon(intent.getIntExtra(CAPTION_ICON, R.drawable.img_no_image));
            }
            // Falls back to the text input title when no title extra was given.
            if (captionTitle != NO_CAPTION_SET) {
                this.caption.setTitle(captionTitle);
            } else {
                this.caption.setTitle(R.string.text_input_view_title);
            }
        }

        // STATUS_TEXT holds a string resource id; STATUS_IMAGE is read only when a status text is
        // present.
        if (intent.hasExtra(STATUS_TEXT)) {
            findViewById(R.id.status_field).setVisibility(View.VISIBLE);

            if (intent.hasExtra(STATUS_IMAGE)) {
                ((ImageView) findViewById(R.id.status_field_image))
                        .setBackgroundResource(intent.getIntExtra(STATUS_IMAGE, NO_CAPTION_SET));
            }

            final TextView statusText = (TextView) findViewById(R.id.status_field_text);
            statusText.setText(getResources().getString(
                    intent.getIntExtra(STATUS_TEXT, NO_CAPTION_SET)));
            statusText.setVisibility(View.VISIBLE);
        }

        mListItems = (ArrayList<ListItem>) intent.getExtras().get(SELECT_ITEMS);
        if (mListItems != null) {
            updateView(mListItems);
        } else {
            HLog.l("SelectView: No ArrayList<SelectedViewItem> provided in the Intent, Cancelling!");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Without DEFAULT_SELECTION, the result id of the first list item is selected at the
        // start.
        final int defaultSelection = intent.getIntExtra(DEFAULT_SELECTION,
                mListItems.get(0).getResultId());
        mSelectList.setSelectedId(defaultSelection);

        final int toolbarType = intent.getExtras().getInt(TOOLBAR_TYPE, TOOLBAR_NEXT_BACK);

        // Every toolbar type adds button id 0, which onToolbarClick treats as cancel; only its
        // icon depends on the type.
        if (mToolbar != null) {
            switch (toolbarType) {
                case TOOLBAR_OK_CANCEL:
                    mToolbar.addButton(TOOLBAR_NEXT_BACK, R.drawable.btn_cancel_pressed);
                    break;
                case TOOLBAR_NEXT_CANCEL:
                    mToolbar.addButton(TOOLBAR_NEXT_BACK, R.drawable.btn_cancel_pressed);
                    break;
                default:
                    mToolbar.addButton(TOOLBAR_NEXT_BACK, R.drawable.btn_back_pressed);
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; the third argument, from the TTS preference, controls whether the
        // speak button shows.
        mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());
    }

    @Override
    public void toggleSpeak() {
        // Flips speak mode, updates the caption and the button icon, and starts or stops the TTS
        // timeout to match.
        mIsSpeakSelected = !mIsSpeakSelected;
        caption.setIsSpeakSelected(mIsSpeakSelected);
        if (mIsSpeakSelected) {
            mToolbar.changeIcon(2, R.drawable.btn_tts_pressed);
            mTtsTimeout.start();
        } else {
            mToolbar.changeIcon(2, R.drawable.btn_tts_active);
            mTtsTimeout.stop();
        }
    }

    private void updateView(final List<ListItem> listItems) {
        // mSelectList is assigned only here, so setSelectedId in onCreate and sendResults depend
        // on this running first.
        mSelectList = (SelectListWidget) findViewById(R.id.select_list_widget);
        mSelectList.addItems(listItems);

        mSelectList.registerSingleClickListener(new ListItem.OnClickListener()
        {
            @Override
            public void onClick(ListItem listItem)
            {
                onItemSelected(listItem);
            }
        });
    }

    /**
     * Returns the item's result id together with the list's checkbox value; finish also marks the
     * RootView finish id.
     */
    private void sendResults(final ListItem listItem) {
        final Intent result = new Intent();
        result.putExtra(SELECTVIEW_RESULT, listItem.getResultId());
        result.putExtra(CHECK_BOX_CHECKED, mSelectList.getCheckBoxValue());

        setResult(RESULT_OK, result);
        finish();
    }

    private void onItemSelected(final ListItem listItem) {
        // In speak mode the currently selected item is read rather than the tapped one, and
        // nothing is returned to the caller.
        if (mIsSpeakSelected) {

            ListItem selectedItem = mSelectList.getSelectedItem();

            if (selectedItem != null) {
                TextSpeaker.getInstance().speakText(selectedItem.getText(this));
                mTtsTimeout.start();
            } else {
                return;
            }
        } else {
            // Outside speak mode, checkbox items do not close the view, items with an intent
            // launch it and leave this view open, and all others return a result.
            if (listItem.hasCheckBox()) {
                return;
            }
            if (listItem.hasIntent()) {
                startActivity(listItem.getIntent());
            } else {
                sendResults(listItem);
            }
        }
    }


    /**
     * Reads the TTS setting, off by default; subclasses may override it.
     */
    protected boolean showSpeakButton() {
        return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
    }
}
