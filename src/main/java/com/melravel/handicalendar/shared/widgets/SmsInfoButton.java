/*
 * Composite view that inflates an SMS summary layout into itself and offers setters for its
 * contact label, icon and message text. Click listeners are routed to the inner info_sms_layout
 * view rather than to this container.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;

public class SmsInfoButton extends LinearLayout {
    private TextView mSmsContact;
    private ImageView mImage;
    private TextView mSmsText;

    public SmsInfoButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_sms_info_layout, this);
        // Makes the view fill both dimensions of its parent.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mSmsContact = (TextView) findViewById(R.id.info_sms_contact_text);
        mImage = (ImageView) findViewById(R.id.info_sms_icon);
        mSmsText = (TextView) findViewById(R.id.info_sms_text);
    }

    public void setSmsContact(CharSequence contact) {
        mSmsContact.setText(contact);
    }

    public void setImageDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    public void setSmsText(CharSequence smsText) {
        mSmsText.setText(smsText);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes on the inner layout, so taps are handled there and this container's
        // own click listener stays unset.
        findViewById(R.id.info_sms_layout).setOnClickListener(l);
    }
}
