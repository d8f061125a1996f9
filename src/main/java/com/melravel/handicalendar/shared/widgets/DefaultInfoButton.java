/*
 * Info button view that inflates view_info_default_layout into itself, fills its parent, and
 * exposes setters for its text and icon children. Click listeners go to the inner
 * info_default_layout child rather than to this view.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;

public class DefaultInfoButton extends LinearLayout {

    private TextView mText;
    private ImageView mImage;

    public DefaultInfoButton(Context context) {
        super(context);
        inflate(context, R.layout.view_info_default_layout, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mText = (TextView) findViewById(R.id.info_default_text);
        mImage = (ImageView) findViewById(R.id.info_default_icon);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setImageDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The inner layout receives the listener, so this view itself keeps none.
        findViewById(R.id.info_default_layout).setOnClickListener(listener);
    }
}
