/*
 * Caption bar holding a title text view and an optional icon. The constructor calls readXMLAttr,
 * then initLayout, then setupTextClickListener, in that order. A subclass must therefore inflate
 * its layout inside initLayout before the base version looks up base_caption_title and
 * base_caption_icon. The click listener needs mTextField to be set already. Tapping the title
 * toggles the shared TextSpeaker: it stops speech if speaking, otherwise it speaks mSpeakerText
 * or, when that is null or empty, the visible title.
 */
package com.melravel.handicalendar.shared.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.util.ImageUtil;
import com.melravel.handicalendar.shared.util.TextSpeaker;

public abstract class BaseCaption extends RelativeLayout {

	public static final int NO_ICON = 0;
	protected int mBackgroundResourceId; 
	protected int mTextStringResourceId;
	protected TextView mTextField;
	protected ImageView mIcon;
	protected int mIconResourceId;
	protected int mTextColor;
	protected String mSpeakerText;
	
	/**
	 * These calls run inside the superclass constructor, before any subclass field initializers.
	 * Subclass fields with initializers are reassigned after this returns, while fields without
	 * one keep what initLayout stored.
	 */
	public BaseCaption(Context context, AttributeSet attrs) {
		super(context, attrs);
		readXMLAttr(context, attrs);
		initLayout();
		setupTextClickListener();
	}
	
	public void setupTextClickListener() {
		mTextField.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			   if (TextSpeaker.getInstance().isSpeaking()) {
			       TextSpeaker.getInstance().stopSpeaker();
			   } else {
			       // An override text set through setSpeakerText wins; a null or empty override
			       // falls back to the text currently shown.
			       TextSpeaker.getInstance().speakText(TextUtils.isEmpty(mSpeakerText) ? mTextField.getText().toString() : mSpeakerText);
			   }
			}
		});
	}
	
	abstract protected void readXMLAttr(Context context, AttributeSet attrs);
	
	protected void initLayout() {
		mTextField = (TextView) this.findViewById(R.id.base_caption_title);
		mIcon = (ImageView) this.findViewById(R.id.base_caption_icon);
	}
	
	public void setTitle(String value) {
		mTextField.setText(value);
	}
	
	public void setTitle(int resourceId) {
		mTextField.setText(resourceId);
	}
	
	/**
	 * A null or empty path hides the icon instead of loading a thumbnail; otherwise ImageUtil
	 * builds the bitmap from the file.
	 */
	public void setIcon(String filePath) {
		if(!TextUtils.isEmpty(filePath)) {
			mIcon.setImageBitmap(ImageUtil.getThumbnail(filePath, getContext()));
			mIcon.setVisibility(ImageView.VISIBLE);
		} else {
			mIcon.setVisibility(ImageView.GONE);
		}
	}
	
	/**
	 * NO_ICON (0) hides the icon; any other id is stored in mIconResourceId and shown.
	 */
	public void setIcon(int resourceId) {
		mIconResourceId = resourceId;
		if(resourceId != NO_ICON) {
			mIcon.setImageResource(mIconResourceId);
			mIcon.setVisibility(ImageView.VISIBLE);
		} else {
			mIcon.setVisibility(ImageView.GONE);
		}
	}

    public void setIcon(Bitmap mIconBitmap) {
        if (mIconBitmap != null) {
            mIcon.setImageBitmap(mIconBitmap);
            mIcon.setVisibility(ImageView.VISIBLE);
        } else {
            mIcon.setVisibility(ImageView.GONE);
        }
    }
	
	public void setTextColor(int resourceId) {
		// Takes a color resource id, not a color value, and resolves it through the context
		// resources.
		mTextField.setTextColor(getContext().getResources().getColor(resourceId));
	}
	
	public void setTextSize(float size) {
		mTextField.setTextSize(size);
	}
	
	// Set the caption visual to multiple line mode
	public void useMultiLine(boolean hasMultiLine) {
		
		// Multi-line mode removes ellipsizing; single-line mode cuts overflowing text with a
		// trailing ellipsis.
		if(hasMultiLine) {
			mTextField.setEllipsize(null);
			mTextField.setSingleLine(false);
		} else {
			mTextField.setSingleLine(true);
			mTextField.setEllipsize(TextUtils.TruncateAt.END);
		}
	}
	
	public void setSpeakerText(String speak) {
		mSpeakerText = speak;
	}
}
