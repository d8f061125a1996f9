/*
 * Edits the address of the AddressInfoData that arrives in the intent by opening the text input
 * screen. On first creation it starts TextInputView once and finishes as soon as that screen
 * returns. With RESULT_OK it returns the updated data through HandiInfoCreateData; with any other
 * result it returns RESULT_CANCELED.
 */
package com.melravel.handicalendar.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.data.AddressInfoData;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.util.StringsUtil;
import com.melravel.handicalendar.shared.views.RootView;
import com.melravel.handicalendar.shared.views.pickers.TextInputView;

public class AddressInfoView extends RootView {
	private final static int ENTER_ADDRESS_INFO = 1;
	public static final String EDIT_ADDRESS_INFO = "se.melravel.handicalendar.info.EDIT_ADDRESS_INFO";
	private AddressInfoData mAddressInfoData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra(EDIT_ADDRESS_INFO)){
            mAddressInfoData = (AddressInfoData) getIntent().getSerializableExtra(EDIT_ADDRESS_INFO);
        }
		// Only on first creation, so recreating the activity, for example on rotation, does not
		// open a second input screen.
		if(savedInstanceState == null){
			openInputAddressView();
		}
	}

	private void openInputAddressView() {
		final Intent addressIntent = new Intent(this, TextInputView.class);
		// Allows multi-line text with sentence capitalisation.
		addressIntent.putExtra("handiInputType",
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		addressIntent.putExtra("se.melravel.shared.views.pickers.TextInputView.CAPTION_TITLE", getString(R.string.address_info_input));
		
		// mAddressInfoData must be set by this point; the current address is pre-filled only when
		// it is non-empty.
		if(!StringsUtil.isNullOrEmpty(mAddressInfoData.getAddress())){
            addressIntent.putExtra("handiTextInputPreFilledText", mAddressInfoData.getAddress());
        }
		startActivityForResult(addressIntent, ENTER_ADDRESS_INFO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == ENTER_ADDRESS_INFO){
			if(resultCode == RESULT_OK){
				String address = intent.getStringExtra("handiTextInputResult");
				// Changes the same object that came in the intent and returns it as the result.
				mAddressInfoData.setAddress(address);
				HandiInfoCreateData.setInfoDataAsResult(this, mAddressInfoData);
				finish();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}
}
