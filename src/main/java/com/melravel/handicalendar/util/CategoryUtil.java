/*
 * Maps an activity category code to its color, display name, tinted badge drawable and background
 * drawable resources, and works out a darker pressed-state color. Every method reads resources
 * through the application context from RootProject. Codes that match no constant fall back to the
 * "no category" result. In the methods that take an ActivityBase, a full-day activity gets its own
 * full-day look whatever its category.
 */
package com.melravel.handicalendar.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.melravel.handicalendar.R;
import com.melravel.handicalendar.calendarbase.model.ActivityBase;
import com.melravel.handicalendar.common.baseapplication.RootProject;
import com.melravel.handicalendar.shared.util.HandiPreferences;

public class CategoryUtil {
	/**
	 * Means no category; getCategoryDrawable returns null for it, and the color and name lookups
	 * give their "none" values.
	 */
	public static final int CATEGORY_NONE = 0;
	/**
	 * The six named categories use the values 2 to 7, and every lookup here compares stored
	 * category values against exactly these numbers.
	 */
	public static final int CATEGORY_1 = 2;
	public static final int CATEGORY_2 = 3;
	public static final int CATEGORY_3 = 4;
	public static final int CATEGORY_4 = 5;
	public static final int CATEGORY_5 = 6;
	public static final int CATEGORY_6 = 7;
	
	/**
	 * Chains through the constants by value; any code not listed, including CATEGORY_NONE, ends up
	 * with the "none" color.
	 */
	public static int getCategoryColor(int category) {
		
		Resources resources = RootProject.getContext().getResources();

	// The color is preset so that codes matching no branch fall through to the "none" color.
	int color = resources.getColor(R.color.category_color_none);
	if (category == CategoryUtil.CATEGORY_NONE) {
			color = resources.getColor(R.color.category_color_none);
		} else if (category == CategoryUtil.CATEGORY_1) {
			color = resources.getColor(R.color.category_color_1);
		} else if (category == CategoryUtil.CATEGORY_2) {
			color = resources.getColor(R.color.category_color_2);
		} else if (category == CategoryUtil.CATEGORY_3) {
			color = resources.getColor(R.color.category_color_3);
		} else if (category == CategoryUtil.CATEGORY_4) {
			color = resources.getColor(R.color.category_color_4);
		} else if (category == CategoryUtil.CATEGORY_5) {
			color = resources.getColor(R.color.category_color_5);
		} else if (category == CategoryUtil.CATEGORY_6) {
			color = resources.getColor(R.color.category_color_6);
		}
	
		return color;
	}

	/**
	 * For categories 1 to 6, returns the name the user saved in preferences under that category's
	 * setting key, or the built-in name when none is saved. A new HandiPreferences is made on
	 * every call.
	 */
	public static String getCategoryName(int category) {
		
		HandiPreferences preferences = new HandiPreferences(RootProject.getContext());
		// Unknown categories fall back to the "no category" name
		String categoryName = RootProject.getContext().getResources().getString(
				R.string.category_none);

		if (category == CATEGORY_1) {
			categoryName = preferences.getString(R.string.setting_category_name_1, getStringFromResources(R.string.category_1));

		} else if (category == CATEGORY_2) {
			categoryName = preferences.getString(R.string.setting_category_name_2, getStringFromResources(R.string.category_2));

		} else if (category == CATEGORY_3) {
			categoryName = preferences.getString(R.string.setting_category_name_3, getStringFromResources(R.string.category_3));

		} else if (category == CATEGORY_4) {
			categoryName = preferences.getString(R.string.setting_category_name_4, getStringFromResources(R.string.category_4));

		} else if (category == CATEGORY_5) {
			categoryName = preferences.getString(R.string.setting_category_name_5, getStringFromResources(R.string.category_5));

		} else if (category == CATEGORY_6) {
			categoryName = preferences.getString(R.string.setting_category_name_6, getStringFromResources(R.string.category_6));

		}
		return categoryName;
	}
	
	/**
	 * Loads the category badge layer list, tints its foreground layer with the category color and
	 * returns it; CATEGORY_NONE gets no badge. The resource must be a LayerDrawable whose layer
	 * with id foreground is a GradientDrawable, or the casts fail.
	 */
	public static Drawable getCategoryDrawable(int category){
		if(category == CATEGORY_NONE) return null;
		int color = getCategoryColor(category);
		// mutate() gives this drawable its own state, so setting the color does not change other
		// drawables loaded from the same resource.
		LayerDrawable layerDrawable = (LayerDrawable) RootProject.getContext().getResources().getDrawable(R.drawable.calendar_category_bg).mutate();
		GradientDrawable foreground = (GradientDrawable)layerDrawable.findDrawableByLayerId(R.id.foreground);
		foreground.setColor(color);
		
		return layerDrawable;
	}
	
	private static String getStringFromResources(int resourceId){
		return RootProject.getContext().getResources().getString(resourceId);
	}

	/**
	 * Rules in order: null gets the default background, a full-day item gets the full-day
	 * background, otherwise the category chooses, and unknown categories get the default.
	 */
	public static int getBackgroundResourceForActivity(ActivityBase item) {
		int resource = R.drawable.activity_view_default_background;
		if (item == null) {
			resource = R.drawable.activity_view_default_background;
		} else if (item.isFullDay()) {
			resource = R.drawable.activity_view_fullday_background;
		} else {
			switch (item.getCategory()) {
			case CATEGORY_1:
				resource = R.drawable.activity_view_category_color_1;
				break;
			case CATEGORY_2:
				resource = R.drawable.activity_view_category_color_2;
				break;
			case CATEGORY_3:
				resource = R.drawable.activity_view_category_color_3;
				break;
			case CATEGORY_4:
				resource = R.drawable.activity_view_category_color_4;
				break;
			case CATEGORY_5:
				resource = R.drawable.activity_view_category_color_5;
				break;
			case CATEGORY_6:
				resource = R.drawable.activity_view_category_color_6;
				break;
			default:
				resource = R.drawable.activity_view_default_background;
				break;
			}
		}
		return resource;
	}
	
