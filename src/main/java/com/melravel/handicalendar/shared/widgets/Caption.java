/*
 * Caption bar that inflates one of two layouts, picked by whether the view tag equals "settings".
 * It shows a "current/total" page counter driven by a HandiList, and an optional clock that speaks
 * the time when tapped. registerHandiList reads the page values at once and then subscribes, so
 * each page-count callback refreshes the counter. unregisterAdapter removes that subscription.
 * Title taps speak only after setIsSpeakSelected(true).
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.listinterfaces.OnPagesCountedCompletedListener;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.TtsUtil;

public class Caption extends BaseCaption {
	
	/**
	 * With more than nine pages the page image is hidden and only the text counter remains.
	 */
	private static final int PAGE_NR_THRESHOLD = 9;
	private TextView mPagesTextField;
	private LinearLayout mCaptionPages;
	private int mNumberOfPages = 0;
	private int mPageNumber = 0;
	private ImageView mPagesImage;
	private static final String SETTINGS_TAG = "settings";
	public static final int SETTINGS_MODE = 101;
	public static final int USER_MODE = 1000;
	private HandiList mHandiList;
	private boolean mIsSpeakSelected = false;
	private Clock mClock;

    /**
     * The callback ignores its argument and re-reads both values from mHandiList through
     * updatePageNumbers.
     */
    private OnPagesCountedCompletedListener mMesureCompleteListener = new OnPagesCountedCompletedListener() {

        @Override
        public void OnPagesCountedCompleted(int pageNumber) {
          updatePageNumbers();
        }
    };

	public Caption(Context context, AttributeSet attrs) {
	super(context, attrs);
	
	// mClock was found during initLayout, run from the super constructor. It has no field
	// initializer, so the value survives; it is null when the inflated layout has no caption_clock
	// view.
	if (mClock != null) {
        mClock.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TextSpeaker.getInstance().speakText(TtsUtil.clockTimeTtsString(getContext(), new HandiDate(), true, TtsUtil.DIGITAL_CLOCK, false));
            }
        });
    }
	    
	}

	@Override
	protected void readXMLAttr(Context context, AttributeSet attrs) {
		//nothing yet
	}

	@Override
	protected void initLayout() {
		// The View constructor reads the tag from the XML attributes, so it is already available
		// while the super constructor runs.
		if(getTag() != null && getTag().equals(SETTINGS_TAG)) {
		    inflate(getContext(), R.layout.plain_settings_caption_layout, this);
		} else {
		    inflate(getContext(), R.layout.plain_caption_layout, this);
		}
		
		mPagesTextField = (TextView) this.findViewById(R.id.pages_text);
		mCaptionPages = (LinearLayout) this.findViewById(R.id.plain_caption_pages);
		mPagesImage = (ImageView) this.findViewById(R.id.map);
		mClock = (Clock) findViewById(R.id.caption_clock);
		// The base lookup must come after inflation so that base_caption_title and
		// base_caption_icon exist.
		super.initLayout();
	}

	public void displayClock(boolean showClock) {
		if(showClock) {
			mClock.setVisibility(Clock.VISIBLE);
		} else {
			mClock.setVisibility(Clock.GONE);
		}
		
	}
	
	public void registerHandiList(HandiList handiList) {
		mHandiList = handiList;
		updatePageNumbers();
		// The first update runs before subscribing, so the counter is correct even before any
		// callback fires.
		mHandiList.registerOnPagesCountedCompletedListener(mMesureCompleteListener);
	}
	
	public void unregisterAdapter() {
	    // Requires an earlier registerHandiList; otherwise mHandiList is null here.
	    mHandiList.removeOnPagesCountedCompletedListener(mMesureCompleteListener);
	    mHandiList = null;
	}
	
	private void updatePageNumbers() {
	    // getCurrentPage is zero-based and the counter is one-based: page 0 of 5 shows "1/5".
	    int pageNumber = mHandiList.getCurrentPage() + 1;
        setCurrentPage(pageNumber);
        setNumberOfPages(mHandiList.getNumberOfPages());
    }
	
	public void setCurrentPage(int pageNumner) {
		mPageNumber = pageNumner;
		updatePageNumber();
	}

	public void setNumberOfPages(int nbrOfPages) {
		// With 0 or 1 pages the counter is hidden and mNumberOfPages keeps its previous value.
		if(nbrOfPages <= 1) {
			mCaptionPages.setVisibility(View.GONE);
		} else {
			mNumberOfPages = nbrOfPages;
			mCaptionPages.setVisibility(View.VISIBLE);
			updatePageNumber();
		}
	}
	
	private void updatePageNumber() {
		// For example, page 3 of 12 shows "3/12", and the image is hidden because 12 exceeds the
		// threshold of 9.
		mPagesTextField.setText(Integer.toString(mPageNumber) + "/" + Integer.toString(mNumberOfPages));
		
		if(mNumberOfPages > PAGE_NR_THRESHOLD) {
			mPagesImage.setVisibility(View.GONE);
		} else {
			mPagesImage.setVisibility(View.VISIBLE);
		}
		// The counter text width can change, so a new layout pass is requested.
		this.requestLayout();
	}

	
	public void setPageNumber(int tempPageNumber) {
		mPageNumber = tempPageNumber;
		updatePageNumber();
	}
	
	@Override
	public void setupTextClickListener() {
		mTextField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the base listener, taps do nothing until speaking has been enabled with
				// setIsSpeakSelected.
				if (mIsSpeakSelected) {
				   if (TextSpeaker.getInstance().isSpeaking()) {
				       TextSpeaker.getInstance().stopSpeaker();
				   } else {
				       TextSpeaker.getInstance().speakText(TextUtils.isEmpty(mSpeakerText) ? mTextField.getText().toString() : mSpeakerText);
				   }
				}
			}
		});
	}

	public void setIsSpeakSelected(boolean isSpeakSelected) {
		this.mIsSpeakSelected = isSpeakSelected;
	}
	
	
}
