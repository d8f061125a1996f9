/*
 * Edits the ordered list of info menu entries. Entries can be added from a list of external apps,
 * deleted, or moved up and down, and the result is stored only by onOk. One InfoAdapter backs the
 * HandiList. Two toolbar handlers, one for the bottom toolbar and one for the upper toolbar, are
 * each given this activity and the list, and both are refreshed after changes and selections. The
 * public onNew, onDelete, onOk, onCancel and move methods are not called from within this class.
 */
package com.melravel.handicalendar.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.info.ExternalInfoAppListView;
import com.melravel.handicalendar.info.HandiInfoListItem;
import com.melravel.handicalendar.info.InfSettingsUpperToolbarHandler;
import com.melravel.handicalendar.info.InfoAdapter;
import com.melravel.handicalendar.info.InfoSettingsToolbarEventHandler;
import com.melravel.handicalendar.shared.data.ToolbarButton;
import com.melravel.handicalendar.shared.other.ListToolbarEventHandler;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.views.SettingsView;
import com.melravel.handicalendar.shared.widgets.HandiList;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class InfoMenuSettingsView extends SettingsView implements OnSingleClickListener {
    private static final int CHOOSE_NEW_APP = 100;
    private ListToolbarEventHandler mUpperToolbarEventHandler;
    private ListToolbarEventHandler mLowerToolbarEventHandler;
    private InfoAdapter mInfoAdapter;
    private HandiList mHandiList;
    /**
     * Set when an app was added from the chooser; onResume then selects the new last row and
     * clears the flag.
     */
    private boolean mWillSelectLastInfoObj = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.info_settings_view);
        // Order matters here: the adapter must exist before setupList attaches it, and the list
        // must exist before the toolbar handlers register it.
        createAdapter();
        setupList();
        createLowerToolbarHandler();
        createUpperToolbarHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWillSelectLastInfoObj) {
            // New items are appended, so with 5 items the added one sits at index 4. Android calls
            // onActivityResult before onResume, so the selection is made here, after the item has
            // been added.
            int index = mInfoAdapter.getCount() - 1;
            mHandiList.setSelectedItem(index);
            mWillSelectLastInfoObj = false;
        }
        // Both toolbars are refreshed on every resume so their buttons follow the current list and
        // selection.
        mUpperToolbarEventHandler.refresh();
        mLowerToolbarEventHandler.refresh();
    }

    private void createLowerToolbarHandler() {
        mLowerToolbarEventHandler = new InfoSettingsToolbarEventHandler();
        // Id 0 is paired with the cancel drawable and id 4 with the OK drawable.
        ToolbarButton cancelButton = new ToolbarButton(0, R.drawable.btn_cancel_pressed);
        mLowerToolbarEventHandler.changeButton(cancelButton);
        ToolbarButton okButton = new ToolbarButton(4, R.drawable.btn_ok_pressed);
        mLowerToolbarEventHandler.changeButton(okButton);

        mLowerToolbarEventHandler.registerToolbar(mToolbar);
        mLowerToolbarEventHandler.setActivity(this);
        mLowerToolbarEventHandler.registerHandiList(mHandiList);

        mLowerToolbarEventHandler.setAlwaysDisplayLastButton(0);
        mLowerToolbarEventHandler.initialize();
    }

    private void createUpperToolbarHandler() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_up);
        mUpperToolbarEventHandler = new InfSettingsUpperToolbarHandler();
        mUpperToolbarEventHandler.registerToolbar(toolbar);
        mUpperToolbarEventHandler.setActivity(this);
        mUpperToolbarEventHandler.registerHandiList(mHandiList);
        mUpperToolbarEventHandler.initialize();
    }

    private void createAdapter() {
        mInfoAdapter = new InfoAdapter(this, true);
    }

    private void setupList() {
        mHandiList = (HandiList) findViewById(R.id.list_view);
        mHandiList.setOnSingleClickListener(this);
        mHandiList.setAdapter(mInfoAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is redrawn each time the screen becomes visible, including on return from the
        // app chooser.
        mHandiList.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onDelete() {
        // The selected item is removed first, then the selection is cleared, so neither toolbar
        // refresh sees a row that no longer exists.
        mInfoAdapter.deleteItem((HandiInfoListItem) mHandiList.getSelectedItem());
        mHandiList.unSelectItems();
        mUpperToolbarEventHandler.refresh();
        mLowerToolbarEventHandler.refresh();
    }

    public void onNew() {
        Intent intent = new Intent(this, ExternalInfoAppListView.class);
        startActivityForResult(intent, CHOOSE_NEW_APP);
    }

    public void onOk() {
        // Edits live only in the adapter until saveToSettings; onCancel finishes without calling
        // it, so they are dropped.
        mInfoAdapter.saveToSettings();
        finish();
    }

    public void onCancel() {
        finish();
    }

    public void moveItemDown() {
        int selectedPosition = mHandiList.getSelectedItemPosition();
        // The adapter returns the item's new position, and selecting it keeps the moved item
        // highlighted and scrolled into view.
        selectedPosition = mInfoAdapter.moveItemDown(selectedPosition);
        mHandiList.setSelectedAndScrollIfNeeded(selectedPosition);
    }

    public void moveItemUp() {
        int selectedPosition = mHandiList.getSelectedItemPosition();
        selectedPosition = mInfoAdapter.moveItemUp(selectedPosition);
        mHandiList.setSelectedAndScrollIfNeeded(selectedPosition);
    }

    @Override
    public void onSingleClick(View view, long id, int position) {
        // A row tap only notifies both toolbar handlers; the list itself keeps track of which item
        // is selected.
        mLowerToolbarEventHandler.onItemSelected();
        mUpperToolbarEventHandler.onItemSelected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_NEW_APP && resultCode == Activity.RESULT_OK) {
            // The chosen app's package name is added as the last entry.
            if (data.hasExtra("externalInfoAppListViewChoosenApp")) {
                String packageName = data.getStringExtra
                    ("externalInfoAppListViewChoosenApp");
                mInfoAdapter.addExternalItemLast(packageName);
                mWillSelectLastInfoObj = true;
            }
        }
    }

    public void updateTopToolbar() {
        // The null check covers calls made before createUpperToolbarHandler has run.
        if (mUpperToolbarEventHandler != null)
            mUpperToolbarEventHandler.refresh();
    }
}
