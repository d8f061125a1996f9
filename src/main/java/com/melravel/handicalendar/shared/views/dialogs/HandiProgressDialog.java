/*
 * Shows a non-cancelable dialog with a progress bar and a text line over a translucent black
 * background. The constructor only stores the text resource. onCreate inflates the layout and
 * binds the bar and text views, so the setters only take effect once the dialog has been shown and
 * created.
 */
package com.melravel.handicalendar.shared.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melravel.handicalendar.R;

/**
 * Dialog with big progressbar and progress text
 * 
 */
public class HandiProgressDialog extends Dialog {
	public static final int DEFAULT_LOADING_TEXT = R.string.loading;
	/**
	 * Upper bound that setProgress clamps to. The lower bound is 0.
	 */
	private static final int PROGRESS_MAX = 100;
	/**
	 * String resource id for the initial text, which is applied in onCreate.
	 */
	private int mTitleText;
	private ProgressBar mProgressBar;
	private TextView mProgressText;

	public HandiProgressDialog(Context context) {
		this(context, DEFAULT_LOADING_TEXT);
	}

	public HandiProgressDialog(Context context, int titleText) {
		super(context, R.style.Theme_Progress);
		// Back press does not close the dialog, so the caller must dismiss it explicitly.
		setCancelable(false);
		mTitleText = titleText;
	}

	public static HandiProgressDialog show(Context context) {
		HandiProgressDialog dialog = new HandiProgressDialog(context);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View background = LayoutInflater.from(getContext()).inflate(R.layout.handi_progress_dialog, null);
		mProgressBar = (ProgressBar) background.findViewById(R.id.load_bar);
		mProgressText = (TextView) background.findViewById(R.id.load_text);
		mProgressText.setText(mTitleText);
		// ARGB colour: black with alpha 0xcc (204 of 255, about 80% opaque).
		background.setBackgroundColor(0xcc000000);

		setContentView(background);
	}

	/**
	 * Set progress on progressbar set between [0, 100]
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		// The bar is null until onCreate runs, so calls made before show are ignored. Values are
		// clamped: 150 becomes 100 and -5 becomes 0.
		if (mProgressBar != null) {
			if (progress > PROGRESS_MAX) {
				mProgressBar.setProgress(PROGRESS_MAX);
			} else if (progress < 0) {
				mProgressBar.setProgress(0);
			} else {
				mProgressBar.setProgress(progress);
			}
		}
	}

	/**
	 * Set progress text
	 * 
	 * @param text
	 */
	public void setProgressText(String text) {
		// mProgressText is assigned in onCreate, so the dialog must already have been shown before
		// this is called.
		mProgressText.setText(text);
	}

	/**
	 * Set progress text from resource id
	 * 
	 * @param resId
	 */
	public void setProgressText(int resId) {
		mProgressText.setText(resId);
	}
}
