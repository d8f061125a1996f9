/*
 * Models one node of an image-picker tree: a top folder, a category, a picture, a no-image entry
 * or a gallery entry, told apart by an int kind. Nodes link both ways through a parent reference
 * and a lazily created child list. getThumbnail picks a bitmap from a bundled resource, the
 * platform media-store micro thumbnail or the icon file path, in that order, then rotates it.
 * sortMe and sortMeOnDates reorder the whole subtree recursively, by id or by file age.
 */
package com.melravel.handicalendar.sortable.imagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore.Images;

import com.melravel.handicalendar.shared.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageItem implements Comparable<ImageItem> {

	/**
	 * Same value as the Integer.MAX_VALUE sentinel that the id, internal icon id and resource id
	 * fields start with, meaning "not set".
	 */
	public static final int NO_ID = Integer.MAX_VALUE;
	public static final int TOP_FOLDER = 0;
	public static final int CATEGORY = 1;
	public static final int PICTURE = 2;
	public static final int NO_IMAGE = 3;
	public static final int FROM_GALLERY = 4;

	private String mName;
	private String mIcon;
	/**
	 * Media-store image id. While it stays at MAX_VALUE, getThumbnail looks it up from mIcon on
	 * each call.
	 */
	private int mInternalIconId = Integer.MAX_VALUE;
	private int mId = Integer.MAX_VALUE;
	private List<ImageItem> mChildren;
	private int mKind;
	private ImageItem mParent;
	/**
	 * Rotation in degrees that getThumbnail applies. 0 leaves the bitmap unrotated.
	 */
	private int mOrientation;
	/**
	 * When set, getThumbnail decodes this resource before trying the icon path.
	 */
	private int mResourceId = Integer.MAX_VALUE;

	public ImageItem(int kind) {
		mKind = kind;
	}

	public ImageItem(int kind, int resourceId) {
		mKind = kind;
		mResourceId = resourceId;
	}

	/**
	 * The copy is always a PICTURE. Children and resource id are not taken, so its thumbnail comes
	 * from the icon path.
	 */
	public ImageItem(ImageItem item) {
		mKind = PICTURE;
		mName = item.mName;
		mIcon = item.mIcon;
		mInternalIconId = item.mInternalIconId;
		mId = item.mId;
		mParent = item.mParent;
		mOrientation = item.mOrientation;
	}

	public ImageItem(String name, int resourceId) {
		super();
		mKind = PICTURE;
		mName = name;
		mResourceId = resourceId;
	}

	public ImageItem(String name, String icon, int id) {
		super();
		mKind = PICTURE;
		mName = name;
		mIcon = icon;
		mId = id;
	}

	public ImageItem(String name, String icon, int internalIconId, int id, ImageItem parent) {
		super();
		mKind = PICTURE;
		mName = name;
		mIcon = icon;
		mId = id;
		mParent = parent;
		mInternalIconId = internalIconId;
	}

	public ImageItem(String icon, int internalIconId, int id, ImageItem parent, int orientation) {
		this(null, icon, internalIconId, id, parent);
		mOrientation = orientation;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getIconPath() {
		return mIcon;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getKind() {
		return mKind;
	}

	public void setKind(int kind) {
		mKind = kind;
	}

	public List<ImageItem> getChildren() {
		return mChildren;
	}

	public void setChildren(List<ImageItem> children) {
		mChildren = children;
	}

	public void addChild(ImageItem child) {
		if (mChildren == null) {
			mChildren = new ArrayList<ImageItem>();
		}
		mChildren.add(child);
	}

	public void setParent(ImageItem parent) {
		mParent = parent;
	}

	public ImageItem getParent() {
		return mParent;
	}

	public int getChildrenCount() {
		if (mChildren == null) {
			return 0;
		}
		return mChildren.size();
	}

	/**
	 * Only sizes below 100 try the media-store micro thumbnail. Larger sizes, or any lookup that
	 * yields nothing, fall through to decoding mIcon at size by size.
	 */
	public Bitmap getThumbnail(Context context, int size) {
		Bitmap thumbnailImage = null;
		if (mResourceId != Integer.MAX_VALUE) {
			thumbnailImage = BitmapFactory.decodeResource(context.getResources(), mResourceId);
		} else {
			if (size < 100) {
				int internalId = mInternalIconId;

				if (internalId == Integer.MAX_VALUE) {
					internalId = ImageUtil.getInternalId(mIcon, context);
				}
				// -1 from ImageUtil.getInternalId is treated as "no media-store entry", so the
				// micro thumbnail is skipped.
				if (internalId != -1 && internalId != Integer.MAX_VALUE) {
					ContentResolver contentResolver = context.getContentResolver();
					thumbnailImage = Images.Thumbnails.getThumbnail(contentResolver, internalId,
							Images.Thumbnails.MICRO_KIND, null);
				}
			}
		}
		// Also reached when a resource or media-store decode returned null.
		if (thumbnailImage == null) {
			thumbnailImage = ImageUtil.getBitmap(mIcon, context, size, size, false);
		}

		// For example, an orientation of 90 yields a new bitmap with width and height swapped.
		if (mOrientation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(mOrientation);
			thumbnailImage = Bitmap.createBitmap(thumbnailImage, 0, 0, thumbnailImage.getWidth(),
					thumbnailImage.getHeight(), matrix, true);
		}

		return thumbnailImage;
	}

	/**
	 * Orders every level by ascending id through compareTo. The parser assigns ids in source
	 * order, so this restores that order.
	 */
	public void sortMe() {
		if (mChildren != null) {
			Collections.sort(mChildren);
			for (ImageItem item : mChildren) {
				item.sortMe();
			}
		}
	}

	public void sortMeOnDates() {
		if (mChildren != null) {
			// newest files first
			Collections.sort(mChildren, new Comparator<ImageItem>() {
				@Override
				public int compare(ImageItem c1, ImageItem c2) {
					File f1 = new File(c1.getIconPath());
					File f2 = new File(c2.getIconPath());
					// File.lastModified returns 0 for a missing file, so such items sort after
					// every existing file.
					long diff = f2.lastModified() - f1.lastModified();
					// The long difference is reduced to its sign rather than cast to int, which
					// could truncate it and flip the order.
					if (diff > 0) {
						return 1;
					} else if (diff == 0) {
						return 0;
					} else {
						return -1;
					}
				}
			});
			for (ImageItem item : mChildren) {
				item.sortMeOnDates();
			}
		}
	}

	@Override
	public String toString() {
		String kindString = "-";
		// FROM_GALLERY has no case here and prints as "-".
		switch (mKind) {
		case TOP_FOLDER:
			kindString = "TOP_FOLDER";
			break;
		case CATEGORY:
			kindString = "CATEGORY";
			break;
		case PICTURE:
			kindString = "PICTURE";
			break;
		case NO_IMAGE:
			kindString = "NO_IMAGE";
			break;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("ImageItem {").append("Name: ").append(mName).append(", Kind: ").append(kindString).append(", Icon: ")
				.append(mIcon).append(", Nbr. Children: ").append(getChildrenCount()).append(", Parent: ")
				.append((mParent != null) ? mParent.getName() : "null").append("}");

		return sb.toString();
	}

	@Override
	public int compareTo(ImageItem item) {
		if (this.mId < item.mId) {
			return -1;
		} else if (this.mId > item.mId) {
			return 1;
		}
		return 0;
	}

}
