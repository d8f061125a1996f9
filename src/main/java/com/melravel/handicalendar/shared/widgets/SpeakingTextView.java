/*
 * Text view that reads its own text aloud when tapped and stops on the next tap, using the shared
 * TextSpeaker instance.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melravel.handicalendar.shared.util.TextSpeaker;

public class SpeakingTextView extends AppCompatTextView {
	private boolean mIsSpeaking;

	public SpeakingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor makes the view clickable so that taps reach performClick.
		setClickable(true);
	}

	public SpeakingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public SpeakingTextView(Context context) {
		super(context);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		speak();
		// Super still runs, so any OnClickListener fires as well.
		return super.performClick();
	}

	private void speak() {
		final TextSpeaker speaker = TextSpeaker.getInstance();
		// mIsSpeaking flips on each tap, so a tap while speaking stops the speech. The completion
		// callback resets the flag, so the next tap speaks again.
		if (mIsSpeaking) {
			mIsSpeaking = false;
			speaker.stopSpeaker();
		} else {
			mIsSpeaking = true;
			speaker.speakText(getText().toString(), new TextSpeaker.OnTextSpeakComplete() {
				@Override
				public void onTextSpeakComplete() {
					mIsSpeaking = false;
				}
			});
		}
	}

}
