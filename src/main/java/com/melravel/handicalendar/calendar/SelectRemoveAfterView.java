/*
 * Asks whether an entry should be removed afterwards, as a single button that toggles between yes
 * and no. The starting value comes from the REMOVE_AFTER extra and defaults to true. OK returns
 * the boolean under SELECT_REMOVEAFTERVIEW_RESULT with RESULT_OK; Back returns RESULT_CANCELED
 * with no data.
 */
package com.melravel.handicalendar.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.widgets.Caption;
import com.melravel.handicalendar.shared.widgets.Toolbar;

public class SelectRemoveAfterView extends RootView implements View.OnClickListener {

	public static final String REMOVE_AFTER = "handiRemoveAfter";
	public static final String SELECT_REMOVEAFTERVIEW_RESULT = "handiSelectRemoveAfterViewResult";

	private boolean mRemoveAfter;
	private Button mRemoveAfterButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawLayout(R.layout.remove_after_view);

		if (mToolbar != null) {
			mToolbar.addButton(0, R.drawable.btn_back_pressed);
			mToolbar.addButton(4, R.drawable.btn_ok_pressed);
		}

		Caption caption = (Caption) findViewById(R.id.caption);
		caption.setTitle(R.string.savefordiary);
		caption.setIcon(R.drawable.add_activity_icn);

		Intent intent = getIntent();
		// Without the extra the answer starts as yes.
		mRemoveAfter = intent.getBooleanExtra(REMOVE_AFTER, true);
		mRemoveAfterButton = (Button) findViewById(R.id.remove_afterwards);
		mRemoveAfterButton.setOnClickListener(this);
		mRemoveAfterButton.setText(mRemoveAfter ? R.string.yes : R.string.no);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mRemoveAfterButton)) {
			// The flag and the button label are updated together, so the label always shows the
			// value that OK will return.
			mRemoveAfter = !mRemoveAfter;
			mRemoveAfterButton.setText(mRemoveAfter ? R.string.yes : R.string.no);
		}
	}

	@Override
	public void onToolbarClick(Toolbar view, int button) {
		switch (button) {
		case 0:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case 4:
			// The next setResult replaces this result with one that carries the data Intent.
			setResult(RESULT_OK);
			Intent data = new Intent();
			data.putExtra(SELECT_REMOVEAFTERVIEW_RESULT, mRemoveAfter);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
