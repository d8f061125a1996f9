/*
 * Relay activity: it reads one picture path from its intent and starts FullScreenView with that
 * path as a one-element array. It then finishes at once, so it leaves no screen of its own.
 */
package com.melravel.handicalendar.info;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.shared.views.FullScreenView;
import com.melravel.handicalendar.shared.views.RootView;

public class PictureInfoStarter extends RootView {

	public static final String PICTURE_PATH = "picturePath";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getApplicationContext(),
				FullScreenView.class);
		String[] imagePaths = { getIntent().getStringExtra(PICTURE_PATH) };
		intent.putExtra("fullScreenViewPaths", imagePaths);
		startActivity(intent);
		finish();
	}

}
