/*
 * Base Activity for list screens set up through Intent extras. onCreate reads caption style,
 * title, icon, empty text and toolbar options, calls the subclass's updateContent to load items,
 * sets the list's adapter from getAdapter, and wires a ListToolbarEventHandler to the toolbar,
 * caption, list and activity. onStart attaches the caption to the list, applies any default
 * selection by result id, and refreshes list and toolbar. When restored after the device language
 * changed, the screen closes itself. Subclasses provide updateContent, getAdapter and getItems,
 * and getItems must iterate in the same order as the list positions.
 */
package com.melravel.handicalendar.shared.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.BaseAdapter;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.other.ListToolbar5BtnStandard;
import com.melravel.handicalendar.shared.other.ListToolbarEventHandler;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.HandiList;

import java.util.Iterator;
import java.util.Locale;

/**
 * Abstract class for showing lists of items
 */
public abstract class AbsHandiListView extends RootView implements OnSingleClickListener {

    // --------- Intent constants ---------------
    public static final int RESULT_LIST_UPDATE = 128;
    /**
     * Extra key whose int value is DISPLAY_MODE_SCROLLING (1) or DISPLAY_MODE_PAGE (2).
     */
    public static final String DISPLAY_MODE = "handiBaseListViewDisplayMode";
    public static final int DISPLAY_MODE_SCROLLING = 1;
    public static final int DISPLAY_MODE_PAGE = 2;

    /**
     * Extra key for the result id of the item to select when the screen starts.
     */
    public static final String DEFAULT_SELECTION = "handiBaseListViewDefaultSelection";
    public static final String CAPTION_STYLE = "handiBaseListViewCaptionStyle";
    public static final String CAPTION_TITLE = "handiBaseListViewCaptionTitle";
    public static final String CAPTION_ICON = "handiBaseListViewCaptionIcon";

    /**
     * Extra key for one of the TOOLBAR_ constants below; NEXT_BACK is used when it is absent.
     */
    public static final String TOOLBAR_TYPE = "handiBaseListViewToolbarType";
    public static final String TOOLBAR_ALWAYS_DISPLAY_FIFTH_BUTTON = "handiAbsListAlwaysShowFifthButton";

    /**
     * Toolbar type codes read in getStandardToolbarProvider; there, only the back versus cancel
     * drawable differs, and the NEXT and OK variants are handled the same way.
     */
    public static final int TOOLBAR_NEXT_CANCEL = 102;
    public static final int TOOLBAR_NEXT_BACK = 101;
    public static final int TOOLBAR_OK_CANCEL = 103;
    public static final int TOOLBAR_OK_BACK = 104;


    /**
     * Extra key for a string resource shown in the text view; the value NO_BACKGROUND_TEXT selects
     * R.string.noactivities instead.
     */
    public static final String EMPTY_TEXT = "handiBaseListViewCaptionBackgroundText";
    /**
     * Const when there shouldn't be any text if the list is empty
     */
    public static final int NO_BACKGROUND_TEXT = -1;
    /**
     * When forcing an update from a settings change.
     */
    public static final String FORCE_LIST_UPDATE = "handiForceAbsHandiListViewUpdate";
    /**
     * Bundle key under which onSaveInstanceState stores the language that onCreate compares on
     * restore.
     */
    private final static String LANGUAGE_CHANGED = "se.melravel.shared.views.LANGUAGE_CHANGED";

    private HandiList mHandiList;
    protected ListToolbarEventHandler mToolbarEventHandler;
    /**
     * Indicates if the list should use the page or scrolling mode when viewing the list
     */
    private boolean mUserForcedPagerMode;
    /**
     * Text view shown in place of list content; subclasses switch it on and off through
     * toogleTextVisibility.
     */
    private TextView mTextView;

    protected Caption mCaption;
    private String mLanguage;
    private boolean mSettingsMode;
    /**
     * Read from FORCE_LIST_UPDATE; when true, handleStartSettings finishes the screen with
     * RESULT_LIST_UPDATE.
     */
    private boolean mOnStartSettingsForceUpdate;

    public static final String TOOLBAR_EVENT_HANDLER = "AbsHandiListViewToolbarEventHandler";
    /**
     * Integer.MIN_VALUE means no default selection; onStart applies a default only when this is
     * zero or more.
     */
    private int defaulResultId = Integer.MIN_VALUE;
    public static final String RESULT = "handiBaseListViewResult";
    public static final String LIST_ITEMS = "handiBaseListViewItems";


    /**
     * mTextView is found in onCreate before updateContent runs, so subclasses may call this from
     * updateContent.
     */
    protected void toogleTextVisibility(Visibility vis) {
        mTextView.setVisibility(vis.getValue());
    }

