/*
 * Builds a settings screen at run time from a SimpleSettingsData passed in the intent, and on OK
 * writes back only the preferences the user changed. While building, each radio group and checkbox
 * gets two view tags: the preference name and the value read at start. Radio buttons also carry
 * the int they stand for. onToolbarClick walks the direct children of the layout area, compares
 * each current state with its stored original, puts only the differences into the editor and
 * commits once if anything changed. Cancel closes without writing.
 */
package com.melravel.handicalendar.shared.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.settings.SimpleSettingsData.SettingItem;
import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

import java.util.List;
import java.util.Map.Entry;

public class SimpleSettingsView extends SettingsView {

    /**
     * Intent extra key under which callers put the SimpleSettingsData; without it the screen logs
     * an error and finishes.
     */
    public static final String SETTINGS_VIEW_DATA = "simpleSettingsViewData";

    private ViewGroup mLayoutArea;
    private SimpleSettingsData mData;
    /**
     * Set only when the data extra is present; the save path in onToolbarClick uses it.
     */
    private HandiPreferences mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.settings_view_layout);
        mLayoutArea = (ViewGroup) findViewById(R.id.layout_area);

        final Intent intent = getIntent();

        if (intent.hasExtra(SETTINGS_VIEW_DATA)) {
            mSettings = new HandiPreferences(this);
            mData = (SimpleSettingsData) intent.getSerializableExtra(SETTINGS_VIEW_DATA);
            Caption title = (Caption) findViewById(R.id.settingsCaption);
            title.setTitle(mData.getTitle());
            List<SettingItem> items = mData.getSettingItems();
            final LayoutInflater inflater = getLayoutInflater();
            for (SettingItem item : items) {
                if (item.getType() == SettingItem.RADIO_GROUP) {
                    View view;
                    // -1 is used when nothing is stored; if no choice has that value, no button
                    // starts checked.
                    int defaultValue = mSettings.getInt(item.getSettingName(), -1);

                    RadioGroup radioGr = (RadioGroup) inflater.inflate(R.layout.settings_radio_group,
                            null);
                    radioGr.setTag(R.id.tag_settings_name, item.getSettingName());
                    // Remembering the starting value lets the save step skip groups whose
                    // selection did not change.
                    radioGr.setTag(R.id.tag_original_value, Integer.valueOf(defaultValue));

                    // The title goes into the layout area as its own TextView before the group.
                    // The save loop ignores it because it is not a RadioGroup, a CheckBox or a
                    // LinearLayout.
                    if (item.getTitle() != null) {
                        view = inflater.inflate(R.layout.settings_radio_group_title, null);
                        TextView grTitle = (TextView) view;
                        grTitle.setText(item.getTitle());
                        grTitle.setPadding(5, 2, 0, 2);
                        mLayoutArea.addView(view);
                    }

                    RadioButton rd;
                    // Buttons appear in the map's iteration order, so the caller's choice of map
                    // type decides their order.
                    for (Entry<String, Integer> child : item.getChildren().entrySet()) {
                        view = inflater.inflate(R.layout.settings_radio_button, null);
                        rd = (RadioButton) view;
                        rd.setText(child.getKey());
                        // Each button carries the int it stands for, which the save loop reads
                        // back from the checked button.
                        rd.setTag(R.id.tag_multichoice_value, child.getValue());
                        radioGr.addView(rd);

                        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) rd.getLayoutParams();

                        if (params == null) {
                            params = new ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }

                        params.setMargins(10, 0, 0, 0);
                        // Example: a stored value of 2 with choices {Small=1, Large=2} checks the
                        // Large button.
                        if (child.getValue() == defaultValue) {
                            radioGr.check(rd.getId());
                        }
                    }

                    ViewGroup.MarginLayoutParams params = (MarginLayoutParams) radioGr
                            .getLayoutParams();

                    if (params == null) {
                        params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    // 20 pixels below each group separate it from the next row.
                    params.setMargins(0, 0, 0, 20);

                    mLayoutArea.addView(radioGr, params);
                } else if (item.getType() == SettingItem.COLLECTION_BOX) {
                    LinearLayout collectionBox = (LinearLayout) inflater.inflate(
                            R.layout.settings_collection_box, null);
                    View view;

                    if (item.getTitle() != null) {
                        view = inflater.inflate(R.layout.settings_radio_group_title, null);
                        TextView grTitle = (TextView) view;
                        grTitle.setText(item.getTitle());
                        grTitle.setPadding(5, 2, 0, 2);
                        mLayoutArea.addView(view);
                    }

                    for (Entry<String, String> child : item.getCollectionBoxChildren().entrySet()) {
                        // Each checkbox in the box is its own boolean preference, keyed by the map
                        // value and defaulting to false.
                        boolean checked = mSettings.getBoolean(child.getValue(), false);
                        view = inflater.inflate(R.layout.settings_check_box, null);
                        view.setTag(R.id.tag_settings_name, child.getValue());
                        view.setTag(R.id.tag_original_value, Boolean.valueOf(checked));
                        CheckBox checkbox = (CheckBox) view;
                        checkbox.setText(child.getKey());
                        checkbox.setChecked(checked);
                        collectionBox.addView(view);

                        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) view
                                .getLayoutParams();

                        if (params == null) {
                            params = new ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                        }

                        params.setMargins(10, 0, 0, 0);
                    }

                    ViewGroup.MarginLayoutParams params = (MarginLayoutParams) collectionBox
                            .getLayoutParams();

                    if (params == null) {
                        params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    params.setMargins(0, 0, 0, 20);

                    // The box is added as a LinearLayout, which is the branch the save loop uses
                    // to reach its checkboxes.
                    mLayoutArea.addView(collectionBox, params);

                } else if (item.getType() == SettingItem.CHECK_BOX) {

                    // A single checkbox goes directly into the layout area, so the save loop meets
                    // it as a CheckBox child.
                    boolean isChecked = mSettings.getBoolean(item.getSettingName(), false);
                    View view;
                    CheckBox checkbox;
                    view = inflater.inflate(R.layout.settings_check_box, null);
                    checkbox = (CheckBox) view;
                    checkbox.setText(item.getTitle());
                    checkbox.setChecked(isChecked);
                    checkbox.setTag(R.id.tag_settings_name, item.getSettingName());
                    checkbox.setTag(R.id.tag_original_value, Boolean.valueOf(isChecked));

                    mLayoutArea.addView(view);
                } else if (item.getType() == SettingItem.LABEL) {
                    View view = inflater.inflate(R.layout.settings_text_view, null);
                    TextView labelTextView = (TextView) view;
                    labelTextView.setText(item.getTitle());
                    // Labels carry no tags and are ignored when saving.
                    labelTextView.setGravity(item.getGravity());
                    mLayoutArea.addView(view);
                }
            }
        } else {
            // finish only schedules closing; the lines below still run, and mData and mSettings
            // stay null.
            HLog.e("SimpleSettingsView: Simple settings view was started without settings data");
            finish();
        }

        mLayoutArea.forceLayout();

        mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
        mToolbar.addButton(4, R.drawable.btn_ok_pressed);
    }

    @Override
    public void onToolbarClick(Toolbar toolbar, int buttonId) {
        switch (buttonId) {
            case 0:
                finish();
                break;
            case 4:
                // Every branch below writes into this one editor, so all changes are committed
                // together.
                SharedPreferences.Editor editor = mSettings.getEditor();
                final int childNbrs = mLayoutArea.getChildCount();
                boolean commitChanges = false;
                for (int i = 0; i < childNbrs; i++) {
                    RadioGroup radioGr;
                    int selectedVal;

                    View v = mLayoutArea.getChildAt(i);
                    // RadioGroup is itself a LinearLayout, so this test must come before the
                    // LinearLayout branch; otherwise radio groups would be treated as collection
                    // boxes.
                    if (v instanceof RadioGroup) {
                        radioGr = (RadioGroup) v;
                        int oldValue = ((Integer) radioGr.getTag(R.id.tag_original_value))
                                .intValue();

                        // If no button is checked, the value stays the original and nothing is
                        // written.
                        selectedVal = oldValue;
                        int childNbr = radioGr.getChildCount();
                        RadioButton rd;
                        View groupChild;
                        for (int j = 0; j < childNbr; j++) {
                            groupChild = radioGr.getChildAt(j);
                            if (groupChild instanceof RadioButton) {
                                rd = (RadioButton) groupChild;
                                if (rd.isChecked()) {
                                    selectedVal = ((Integer) groupChild
                                            .getTag(R.id.tag_multichoice_value))
                                            .intValue();
                                    break;
                                }
                            }
                        }

                        // Example: an original of 2 and a checked button tagged 1 give selectedVal
                        // 1, so 1 is stored under the group's preference name.
                        if (oldValue != selectedVal) {
                            editor.putInt((String) radioGr.getTag(R.id.tag_settings_name),
                                    selectedVal);
                            commitChanges = true;
                        }
                    } else if (v instanceof CheckBox) {
                        boolean originalChecked = ((Boolean) v
                                .getTag(R.id.tag_original_value)).booleanValue();
                        boolean isChecked = ((CheckBox) v).isChecked();

                        if (isChecked != originalChecked) {
                            editor.putBoolean((String) v.getTag(R.id.tag_settings_name), isChecked);
                            commitChanges = true;
                        }
                    } else if (v instanceof LinearLayout) {
                        LinearLayout l = (LinearLayout) v;
                        int nbrOfChildren = l.getChildCount();
                        for (int j = 0; j < nbrOfChildren; j++) {
                            View child = l.getChildAt(j);
                            if (child instanceof CheckBox) {
                                boolean originalChecked = ((Boolean) child
                                        .getTag(R.id.tag_original_value))
                                        .booleanValue();
                                boolean isChecked = ((CheckBox) child).isChecked();

                                if (isChecked != originalChecked) {
                                    editor.putBoolean((String) child.getTag(R.id.tag_settings_name),
                                            isChecked);
                                    commitChanges = true;
                                }

                            }
                        }
                    }
                }

                // Committing only when something changed means pressing OK without edits writes
                // nothing; commit itself writes synchronously.
                if (commitChanges) {
                    editor.commit();
                }
                // The screen closes after saving, whether or not anything changed.
                finish();
                break;
            default:
                break;
        }
    }
}
