/*
 * Activity that lets the user pick one external launcher activity and returns the choice to its
 * caller. onCreate builds an ExternalInfoAppAdapter, binds it to the HandiList, sets up the
 * caption and wires an ExternalInfoToolbarEventListener to the same list. Both a row tap and the
 * toolbar's OK handler end in retResult. retResult returns the selected item's settings id under
 * CHOOSEN_APP with RESULT_OK and finishes.
 */
package com.melravel.handicalendar.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.HandiList;

public class ExternalInfoAppListView extends RootView implements OnSingleClickListener {
    /**
     * Intent extra keys: the first names the list of components already added, and the second
     * carries the chosen item's settings id back in the result.
     */
    public static final String ALREADY_ADDED_APPS = "externalInfoAppListViewAlreadyAddedApps";
    public static final String CHOOSEN_APP = "externalInfoAppListViewChoosenApp";

    private ExternalInfoAppAdapter mAppAdapter;
    private HandiList mHandiList;
    private ExternalInfoToolbarEventListener mToolbarEventHandler;
    private Caption mCaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawLayout(R.layout.common_handi_list_view);
        findViewById(R.id.list_hold).setBackgroundResource(R.color.settings_bg_color);
        
        mAppAdapter = new ExternalInfoAppAdapter(this,
                getIntent().getStringArrayListExtra(ALREADY_ADDED_APPS));
        // setupList must run before initCaption and createToolbarHandler, because both register
        // mHandiList and would otherwise get null.
        setupList();
        initCaption();
        createToolbarHandler();
    }

    private void setupList() {
        mHandiList = (HandiList) findViewById(R.id.handi_list);
        mHandiList.setOnSingleClickListener(this);
        mHandiList.setAdapter(mAppAdapter);
    }

    private void initCaption() {
        View capHolder = findViewById(R.id.caption);
        // The shared layout's generic caption holder is hidden, and the settings caption is used
        // instead.
        capHolder.setVisibility(View.GONE);
        mCaption = (Caption) findViewById(R.id.settingsCaption);
        mCaption.registerHandiList(mHandiList);
        mCaption.setTitle(R.string.external_app_choose);
        mCaption.setIcon(R.drawable.info_icn);
    }

    private void createToolbarHandler() {
        mToolbarEventHandler = new ExternalInfoToolbarEventListener();
        // The toolbar, activity and list are all registered before initialize; onResume later
        // calls refresh, which depends on this wiring.
        mToolbarEventHandler.registerToolbar(mToolbar);
        mToolbarEventHandler.setActivity(this);
        mToolbarEventHandler.registerHandiList(mHandiList);
        mToolbarEventHandler.initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mToolbarEventHandler.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHandiList.refresh();
    }

    @Override
    public void onSingleClick(View v, long id, int position_clicked) {
        // Updates the toolbar for the new selection and then returns at once, so a single tap both
        // selects and finishes.
        mToolbarEventHandler.onItemSelected();
        retResult();
    }

    /**
     * With no selection the result is still RESULT_OK but has no CHOOSEN_APP extra, so callers
     * must check for the extra rather than the result code.
     */
    public void retResult() {
        ExternalAppListItem selectedItem = (ExternalAppListItem) mHandiList.getSelectedItem();
        if (selectedItem != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(CHOOSEN_APP, selectedItem.getSettingsId());
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

}
