/*
 * Activity that fills in a MessageInfoData in two steps: the system picker chooses a contact phone
 * number, then TextInputView takes the message body. onActivityResult moves from step to step by
 * request code, and a cancel at either step finishes this screen. The info object comes from the
 * EDIT_SMS_INFO extra, is filled in along the way and is handed back through HandiInfoCreateData
 * after the text step.
 */
package com.melravel.handicalendar.shared.views.pickers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputType;

import com.melravel.handicalendar.calendarbase.info.data.MessageInfoData;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.views.RootView;

public class SmsInputView extends RootView {
	
	public static final String EDIT_SMS_INFO = "se.melravel.handicalendar.info.EDIT_SMS_INFO";
	/**
	 * These request codes tell onActivityResult which step has returned.
	 */
	private static final int CONTACT_PICK = 1;
	private static final int SMS_TEXT_INPUT = 2;
	private final int SINGLE_SMS_LENGTH = 160;
	private MessageInfoData mInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		if(getIntent().hasExtra(EDIT_SMS_INFO)) {
			mInfo = (MessageInfoData) getIntent().getSerializableExtra(EDIT_SMS_INFO);
		}
		// Only the first creation opens the picker, so recreating the activity does not open a
		// second one.
		if (savedInstanceState == null) {
			startPickContact();
		}
	}
	
	private void startPickContact() {
		Intent pickContactActivity = new Intent(Intent.ACTION_PICK);
		// Restricting the pick to phone data rows means the returned Uri can be queried directly
		// for Phone.NUMBER.
		pickContactActivity.setType(Phone.CONTENT_TYPE);
		startActivityForResult(pickContactActivity, CONTACT_PICK);
	}

	private void startGetSmsText() {
		Intent textActivity = new Intent(getApplicationContext(), TextInputView.class);		
		textActivity.putExtra(TextInputView.INPUT_TYPE, 
				InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// Needs mInfo to have come from the EDIT_SMS_INFO extra, since its body prefills the text
		// screen.
		textActivity.putExtra(TextInputView.PRE_FILLED_TEXT, mInfo.getBody());
		// 160 characters limits the body to a single SMS.
		textActivity.putExtra(TextInputView.MAX_NUMBER_OF_CHAR, SINGLE_SMS_LENGTH);
		textActivity.putExtra(TextInputView.SHOW_SMILEYS, true);
		startActivityForResult(textActivity, SMS_TEXT_INPUT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
		else {
			if (requestCode == CONTACT_PICK) {
				handleContactSelected(data);
				// The text step starts even if no number could be read from the pick.
				startGetSmsText();
			}
			else if (requestCode == SMS_TEXT_INPUT) {
				handleSmsTextInput(data);
				finish();
			}
		}
	}
	private void handleContactSelected(Intent data) {
		if (data != null) {
			Uri result = data.getData();
			String[] columnsSelect = new String[] { Phone.NUMBER };
			
			// Only the number column is queried, only the first row is used, and the cursor is
			// closed whether or not a row existed.
			Cursor c = getContentResolver().query(result, columnsSelect, null,
					null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					String rawNumber = c.getString(c
							.getColumnIndexOrThrow(Phone.NUMBER));
					mInfo.setASingleRecipient(rawNumber);				
				}
				c.close();
			}
		}	
	}
	
	private void handleSmsTextInput(Intent data) {
		if (data != null) {
			// The body is replaced with TextInputView's result before the info is set as this
			// screen's result.
			mInfo.setTextBody(data.getStringExtra(TextInputView.TEXT_INPUT_RESULT));
			HandiInfoCreateData.setInfoDataAsResult(this, mInfo);
		}
	}

}