    protected ListItem getSelectedItem() {
        return (ListItem) mHandiList.getSelectedItem();
    }

    /**
     * Counts items until one whose result id equals defaulResultId. Example: result ids 5, 7, 9
     * with default 7 stop at i = 1, so the list selects position 1. When none matches, i ends
     * equal to the item count. Index 0 is set through the adapter's selectItem rather than the
     * list, and the toolbar is then told that the selection changed.
     */
    protected void setDefaultSelection() {
        final Iterator<ListItem> it = getItems().iterator();
        int i = 0;
        while (it.hasNext() && it.next().getResultId() != defaulResultId) {
            i++;
        }
        if (i == 0) {
            getAdapter().selectItem(i);
        } else {
            mHandiList.setSelectedItem(i);
        }
        mToolbarEventHandler.onItemSelected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Close the view if the language has changed since the state was saved.
            final String language = Locale.getDefault().getLanguage();
            mLanguage = savedInstanceState.getString(LANGUAGE_CHANGED);
            // finish() only schedules closing, so the rest of onCreate still runs and the layout
            // is still built.
            if (!mLanguage.equals(language)) {
                finish();
            }
        }
        // The layout must be set before any findViewById call below, or those calls return null.
        drawLayout(R.layout.common_handi_list_view);

        Intent mIntent = getIntent();

        // A missing title defaults to NO_BACKGROUND_TEXT, which leads to an empty caption title
        // further down.
        int captionTitle = mIntent.getIntExtra(CAPTION_TITLE, NO_BACKGROUND_TEXT);
        mOnStartSettingsForceUpdate = mIntent.getBooleanExtra(FORCE_LIST_UPDATE, false);

        if (mIntent.hasExtra(CAPTION_STYLE)) {
            // A CAPTION_STYLE of Caption.SETTINGS_MODE switches to settings mode. That mode uses
            // the settings caption and background and makes handleStartSettings do nothing.
            if (mIntent.getIntExtra(CAPTION_STYLE, Caption.USER_MODE) == Caption.SETTINGS_MODE) {
                findViewById(R.id.caption).setVisibility(View.GONE);
                mCaption = (Caption) findViewById(R.id.settingsCaption);
                findViewById(R.id.list_hold).setBackgroundResource(R.color.settings_bg_color);
                mSettingsMode = true;
            } else {
                // Outside settings mode the normal caption is used and the settings caption is
                // hidden.
                findViewById(R.id.settingsCaption).setVisibility(View.GONE);
                mCaption = (Caption) findViewById(R.id.caption);
            }
        } else {
            findViewById(R.id.settingsCaption).setVisibility(View.GONE);
            mCaption = (Caption) findViewById(R.id.caption);
        }

        // findViewById returns null when the layout has no view with that id, so the caption setup
        // is skipped in that case.
        if (mCaption != null) {
            if (mIntent.hasExtra(CAPTION_ICON)) {
                mCaption.setIcon(mIntent.getIntExtra(CAPTION_ICON, R.drawable.img_no_image));
            }
            if (captionTitle != NO_BACKGROUND_TEXT) {
                mCaption.setTitle(captionTitle);
            } else {
                mCaption.setTitle("");
            }
        }

        mTextView = (TextView) findViewById(R.id.text_view);

        // Without this extra the text view keeps whatever text the layout gives it.
        if (mIntent.hasExtra(EMPTY_TEXT)) {
            final int backgroundText = mIntent.getIntExtra(EMPTY_TEXT, NO_BACKGROUND_TEXT);
            if (backgroundText != NO_BACKGROUND_TEXT) {
                mTextView.setText(backgroundText);
            } else {
                mTextView.setText(R.string.noactivities);
            }
        }


        // Runs after mTextView is found and before getAdapter is called in setAdapter, so
        // subclasses can load their items here and build the adapter from them.
        updateContent(mIntent);

        // A handler supplied in the extras is used as it is; otherwise a standard five-button
        // toolbar is built from TOOLBAR_TYPE.
        if (mIntent.hasExtra(TOOLBAR_EVENT_HANDLER)) {
            mToolbarEventHandler = (ListToolbarEventHandler) mIntent.getExtras().get(
                    TOOLBAR_EVENT_HANDLER);

        } else {
            mToolbarEventHandler = getStandardToolbarProvider(mIntent);
        }

        if (mIntent.hasExtra(DEFAULT_SELECTION)) {
            defaulResultId = getIntent().getIntExtra(DEFAULT_SELECTION, Integer.MIN_VALUE);
        }

        mHandiList = (HandiList) findViewById(R.id.handi_list);

