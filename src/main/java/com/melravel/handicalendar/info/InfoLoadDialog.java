/*
 * A full-screen dialog that cannot be cancelled and shows the loading settings layout; the static
 * show helper builds it, displays it and returns it so the caller can dismiss it later.
 */
package com.melravel.handicalendar.info;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.melravel.handicalendar.R;

public class InfoLoadDialog extends Dialog {

	public InfoLoadDialog(Context context) {
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		// Back presses and outside taps cannot close it, so it stays on screen until code
		// dismisses it.
		setCancelable(false);
	}
	
	public static InfoLoadDialog show(Context context) {
		InfoLoadDialog infoLoadDialog = new InfoLoadDialog(context);
		infoLoadDialog.show();
		return infoLoadDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		setContentView(inflater.inflate(R.layout.loading_settings_view, null));
	}
	
}
