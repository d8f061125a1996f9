/*
 * Shows a set of media files as swipeable full-screen pages and can return which page was chosen.
 * onCreate reads the paths, optional spoken names, start index and toolbar flag from the intent,
 * then builds the pager and a five-slot toolbar. onStart reapplies the preference-driven settings
 * each time the screen comes back. onSaveInstanceState and onCreate share the current page and the
 * video progresses through the bundle. A toolbar press or a tap on a page either moves the pager,
 * speaks the page name or finishes with a result.
 */
package com.melravel.handicalendar.shared.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HandiAssert;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.pager.HandiPagerView;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.sortable.imagepicker.HandiImagePageAdapter;

import org.apache.commons.io.FilenameUtils;

public class FullScreenView extends RootView implements View.OnClickListener {
    private static final String BUNDLE_KEY_VIDEO_PROGRESSES = "bundleKeyVideoProgresses";
    /**
     * Written only by onSaveInstanceState, so onCreate reads the other bundle keys only when this
     * flag shows the bundle came from here.
     */
    private static final String BUNDLE_KEY_HAS_STARTED = "bundleKeyHasStarted";
    private static final String BUNDLE_STATE_LAST_SELECTED = "bundleKeyLastItem";
    
	public static final String MEDIA_PATHS = "fullScreenViewPaths";
	/**
	 * Optional; when present for the current index, the entry is spoken instead of the file name.
	 */
	public static final String MEDIA_NAMES = "se.melravel.shared.views.FullScreenView.MEDIA_NAMES";
	public static final String PRE_SELECTED_INDEX = "fullScreenViewSelectedIndex";
	public static final String RESULT_SELECTED_INDEX = "fullScreenViewResultSelectedIndex";
	/**
	 * Defaults to false; with the toolbar hidden, a tap on a page becomes the only way to leave.
	 */
	public static final String DISPLAY_TOOLBAR = "fullScreenViewDisplayToolbar";
	private int mPreSelectedIndex;
	private String[] mPaths;
	private String[] mNames;
	private HandiImagePageAdapter mPagerAdapter;
	private HandiPagerView mHandiPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.full_image);
		final Intent intent = getIntent();
		mPaths = intent.getStringArrayExtra(MEDIA_PATHS);
		mNames = intent.getStringArrayExtra(MEDIA_NAMES);
		mPreSelectedIndex = intent.getIntExtra(PRE_SELECTED_INDEX, 0);
		final boolean displayToolbar = intent.getBooleanExtra(DISPLAY_TOOLBAR, false);

		// The pager adapter, the speech fallback and the OK result all index into mPaths.
		HandiAssert.isNotNull(mPaths);

		mHandiPager = (HandiPagerView) findViewById(R.id.imagepager);
		mPagerAdapter = new HandiImagePageAdapter(this,
				mPaths);
		mPagerAdapter.setOnPageClickedListener(this);
		mHandiPager.setPagerAdapter(mPagerAdapter);
		
		// Toolbar slots: 0 back, 1 previous, 2 speech, 3 next, 4 ok
		mToolbar.addButton(0, R.drawable.btn_back_pressed);
		mToolbar.addButton(1, R.drawable.tb_btn_scroll_bwd);
		mToolbar.addButton(2, R.drawable.btn_tts_active);
		mToolbar.addButton(3, R.drawable.tb_btn_scroll_fwd);
		mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		mToolbar.setVisibility(displayToolbar ? View.VISIBLE : View.GONE);
		
		// A restored bundle takes priority over PRE_SELECTED_INDEX, so a rotation keeps the page
		// the user had moved to along with any video positions.
		if(savedInstanceState!=null && savedInstanceState.getBoolean(BUNDLE_KEY_HAS_STARTED)) {
            mPagerAdapter.setVideoProgresses(savedInstanceState.getIntArray(BUNDLE_KEY_VIDEO_PROGRESSES));
            mHandiPager.setCurrentItem(savedInstanceState.getInt(BUNDLE_STATE_LAST_SELECTED));
		} else {
		    mHandiPager.setCurrentItem(mPreSelectedIndex);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both preferences are read again on every start, so changes made in settings take effect
		// when this screen returns.
		boolean pageTurn = HandiPreferences.getBoolean(this, R.string.setting_pager_view_swipe_page_change, false);
		mToolbar.setButtonVisibility(2, showSpeakButton());
		mHandiPager.setAllowTouchPageChange(pageTurn);
		updateToolbar();
	}

	private void updateToolbar() {
	    // With a single page the previous and next buttons are hidden, because there is nowhere to
	    // move.
	    boolean showNavButtons = mPagerAdapter.getNbrOfPages() > 1;
        mToolbar.setButtonVisibility(1, showNavButtons);
        mToolbar.setButtonVisibility(3, showNavButtons);
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putBoolean(BUNDLE_KEY_HAS_STARTED, true);
	    outState.putInt(BUNDLE_STATE_LAST_SELECTED, mHandiPager.getCurrentItem());
	    outState.putIntArray(BUNDLE_KEY_VIDEO_PROGRESSES, mPagerAdapter.getVideoProgresses());
    }

	@Override
	public void onToolbarClick(Toolbar toolbar, int which) {
		switch (which) {
		case 0:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case 1:
			mHandiPager.gotoPrevPage();
			break;
		case 3:
			mHandiPager.gotoNextPage();
			break;
		case 2:
			onSpeech();
			break;
		case 4:
				final Intent result = new Intent();
				// The current page is returned only when the requested start index was inside the
				// list; with 3 paths and a start index of 5, the result is 5.
				final int index = mPreSelectedIndex < mPaths.length ? mHandiPager
						.getCurrentItem() : mPreSelectedIndex;
				result.putExtra(FullScreenView.RESULT_SELECTED_INDEX, index);
				setResult(RESULT_OK, result);
				finish();
			break;
		}
	}
	
	private void onSpeech() {
	    // Stops speech that is already in progress before the current page's text is spoken.
	    if(TextSpeaker.getInstance().isSpeaking()) {
	       TextSpeaker.getInstance().stopSpeaker();
	    }
	    String speechText;
	    int currentImage = mHandiPager.getCurrentItem();
        // A name is used only when the array reaches the current page; with 3 names and page 4,
        // the file name is spoken instead.
        if (mNames != null && mNames.length > currentImage) {
            speechText = mNames[currentImage];
        } else {
            speechText = FilenameUtils.getName(mPaths[currentImage]);
            // Cuts at the first dot, so "/pics/cat.small.png" becomes "cat.small.png" and then
            // "cat".
            int dotIndex = speechText.indexOf(".");
            if (dotIndex >= 0) {
                speechText = speechText.substring(0, dotIndex); // Remove the extension
            }
        }
        TextSpeaker.getInstance().speakText(speechText);
    }

    @Override
	public void onClick(View v) {
		// While the toolbar is visible, a tap on a page does nothing here, and leaving goes
		// through the toolbar.
		if (toolbarIsHidden()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private boolean toolbarIsHidden() {
		return mToolbar.getVisibility() != View.VISIBLE;
	}

	protected boolean showSpeakButton() {
		return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
	}

}
