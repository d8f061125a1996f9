/*
 * Lets the user pick a calendar category and returns its id under "handiBaseListViewResult". The
 * list always starts with "none" (id 0), then each of up to six categories enabled in preferences.
 * Intent extras choose the toolbar's cancel or back icon, the preselected category and the caption
 * style. onCreate builds the adapter before the list, and both before the caption and toolbar that
 * register the list; the preselection runs last because it needs all of them. A single tap either
 * speaks the item in speak mode or returns it.
 */
package com.melravel.handicalendar.calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.data.BackgroundSelectedBaseAdapter;
import com.melravel.handicalendar.shared.data.ListItem;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.other.ListToolbar5BtnStandard;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.HandiList;
import com.melravel.handicalendar.util.CategoryUtil;

import java.util.ArrayList;
import java.util.List;

public class CalendarCategoryListView extends RootView implements OnSingleClickListener {
    public static final String TOOLBAR_MODE = "toolbarMode";
    /**
     * Result id of the category to preselect; without the extra it is 0, the "none" entry.
     */
    public static final String PRE_SELECTED_CATEGORY = "preSelectedCategory";

    /** Standard toolbar with OK/CANCEL */
    public static final int TOOLBAR_OK_CANCEL = 0;
    /** Next & back toolbar */
    public static final int TOOLBAR_NEXT_BACK = 1;

