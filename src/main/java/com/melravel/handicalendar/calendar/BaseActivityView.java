/*
 * Shows one activity instance on a screen: a caption, a background colour that tells whether the
 * activity is over, and either an info view or a picture. onCreate takes the instance from the
 * launching intent and binds the views. updateView rebuilds the toolbar, QHW, background, caption
 * and content, in that order. Each of those steps reads mActivity, so an instance must be set
 * before updateView runs. A speak toggle decides what a click does: in speak mode a tap reads the
 * tapped item aloud, otherwise a tap on the picture opens it full screen. An attached info view
 * gets the screen's resume and pause calls passed on to it.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.dao.ActivityDao;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.helpers.HandiDate;
import com.melravel.handicalendar.shared.info.HandiInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoProvider;
import com.melravel.handicalendar.shared.info.InfoViewLifecycle;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.util.TTSTimeout;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.util.ToggleSpeakListener;
import com.melravel.handicalendar.shared.views.FullScreenView;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.CalendarTtsUtil;
import com.melravel.handicalendar.util.CategoryUtil;
import com.melravel.handicalendar.util.DefaultActivityStyle;
import com.melravel.handicalendar.util.ThemeUtil;
import com.melravel.handicalendar.widget.QHW;

public abstract class BaseActivityView extends RootView implements View.OnClickListener, ToggleSpeakListener {
    /**
     * Intent extra keys: the first holds the ActivityInstance to show, the second a boolean that
     * lets the screen appear over the lock screen.
     */
    public static final String ACTIVITY_TO_DISPLAY = "se.melravel.handicalendar.BaseActivityView.ACTIVITY_TO_DISPLAY";
    public static final String IGNORE_LOCKSCREEN = "se.melravel.handicalendar.BaseActivityView.IGNORE_LOCKSCREEN";

	/**
	 * Fallback colours, passed as defaults to ThemeUtil.getThemeColor in initBackground.
	 */
	private static final int STANDARD_BG_COLOR = Color.argb(255, 255, 214, 231);
	private static final int STANDARD_BG_COLOR_PAST_DAY = Color.argb(255, 200, 200, 200);

    /**
     * Request codes for startActivityForResult, numbered 1 to 5 in declaration order; onAskConfirm
     * sends ASK_CONFIRM_ANSWER.
     */
    protected static final int ASK_DELETE_ANSWER = 1;
    protected static final int ASK_CONFIRM_ANSWER = ASK_DELETE_ANSWER + 1;
    protected static final int UPDATE_ACTIVITY_AFTER_EDIT = ASK_CONFIRM_ANSWER + 1;
    protected static final int SET_ALARM_VIBRATION = UPDATE_ACTIVITY_AFTER_EDIT + 1;
    protected static final int ACTIVITY_REMOVED_CONFIRM = SET_ALARM_VIBRATION + 1;

    /**
     * Stays null until an intent extra or setActivityInstance provides an instance; onClick
     * returns early while it is null.
     */
    private ActivityInstance mActivity = null;

    private QHW mQHW;
    /**
     * Speak mode flag, flipped by toggleSpeak and read by onClick to choose between speaking and
     * the normal action.
     */
    private boolean mIsSpeakSelected = false;

    protected HandiDate mHandiDate;
    protected HandiPreferences mSettings;

    private View mActivityCaption;
    private ImageView mActivityPicture;
    private ViewGroup mInfoArea;
    private View mTopLayout;
    private TTSTimeout mTtsTimeout;
    /**
     * Set only when the info view implements InfoViewLifecycle, so onResume and onPause check it
     * for null.
     */
    private InfoViewLifecycle mInfoViewLifecycle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	drawLayout(R.layout.activity_view);
    	
        // Extras can be null when the screen starts without any; then mActivity stays null and the
        // lock-screen flag counts as false.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
            mActivity = (ActivityInstance) bundle.get(ACTIVITY_TO_DISPLAY);
        
        final boolean ignoreLockScreen = bundle != null ? bundle.getBoolean(IGNORE_LOCKSCREEN) : false;
        // Shows the window over the lock screen and turns the display on, only when the caller
        // sets IGNORE_LOCKSCREEN.
        if(ignoreLockScreen) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        
        mQHW = (QHW) findViewById(R.id.qhw);
        mQHW.setOnClickListener(this);
        mSettings = new HandiPreferences(this);

        mActivityCaption = findViewById(R.id.caption_layout);
        mActivityCaption.setOnClickListener(this);
        mActivityPicture = (ImageView) findViewById(R.id.activity_picture);
        mActivityPicture.setOnClickListener(this);
        mInfoArea = (ViewGroup) findViewById(R.id.info_area);

        mTopLayout = findViewById(R.id.layout);

        mTtsTimeout = new TTSTimeout(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new HandiDate is taken on each start so the current time is fresh.
        mHandiDate = new HandiDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInfoViewLifecycle != null) {
            mInfoViewLifecycle.onResume();
        }
    }
    
    @Override
    public void toggleSpeak() {
        // Toolbar button 3 shows the pressed icon while speak mode is on; the TTS timeout starts
        // when the mode turns on and stops when it turns off.
        mIsSpeakSelected = !mIsSpeakSelected;
        if (mIsSpeakSelected) {
            mToolbar.changeIcon(3, R.drawable.btn_tts_pressed);
            mTtsTimeout.start();
        }
        else {
            mToolbar.changeIcon(3, R.drawable.btn_tts_active);
            mTtsTimeout.stop();
        }
    }

    protected ActivityInstance getActivityInstance() {
        return mActivity;
    }

    protected void setActivityInstance(ActivityInstance activity) {
        mActivity = activity;
    }

    protected QHW getQHW() {
        return mQHW;
    }

    protected void setQHW(QHW qhw) {
        mQHW = qhw;
    }

    protected void updateView() {
        // The date is taken again so that initBackground compares the activity's end with the
        // current moment, not with when the screen started.
        mHandiDate = new HandiDate();
        initToolbar();
        initQhw();
        initBackground();
        initActivityCaption();
        initActivityContent();
    }

	private void initBackground() {
		// A full-day activity gets the past-day colour when its start day is already past. A timed
		// activity gets it when now is after its end, e.g. end 10:00 and now 10:05. Anything else
		// gets the app colour.
		int bgColor = STANDARD_BG_COLOR;
		if (mActivity.isFullDay()) {
            if (new HandiDate(mActivity.getInstanceStartDate()).isPastDay()) {
                bgColor = ThemeUtil.getThemeColor(this,
                        R.attr.handiPastDayBackground,
                        STANDARD_BG_COLOR_PAST_DAY);
            } else {
                bgColor = ThemeUtil.getThemeColor(this,
                        R.attr.handiAppBackground,
                        STANDARD_BG_COLOR);
            }
		} else {
			// The test is strict, so at the exact end millisecond the activity still counts as
			// current.
			if (mHandiDate.getDateTimeInMs() > mActivity.getInstanceEndDate()) {
                bgColor = ThemeUtil.getThemeColor(this,
                        R.attr.handiPastDayBackground,
                        STANDARD_BG_COLOR_PAST_DAY);
            } else {
                bgColor = ThemeUtil.getThemeColor(this,
                        R.attr.handiAppBackground,
                        STANDARD_BG_COLOR);
            }
		}
		mTopLayout.setBackgroundColor(bgColor);
	}

    protected void initQhw() {
        // The base version always hides QHW; it is protected, so a subclass can override it.
        mQHW.hideQHW();
    }

    protected void onAskConfirm() {
        // Opens the message view in CONFIRM mode for this instance; the answer comes back under
        // ASK_CONFIRM_ANSWER.
        Intent qintent = new Intent(this, CalendarMessageView.class);
        qintent.putExtra("se.melravel.handicalendar.CalendarMessageView.ActivityInstance", mActivity);
        qintent.putExtra("se.melravel.handicalendar.CalendarMessageView.DialogAction", CalendarMessageView.CONFIRM);
        startActivityForResult(qintent,	ASK_CONFIRM_ANSWER);
    }

    protected void confirmActivity() {
        // Marks the instance signed off in memory first, then stores it through the DAO.
        mActivity.setSignedOff(true);
        ActivityDao.signOffActivityInstance(mActivity);
    }

    protected abstract void initToolbar();

    private void initActivityContent() {
        // Both areas are hidden first so at most one shows. An info item wins over an icon, and
        // with neither, both stay hidden.
        mInfoArea.setVisibility(View.GONE);
        mActivityPicture.setVisibility(View.GONE);

        if (mActivity.hasInfoItem()) {
            setupInfoArea();
            mInfoArea.setVisibility(View.VISIBLE);
        } else if (!StringsUtil.isNullOrEmpty(mActivity.getIcon())) {
            setActivityPicture();
            mActivityPicture.setVisibility(View.VISIBLE);
        }
    }

    private void setupInfoArea() {
        // Old child views are cleared so a repeated updateView does not stack info views.
        mInfoArea.removeAllViews();

        // The info item picks its client; a null client means no client handles it, and an error
        // text is shown instead.
        HandiInfoClient infoClient = HandiInfoProvider.getClientThatHandles(mActivity.getInfoItem().get());

        if (infoClient != null) {
            setupInfoAreaForClient(infoClient);
        } else {
            showErrorText();
        }
    }

    private void setupInfoAreaForClient(HandiInfoClient infoClient) {
        View infoView = infoClient.getViewFor(mActivity.getInfoItem().get(), mActivity, this);
        mInfoArea.addView(infoView);
        if (infoView instanceof InfoViewLifecycle) {
            mInfoViewLifecycle = (InfoViewLifecycle) infoView;
        }
    }

    private void showErrorText() {
        final TextView textView = new TextView(this);
        textView.setText(R.string.info_object_not_supported);
        // getDimension returns pixels, so the size is set in PX units to avoid scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.activit_view_note_area_text_size));
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);

        mInfoArea.addView(textView);
    }

    private void setActivityPicture() {
        String uri = mActivity.getIcon();
        Display display = getWindowManager().getDefaultDisplay();
        // The display height is passed to ImageUtil as the size. If the bitmap comes back null,
        // the ImageView keeps whatever it showed before.
        final Bitmap bitmap = ImageUtil.getBitmap(uri, this,
                display.getHeight());
        if (bitmap != null)
            mActivityPicture.setImageBitmap(bitmap);
    }

    protected void initActivityCaption() {
        // Fills the caption with the date shown, taken from the instance's start.
        new DefaultActivityStyle()
                .setView(mActivityCaption)
                .setShowDate(true)
                .setFetchedDate(new HandiDate(mActivity.getInstanceStartDate()))
                .fillFromActivityInstance(getActivityInstance());

        View activityCaptionRoot = mActivityCaption.findViewById(R.id.activity_caption);
        activityCaptionRoot.setBackgroundResource(
                CategoryUtil.getUnpressedBackroundResourceForActivity(mActivity));

        // Looked up on the whole screen, not inside the caption, and forced to a single line.
        TextView title = (TextView) findViewById(R.id.title);
        title.setLines(1);
        title.setSingleLine(true);
    }

    @Override
    public void onToolbarClick(final Toolbar tb, final int buttonNumber) {
        // Any toolbar tap cuts off speech that is still playing.
        TextSpeaker.getInstance().stopSpeaker();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Speech stops when the screen pauses, and the info view gets its pause call.
        TextSpeaker.getInstance().stopSpeaker();
        if (mInfoViewLifecycle != null) {
            mInfoViewLifecycle.onPause();
        }
    }

    @Override
    public void onClick(View v) {
        if (mActivity == null)
            return;

        // In speak mode a tap speaks instead of acting. For the caption, the date is spoken only
        // if the activity is not today, and the year only if it is not this year. For example, an
        // activity tomorrow in the same year is read with its date but no year. Taps on the
        // picture speak nothing.
        if (mIsSpeakSelected) {
            if (v.equals(mQHW)) {
                String tts = mQHW.getTimeString();
                TextSpeaker.getInstance().speakText(tts);
            }
            else if (v.equals(mActivityCaption)) {
                HandiDate activityDay = new HandiDate(mActivity.getInstanceStartDate());
                boolean includeDate = !activityDay.isToday();
                boolean includeYear = !activityDay.isThisYear();
                String spokenText = CalendarTtsUtil.activityTtsString(mActivity, this, includeDate, includeYear);
                TextSpeaker.getInstance().speakText(spokenText);
            }
            
            // Any tap in speak mode restarts the timeout, even one that spoke nothing.
            mTtsTimeout.start();
        } else {
            if (v.equals(mActivityPicture)) {
                Intent intent = new Intent(v.getContext(), FullScreenView.class);
                final String uri = mActivity.getIcon();
                // FullScreenView receives the icon URI as a one-element path array.
                intent.putExtra("fullScreenViewPaths", new String[]{uri});
                startActivity(intent);
            }

            mTtsTimeout.stop();
        }
    }
}
