/*
 * Activity that creates a picture item. It opens the image picker straight away and turns the
 * picked path and name into PictureInfoData, which it hands back as its result. It cancels when
 * the picker is dismissed or returns no usable path.
 */
package com.melravel.handicalendar.info;

import android.content.Intent;
import android.os.Bundle;

import com.melravel.handicalendar.calendarbase.info.data.PictureInfoData;
import com.melravel.handicalendar.common.path.PathHandler;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.sortable.imagepicker.ImagePickerView;

public class PictureInfoChooserView extends RootView {

	private static final int CHOOSE_PICTURE = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The picker opens only on first creation; after a recreation it is already running and
		// its result still arrives here.
		if (savedInstanceState == null) {
			final Intent imagePickerIntent = new Intent(this, ImagePickerView.class);
			startActivityForResult(imagePickerIntent, CHOOSE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHOOSE_PICTURE) {
			if (resultCode == RESULT_OK) {
				// The absolute path from the picker is converted to the relative or URI form
				// before it is stored.
				final String pathResult = PathHandler
						.absoluteToRelativeOrUri(data
								.getStringExtra("handiImagePathResult"));
				final String nameOfSelectedImage = data
						.getStringExtra("handiImageNameResult");
				// A null converted path means there is no usable picture, so the result is
				// cancelled; either way the activity finishes.
				if (pathResult != null) {
					HandiInfoCreateData.setInfoDataAsResult(this,
							PictureInfoData.fromNameAndPath(nameOfSelectedImage,
									pathResult));
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

}