        mHandiList.setOnSingleClickListener(this);
        mHandiList.setAdapter(getAdapter());
        // mToolbar comes from RootView; initialize is called only after the toolbar, caption,
        // activity and list are all registered.
        mToolbarEventHandler.registerToolbar(mToolbar);
        mToolbarEventHandler.registerCaption(mCaption);
        mToolbarEventHandler.setActivity(this);
        mToolbarEventHandler.registerHandiList(mHandiList);
        mToolbarEventHandler.initialize();

        // DISPLAY_MODE_PAGE (2) sets pager mode and DISPLAY_MODE_SCROLLING (1) clears it; without
        // the extra it stays false.
        if (mIntent.hasExtra(DISPLAY_MODE)) {
            mUserForcedPagerMode = mIntent.getIntExtra(DISPLAY_MODE, DISPLAY_MODE_PAGE) == DISPLAY_MODE_PAGE;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mUserForcedPagerMode) {
            HandiPreferences.getBoolean(
                    this, R.string.setting_enable_scrolling,
                    false);
        }

        // Done on every start, after onCreate has set both mCaption and mHandiList.
        mCaption.registerHandiList(mHandiList);

        // A negative DEFAULT_SELECTION value, like the MIN_VALUE default, skips the default
        // selection.
        if (defaulResultId >= 0) {
            setDefaultSelection();
        }
        mHandiList.refresh();
        mToolbarEventHandler.refresh();
    }

    @Override
    public void handleStartSettings() {
        if (!mSettingsMode) {
            super.handleStartSettings();

            if (mOnStartSettingsForceUpdate) {
                setResult(RESULT_LIST_UPDATE);
                finish();
            }
        }
    }

    @Override
    public void onSingleClick(View v, long id, int position) {
        mToolbarEventHandler.onItemSelected();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        mLanguage = Locale.getDefault().getLanguage();
        savedInstanceState.putString(LANGUAGE_CHANGED, mLanguage);
        super.onSaveInstanceState(savedInstanceState);

    }

    /**
     * Maps the two states onto View.VISIBLE and View.GONE for setVisibility.
     */
    protected enum Visibility {
        Visible(View.VISIBLE), Gone(View.GONE);


        private int mValue;

        /**
         * @return the value
         */
        public int getValue() {
            return mValue;
        }

        private Visibility(int value) {
            mValue = value;
        }
    }

    /**
     * Builds the default toolbar. TOOLBAR_TYPE 103, for example, puts a button with id 0 and the
     * cancel drawable in place; an unknown type is logged and keeps the toolbar's own buttons. A
     * DEFAULT_SELECTION extra passes its value to setAlwaysDisplayLastButton and returns early, so
     * TOOLBAR_ALWAYS_DISPLAY_FIFTH_BUTTON is then ignored; otherwise that flag passes -1.
     */
    private ListToolbarEventHandler getStandardToolbarProvider(Intent i) {

        final ListToolbar5BtnStandard currentListToolbar = new ListToolbar5BtnStandard();
        switch (i.getIntExtra(TOOLBAR_TYPE, TOOLBAR_NEXT_BACK)) {
            case TOOLBAR_NEXT_BACK:
                currentListToolbar.changeButton(new ToolbarButton(
                        0, R.drawable.btn_back_pressed));
                break;
            case TOOLBAR_NEXT_CANCEL:
                currentListToolbar.changeButton(new ToolbarButton(
                        0, R.drawable.btn_cancel_pressed));
                break;
            case TOOLBAR_OK_CANCEL:
                currentListToolbar.changeButton(new ToolbarButton(
                        0, R.drawable.btn_cancel_pressed));
                break;
            case TOOLBAR_OK_BACK:
                currentListToolbar.changeButton(new ToolbarButton(
                        0, R.drawable.btn_back_pressed));
                break;
            default:
                HLog.e(this.getClass().getSimpleName() + ": Invalid toolbar-type provided in intent");
        }
        if (i.hasExtra(DEFAULT_SELECTION)) {
            currentListToolbar.setAlwaysDisplayLastButton(i.getIntExtra(DEFAULT_SELECTION, NO_BACKGROUND_TEXT));
            return currentListToolbar;
        }

        if (i.hasExtra(TOOLBAR_ALWAYS_DISPLAY_FIFTH_BUTTON)) {
            currentListToolbar.setAlwaysDisplayLastButton(NO_BACKGROUND_TEXT);
        }

        return currentListToolbar;
    }

    // *** ABSTRACTS METHODS TO IMPLEMENT **
    protected abstract void updateContent(Intent i);

    /**
     * Called in onCreate and again from setDefaultSelection when index 0 is chosen, so
     * implementations should return the same adapter each time.
     */
    protected abstract BaseAdapter getAdapter();

    /**
     * Iterated by setDefaultSelection, and its order must match the list positions for the chosen
     * index to point at the right item.
     */
    protected abstract Iterable<ListItem> getItems();

}