	/**
	 * Same rules as getBackgroundResourceForActivity but with the time-pillar variants. Full-day
	 * items share the same full-day drawable as the plain view.
	 */
	public static int getTimePillarBackgroundResourceForActivity(ActivityBase item) {
		int resource = R.drawable.activity_view_tp_default_background;
		if (item == null) {
			resource = R.drawable.activity_view_tp_default_background;
		} else if (item.isFullDay()) {
			resource = R.drawable.activity_view_fullday_background;
		} else {
			switch (item.getCategory()) {
			case CATEGORY_1:
				resource = R.drawable.activity_view_tp_category_color_1;
				break;
			case CATEGORY_2:
				resource = R.drawable.activity_view_tp_category_color_2;
				break;
			case CATEGORY_3:
				resource = R.drawable.activity_view_tp_category_color_3;
				break;
			case CATEGORY_4:
				resource = R.drawable.activity_view_tp_category_color_4;
				break;
			case CATEGORY_5:
				resource = R.drawable.activity_view_tp_category_color_5;
				break;
			case CATEGORY_6:
				resource = R.drawable.activity_view_tp_category_color_6;
				break;
			default:
				resource = R.drawable.activity_view_tp_default_background;
				break;
			}
		}
		return resource;
	}
	
	/**
	 * Same rules, choosing the unpressed drawable variants.
	 */
	public static int getUnpressedBackroundResourceForActivity(
			ActivityBase item) {
		int resource = R.drawable.activity_view_default_background_unpressed;
		if (item == null) {
			resource = R.drawable.activity_view_default_background_unpressed;
		} else if (item.isFullDay()) {
			resource = R.drawable.activity_view_fullday_background_unpressed;
		} else {
			switch (item.getCategory()) {
			case CATEGORY_1:
				resource = R.drawable.activity_view_category_color_1_unpressed;
				break;
			case CATEGORY_2:
				resource = R.drawable.activity_view_category_color_2_unpressed;
				break;
			case CATEGORY_3:
				resource = R.drawable.activity_view_category_color_3_unpressed;
				break;
			case CATEGORY_4:
				resource = R.drawable.activity_view_category_color_4_unpressed;
				break;
			case CATEGORY_5:
				resource = R.drawable.activity_view_category_color_5_unpressed;
				break;
			case CATEGORY_6:
				resource = R.drawable.activity_view_category_color_6_unpressed;
				break;
			default:
				resource = R.drawable.activity_view_default_background_unpressed;
				break;
			}
		}

		return resource;
	}

	/**
	 * Same rules, choosing the pressed drawable variants.
	 */
	public static int getPressedBackroundResourceForActivity(ActivityBase item) {
		int resource = R.drawable.activity_view_default_background_pressed;

		if (item == null) {
			resource = R.drawable.activity_view_default_background_pressed;
		} else if (item.isFullDay()) {
			resource = R.drawable.activity_view_fullday_background_pressed;
		} else {
			switch (item.getCategory()) {
			case CATEGORY_1:
				resource = R.drawable.activity_view_category_color_1_pressed;
				break;
			case CATEGORY_2:
				resource = R.drawable.activity_view_category_color_2_pressed;
				break;
			case CATEGORY_3:
				resource = R.drawable.activity_view_category_color_3_pressed;
				break;
			case CATEGORY_4:
				resource = R.drawable.activity_view_category_color_4_pressed;
				break;
			case CATEGORY_5:
				resource = R.drawable.activity_view_category_color_5_pressed;
				break;
			case CATEGORY_6:
				resource = R.drawable.activity_view_category_color_6_pressed;
				break;
			default:
				resource = R.drawable.activity_view_default_background_pressed;
				break;
			}
		}

		return resource;
	}

	/**
	 * null gives the "none" color, a full-day item gives full_day_color, and otherwise the
	 * category color is used, with unknown codes also giving "none".
	 */
	public static int getColorForActivity(ActivityBase item) {
		int color = RootProject.getContext().getResources().getColor(R.color.category_color_none);
		
		if(item == null){
			color = RootProject.getContext().getResources().getColor(R.color.category_color_none);
			
		}
		else if(item.isFullDay()){
			color = RootProject.getContext().getResources().getColor(R.color.full_day_color);
		}
		else{
			int category = item.getCategory();
			color = getCategoryColor(category);
		}
		
		return color;
	}
	/**
	 * Mixes the dark_overlay color into the activity's color at half strength on each channel.
	 * Color.rgb returns an opaque color, so the alpha of both inputs is dropped. If the overlay
	 * were (0,0,0), a base of (200,100,50) would give (100,50,25).
	 */
	public static int getPressedColorForActivity(ActivityBase item) {
		int baseColor = getColorForActivity(item);
		int overlay = RootProject.getContext().getResources().getColor(R.color.dark_overlay);
		
		float overlayOpacity = 0.5f;
		// The int cast truncates, e.g. 0.5 × 201 = 100.5 becomes 100.
		int red = (int) (Color.red(overlay) * overlayOpacity + Color.red(baseColor) * (1 - overlayOpacity));
		int green = (int) (Color.green(overlay) * overlayOpacity + Color.green(baseColor) * (1 - overlayOpacity));
		int blue = (int) (Color.blue(overlay) * overlayOpacity + Color.blue(baseColor) * (1 - overlayOpacity));
		
		return Color.rgb(red, green, blue);
	}
}