    private CategoryListAdapter mAdapter;
    private HandiList mHandiList;
    private ListToolbar5BtnStandard mToolbarEventHandler;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.common_handi_list_view);
        
        createAdapter();
        setupList();
        initCaption();
        createToolbarHandler();
        setPreSelection();
    }

    @Override
    public void onSingleClick(View view, long id, int index) {
        // The speak flag lives in the toolbar handler. In speak mode a tap reads the selected item
        // and restarts the timeout, otherwise the selection is returned at once.
        if (mToolbarEventHandler.mIsSpeakSelected) {
            ListItem curSelected = (ListItem) mHandiList.getSelectedItem();
            TextSpeaker.getInstance().speakText(curSelected.getText(this));
            mToolbarEventHandler.startTTSTimeout();
        } else {
            returnSelectedCategory();
        }
    }

    public void returnSelectedCategory() {
        ListItem li = (ListItem) mAdapter.getSelectedItem();
        // The result id is 0 for none and 2 to 7 for the enabled categories.
        int category = li.getResultId();
        
        Intent resultIntent = new Intent();
        resultIntent.putExtra("handiBaseListViewResult", category);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        mHandiList.refresh();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mToolbarEventHandler.refresh();
    }
    
    private void setPreSelection() {
        // Matches by result id, not by position, because disabled categories are skipped. For
        // example, with settings 1 and 3 on, the ids are [0, 2, 4], so preselecting 4 selects
        // index 2. An id with no match leaves the selection unchanged.
        int preSelectedCategory = getIntent().getIntExtra(PRE_SELECTED_CATEGORY, 0);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (((ListItem) mAdapter.getItem(i)).getResultId() == preSelectedCategory) {
                mHandiList.setSelectedItem(i);
            }
        }
        // The toolbar is refreshed so it shows the selection just made.
        mToolbarEventHandler.refresh();
    }

    private void createAdapter() {
        List<ListItem> items = new ArrayList<ListItem>();
        final HandiPreferences mSettings = new HandiPreferences(this);
        items.add(new ListItem(
                        getString(R.string.category_none),
                        R.drawable.circle_category_none,
                        0));
        // Setting n maps to result id n + 1, and its name comes from CategoryUtil with that same
        // id.
        if (mSettings.getBoolean(R.string.setting_category_1, false)) {
            items.add(new ListItem(
                            CategoryUtil.getCategoryName(2),
                            R.drawable.circle_category_1,
                            2));
        }
        if (mSettings.getBoolean(R.string.setting_category_2, false)) {
            items.add(new ListItem(
                            CategoryUtil.getCategoryName(3),
                            R.drawable.circle_category_2,
                            3));
        }
        if (mSettings.getBoolean(R.string.setting_category_3, false)) {
            items.add(new ListItem(
                            CategoryUtil.getCategoryName(4),
                            R.drawable.circle_category_3,
                            4));

        }
        if (mSettings.getBoolean(R.string.setting_category_4, false)) {
            items.add(new ListItem(
                            CategoryUtil.getCategoryName(5),
                            R.drawable.circle_category_4,
                            5));
        }
        if (mSettings.getBoolean(R.string.setting_category_5, false)) {
            items.add(new ListItem(
                            CategoryUtil.getCategoryName(6),
                            R.drawable.circle_category_5,
                            6));
        }
        if (mSettings.getBoolean(R.string.setting_category_6, false)) {
            items.add(new ListItem(
                            CategoryUtil.getCategoryName(7),
                            R.drawable.circle_category_6,
                            7));
        }

        // setList must run before the adapter is used, since getCount reads the list directly.
        mAdapter = new CategoryListAdapter(this);
        mAdapter.setList(items);
    }

    private void setupList() {
        mHandiList = (HandiList) findViewById(R.id.handi_list);
        mHandiList.setOnSingleClickListener(this);
        mHandiList.setAdapter(mAdapter);
    }

    private void createToolbarHandler() {
        mToolbarEventHandler = new ListToolbar5BtnStandard();
        final int toolbarMode = getIntent().getIntExtra(TOOLBAR_MODE, TOOLBAR_OK_CANCEL);
        // Only TOOLBAR_NEXT_BACK gets the back icon on button 0; any other value, including the
        // default, gets cancel.
        final boolean useBackButton = toolbarMode == TOOLBAR_NEXT_BACK;
        final ToolbarButton cancelButton = new ToolbarButton(
                0,
                useBackButton ? R.drawable.btn_back_pressed : R.drawable.btn_cancel_pressed);
        mToolbarEventHandler.changeButton(cancelButton);
        // Button 4 is OK. The buttons are changed before registration and initialize so the
        // toolbar is built with them.
        mToolbarEventHandler.changeButton(new ToolbarButton(4, R.drawable.btn_ok_pressed));
        mToolbarEventHandler.registerToolbar(mToolbar);
        mToolbarEventHandler.setActivity(this);
        mToolbarEventHandler.registerHandiList(mHandiList);
        mToolbarEventHandler.initialize();
    }

    private void initCaption() {
        Caption caption = (Caption) findViewById(R.id.caption);
        Intent intent = getIntent();
        if (intent.hasExtra("handiBaseListViewCaptionStyle")) {
            int captionType = intent.getIntExtra("handiBaseListViewCaptionStyle", Caption.USER_MODE);
            // Style SETTINGS_MODE hides the normal caption, switches to the settings caption and sets
            // the settings background. Any other style hides the settings caption. Without the extra,
            // neither caption is hidden.
            if (captionType == Caption.SETTINGS_MODE) {
                caption.setVisibility(View.GONE);
                findViewById(R.id.list_hold).setBackgroundResource(R.color.settings_bg_color);
                caption = (Caption) findViewById(R.id.settingsCaption);
            } else {
                findViewById(R.id.settingsCaption).setVisibility(View.GONE);
            }
        }
        // The title goes on whichever caption is left after the style check above.
        caption.setTitle(R.string.categories_select_caption);
        caption.registerHandiList(mHandiList);
    }

    /**
     * Rows show the icon and title of the ListItems given to setList.
     */
    private class CategoryListAdapter extends BackgroundSelectedBaseAdapter {

        private List<ListItem> mItems;

        CategoryListAdapter(Context c) {
            super(c);
        }

        public void setList(List<ListItem> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public View getBaseView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated with no parent.
            if (convertView == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) CalendarCategoryListView.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.data_item_layout_list, null);
            }

            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView mImageView = (ImageView) convertView.findViewById(R.id.icon_background);

            ListItem li = mItems.get(position);
            // A null item leaves a recycled row showing its previous title and icon.
            if (li != null) {
                li.setImageToImageView(mImageView);
                title.setText(li.getTitleString());
            }
            convertView.requestLayout();
            return convertView;
        }
    }
}
