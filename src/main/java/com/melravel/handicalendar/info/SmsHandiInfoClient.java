/*
 * Info client for SMS items: it shows a button with the first recipient, the message body and the
 * SMS icon. A tap opens a messaging app prefilled with that recipient and body. Creation always
 * starts SmsInputView with an empty message set to the SMS protocol under the edit key, plus an
 * info flag.
 */
package com.melravel.handicalendar.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.info.InfoData;
import com.melravel.handicalendar.calendarbase.info.data.MessageInfoData;
import com.melravel.handicalendar.calendarbase.model.ActivityInstance;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.info.HandiCustomizableInfoClient;
import com.melravel.handicalendar.shared.info.HandiInfoCreateData;
import com.melravel.handicalendar.shared.views.pickers.SmsInputView;
import com.melravel.handicalendar.shared.widgets.SmsInfoButton;

import java.util.HashMap;

public class SmsHandiInfoClient implements HandiCustomizableInfoClient {

	private static final long serialVersionUID = -2234605728979324736L;
	
	public static final String INFO_EXTRA = "infoExtra";

	@Override
	public String getId() {
		return "se.melravel.info.sms";
	}

	@Override
	public String getTitle() {
		return RootProject.getContext().getResources().getString(R.string.sms);
	}

	@Override
	public Drawable getIcon() {
		return RootProject.getContext().getResources().getDrawable(R.drawable.sms);
	}

	@Override
	public Drawable getIconFor(InfoData infoData) {
		// The data is ignored: every item gets the shared SMS icon.
		return getIcon();
	}

	@Override
	public View getViewFor(final InfoData infoData,
			ActivityInstance activityInstance, final Context context) {
		final MessageInfoData info = (MessageInfoData) infoData;
		final SmsInfoButton smsInfoButton = new SmsInfoButton(context);
		
		smsInfoButton.setSmsContact(info.getFirstRecipient());
		smsInfoButton.setImageDrawable(getIcon());
		smsInfoButton.setSmsText(info.getBody());
		
		smsInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The recipient and body are read from the data when the tap happens.
				sendSMS(info.getFirstRecipient(), info.getBody(), context);
			}
		});
		
		return smsInfoButton;
	}
	
	private void sendSMS(String smsNumber, String smsBody, Context context) {
		// SENDTO with an smsto URI opens a messaging app with the number filled in; it does not
		// send anything by itself.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsNumber));
		// The address and sms_body extras repeat the recipient and add the text, since messaging
		// apps commonly read these keys.
		sendIntent.putExtra("address", smsNumber);
		sendIntent.putExtra("sms_body", smsBody);
		context.startActivity(sendIntent);
	}

	@Override
	public void createInfoData(HandiInfoCreateData data) {
		Bundle bundle = new Bundle();
		// It starts from an empty map, so the input view receives no recipient or body, and it is
		// marked as SMS before it is sent.
		MessageInfoData messageInfoData = MessageInfoData.fromData(new HashMap<>());
		messageInfoData.setProtocolToSms();
		// The flag is stored as a serializable Boolean under the shared infoExtra key.
		bundle.putSerializable(INFO_EXTRA, true);
		bundle.putSerializable("se.melravel.handicalendar.info.EDIT_SMS_INFO", messageInfoData);
		data.startActivityWithExtras(SmsInputView.class, bundle);
	}
	
    @Override
    public boolean shouldBeCustomized() {
        return true;
    }
}
