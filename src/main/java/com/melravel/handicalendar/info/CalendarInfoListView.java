/*
 * Lists info clients for the user to pick one, and returns the chosen client to the caller under
 * INFO_CLIENT. onCreate sets up adapter, list, caption and toolbar handler in that order, because
 * the caption and toolbar handler register the list and pre-selection asks the adapter for a
 * position. A tap goes to the toolbar handler first and returns a result only when speak mode is
 * not selected. A RESULT_OK for INFO_RESULT is passed through to the caller.
 */
package com.melravel.handicalendar.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.other.OnSingleClickListener;
import com.melravel.handicalendar.shared.other.WizardHwKeyClick;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.HandiList;

public class CalendarInfoListView extends RootView implements OnSingleClickListener{
	public static final String INFO_CLIENT = "calendarInfoListView_INFO_CLIENT";
	public static final String PRE_SELECTED_APP = "calendarInfoListViewPreSelectedApp";
	private static final int INFO_RESULT = 99;
	/**
	 * Position to select at start: 0 unless a pre-selected app identifier maps to another
	 * position.
	 */
	private int mSelectedIndex = 0;
	
	private HandiList mHandiList;
	private InfoAdapter mInfoAdapter;
	private WizardHwKeyClick mWizardHwKeyClick;
	private Caption mCaption;

	private ToolbarInfoListEventHandler mToolbarEventHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.common_handi_list_view);
		if(getIntent().hasExtra("rootViewHardwareClickHandler")){
			mWizardHwKeyClick = (WizardHwKeyClick) getIntent().getExtras().get("rootViewHardwareClickHandler");
		}
		createAdapter();
		setupList();
		initCaption();
		createToolbarHandler();
		setPreSelection();
	}

	@Override
	public void onSingleClick(View view, long id, int position) {
		mToolbarEventHandler.onItemSelected();
		if(!mToolbarEventHandler.mIsSpeakSelected){
			returnInfoClient();
		}
	}
	
	public void returnInfoClient() {
		HandiInfoListItem handiInfoListItem = (HandiInfoListItem)mHandiList.getSelectedItem();
		Intent data = new Intent();
		// With no selection, or with the "no info" item, RESULT_OK is still returned, but without
		// an INFO_CLIENT extra.
		if(handiInfoListItem != null && !(handiInfoListItem instanceof HandiInfoListItem.NoInfoListItem)){
			data.putExtra(INFO_CLIENT, handiInfoListItem.getClient());
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHandiList.refresh();
		// When the info items changed while the activity was stopped, the selection is cleared
		// before reloading so it does not point at an old position.
		if(mInfoAdapter.infoItemsHasChanged()){
			mHandiList.unSelectItems();
			mInfoAdapter.refreshInfoItems();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mToolbarEventHandler.refresh();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == INFO_RESULT){
			if(resultCode == RESULT_OK){
				// The child's result data is passed on unchanged and this list closes too.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	
	private void setPreSelection() {
		String preSelectedApp = getIntent().getStringExtra(PRE_SELECTED_APP);
		if(!TextUtils.isEmpty(preSelectedApp)){
			// The adapter maps the app identifier to a list position.
			mSelectedIndex = mInfoAdapter.getPositionForThisAppIdentifier(preSelectedApp);
		}
		setSelected();
	}

	private void createAdapter() {
		mInfoAdapter = new InfoAdapter(this, false);
	}

	private void setupList() {
		mHandiList = (HandiList) findViewById(R.id.handi_list);
		mHandiList.setOnSingleClickListener(this);
		mHandiList.setAdapter(mInfoAdapter);
	}
	
	private void createToolbarHandler() {
		mToolbarEventHandler = new ToolbarInfoListEventHandler();
		mToolbarEventHandler.registerToolbar(mToolbar);
		mToolbarEventHandler.setActivity(this);
		mToolbarEventHandler.registerHandiList(mHandiList);
		mToolbarEventHandler.initialize();
	}

	private void initCaption() {
		Intent startIntent = getIntent();
		int mode;
		if(getIntent().hasExtra("se.melravel.shared.views.RootView.SETTINGS_MODE")){
			mode = startIntent.getIntExtra("se.melravel.shared.views.RootView.SETTINGS_MODE", Caption.SETTINGS_MODE);
		} else {
			// Without the extra the mode is USER_MODE, which shows the normal caption.
			mode = Caption.USER_MODE;
		}
		// SETTINGS_MODE shows the settings caption and background
		if(mode == Caption.SETTINGS_MODE){
			// Only one of the two caption views stays visible, and that one becomes mCaption.
			findViewById(R.id.caption).setVisibility(View.GONE);
			mCaption = (Caption) findViewById(R.id.settingsCaption);
			((RelativeLayout)findViewById(R.id.list_hold)).setBackgroundDrawable(getResources().getDrawable(R.color.settings_bg_color)); 
			
		} else {
			findViewById(R.id.settingsCaption).setVisibility(View.GONE);
			mCaption = (Caption) findViewById(R.id.caption);
		}
		mCaption.setTitle(R.string.infomenu);
		mCaption.setIcon(R.drawable.info_icn);
		mCaption.registerHandiList(mHandiList);
	}
	
	private void setSelected() {
		// Position 0 is selected through the adapter, any other position through the list.
		if(mSelectedIndex == 0){
			mInfoAdapter.selectItem(mSelectedIndex);
		}else{
			mHandiList.setSelectedItem(mSelectedIndex);
		}
	}
}
