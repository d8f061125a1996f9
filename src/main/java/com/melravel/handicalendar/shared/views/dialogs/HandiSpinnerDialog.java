/*
 * Shows a non-cancelable loading dialog whose visuals appear only after a delay. onCreate inflates
 * the layout, sets the text and posts startAnimation to run 500 ms later. startAnimation fades in
 * the dark background, starts the spinning icon and makes the icon and text visible. dismiss
 * removes the pending runnable, so a dialog dismissed within the delay never runs the animation.
 * It also guards against repeated dismissal.
 */
package com.melravel.handicalendar.shared.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.HLog;

/**
 * Dialog with loading text and a spinning icon
 */
public class HandiSpinnerDialog extends Dialog {
	public static final int DEFAULT_LOADING_TEXT = R.string.loading;

	private int mTitleText;
	private View mBackground;
	private Runnable mStartAnimRunnable;
	/**
	 * new Handler() binds to the Looper of the constructing thread. The delayed runnable runs on
	 * that thread, so the dialog must be built on a thread with a Looper.
	 */
	private final Handler mStartAnimHandler = new Handler();
	/**
	 * Delay in milliseconds before startAnimation runs.
	 */
	private final static int ANIMATION_DELAY = 500;
	/**
	 * Set on the first dismiss so that later calls skip super.dismiss.
	 */
	private boolean mDismissed;

	public HandiSpinnerDialog(Context context) {
		this(context, DEFAULT_LOADING_TEXT);
	}

	public HandiSpinnerDialog(Context context, int titleText) {
		super(context, R.style.Theme_Progress);
		setCancelable(false);
		mTitleText = titleText;
	}

	public static HandiSpinnerDialog show(Context context) {
		HandiSpinnerDialog dialog = new HandiSpinnerDialog(context);
		dialog.show();
		return dialog;
	}

	public static HandiSpinnerDialog show(Context context, int titleText) {
		HandiSpinnerDialog dialog = new HandiSpinnerDialog(context, titleText);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBackground = LayoutInflater.from(getContext()).inflate(R.layout.handi_spinner_dialog, null);
		TextView progressText = (TextView) mBackground.findViewById(R.id.load_text);
		progressText.setText(mTitleText);
		setContentView(mBackground);

		mStartAnimRunnable = new Runnable() {
			@Override
			public void run() {
				startAnimation();
			}
		};
		mStartAnimHandler.postDelayed(mStartAnimRunnable, ANIMATION_DELAY);
	}

	@Override
	public void dismiss() {
		// The runnable is still null if dismiss is called before onCreate.
		if (mStartAnimRunnable != null)
			mStartAnimHandler.removeCallbacks(mStartAnimRunnable);
		if (!mDismissed) {
			mDismissed = true;
			try {
				super.dismiss();
			} catch (IllegalArgumentException e) {
				HLog.exception(e);
			}
		}
	}

	private void startAnimation() {
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		// The background fades from transparent to opaque over 1000 ms.
		fadeIn.setDuration(1000);
		mBackground.setAnimation(fadeIn);
		mBackground.setBackgroundColor(0xcc000000);
		fadeIn.start();

		Animation progressAnim = AnimationUtils.loadAnimation(getContext(), R.anim.progress_animation);
		ImageView progressIcon = (ImageView) mBackground.findViewById(R.id.load_icon);
		progressIcon.setVisibility(View.VISIBLE);
		progressIcon.setAnimation(progressAnim);
		progressAnim.start();

		mBackground.findViewById(R.id.load_text).setVisibility(View.VISIBLE);
	}
}
