/*
 * Input filter that turns inserted text into an image span when that text, once trimmed, is
 * exactly one smiley code. Any other input gets null back, so the editor keeps the text as typed.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.HandiImageSpan;
import com.melravel.handicalendar.sortable.imagepicker.ImageItem;

import java.util.Map;

public class SmileyFilter implements InputFilter
{
	private Context mContext;
	private Map<String, ImageItem> mImages;
	
	public SmileyFilter(Context context) {
		mContext = context;
		mImages = SmileyUtil.getSmileyIconMap(context.getResources());
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// Matching needs the whole trimmed insertion to equal a key, so a paste with a code among
		// other words is left without a span.
		String sourceString = source.subSequence(start, end).toString().trim();
		if(mImages.containsKey(sourceString)) {
			ImageItem item = mImages.get(sourceString);
			// Skips leading whitespace when placing the span. For example, " :)" gives iconStart 1
			// and iconEnd 3.
			int iconStart = source.subSequence(start, end).toString().indexOf(sourceString);
			int iconEnd = iconStart + sourceString.length();

			String smiley = source.subSequence(start, end).toString().replace(sourceString, sourceString);
			SpannableString spannable = new SpannableString(smiley);
			// The dimension is in pixels and sets the size of the thumbnail that fills the span.
			int iconSize = (int) mContext.getResources().getDimension(R.dimen.sms_icon_size);
			spannable.setSpan(new HandiImageSpan(mContext, item.getThumbnail(mContext, iconSize), iconSize), iconStart, iconEnd, 
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannable;
		}
		return null;
	}
}
