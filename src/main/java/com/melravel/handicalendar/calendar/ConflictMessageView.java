/*
 * Lists activity instances that conflict, passed in CONFLICT_ITEMS, and asks the user whether to
 * continue. OK returns RESULT_OK with CONFLICTVIEW_RESULT true, and cancel returns
 * RESULT_CANCELED. The speak button reads one item per press and tracks a position and the time of
 * the last press. Quick presses step through the list, while a pause restarts at the first visible
 * row. When speech ends on its own, the highlighted row is cleared.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.data.CalendarActivityAdapter;
import com.melravel.handicalendar.shared.util.HLog;
import com.melravel.handicalendar.shared.util.HandiPreferences;
import com.melravel.handicalendar.shared.util.TextSpeaker;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.HandiScrollList;
import com.melravel.handicalendar.shared.widgets.Toolbar;
import com.melravel.handicalendar.util.CalendarTtsUtil;

import java.util.ArrayList;

public class ConflictMessageView extends RootView implements TextSpeaker.OnTextSpeakComplete {

	public static final String CONFLICTVIEW_RESULT = "se.melravel.shared.conflictmessageview.Result";
	public static final String CONFLICT_ITEMS = "se.melravel.shared.conflictmessageview.ConflictItems";
	public static final String CAPTION_TITLE = "se.melravel.shared.conflictmessageview.CaptionTitle";

	/**
	 * Milliseconds after which a speak press restarts from the first visible row instead of
	 * continuing.
	 */
	private static final int TIME_BETWEEN_SPEAK_UPS = 5000;

	private HandiScrollList mHandiList;
	private CalendarActivityAdapter mActivityAdapter;
	/**
	 * Set when a press cuts off running speech, so that stop's completion callback does not clear
	 * the highlight.
	 */
	private boolean mStoppedSpeechManually;
	/**
	 * Index of the next item to read.
	 */
	private int mSpeechPos;
	/**
	 * Time of the last speech; starting at 0 makes the first press count as a restart.
	 */
	private long mSpeechTimer = 0L;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.conflict_message_view);

		final Caption hCaption = (Caption) findViewById(R.id.caption);
		final Intent intent = getIntent();
		final String title = intent.getStringExtra(CAPTION_TITLE);
		// The caller's title, or the default conflict title when none is given.
		hCaption.setTitle(title == null ? getString(R.string.addactivity_conflict) : title);

		if (mToolbar != null) {
			mToolbar.addButton(0, R.drawable.btn_cancel_pressed);
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		}

		final TextView question = (TextView) findViewById(R.id.question);
		question.setText(getString(R.string.askcontinue));

		@SuppressWarnings({ "unchecked", "rawtypes" })
		final ArrayList conflictItems = (ArrayList) intent.getExtras() // TODO se if this is ever triggered
		.get(CONFLICT_ITEMS);

		if (conflictItems == null) {
			HLog.e("SelectView: No ArrayList<ActivityInstance> provided in the Intent, Cancelling!");
			setResult(RESULT_CANCELED);
			finish();
		}

		mHandiList = (HandiScrollList) findViewById(R.id.list_view);
		mHandiList.setMarginLeftRight(0);
		mActivityAdapter = new CalendarActivityAdapter(this, false);
		mActivityAdapter.setItems(conflictItems);
		mHandiList.setAdapter(mActivityAdapter);
	};

	@Override
	protected void onStart() {
		super.onStart();
		mToolbar.addButton(2, R.drawable.btn_tts_active, showSpeakButton());
	}

	@Override
	public void onToolbarClick(final Toolbar view, final int tag) {
		switch (tag) {
		case 2: // speak
			onSpeech();
			break;
		case 0: // cancel
			setResult(RESULT_CANCELED);
			finish();
			break;
		case 4: // ok
			final Intent intent = new Intent();
			intent.putExtra(CONFLICTVIEW_RESULT, true);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void onSpeech() {
		// A press during speech stops it first and marks the stop as manual before the next item
		// starts.
		if (TextSpeaker.getInstance().isSpeaking()) {
			mStoppedSpeechManually = true;
			TextSpeaker.getInstance().stopSpeaker();
		}

		if (mActivityAdapter.getCount() > 0) {
			// restart from the first visible item when enough time has passed since the last speech
			final boolean restart = System.currentTimeMillis() - mSpeechTimer >= TIME_BETWEEN_SPEAK_UPS;

			// Example with three items and presses 2 s apart: the first press restarts at the
			// first visible row, say 0, and the next reads 1; once the position reaches 3 it wraps
			// to 0. After 5 s the next press returns to the first visible row, clamped to the last
			// item.
			if (!restart && mSpeechPos >= mActivityAdapter.getActualCount())
				mSpeechPos = 0;
			else if (restart)
				mSpeechPos = Math.min(mActivityAdapter.getActualCount() - 1, mHandiList.getFirstVisiblePosition());

			final String toSpeak = CalendarTtsUtil.activityTtsString(
					(ActivityInstance) mActivityAdapter.getItem(mSpeechPos), this, false, false);

			TextSpeaker.getInstance().speakText(toSpeak, this);
			// Highlights the row being read before the position moves on.
			setListViewSpeechPosition();
			mSpeechPos++;
			mSpeechTimer = System.currentTimeMillis();
		} else {
			TextSpeaker.getInstance().speakText(getString(R.string.noactivities));
		}
	}

	// runOnUiThread
	private void unSelectActivity() {
		// -1 selects no row.
		mActivityAdapter.selectItem(-1);
	}

	private void setListViewSpeechPosition() {
		mHandiList.setSelectedItem(mSpeechPos);
	}

	@Override
	public void onTextSpeakComplete() {
		// A completion after a manual stop only resets the flag, so the highlight stays on the
		// item just started.
		if (mStoppedSpeechManually)
			mStoppedSpeechManually = false;
		else {
			// Posted to the UI thread because it changes the adapter.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					unSelectActivity();
				}
			});
		}
	}

	protected boolean showSpeakButton() {
		return HandiPreferences.getBoolean(this, R.string.setting_use_TTS, false);
	}
}
