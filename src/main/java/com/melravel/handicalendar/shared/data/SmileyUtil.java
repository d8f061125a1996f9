/*
 * Reads the smiley code, icon and name resource arrays, which pair up by index. From them it
 * builds a picker tree, a map from code to image, image spans over codes in text, and plain text
 * that uses names in place of codes.
 */
package com.melravel.handicalendar.shared.data;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.shared.views.HandiImageSpan;
import com.melravel.handicalendar.sortable.imagepicker.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyUtil {
	/**
	 * Pairs a code with its drawable id; getIcon decodes a new Bitmap on each call.
	 */
	public static class SmileyResourcePair {
		private String mSmiley;
		private int mResourceId;
		
		private SmileyResourcePair(String smiley, int resourceId) {
			mSmiley = smiley;
			mResourceId = resourceId;
		}
		
		public String getSmiley() { return mSmiley; }
		
		public Bitmap getIcon(Context context) { 
			return BitmapFactory.decodeResource(context.getResources(), mResourceId);
		}
	}
	
	public static ImageItem getSmileys(Resources resources) {
		TypedArray smileyCodes = resources.obtainTypedArray(R.array.smiley_codes);
		TypedArray smileyIcons = resources.obtainTypedArray(R.array.smiley_icons);
		
		// Each usable entry becomes a child of one top folder, keyed by its code; entries with no
		// code or no icon id are skipped.
		ImageItem topItem = new ImageItem(ImageItem.TOP_FOLDER);
		for(int i = 0; i < smileyCodes.length(); i++) {
			String key = smileyCodes.getString(i);
			int id = smileyIcons.getResourceId(i, -1);
			if(key != null && id != -1) {
				ImageItem item = new ImageItem(key, id);
				topItem.addChild(item);
			}
		}
		// Recycled TypedArrays must not be read again, so this runs only after the loop is done.
		smileyCodes.recycle();
		smileyIcons.recycle();
		return topItem;
	}

	public static Map<String, ImageItem> getSmileyIconMap(Resources resources) {
		TypedArray smileyCodes = resources.obtainTypedArray(R.array.smiley_codes);
		TypedArray smileyIcons = resources.obtainTypedArray(R.array.smiley_icons);
		Map<String, ImageItem> images = new HashMap<String, ImageItem>();
		for(int i = 0; i < smileyCodes.length(); i++) {
			String key = smileyCodes.getString(i);
			int id = smileyIcons.getResourceId(i, -1);
			if(key != null && id != -1) {
				ImageItem item = new ImageItem(ImageItem.PICTURE, id);
				// If a code appears twice in the array, the later icon replaces the earlier one.
				images.put(key, item);
			}
		}
		smileyCodes.recycle();
		smileyIcons.recycle();
		return images;
	}
	
	/**
	 * Codes are applied in array order, and a match is skipped if an image span already overlaps
	 * it. For example, with ":)" listed before ":))", the text ":))" gets a ":)" span over 0–2,
	 * and the later ":))" match over 0–3 is skipped.
	 */
	public static Spannable smileyfyText(Spannable spannable, Context context) {
		List<SmileyResourcePair> smileyList = getSmileyList(context.getResources());
		for(SmileyResourcePair p : smileyList) {
			// Quoting makes regex characters in codes such as "(" match literally.
			Pattern pattern = Pattern.compile(Pattern.quote(p.getSmiley()));
			// Setting spans does not change the characters, so offsets found in this string stay
			// valid for the spannable.
			Matcher matcher = pattern.matcher(spannable.toString());
			
			int iconSize = (int) context.getResources().getDimension(R.dimen.sms_icon_size);
			while(matcher.find()) {
				if(spannable.getSpans(matcher.start(), matcher.end() , HandiImageSpan.class).length == 0)
					spannable.setSpan(new HandiImageSpan(context, p.getIcon(context), iconSize), 
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
	
	public static String translateSmileysToText(String msgAsString, Context context) {
		TypedArray smileyCodes = context.getResources().obtainTypedArray(R.array.smiley_codes);
		TypedArray smileyNames = context.getResources().obtainTypedArray(R.array.smiley_names);
		
		if(smileyCodes.length() == smileyNames.length()) {
			for(int i = 0; i < smileyCodes.length(); i++) {
				// Replacements run in array order on the text already changed, so an earlier code
				// can use up characters that a longer, later code needed.
				msgAsString = msgAsString.replace(smileyCodes.getString(i), smileyNames.getString(i));
			}
		}
		smileyCodes.recycle();
		smileyNames.recycle();
		return msgAsString;
	}
	
	private static List<SmileyResourcePair> getSmileyList(Resources resources) {
		List<SmileyResourcePair> smileys = new ArrayList<SmileyResourcePair>();
		TypedArray smileyCodes = resources.obtainTypedArray(R.array.smiley_codes);
		TypedArray smileyIcons = resources.obtainTypedArray(R.array.smiley_icons);
		for(int i = 0; i < smileyCodes.length(); i++) {
			String key = smileyCodes.getString(i);
			int id = smileyIcons.getResourceId(i, -1);
			smileys.add(new SmileyResourcePair(key, id));
		}
		smileyCodes.recycle();
		smileyIcons.recycle();
		return smileys;
	}
}
